package dtv.util.config;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds an image file name together with the Icon loaded from it.
 */
public class IconConfig extends PrimitiveConfig implements IReflectionParameterCapable<Icon> {

  private static final long serialVersionUID = 1L;

  private String value_;
  private Icon icon_;

  /**
   * Class constructor for IconConfig.
   */
  public IconConfig() {
    super();
  }

  /**
   * Class constructor for IconConfig.
   * 
   * @param argValue
   */
  public IconConfig(String argValue) {
    super(argValue);
  }

  /**
   * @return "Icon"
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "Icon";
  }

  /**
   * @see dtv.util.config.IConfigObject#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    return value_;
  }

  /**
   * @return <code>Icon</code>
   */
  public Icon getIcon() {
    return icon_;
  }

  /**
   * @return Class<Icon>
   * @see dtv.util.config.IReflectionParameterCapable#getParamDataType()
   */
  @Override
  public Class<Icon> getParamDataType() {
    return javax.swing.Icon.class;
  }

  /**
   * @see dtv.util.config.IReflectionParameterCapable#getParamValue()
   */
  @Override
  public Icon getParamValue() {
    return getIcon();
  }

  /**
   * Stores value, presumed to be the file name of an image, and loads the icon from it.
   * 
   * @see dtv.util.config.IConfigObject#setValue(java.lang.String)
   */
  @Override
  public void setValue(String value) {
    value_ = value;
    // The image is loaded at once on every set. A name that cannot be read still gives an
    // ImageIcon, with no error thrown here.
    icon_ = new ImageIcon(value);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return value_;
  }
}
