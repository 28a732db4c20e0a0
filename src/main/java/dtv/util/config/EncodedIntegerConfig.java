package dtv.util.config;

import dtv.util.NumberEncoding;

public class EncodedIntegerConfig
  extends IntegerConfig {

  private static final long serialVersionUID = 1L;
  protected String encodedInteger_;

  /**
   * Creates a new object of this type without an underlying value.
   */
  public EncodedIntegerConfig() {
    super();
  }

  /**
   * Creates and return a new object of this type with an underlying value.
   *
   * @param argValue the underlying value
   */
  public EncodedIntegerConfig(String argValue) {
    super(argValue);
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "EncodedInteger";
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.VariablePrimitiveConfig#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    // Raw text wins when present; otherwise the encoded form stored by setValueImpl is returned,
    // never a re-encoding of the number.
    String s = getRawValue();
    if (s != null) {
      return s;
    }
    return encodedInteger_;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return encodedInteger_;
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.PrimitiveConfig#setValueImpl(java.lang.String)
   */
  @Override
  protected void setValueImpl(String value) {
    // The decoded value is checked against the int range before the narrowing cast, which would
    // otherwise wrap silently.
    long decoded = NumberEncoding.decodeLong(value);
    if (decoded > Integer.MAX_VALUE || decoded < Integer.MIN_VALUE) {
      throw new IllegalArgumentException();
    }
    value_ = new Integer((int) decoded);
    // The encoded text is kept only after decoding succeeds, so a rejected value leaves the
    // previous state unchanged.
    encodedInteger_ = value;
  }
}
