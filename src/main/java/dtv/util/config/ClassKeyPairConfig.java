package dtv.util.config;

import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;

/**
 * Example:
 *
 * <pre>
 * { @code
 * <entry key = "LifetimePoints" >
 *     <class>dtv.loyalty.producttype.ProductTypeLoyaltyProcessor</class>
 *     <param>
 *       <name>Multiplier</name>
 *       <value dtype="Double">2</value>
 *     </param>
 *     <param>
 *       <name>CurrencyCodes</name>
 *       <value dtype="List">
 *         <value dtype="Integer">0</value>
 *         <value dtype="Integer">1234</value>
 *    </value>
 *    </param>
 *   </entry>
 * </pre>
 */
public class ClassKeyPairConfig<T>
  extends AbstractParentConfig
  implements IXmlExportable {

  private static final long serialVersionUID = 1L;

  /**
   * Convenience function for adding values to attribs
   *
   * @param attribs the collection receiving values
   * @param argTag the key
   * @param argValue the value
   */
  private static void add(Collection<Attribute> attribs, String argTag, Object argValue) {

    // Values that can report their own config form are written with that form; other non-null
    // values fall back to toString, and a null value adds no attribute at all.
    if (argValue instanceof IReflectionParameterCapable) {
      attribs.add(new Attribute(argTag, ((IReflectionParameterCapable) argValue)
          .getConfigValue()));
    } else if (argValue != null) {
      attribs.add(new Attribute(argTag, argValue.toString()));
    }
  }

  private String key_ = null;
  private boolean isEnabled_ = true;
  private ClassConfig<T> valueConfig_ = null;
  private List<ParameterConfig> paramList_ = new ArrayList<ParameterConfig>();
  private ParameterConfig[] params_;

  /**
   * Returns the key
   *
   * @return the key
   */
  public String getKey() {
    return key_;
  }

  /**
   * Returns the parameters
   *
   * @return the parameters
   */
  public ParameterConfig[] getParameters() {
    // The list is turned into an array once, on first read, and then dropped. After that,
    // setConfigObject can no longer add a ParameterConfig, because paramList_ is null.
    if (params_ == null) {
      params_ = paramList_.toArray(new ParameterConfig[paramList_.size()]);
      paramList_ = null;
    }
    return params_;
  }

  /**
   * Returns the class
   *
   * @return the class
   */
  public Class<T> getValue() {
    return valueConfig_ == null ? null : valueConfig_.getValue();
  }

  /**
   * Returns whether this entry is enabled.
   *
   * @return true if the entry is enabled
   */
  public boolean isEnabled() {
    return isEnabled_;
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IConfigParent#setConfigObject(String,
   * dtv.util.config.IConfigObject)
   */
  @Override
  public void setConfigObject(String argKey
      , IConfigObject argValue) {

    // A ClassConfig value is taken as the class no matter what key it arrives under, and the
    // "Class" key is checked before "Key", "enabled" or parameters.
    if (argValue instanceof ClassConfig
        || "Class".equalsIgnoreCase(argKey)) {
      setValueConfig(ConfigUtils.toClassConfig(argValue));
    } else if (argKey.equalsIgnoreCase("Key")) {
      // The key is taken from toString of the config object, so it is whatever text that object
      // renders.
      key_ = argValue.toString();
    } else if ("enabled".equalsIgnoreCase(argKey)) {
      isEnabled_ = ConfigUtils.toBoolean(argValue);
    } else if (argValue instanceof ParameterConfig) {
      // Parameters are kept in the order they arrive, and that order is the one getParameters
      // returns and writeXml emits.
      paramList_.add((ParameterConfig) argValue);
    } else {
      warnUnsupported(argKey, argValue);
    }
  }

  /**
   * Sets whether this entry is enabled.
   *
   * @param argEnabled the enabled
   */
  public void setEnabled(boolean argEnabled) {
    isEnabled_ = argEnabled;
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.xmlexport.IXmlExportable#writeXml(dtv.util
   * .xmlexport.XmlExportWriter)
   */
  @Override
  public void writeXml(XmlExportWriter argWriter)
      throws IOException {

    Collection<Attribute> attribs = new LinkedList<Attribute>();
    add(attribs, "key", key_);
    add(attribs, "class", valueConfig_);
    // The enabled flag is written only when false, since true is the default that a fresh instance
    // starts with.
    if (!isEnabled_) {
      add(attribs, "enabled", Boolean.FALSE);
    }

    // Written as the entry element shown in the class example, so it reads back as this entry.
    argWriter.writeHeader("entry", attribs);
    // getParameters is called here, so exporting also freezes the parameter list.
    for (ParameterConfig p : getParameters()) {
      p.writeXml(argWriter);
    }
    argWriter.writeFooter("entry");
  }

  /**
   * Set the valueConfig_
   *
   * @param argValue the new value
   */
  private void setValueConfig(ClassConfig argValue) {
    valueConfig_ = argValue;
  }
}
