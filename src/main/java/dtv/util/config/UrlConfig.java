package dtv.util.config;

import dtv.util.ClassPathUtils;
import dtv.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * This class implements the {@link IUrlConfig} and wraps a single string literal. Callers can use this to read configurations where input may be either a simple file name or
 * a more complex URL string
 * 
 */
public class UrlConfig extends VariablePrimitiveConfig implements IReflectionParameterCapable<URL>, IUrlConfig {
  private static final long serialVersionUID = 1L;

  private String configUrl_;

  private URL url_;

  /**
   * Given a url string, returns the URL. Uses the following logic to determine URL: <br>
   * * First, attempt to treat the input as a file. If it exists, the URL will be returned accordingly <br>
   * * Second, treat the input as a classpath resource. Will use the first one found on the path <br>
   * * Lastly, treat the input as a regular URL <br>
   * 
   * @param argString
   * @return
   */
  public static URL makeUrl(String argString) {
    return makeURLImpl(argString, false);
  }

  private static URL makeURLImpl(String argString, boolean argAlreadyReplaced) {

    try {
      // System property placeholders in the string are replaced before any lookup, so both the
      // file check and the classpath search see the expanded name.
      String nameToMake = StringUtils.replaceVariables(argString, System.getProperties());

      // Order matters: an existing file wins over a classpath resource of the same name, and both
      // win over parsing the string as a URL.
      File file = new File(nameToMake);
      if (file.exists()) {
        return file.toURI().toURL();
      }

      URL url = ClassPathUtils.getResource(nameToMake);
      if (url != null) {
        return url;
      }

      // Reached only when neither a file nor a classpath resource matched; a string with no URL
      // scheme throws here and ends up returning null.
      return new URL(nameToMake);
    } catch (MalformedURLException ex) {
      // The unexpanded input is logged, so the message shows what the caller passed in.
      logger_.error("CAUGHT EXCEPTION with '" + argString + "'", ex);
      return null;
    }

  }

  private static final Logger logger_ = Logger.getLogger(UrlConfig.class);

  /**
   * Constructor, no value
   */
  public UrlConfig() {
    // no op
  }

  /**
   * @param argValue
   */
  public UrlConfig(String argValue) {
    super(argValue);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getConfigDataType() {
    return "Url";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getConfigValue() {
    String rawValue = getRawValue();
    if (rawValue != null) {
      return rawValue;
    }
    // configUrl_ is returned only when there is no raw value.
    return configUrl_;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<URL> getParamDataType() {
    return URL.class;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getParamValue() {
    return getUrl();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getUrl() {

    // The resolved URL is cached on first call; setValueImpl clears it, so a later value change
    // is reflected.
    if (url_ == null) {
      url_ = makeURLImpl(configUrl_, true);
    }
    return url_;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return "UrlConfig[" + getConfigValue() + "]";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setValueImpl(String argValue) {
    configUrl_ = argValue;
    url_ = null;
  }

}
