package dtv.util.config;

import dtv.util.ObjectUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Attribute;

/**
 * This implementation can be used to configure Maps via XML configuration file. The Map
 * implementation defaults to <code>java.util.HashMap</code> and can be replaced by any class
 * implementing <code>java.util.Map</code>, given in a &lt;MapImpl&gt; element.
 */
public class MapConfig<K, V extends IConfigObject> extends AbstractParentConfig
    implements IReflectionParameterCapable<Map<?, ?>>, IXmlExportable {

  private static final Logger logger_ = Logger.getLogger(MapConfig.class);

  private static final long serialVersionUID = 3355144767278798657L;

  private static final Class<?> DEFAULT_MAP_IMPL_CLASS = HashMap.class;

  /**
   * Entries keep their document order. The Map itself is built lazily from this list.
   */
  private final List<MapEntryConfig<K, V>> list_;
  private Class<?> mapImplClass_;
  private Map<K, V> map_;

  /**
   * Constructs a MapConfig.
   */
  public MapConfig() {
    map_ = null;
    list_ = new ArrayList<MapEntryConfig<K, V>>();
    mapImplClass_ = DEFAULT_MAP_IMPL_CLASS;
  }

  /**
   * {@inheritDoc}
   * 
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "Map";
  }

  /**
   * {@inheritDoc}
   * 
   * @see dtv.util.config.IConfigObject#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    StringBuilder sb = new StringBuilder(1024);
    // MapImpl is written only when it differs from HashMap, so the default gives a shorter text.
    if (!DEFAULT_MAP_IMPL_CLASS.equals(mapImplClass_)) {
      sb.append("<MapImpl dtype=\"Class\">" + mapImplClass_.getName() + "</MapImpl>");
    }
    for (MapEntryConfig<K, V> entry : list_) {
      if ("MapEntry".equals(entry.getConfigDataType())) {
        sb.append("<MapEntry>");
      } else {
        sb.append("<MapEntry dtype=\"" + entry.getConfigDataType() + "\">");
      }
      sb.append(entry.getConfigValue());
      sb.append("</MapEntry>\n");
    }
    return sb.toString();
  }

  /**
   * @return <code>Map</code>
   */
  @SuppressWarnings("unchecked")
  public Map<K, V> getMap() {
    // The map is built once and cached; entries added after the first call do not show up in it.
    if (map_ == null) {
      map_ = makeMap();
      for (MapEntryConfig<K, V> entry : list_) {
        // The map holds the unwrapped value. With duplicate keys the later entry wins.
        Object value = entry.getValue();
        if (value instanceof IReflectionParameterCapable) {
          value = ((IReflectionParameterCapable<?>) value).getParamValue();
        }
        ((Map<K, Object>) (Map<K, ?>) map_).put(entry.getKey(), value);
      }
    }
    return map_;
  }

  /**
   * @return Class<Map<?,?>>
   * @see dtv.util.config.IReflectionParameterCapable#getParamDataType()
   */
  @Override
  @SuppressWarnings("unchecked")
  public Class<Map<?, ?>> getParamDataType() {
    return (Class<Map<?, ?>>) (Class<?>) Map.class;
  }

  /**
   * @see dtv.util.config.IReflectionParameterCapable#getParamValue()
   */
  @Override
  public Map<?, ?> getParamValue() {
    return getMap();
  }

  /**
   * Class specified by tag &lt;MapImpl&gt; must implement <code>java.util.Map</code>; if not, a
   * warning will be logged and the current Map implementation is kept.
   * 
   * @param argKey the key used to store the argValue in this ConfigObject as a child.
   * @param argValue the IConfigObject to add as a child object.
   * @see dtv.util.config.IConfigObject#setConfigObject(java.lang.String, IConfigObject)
   */
  @SuppressWarnings("unchecked")
  @Override
  public void setConfigObject(String argKey, IConfigObject argValue) {

    if (argValue instanceof MapEntryConfig<?, ?>) {
      list_.add((MapEntryConfig<K, V>) argValue);
    } else if ("MapImpl".equals(argKey) || argValue instanceof ClassConfig) {
      try {
        Class<Map> clazz = (Class<Map>) ((ClassConfig) argValue).getValue();
        // A class that does not implement Map is refused and the current implementation is kept.
        if (ObjectUtils.isImplementing(clazz, Map.class)) {
          mapImplClass_ = clazz;
        } else {
          logger_.warn(clazz.getName() + " does not implement " + Map.class.getName(),
              new Throwable("STACK TRACE"));
        }
      } catch (Throwable ex) {
        logger_.error("CAUGHT EXCEPTION", ex);
      }
    } else {
      warnUnsupported(argKey, argValue);
    }
  }

  @Override
  public void writeXml(XmlExportWriter argWriter) throws IOException {
    argWriter.writeHeader("Map");
    writeXmlContents(argWriter);
    argWriter.writeFooter("Map");
  }
  
  /**
   * Writes the map implementation and the entries without the enclosing Map element.
   */
  public void writeXmlContents(XmlExportWriter argWriter) throws IOException {
    // The MapImpl element is written once, through writeValue.
    if (!DEFAULT_MAP_IMPL_CLASS.equals(mapImplClass_)) {
      Attribute[] attribs = new Attribute[] {new Attribute("dtype", "Class")};
      argWriter.writeValue("MapImpl", mapImplClass_.getName(), false, Arrays.asList(attribs));
    }
    for (MapEntryConfig<K, V> entry : list_) {
      entry.writeXml(argWriter);
    }
  }

  @SuppressWarnings("unchecked")
  private Map<K, V> makeMap() {
    // The implementing class is instantiated reflectively, so it needs a no-arg constructor that
    // can be reached.
    return (Map<K, V>) ObjectUtils.createInstance(mapImplClass_);
  }
}
