package dtv.util.config;

import java.io.Serializable;

/**
 * A configuration value that a config loader fills from its text and its named children.
 */
public interface IConfigObject extends Serializable {

  /**
   * Hands this object a named child: an attribute or a child element.
   *
   * @param argKey the name of the child
   * @param argValue the child
   */
  void setConfigObject(String argKey, IConfigObject argValue);

  /**
   * Sets the value from its text.
   *
   * @param argValue the text
   */
  void setValue(String argValue);
}
