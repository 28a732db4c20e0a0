package dtv.util.config;

/**
 * Holds an int array written in config text as comma separated integers.
 */
public class IntegerArrayConfig extends PrimitiveConfig implements IReflectionParameterCapable<int[]> {

  private static final long serialVersionUID = -5684927606848929108L;

  private int[] value_;
  private String toString_;

  /**
   * Class constructor for IntegerArrayConfig.
   */
  public IntegerArrayConfig() {
    super();
  }

  /**
   * Class constructor for IntegerArrayConfig.
   * 
   * @param value
   */
  public IntegerArrayConfig(int[] value) {
    value_ = value;
  }

  /**
   * Class constructor for IntegerArrayConfig.
   * 
   * @param value
   */
  public IntegerArrayConfig(String value) {
    super(value);
  }

  /**
   * @return "IntegerArray"
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "IntegerArray";
  }

  /**
   * @see dtv.util.config.IConfigObject#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    // Entries are joined with ", " and the last separator is trimmed; {1, 2} gives "1, 2". This
    // throws NullPointerException if no value was ever set.
    StringBuilder sb = new StringBuilder();
    for (int i : value_) {
      sb.append(i);
      sb.append(", ");
    }
    if (sb.length() > 2) {
      sb.setLength(sb.length() - 2);
    }
    return sb.toString();
  }

  /**
   * @return <code>int[]</code>
   */
  public int[] getIntegerArray() {
    return value_;
  }

  /**
   * {@inheritDoc}
   * 
   * @return Class<int[]>
   * @see dtv.util.config.IReflectionParameterCapable#getParamDataType()
   */
  @Override
  public Class<int[]> getParamDataType() {
    return int[].class;
  }

  /**
   * {@inheritDoc}
   * 
   * @return int[]
   * @see dtv.util.config.IReflectionParameterCapable#getParamValue()
   */
  @Override
  public int[] getParamValue() {
    return getIntegerArray();
  }

  /**
   * Parses argValue as a comma-separated list of integers.
   * 
   * @see dtv.util.config.IConfigObject#setValue(java.lang.String)
   */
  @Override
  public void setValue(String argValue) {
    // Blank items fail in Integer.valueOf with NumberFormatException. Repeated commas and a
    // trailing comma are dropped by split, so "1,,2," gives [1, 2].
    String[] ints = argValue.split(",");
    value_ = new int[ints.length];
    for (int i = 0; i < ints.length; i++) {
      value_[i] = Integer.valueOf(ints[i].trim());
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The text is cached on first call and setValue never clears it, so a later set still shows
    // the old text here.
    if (toString_ == null) {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      for (int i : value_) {
        sb.append(i);
        sb.append(", ");
      }
      if (sb.length() > 2) {
        sb.setLength(sb.length() - 2);
      }
      sb.append("}");
      toString_ = sb.toString(); // cache
    }
    return toString_;
  }
}
