/*
 * Builds configs from an XML stream with JDOM, as the subclass that XmlParser.load reaches through
 * loadImpl. Each element becomes a config from the factory, its trimmed text becomes the value and
 * its non-reserved attributes become string child configs. Child elements are parsed depth first
 * and added to their parent after their own children, and elements with no parent go to the
 * callback as root configs. The callback and resource are kept in fields for the length of one
 * load, so one instance should not run two loads at once.
 */
package dtv.config.impl.parser;

import dtv.config.ConfigDescriptor;
import dtv.config.ConfigException;
import dtv.config.IConfig;
import dtv.config.IConfigParserCallback;
import dtv.config.util.SourceInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Implementation of an {@code IConfigParser} interface that operates on an expected xml input
 * stream.
 */
public class XmlJDomParser extends XmlParser {

  static final Logger logger_ = Logger.getLogger(XmlJDomParser.class);

  private IConfigParserCallback callback_;
  private URL currentResource_;

  @Override
  protected void loadImpl(URL argResource, InputStream argInputStream,
      IConfigParserCallback argCallback) throws ConfigException {
    // Stored for parseElement and setSourceInfo, which read them during the recursion.
    callback_ = argCallback;
    currentResource_ = argResource;

    Document doc = null;
    try {
      // Passing false makes the builder non-validating.
      SAXBuilder builder = new SAXBuilder(false);
      // Do not resolve external entities or DTDs
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      doc = builder.build(argInputStream);
    } catch (Exception ex) {
      ConfigException cfgEx = new ConfigException(ex);
      cfgEx.setSourceInfo(new SourceInfo(currentResource_.toExternalForm()));
      throw cfgEx;
    }

    Element root = doc.getRootElement();

    if (logger_.isDebugEnabled()) {
      logger_.debug("Loading document " + doc);
    }

    // The root element has no parent config, so it reaches the callback as a root config.
    parseElement(root, null);
  }

  private void addAttributesAsChildren(List<?> argAttributes, IConfig<?> argParent) {
    if (argAttributes != null) {
      for (int i = 0; i < argAttributes.size(); i++) {
        Attribute attr = (Attribute) argAttributes.get(i);
        IConfig<?> childConfig = addAttributeChild(attr.getQualifiedName(), attr.getValue(), argParent);
        if (childConfig != null) {
          setSourceInfo(childConfig);
        }
      }
    }
  }

  private void parseElement(Element argElement, IConfig<?> argParentConfig) {
    ConfigDescriptor descriptor =
      createConfigDescriptor(argElement.getQualifiedName(),
                             getAttributeValue(argElement, XmlParser.ReservedAttributes.TYPE),
                             getAttributeValue(argElement, XmlParser.ReservedAttributes.ID),
                             getAttributeValue(argElement, XmlParser.ReservedAttributes.CATEGORY),
                             getAttributeValue(argElement, XmlParser.ReservedAttributes.EXTENDS));
    // If the factory gives null, the children are still parsed and attached to the nearest parent
    // that has a config, as the SAX parser does.
    IConfig<?> configObj = getConfigFactory().createConfig(descriptor);

    if (configObj != null) {
      // The value is set after the factory creates the config, so the factory sees only the
      // descriptor's type, name, id, category and extended ids.
      configObj.getDescriptor().setValue(argElement.getTextTrim());
      setSourceInfo(configObj);
      addAttributesAsChildren(argElement.getAttributes(), configObj);
    }

    List<?> children = argElement.getChildren();
    if (children != null) {
      for (int i = 0; i < children.size(); i++) {
        parseElement((Element) children.get(i), configObj != null ? configObj : argParentConfig);
      }
    }

    // A parent is given its child only after the child's subtree is complete, so element children
    // follow the attribute children, in document order.
    if (argParentConfig != null) {
      argParentConfig.addChild(configObj);
    } else if (configObj != null) {
      callback_.newRootConfig(configObj);
    }
  }

  /**
   * Reads an attribute by its qualified name (such as "dtv:id"), whatever namespace URI the file
   * binds its prefix to.
   */
  private static String getAttributeValue(Element argElement, XmlParser.ReservedAttributes argAttr) {
    // A missing attribute gives null, which makes createConfigDescriptor fall back to the element
    // name for the type and skip category and extends.
    for (Object attr : argElement.getAttributes()) {
      if (argAttr.toString().equals(((Attribute) attr).getQualifiedName())) {
        return ((Attribute) attr).getValue();
      }
    }
    return null;
  }

  private void setSourceInfo(IConfig<?> argConfigObj) {
    // Line and column are not tracked by this parser
    argConfigObj.getDescriptor().setSourceInfo(
        new SourceInfo(currentResource_.toExternalForm(), SourceInfo.UNDEFINED, SourceInfo.UNDEFINED));
  }
}
