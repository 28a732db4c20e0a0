/*
 * Resolves its string value into a URL, trying a local file, then a class path resource, then the
 * string itself as a URL.
 */
package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;
import dtv.util.ClassPathUtils;
import dtv.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Implementation of a {@code IConfig} whose {@code URL} value is resolved from a file path,
 * class path resource or URL string.
 */
public class UrlConfig extends AbstractChildlessConfig<URL> {

  private static final long serialVersionUID = -5407740874830081911L;

  private static final Logger logger_ = Logger.getLogger(UrlConfig.class);

  /**
   * Returns null instead of throwing when no step gives a valid URL, so callers of getSimpleValue
   * must handle null.
   */
  private static URL makeUrl(String argString) {
    try {
      // Variables in the value are filled in from the system properties before any lookup.
      String location = StringUtils.replaceVariables(argString, System.getProperties());

      File file = new File(location);
      // An existing file wins over a class path resource with the same path.
      if (file.exists()) {
        return file.toURI().toURL();
      } 
      
      URL url = ClassPathUtils.getResource(location);
      if (url != null) {
        return url;
      }
      return new URL(location);
    } catch (MalformedURLException ex) {
      logger_.error("CAUGHT EXCEPTION with '" + argString + "'", ex);
      return null;
    }
  }

  /** {@inheritDoc} */
  public UrlConfig() {
    super();
  }

  /** {@inheritDoc} */
  public UrlConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor);
  }

  public UrlConfig(File argValue) {
    super(new ConfigDescriptor(argValue.getPath()));
  }

  /** {@inheritDoc} */
  public UrlConfig(String argValue) {
    super(argValue);
  }

  @Override
  public URL getSimpleValue() {
    return makeUrl(getDescriptor().getValue());
  }
}
