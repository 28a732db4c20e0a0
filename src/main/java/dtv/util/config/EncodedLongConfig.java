package dtv.util.config;

import dtv.util.NumberEncoding;

public class EncodedLongConfig
  extends LongConfig {

  private static final long serialVersionUID = 1L;
  protected String encodedLong_;

  /**
   * Creates a new object of this type without an underlying value.
   */
  public EncodedLongConfig() {
    super();
  }

  /**
   * Creates and return a new object of this type with an underlying value.
   *
   * @param argValue the underlying value
   */
  public EncodedLongConfig(String argValue) {
    super(argValue);
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "EncodedLong";
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.VariablePrimitiveConfig#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    // Raw text wins when present; otherwise the encoded form as given to setValueImpl is returned.
    String s = getRawValue();
    if (s != null) {
      return s;
    }
    return encodedLong_;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return encodedLong_;
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.PrimitiveConfig#setValueImpl(java.lang.String)
   */
  @Override
  protected void setValueImpl(String value) {
    value_ = new Long(NumberEncoding.decodeLong(value));
    // Stored after decoding, so text that fails to decode leaves encodedLong_ as it was.
    encodedLong_ = value;
  }
}
