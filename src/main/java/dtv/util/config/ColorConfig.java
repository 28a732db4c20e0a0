package dtv.util.config;

import java.awt.Color;

/**
 * ColorConfig defines the basic color configuration value.
 *
 */
public class ColorConfig
  extends VariablePrimitiveConfig
  implements IReflectionParameterCapable<Color> {

  private static final long serialVersionUID = -8868636294872721029L;
  private Color value_;

  public ColorConfig() {
    super();
  }

  public ColorConfig(String argValue) {
    super(argValue);
  }

  /**
   * Returns the color value.
   *
   * @return the color
   */
  public Color getColor() {
    return value_;
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "Color";
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.VariablePrimitiveConfig#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    // Raw text as configured wins, so the original spelling, such as a named or short form,
    // survives a round trip.
    String s = getRawValue();
    if (s != null) {
      return s;
    }
    if (value_ == null) {
      return null;
    }
    // The mask drops the alpha byte; for example opaque red has getRGB 0xFFFF0000, which becomes
    // "#ff0000". Leading zeros are not padded, so pure blue gives "#ff".
    return "#" + Integer.toHexString(value_.getRGB() & 0xffffff);
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IReflectionParameterCapable#getParamDataType()
   */
  @Override
  public Class<Color> getParamDataType() {
    return Color.class;
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IReflectionParameterCapable#getParamValue()
   */
  @Override
  public Color getParamValue() {
    return getColor();
  }

  /**
   * Sets the color
   *
   * @param argValue the value of the color
   */
  public void setValue(Color argValue) {
    value_ = argValue;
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
   * {@inheritDoc}
   *
   * @see dtv.util.config.PrimitiveConfig#setValueImpl(java.lang.String)
   */
  @Override
  protected void setValueImpl(String argValue) {
    // Color.decode accepts decimal, "#"/"0x" hex and octal text, and throws NumberFormatException
    // when the text is not a number.
    value_ = Color.decode(argValue);
  }

}
