package dtv.util.config;

import dtv.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Holds a file path as a config value; variable substitution from the system properties happens
 * only when the File is built, not when the value is stored.
 */
public class FileConfig extends VariablePrimitiveConfig implements IReflectionParameterCapable<File>,
    IUrlConfig {

  private static final Logger logger_ = Logger.getLogger(FileConfig.class);

  private static final long serialVersionUID = 8609939153914870699L;

  /**
   * Create a File object after doing variable substitution on the argString.
   * 
   * @param argString A <code>String</code> that represents the path to a file.
   * @return <code>File</code>
   */
  public static File makeFile(String argString) {
    return makeFileImpl(argString, false);
  }

  /**
   * The flag is not read, so substitution runs on every call. A null path passed on to the File
   * constructor throws NullPointerException.
   */
  private static File makeFileImpl(String argString, boolean argAlreadyReplaced) {
    return new File(StringUtils.replaceVariables(argString, System.getProperties()));
  }

  private String configFile_;

  private File file_;

  /**
   * Class constructor for FileConfig.
   */
  public FileConfig() {
    super();
  }

  /**
   * Class constructor for FileConfig.
   * 
   * @param argValue A <code>String</code> that represents the path to a file.
   * 
   */
  public FileConfig(String argValue) {
    super(argValue);
  }

  /**
   * {@inheritDoc}
   * 
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "File";
  }

  /**
   * {@inheritDoc}
   * 
   * @see dtv.util.config.IConfigObject#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    // The raw text is preferred over the stored path so the value saved back keeps any variable
    // markers.
    String rawValue = getRawValue();
    if (rawValue != null) {
      return rawValue;
    }
    return configFile_;
  }

  /**
   * Getter for the File attribute. If it has not previously been set, it will be created and cached
   * for later retrieval.
   * 
   * @return <code>File</code>
   */
  public File getFile() {
    // The File is cached on first use, so property changes after that are not seen. setValueImpl
    // clears the cache, so a new value is.
    if (file_ == null) {
      file_ = makeFileImpl(configFile_, true);
    }
    return file_;
  }

  /**
   * @return Class<File>
   * @see dtv.util.config.IReflectionParameterCapable#getParamDataType()
   */
  @Override
  public Class<File> getParamDataType() {
    return File.class;
  }

  /**
   * @return the configured <code>File</code>
   */
  @Override
  public File getParamValue() {
    return getFile();
  }

  /**
   * To get the URL for a filename, you must first convert it to a File.
   * 
   * @return <code>URL</code> of the file specified by the "value"
   */
  @Override
  public URL getUrl() {
    try {
      return getFile().toURI().toURL();
    } catch (MalformedURLException ex) {
      // The path in the message is the unsubstituted value, not the substituted path used to build
      // the File.
      logger_.error("CAUGHT EXCEPTION trying to convert from File to URL with '" + configFile_ + "'", ex);
      return null;
    }
  }

  /**
   * @see dtv.util.config.VariablePrimitiveConfig#setValueImpl(java.lang.String)
   */
  @Override
  protected void setValueImpl(String argValue) {
    configFile_ = argValue;
    file_ = null;
  }
}
