/*
 * Parses an XML stream with JDOM and turns each element into a config object built by the caller's
 * callback, copying its text, plain attributes and child elements into it. loadDocument stores the
 * callback and source URL in fields, builds the document, then hands the root to
 * parseConfigObjects, which recurses depth first. Those fields serve every level of the walk, and
 * each new loadDocument call replaces them.
 */
package dtv.util.config;

import dtv.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Parent;
import org.jdom.input.SAXBuilder;

/**
 * Load config documents to merge in a set of configuration data.
 */
public class JDomConfigLoader implements IConfigLoader {

  private static final Logger logger_ = Logger.getLogger(JDomConfigLoader.class);

  /**
   * Read once, when the loader is constructed, so changing the log level later does not affect
   * this loader.
   */
  private final boolean isDebugEnabled_ = logger_.isDebugEnabled();

  private URL currentFile_;
  private IConfigLoaderCallback callback_;

  /**
   * {@inheritDoc}
   * 
   * @see dtv.util.config.IConfigLoader#loadDocument(dtv.util.config.IConfigLoaderCallback,
   * java.net.URL, java.io.InputStream)
   */
  @Override
  public void loadDocument(IConfigLoaderCallback argCallback, URL argCurrentFile,
      InputStream argInputStream) throws IOException {

    callback_ = argCallback;
    currentFile_ = argCurrentFile;

    SAXBuilder builder = new SAXBuilder(false);
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = null;
    try {
      // Parse failures surface as ConfigException; an IOException from reading the stream passes
      // through unchanged.
      doc = builder.build(argInputStream);
    } catch (JDOMException ex) {
      throw new ConfigException(ex);
    }
    Element root = doc.getRootElement();
    if (isDebugEnabled_) {
      logger_.debug("Loading document " + doc);
    }
    parseConfigObjects(root, null);
  }

  private String getDtype(Element argElement) {
    Attribute att = argElement.getAttribute("dtype");
    if (att == null) {
      logMissingDtype(argElement);
      return null;
    }
    return att.getValue();
  }

  /**
   * Builds a dash-joined path from the root down; e.g. a leaf under child under root logs
   * "root-child-leaf". Parents that are not elements, such as the Document, are skipped.
   */
  private void logMissingDtype(Element argElement) {
    StringBuilder elementName = new StringBuilder();
    Element current = argElement;
    Parent parent = current.getParent();
    elementName.insert(0, current.getName());
    while (parent != null) {
      if (parent instanceof Element) {
        elementName.insert(0, '-');
        Element parentElement = (Element) parent;
        elementName.insert(0, parentElement.getName());
      }
      parent = parent.getParent();
    }
    logger_.warn("missing dtype attribute in '" + currentFile_ + "' in element " + argElement + " ("
        + elementName + ")");
  }

  private void parseConfigObjects(Element argElement, IConfigObject argParent) {
    String dtype = getDtype(argElement);
    IConfigObject configObject = callback_.getConfigObject(argElement.getName(), dtype, argParent,
        currentFile_.toExternalForm() + ":-1");
    // No line number is recorded; -1 is stored with the URL.
    configObject.setSourceInfo(currentFile_.toExternalForm(), -1);
    configObject.setValue(new String(argElement.getText()));

    List<?> attributes = argElement.getAttributes();
    if (attributes != null) {
      for (Object attribute : attributes) {
        Attribute att = (Attribute) attribute;
        // Namespaced attributes and the dtype attribute, matched in any case, are not copied;
        // every other attribute becomes a StringConfig child named after it.
        if (!StringUtils.isEmpty(att.getNamespacePrefix())) {
          continue;
        }
        String name = att.getName();
        if (name.equalsIgnoreCase("dtype")) {
          continue;
        }
        configObject.setConfigObject(new String(name), new StringConfig(att.getValue()));
      }
    }
    List<?> children = argElement.getChildren();
    if (children != null) {
      for (Object child : children) {
        parseConfigObjects((Element) child, configObject);
      }
    }
    // The object is attached to its parent only after its own attributes and children are set; the
    // root, passed a null parent, is not attached anywhere.
    if (argParent != null) {
      argParent.setConfigObject(new String(argElement.getName()), configObject);
    }
  }
}
