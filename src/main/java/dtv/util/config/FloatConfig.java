/*
 * Keeps one float setting, parsed from text by setValueImpl, and hands it out as a Float directly,
 * as a reflection parameter and as text.
 */
package dtv.util.config;

public class FloatConfig extends VariablePrimitiveConfig implements IReflectionParameterCapable<Float> {

  private static final long serialVersionUID = 1L;

  /**
   * Null until a value is parsed, so getFloat and getParamValue return null and toString gives
   * "null" before then.
   */
  private Float value_;

  /**
   * Class constructor for FloatConfig.
   */
  public FloatConfig() {
    super();
  }

  /**
   * Class constructor for FloatConfig.
   * 
   * @param argValue
   */
  public FloatConfig(String argValue) {
    super(argValue);
  }

  /**
   * {@inheritDoc}
   * 
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "Float";
  }

  /**
   * {@inheritDoc}
   * 
   * @see dtv.util.config.IConfigObject#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    String rawValue = getRawValue();
    if (rawValue != null) {
      return rawValue;
    }
    return String.valueOf(value_);
  }

  /**
   * @return <code>Float</code>
   */
  public Float getFloat() {
    return value_;
  }

  /**
   * {@inheritDoc}
   * 
   * @return Class<Float>
   * @see dtv.util.config.IReflectionParameterCapable#getParamDataType()
   */
  @Override
  public Class<Float> getParamDataType() {
    // The primitive type is reported, so a reflective method lookup with this type finds methods
    // taking float, not Float; the Float from getParamValue is unboxed when passed through
    // Method.invoke.
    return float.class;
  }

  /**
   * @see dtv.util.config.IReflectionParameterCapable#getParamValue()
   */
  @Override
  public Float getParamValue() {
    return getFloat();
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return String.valueOf(value_);
  }

  /**
   * @see dtv.util.config.VariablePrimitiveConfig#setValueImpl(java.lang.String)
   */
  @Override
  protected void setValueImpl(String argValue) {
    // Text that is not a float, such as "1.5x", throws NumberFormatException and leaves the
    // previous value in place.
    value_ = new Float(argValue);
  }
}
