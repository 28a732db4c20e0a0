package dtv.util.config;

import org.apache.log4j.Logger;

/**
 * A string configuration value.
 */
public class StringConfig implements IConfigObject {
  private static final long serialVersionUID = 1L;

  private static final Logger logger_ = Logger.getLogger(StringConfig.class);

  private String value_;

  /**
   * @return the data type written with the value
   */
  public String getConfigDataType() {
    return "String";
  }

  /**
   * @return the value as it is written to config
   */
  public String getConfigValue() {
    return value_;
  }

  /**
   * @return the string value
   */
  public String getString() {
    return value_;
  }

  /**
   * A string has no children: the key is logged and ignored.
   */
  @Override
  public void setConfigObject(String argKey, IConfigObject argValue) {
    // Never fails: a child key is only logged and has no effect on the value.
    logger_.warn("unsupported config " + argKey + "=" + argValue + "::" + getClass().getName());
  }

  @Override
  public void setValue(String argValue) {
    value_ = argValue;
  }

  /**
   * @return the string value
   */
  @Override
  public String toString() {
    // Gives the raw value, which is null until setValue is called.
    return value_;
  }
}
