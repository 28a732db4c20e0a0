package dtv.config.impl.parser;

import dtv.config.ConfigDescriptor;
import dtv.config.ConfigException;
import dtv.config.IConfig;
import dtv.config.IConfigParserCallback;
import dtv.config.util.SourceInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.LocatorImpl;

/**
 * Parses XML using JAXP SAX parsing. The following is a sample file written in XML:
 * 
 * <pre>
 * <code>
 * <?xml version="1.0"?>
 * <root>
 *   <group id="dtv.config">
 *     <string id="name">TestConfig2</string>
 *   </group>
 * </root>
 * </code>
 * </pre>
 */
public class XmlSaxParser extends XmlParser {

  /**
   * Shared by every instance of this parser.
   */
  static final Logger logger_ = Logger.getLogger(XmlSaxParser.class);

  /**
   * A fresh handler is made for every load, so a failed document leaves no state behind; loads on
   * one instance must not overlap.
   */
  private DefaultHandler delegate_ = new DefaultHandler();

  IConfigParserCallback callback_;

  URL currentResource_;

  /**
   * Stores the callback and resource in fields because the handler reads them during parsing. Any
   * failure other than parser setup is rethrown with the file, line and column the handler's
   * locator last reported.
   */
  @Override
  protected void loadImpl(URL argResource, InputStream argInputStream, IConfigParserCallback argCallback) throws ConfigException {
    callback_ = argCallback;
    currentResource_ = argResource;
    delegate_ = new DefaultHandler();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Parsing is non-validating, so a DOCTYPE is neither checked nor fetched.
    factory.setValidating(false);
    try {
      // Do not resolve external entities or external DTDs.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(argInputStream, delegate_);
    } catch (ParserConfigurationException ex) {
      throw new ConfigException("No acceptable SAX XML parser is available on this system.", ex);
    } catch (Exception ex) {
      ConfigException cfgEx = new ConfigException(ex);
      // The locator is a blank LocatorImpl until the parser supplies its own, so an early failure
      // reports whatever that blank one returns.
      cfgEx.setSourceInfo(new SourceInfo(currentResource_.toExternalForm(), delegate_.locator_.getLineNumber(), delegate_.locator_
          .getColumnNumber()));
      throw cfgEx;
    }
  }

  /**
   * Builds configs with a stack that has one entry per open element. A null entry marks an element
   * the factory produced no config for; its children attach to the nearest non-null ancestor.
   */
  private class DefaultHandler extends org.xml.sax.helpers.DefaultHandler {

    Locator locator_;

    private final LinkedList<IConfig<?>> traversalStack_ = new LinkedList<IConfig<?>>();

    /**
     * Only text after the most recent start or end tag is kept, so mixed content keeps just its
     * last text run.
     */
    private final StringBuffer characters_ = new StringBuffer();

    DefaultHandler() {
      locator_ = new LocatorImpl();
    }

    @Override
    public void characters(char[] argCharacters, int argStart, int argLength) {
      characters_.append(argCharacters, argStart, argLength);
    }

    @Override
    public void endElement(String argNamespaceURI, String argLocalName, String argQName) {
      // Every start tag pushes an entry, even a null one, so this pop always matches the element
      // being closed.
      IConfig<?> configObj = popTraversal();
      if (configObj != null) {
        // Set char data as value of the last config object.
        configObj.getDescriptor().setValue(new String(characters_.toString().trim()));
        // A config with no non-null ancestor is reported to the callback as a root config.
        IConfig<?> parentConfig = getLastParentConfig();
        if (parentConfig != null) {
          parentConfig.addChild(configObj);
        } else {
          callback_.newRootConfig(configObj);
        }
      }
      // Cleared for skipped elements too, so their text does not reach the parent's value.
      characters_.setLength(0);
    }

    @Override
    public void setDocumentLocator(Locator argLocator) {
      this.locator_ = argLocator;
    }

    @Override
    public void startElement(String argNamespaceURI, String argLocalName, String argQName, Attributes argAttrs) {
      // Clear out char data buffer.
      characters_.setLength(0);
      // Reserved attributes feed the descriptor here and are also passed again below as child
      // configs.
      ConfigDescriptor descriptor = createConfigDescriptor(argQName, argAttrs.getValue(ReservedAttributes.TYPE.toString()), argAttrs
          .getValue(ReservedAttributes.ID.toString()), argAttrs.getValue(ReservedAttributes.CATEGORY.toString()), argAttrs.getValue(ReservedAttributes.EXTENDS
          .toString()));
      IConfig<?> configObj = getConfigFactory().createConfig(descriptor);
      if (configObj != null) {
        setSourceInfo(configObj);
        // Add any attributes to the config as child configs of this config
        addAttributesAsChildren(argAttrs, configObj);
      }
      pushTraversal(configObj);
    }

    private void addAttributesAsChildren(Attributes argAttrs, IConfig<?> argParent) {
      for (int i = 0; i < argAttrs.getLength(); i++) {
        IConfig<?> childConfig = addAttributeChild(argAttrs.getQName(i), argAttrs.getValue(i), argParent);
        if (childConfig != null) {
          setSourceInfo(childConfig);
        }
      }
    }

    /**
     * Searches from the top of the stack and returns null if every entry is null or the stack is
     * empty.
     */
    private IConfig<?> getLastParentConfig() {
      // Go backwards down the stack until we find a config object. Return it.
      IConfig<?> lastParentConfig = null;
      if (!traversalStack_.isEmpty()) {
        ListIterator<IConfig<?>> iter = traversalStack_.listIterator(traversalStack_.size());
        while (iter.hasPrevious()) {
          lastParentConfig = iter.previous();
          if (lastParentConfig != null) {
            break;
          }
        }
      }
      return lastParentConfig;
    }

    private IConfig<?> popTraversal() {
      return traversalStack_.removeLast();
    }

    private void pushTraversal(IConfig<?> argConfigObj) {
      traversalStack_.addLast(argConfigObj);
    }

    /**
     * Stamps the config with the locator's current position, which is where the parser is at this
     * event.
     */
    private void setSourceInfo(IConfig<?> argConfigObj) {
      argConfigObj.getDescriptor().setSourceInfo(
          new SourceInfo(currentResource_.toExternalForm(), locator_.getLineNumber(), locator_.getColumnNumber()));
    }
  }
}
