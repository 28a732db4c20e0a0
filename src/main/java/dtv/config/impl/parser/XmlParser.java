/*
 * Shares the XML loading rules between concrete parsers: load checks for a config factory, then
 * runs the subclass's loadImpl with this object as the callback, so every root config passes
 * through newRootConfig and on to the caller's callback. It also builds descriptors for elements
 * and string child configs for attributes, leaving out reserved dtv: attributes and namespace
 * declarations. A factory set on the instance takes precedence over the static default.
 */
package dtv.config.impl.parser;

import dtv.config.ConfigDescriptor;
import dtv.config.ConfigException;
import dtv.config.IConfig;
import dtv.config.IConfigFactory;
import dtv.config.IConfigParser;
import dtv.config.IConfigParserCallback;
import dtv.config.impl.ConfigFileExtension;
import dtv.util.StringUtils;

import java.io.InputStream;
import java.io.Writer;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Parses the pre-defined xml configuration structure and builds the config values from it.
 */
public abstract class XmlParser implements IConfigParser, IConfigParserCallback {

  /**
   * Holds the system property name read by newParser to choose the subclass.
   */
  public static final String IMPL_PROPERTY_KEY = XmlParser.class.getName() + ".impl";
  public static final String STRING_DATA_TYPE = "String";
  protected static final String NAMESPACE = "http://www.config-vendor.example/config";
  protected static final String NAMESPACE_PREFIX = "dtv:";

  private static final Logger logger_ = Logger.getLogger(XmlParser.class);

  /**
   * Shared by every parser that has no factory of its own; set through setDefaultConfigFactory.
   */
  private static IConfigFactory defaultConfigFactory_;
  
  public static XmlParser newParser() {
    try {
      // The property must name an XmlParser subclass with a no-argument constructor; an unset
      // property, a missing class or a failed cast all land in the catch and give an XmlSaxParser.
      return (XmlParser) Class.forName(System.getProperty(IMPL_PROPERTY_KEY)).newInstance();
    } catch (Throwable ex) {
      // Use default as fallback implementation
      logger_.debug("No valid XMLParser subclass mapped to " + IMPL_PROPERTY_KEY, ex);
      return new XmlSaxParser();
    }
  }

  public static void setDefaultConfigFactory(IConfigFactory argConfigFactory){
    defaultConfigFactory_ = argConfigFactory;
  }

  private IConfigFactory configFactory_;
  private IConfigParserCallback delegateCallback_;

  protected enum ReservedAttributes {
    CATEGORY(NAMESPACE_PREFIX + "category"), 
    ID(NAMESPACE_PREFIX + "id"), 
    TYPE(NAMESPACE_PREFIX + "type"), 
    EXTENDS(NAMESPACE_PREFIX + "extends");

    private final String attrName_;

    ReservedAttributes(String argAttrName) {
      attrName_ = argAttrName;
    }

    @Override
    public String toString() {
      return attrName_;
    }
  }

  public boolean isCompatible(URL argResource) {
    return ConfigFileExtension.XML.isCompatibleWith(argResource.getPath());
  }

  public final void load(URL argResource, InputStream argInputStream,
      IConfigParserCallback argCallback) throws ConfigException {
    if (getConfigFactory() == null) {
      throw new ConfigException(new IllegalStateException(
          "No config factory has been assigned to this parser!"));
    }

    // The delegate is kept only while loadImpl runs, since newRootConfig forwards to it.
    delegateCallback_ = argCallback;
    loadImpl(argResource, argInputStream, this);
    delegateCallback_ = null;
  }

  public void newRootConfig(IConfig<?> argConfig) {
    // A root with an empty category takes its own name, so an element without a category attribute
    // forms a category named after itself.
    if (StringUtils.isEmpty(argConfig.getDescriptor().getCategory())) {
      argConfig.getDescriptor().setCategory(argConfig.getName());
    }
    delegateCallback_.newRootConfig(argConfig);
  }

  public void save(IConfig<?> argConfig, Writer argWriter) throws ConfigException {
    // TODO: Needs implementation...
  }

  public void setConfigFactory(IConfigFactory argConfigFactory) {
    this.configFactory_ = argConfigFactory;
  }

  protected IConfig<?> addAttributeChild(String argQName, String argValue, IConfig<?> argParent) {
    IConfig<?> childConfig = null;

    // Reserved and namespace attributes give no child, and the method returns null.
    if (!isReserved(argQName)) {
      ConfigDescriptor descriptor =
          new ConfigDescriptor();
      descriptor.setType(STRING_DATA_TYPE);
      descriptor.setName(argQName);
      descriptor.setValue(new String(argValue));
      // The qualified name serves as both name and id, and the attribute flag marks the config as
      // coming from an attribute.
      descriptor.setId(argQName);
      descriptor.setAttribute(true);

      childConfig = getConfigFactory().createConfig(descriptor);
      if (childConfig != null) {
        argParent.addChild(childConfig);
      }
    }

    return childConfig;
  }

  protected ConfigDescriptor createConfigDescriptor(String argQName, String argType, String argId,
  		String argCategory, String argExtendedIds) {
    ConfigDescriptor descriptor = new ConfigDescriptor();
    // The type is the dtv:type attribute when present, else the element name, as getDataType
    // decides.
    descriptor.setType(getDataType(argQName, argType));
    descriptor.setName(argQName);
    descriptor.setId(argId);
    if (!StringUtils.isEmpty(argCategory)) {
    	descriptor.setCategory(argCategory);
    }
    if (!StringUtils.isEmpty(argExtendedIds)) {
    	// A comma-separated extends attribute becomes several extended ids; the parts are not
    	// trimmed.
    	descriptor.addExtendedIds(argExtendedIds.split(","));
    }
    return descriptor;
  }

  protected IConfigFactory getConfigFactory() {
    return (configFactory_ == null ? defaultConfigFactory_ : configFactory_);
  }

  protected String getDataType(String argQName, String argAssignedType) {
    return (argAssignedType == null ? argQName : argAssignedType);
  }

  protected boolean isReserved(String argAttrName) {
    // A namespace declaration is no value either.
    if (argAttrName.equals("xmlns") || argAttrName.startsWith("xmlns:")) {
      return true;
    }
    for (ReservedAttributes reservedAttr : ReservedAttributes.values()) {
      // Matching ignores case, so DTV:ID is reserved as well.
      if (reservedAttr.toString().equalsIgnoreCase(argAttrName)) {
        return true;
      }
    }
    return false;
  }

  protected abstract void loadImpl(URL argResource, InputStream argInputStream,
      IConfigParserCallback argCallback) throws ConfigException;
}
