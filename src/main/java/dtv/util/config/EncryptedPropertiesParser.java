/*
 * Loads property-format configuration from resources whose path ends in ".enp". It passes the
 * input through ConfigCrypter's wrapStream, then hands the wrapped stream, resource and callback
 * to an inner PropertiesParser. The config factory set here is forwarded to that same inner
 * parser.
 */
package dtv.util.config;

import dtv.config.ConfigException;
import dtv.config.IConfig;
import dtv.config.IConfigFactory;
import dtv.config.IConfigParser;
import dtv.config.IConfigParserCallback;
import dtv.config.impl.parser.PropertiesParser;
import dtv.util.crypto.ConfigCrypter;

import java.io.InputStream;
import java.io.Writer;
import java.net.URL;

public class EncryptedPropertiesParser implements IConfigParser {

  private final IConfigParser delegate_ = new PropertiesParser();

  @Override
  public boolean isCompatible(URL argResource) {
    // Only the URL path is checked, so a query string does not matter, and the match is
    // case-sensitive.
    return argResource.getPath().endsWith(".enp");
  }

  @Override
  public void load(URL argResource, InputStream argInputStream, IConfigParserCallback argCallback) throws ConfigException {
    try {
      delegate_.load(argResource, ConfigCrypter.getInstance().wrapStream(argInputStream), argCallback);
    } catch (ConfigException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ConfigException(ex);
    }
  }

  @Override
  public void save(IConfig<?> argConfig, Writer argWriter) throws ConfigException {
    // Saving is not supported.
  }

  @Override
  public void setConfigFactory(IConfigFactory argConfigFactory) {
    delegate_.setConfigFactory(argConfigFactory);
  }
}
