package dtv.config.impl.parser;

import dtv.config.ConfigException;
import dtv.config.IConfig;
import dtv.config.IConfigFactory;
import dtv.config.IConfigParser;
import dtv.config.IConfigParserCallback;

import java.io.InputStream;
import java.io.Writer;
import java.net.URL;

/** Resource bundle parser stub; it currently accepts no resources. */
public class ResourceBundleParser implements IConfigParser {

  /**
   * No resource is compatible, so this parser is never chosen, and load and save do nothing.
   */
  public boolean isCompatible(URL argResource) {
    // TODO: Needs implementation...
    return false;
  }

  public void load(URL argResource, InputStream argInputStream, IConfigParserCallback argCallback)
      throws ConfigException {
    // TODO: Needs implementation...
  }

  public void save(IConfig<?> argConfig, Writer argWriter) throws ConfigException {
    // TODO: Needs implementation...
  }

  public void setConfigFactory(IConfigFactory argConfigFactory) {
    // No op!!
  }
}
