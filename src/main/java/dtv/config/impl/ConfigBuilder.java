package dtv.config.impl;

import dtv.config.IConfig;
import dtv.config.IConfigBuilder;
import dtv.config.IConfigConflictResolver;
import dtv.config.IConfigExtensionResolver;
import dtv.config.IConfigLocator;
import dtv.config.IConfigParser;
import dtv.config.IConfigParserCallback;
import dtv.config.IConfigParserFactory;
import dtv.config.IConfigSpace;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigBuilder implements IConfigBuilder, IConfigParserCallback {

  private static final Logger            logger_  = Logger.getLogger(IConfigBuilder.class);

  private static final boolean           isDebugEnabled_  = logger_.isDebugEnabled();

  private final IConfigLocator           defaultLocator_;
  private final IConfigParserFactory     defaultParserFactory_;
  private final IConfigConflictResolver  defaultConflictResolver_;
  private final IConfigExtensionResolver defaultExtensionResolver_;
  private final List<IConfig< ? >>       tempConfigs_;

  private IConfigLocator                 locator_;
  private IConfigParserFactory           parserFactory_;
  private IConfigConflictResolver        conflictResolver_;
  private IConfigExtensionResolver       extensionResolver_;
  private IConfigSpace                   currentSpace_;

  /**
   * Constructs an instance of the builder
   */
  public ConfigBuilder() {
    super();

    // # create the defaults
    defaultLocator_ = createDefaultLocator();
    defaultParserFactory_ = createDefaultParserFactory();
    defaultConflictResolver_ = createDefaultConflictResolver();
    defaultExtensionResolver_ = createDefaultExtensionResolver();

    // temporary list to hold all the root configs found during loading
    tempConfigs_ = new ArrayList<IConfig< ? >>();

    // initial nulls
    locator_ = null;
    parserFactory_ = null;
    conflictResolver_ = null;
    extensionResolver_ = null;
    currentSpace_ = null;
  }

  /**
   * {@inheritDoc}
   */
  public IConfigConflictResolver getConflictResolver() {
    // Each getter falls back to the default created in the constructor, so setting a collaborator
    // to null restores the default.
    return (conflictResolver_ != null ? conflictResolver_ : defaultConflictResolver_);
  }

  /**
   * {@inheritDoc}
   */
  public IConfigExtensionResolver getExtensionResolver() {
    return (extensionResolver_ != null ? extensionResolver_ : defaultExtensionResolver_);
  }

  /**
   * {@inheritDoc}
   */
  public IConfigLocator getLocator() {
    return (locator_ != null ? locator_ : defaultLocator_);
  }

  /**
   * {@inheritDoc}
   */
  public IConfigParserFactory getParserFactory() {
    return (parserFactory_ != null ? parserFactory_ : defaultParserFactory_);
  }

  /**
   * {@inheritDoc}
   */
  public IConfigSpace loadSpace(IConfigSpace argConfigSpace) {
    IConfigParserFactory parserFactory = getParserFactory();
    // A null space argument means a fresh space is created; a given space is cleared and refilled
    // below.
    currentSpace_ = argConfigSpace == null ? createConfigSpace() : argConfigSpace;
    // Each load starts with no configs, so a reload on the same builder holds only what the files
    // hold now.
    tempConfigs_.clear();

    for (URL configUrl : getLocator().locateConfigs()) {
      IConfigParser configParser = parserFactory.createParser(configUrl);

      if (configParser != null) {
        // A parse failure of one resource is logged and loading continues with the next URL.
        loadResource(configUrl, configParser, this);
      }
    }

    // notify conflict-resolver of original ids
    getConflictResolver().resolveConflicts(tempConfigs_);

    // notify extension-resolver of the configs
    getExtensionResolver().resolveExtensions(tempConfigs_);

    // The space is cleared only after all parsing and resolving, so a failure earlier leaves its
    // previous contents intact.
    currentSpace_.clear();
    for (IConfig< ? > config : tempConfigs_) {
      if (isDebugEnabled_) {
        logger_.debug("Adding resolved config: " + config);
      }

      currentSpace_.addConfig(config);
    }

    logger_.info("Loaded config space:\n" + currentSpace_);

    return currentSpace_;
  }

  /**
   * {@inheritDoc}
   */
  public void newRootConfig(IConfig< ? > argConfig) {
    // Only parentless configs with a category are kept as roots; others are dropped silently.
    if (argConfig.getParent() == null && argConfig.getDescriptor().getCategory() != null) {
      tempConfigs_.add(argConfig);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void saveSpace(IConfigSpace argConfigSpace, boolean argIncludeNonRootConfigs) {
    // not implemented
  }

  /**
   * {@inheritDoc}
   */
  public void setConflictResolver(IConfigConflictResolver argResolver) {
    conflictResolver_ = argResolver;
  }

  /**
   * {@inheritDoc}
   */
  public void setExtensionResolver(IConfigExtensionResolver argResolver) {
    extensionResolver_ = argResolver;
  }

  /**
   * {@inheritDoc}
   */
  public void setLocator(IConfigLocator argLocator) {
    locator_ = argLocator;
  }

  /**
   * {@inheritDoc}
   */
  public void setParserFactory(IConfigParserFactory argParserFactory) {
    parserFactory_ = argParserFactory;
  }

  /**
   * create and return an instance of IConfigSpace
   * 
   * @return a new config space
   */
  protected IConfigSpace createConfigSpace() {
    return new ConfigSpace();
  }

  /**
   * Create and return the default <code>IConfigConflictResolver</code>
   * implementation
   * 
   * @return never <code>null</code>
   */
  protected IConfigConflictResolver createDefaultConflictResolver() {
    return new ConfigConflictResolver();
  }

  /**
   * @return the default extension resolver
   */
  protected IConfigExtensionResolver createDefaultExtensionResolver() {
    return new ConfigExtensionResolver();
  }

  /**
   * @return the default config locator
   */
  protected IConfigLocator createDefaultLocator() {
    return new ConfigLocator();
  }

  /**
   * @return the default parser factory
   */
  protected IConfigParserFactory createDefaultParserFactory() {
    return new ConfigParserFactory();
  }

  /**
   * Opens the resource at <code>argConfigUrl</code> and parses it; errors are
   * logged and not rethrown.
   * 
   * @param argConfigUrl
   * @param argParser
   * @param argCallback
   */
  protected void loadResource(URL argConfigUrl, IConfigParser argParser,
      IConfigParserCallback argCallback) {
    InputStream is = null;
    try {
      is = argConfigUrl.openStream();
      // The parser gets this builder as callback, which collects roots through newRootConfig.
      argParser.load(argConfigUrl, is, argCallback);
    }
    catch (Exception ex) {
      logger_.error("Error loading configuration resource [" + argConfigUrl + "]!", ex);
    }
    finally {
      if (null != is) {
        try {
          // A close failure is logged at debug level only, so it never hides a load error.
          is.close();
        }
        catch (Exception ex) {
          if (isDebugEnabled_) {
            logger_.debug("CAUGHT EXCEPTION", ex);
          }
        }
      }
    }
  }

}
