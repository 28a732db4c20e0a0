/*
 * Records where a piece of configuration came from: a source name, a line, a column and a readable
 * description that defaults to "(name:line:column)". Every constructor ends in the four-argument
 * one, which sets name, line and column before the description, because the default description is
 * built from those three values.
 */
package dtv.config.util;

/**
 * Captures source information (name, line, and column) as well as a developer formatted source
 * description.
 * 
 */
public class SourceInfo {

  /**
   * Marks an unknown line or column; negative lines are turned into this value.
   */
  public static final int UNDEFINED = -1;

  private static String createSourceDescription(String argName, int argLine, int argCol) {
    StringBuffer sb = new StringBuffer();
    sb.append("(");
    sb.append(argName);
    sb.append(":");
    sb.append(argLine);
    sb.append(":");
    sb.append(argCol);
    sb.append(")");
    return sb.toString();
  }

  private String sourceName_;

  private String sourceDescription_;

  private int sourceLine_;

  private int sourceColumn_;

  public SourceInfo() {
    this(null, UNDEFINED, UNDEFINED, null);
  }

  /**
   * Passes the other description along unchanged, so the copy keeps its exact text instead of
   * building a new one.
   */
  public SourceInfo(SourceInfo argSource) {
    this(argSource.getSourceName(), argSource.getSourceLine(), argSource.getSourceColumn(), argSource.getSourceDescription());
  }

  public SourceInfo(String argName) {
    this(argName, UNDEFINED, UNDEFINED, null);
  }

  public SourceInfo(String argName, int argLine, int argCol) {
    this(argName, argLine, argCol, null);
  }

  public SourceInfo(String argName, int argLine, int argCol, String argSourceDescription) {
    setSourceName(argName);
    setSourceLine(argLine);
    setSourceColumn(argCol);
    setSourceDescription(argSourceDescription);
  }

  public SourceInfo(String argName, String argSourceDescription) {
    this(argName, UNDEFINED, UNDEFINED, argSourceDescription);
  }

  public int getSourceColumn() {
    return sourceColumn_;
  }

  public String getSourceDescription() {
    return sourceDescription_;
  }

  public int getSourceLine() {
    return sourceLine_;
  }

  public String getSourceName() {
    return sourceName_;
  }

  public void setSourceColumn(int argSourceColumn) {
    sourceColumn_ = argSourceColumn;
  }

  public void setSourceDescription(String argSourceDescription) {
    sourceDescription_ = argSourceDescription != null ? argSourceDescription : createSourceDescription(getSourceName(), getSourceLine(), getSourceColumn());
  }

  public void setSourceLine(int argLine) {
    // A negative line such as -5 becomes UNDEFINED, while columns are stored as given.
    sourceLine_ = argLine >= 0 ? argLine : UNDEFINED;
  }

  public void setSourceName(String argName) {
    sourceName_ = argName;
  }

  @Override
  public String toString() {
    return getSourceDescription();
  }
}
