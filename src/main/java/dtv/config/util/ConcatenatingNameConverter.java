/*
 * Builds lookup names by joining a fixed text to each given name, either after it or before it, as
 * chosen once when the converter is made.
 */
package dtv.config.util;

/**
 * A simple key converter that inserts or appends a concatenated value.
 * 
 */
public class ConcatenatingNameConverter implements INameConverter {

  private final String concatText_;

  private final boolean append_;

  public ConcatenatingNameConverter(String argConcatText, boolean argAppend) {
    super();
    concatText_ = argConcatText;
    append_ = argAppend;
  }

  /**
   * With text "_x", the name "id" becomes "id_x" when appending and "_xid" when prepending.
   */
  public String convertName(String argOrigName) {
    return append_ ? argOrigName + concatText_ : concatText_ + argOrigName;
  }

  @Override
  public String toString() {
    return (append_ ? "...[" : "[") + concatText_ + (append_ ? "]" : "]...");
  }
}
