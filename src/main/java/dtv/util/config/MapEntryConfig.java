/*
 * Holds one key and one value read as child config objects named "key" and "value", and exposes
 * them as a Map.Entry, as text and as XML. setConfigObject fills the two fields. getKey unwraps
 * the key through getParamValue, while the value stays the config object itself. getConfigValue
 * and writeXml expect both fields to be set before they run.
 */
package dtv.util.config;

import dtv.util.ObjectUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Attribute;

/**
 * This implementation can be used to configure Map entries via XML configuration file. The key and
 * value are tagged, respectively, by &lt;key&gt; and &lt;value&gt;.
 */
public class MapEntryConfig<K, V extends IConfigObject> extends AbstractParentConfig implements
    IReflectionParameterCapable<Map.Entry<?, ?>>, IXmlExportable {

  private static final Logger logger_ = Logger.getLogger(MapEntryConfig.class);

  private static final long serialVersionUID = 386960084378649200L;

  /**
   * Set only from a child named "key" (any case) that is parameter capable; a key child that is
   * not parameter capable is reported as unsupported.
   */
  private IReflectionParameterCapable<K> keyConfig_;
  V value_;

  /**
   * @return "MapEntry"
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "MapEntry";
  }

  /**
   * @see dtv.util.config.IConfigObject#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    // The cast requires the value to be parameter capable; the text has a key element and a value
    // element, each carrying its dtype.
    IReflectionParameterCapable<?> valueConfig = (IReflectionParameterCapable<?>) value_;

    return new StringBuilder().append("\n  <key dtype=\"").append(keyConfig_.getConfigDataType())
        .append("\">").append(keyConfig_.getConfigValue()).append("</key>\n").append(
            "  <value dtype=\"").append(valueConfig.getConfigDataType()).append("\">").append(
            valueConfig.getConfigValue()).append("</value>\n").toString();
  }

  /**
   * @return the key
   */
  public K getKey() {
    return keyConfig_.getParamValue();
  }

  /**
   * @return the class <code>java.util.Map.Entry</code>
   * @see dtv.util.config.IReflectionParameterCapable#getParamDataType()
   */
  @Override
  @SuppressWarnings("unchecked")
  public Class<Map.Entry<?, ?>> getParamDataType() {
    return (Class<Map.Entry<?, ?>>) (Class<?>) Map.Entry.class;
  }

  /**
   * @see dtv.util.config.IReflectionParameterCapable#getParamValue()
   */
  @Override
  public Map.Entry<?, ?> getParamValue() {
    // This Entry compares and hashes by key and value, as Map.Entry asks. It is read only.
    return new Map.Entry<Object, Object>() {

      @Override
      public boolean equals(Object o) {
        // Compared with another entry by unwrapped key and by the value config object, so equality
        // also depends on how the value's class defines equals.
        return (o instanceof Map.Entry) && ObjectUtils.equivalent(getKey(), ((Map.Entry<?, ?>) o).getKey())
            && ObjectUtils.equivalent(value_, ((Map.Entry<?, ?>) o).getValue());
      }

      @Override
      public Object getKey() {
        // Read on each call, so the entry reflects a key set on this config after the entry was
        // handed out.
        return MapEntryConfig.this.getKey();
      }

      @Override
      public Object getValue() {
        return value_;
      }

      @Override
      public int hashCode() {
        // XOR of the key and value hashes, with null counted as 0, which is the formula Map.Entry
        // defines; equal entries therefore hash alike.
        return (getKey() == null ? 0 : getKey().hashCode()) ^ (value_ == null ? 0 : value_.hashCode());
      }

      @Override
      public Object setValue(Object value) {
        throw new UnsupportedOperationException("not implemented");
      }
    };
  }

  /**
   * Getter for the value attribute.
   * 
   * @return <code>V</code>
   */
  public V getValue() {
    return value_;
  }

  /**
   * Sets the child object of this MapEntryConfig.
   * 
   * @param argKey the name of the new value.
   * @param argValue the new value.
   * @see dtv.util.config.IConfigObject#setConfigObject(java.lang.String, IConfigObject)
   */
  @SuppressWarnings("unchecked")
  @Override
  public void setConfigObject(String argKey, IConfigObject argValue) {
    if (argValue instanceof IReflectionParameterCapable<?> && "key".equalsIgnoreCase(argKey)) {
      keyConfig_ = (IReflectionParameterCapable<K>) argValue;
    } else if ("value".equalsIgnoreCase(argKey)) {
      // A later "value" child replaces the earlier one; the warning is the only trace of the lost
      // value.
      if (value_ != null) {
        logger_.warn("overwriting value:" + value_);
      }
      value_ = (V) argValue;
    } else {
      warnUnsupported(argKey, argValue);
    }
  }

  @Override
  public void writeXml(XmlExportWriter argWriter) throws IOException {
    Collection<Attribute> attribs = new LinkedList<Attribute>();
    attribs.add(new Attribute("dtype", getConfigDataType()));
    // String keys and values go into attributes on the entry element; any other type gets its own
    // nested key or value element carrying its dtype.
    if (keyConfig_ instanceof StringConfig) {
      attribs.add(new Attribute("key", keyConfig_.getConfigValue()));
    }
    IReflectionParameterCapable<?> valueConfig = (IReflectionParameterCapable<?>) value_;
    if (value_ instanceof StringConfig) {
      attribs.add(new Attribute("value", valueConfig.getConfigValue()));
    }
    argWriter.writeHeader("entry", attribs);
    if (!(keyConfig_ instanceof StringConfig)) {
      // The attribute list is emptied and reused for the nested element after the entry header has
      // been written.
      attribs.clear();
      attribs.add(new Attribute("dtype", keyConfig_.getConfigDataType()));
      argWriter.writeHeader("key", attribs);
      argWriter.writeValue("", keyConfig_.getConfigValue(), false);
      argWriter.writeFooter("key");
    }
    if (!(value_ instanceof StringConfig)) {
      attribs.clear();
      attribs.add(new Attribute("dtype", valueConfig.getConfigDataType()));
      argWriter.writeHeader("value", attribs);
      argWriter.writeValue("", valueConfig.getConfigValue(), false);
      argWriter.writeFooter("value");
    }
    argWriter.writeFooter("entry");
  }
}
