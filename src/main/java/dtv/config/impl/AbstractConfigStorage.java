package dtv.config.impl;

import dtv.config.ConfigContext;
import dtv.config.ConfigDefinition;
import dtv.config.ConfigDescriptor;
import dtv.config.IConfig;
import dtv.config.IConfigStorage;
import dtv.config.IMutableConfigStorage;
import dtv.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * AbstractConfigStorage is a base <code>IConfigStorage</code>implementation
 * <p>
 * 
 * 
 */
public abstract class AbstractConfigStorage implements IMutableConfigStorage {

  private static final Collection<ConfigDefinition> noDefinitions  = Collections.emptyList();
  private static final Logger                       logger         = Logger.getLogger(IConfigStorage.class);

  private static final boolean                      isDebugEnabled = logger.isDebugEnabled();

  protected IConfig< ? >                            owner_;
  protected Collection<ConfigDefinition>            definitions_;

  /**
   * Constructor 
   * 
   * @param argOwner
   */
  public AbstractConfigStorage(IConfig< ? > argOwner) {
    super();
    owner_ = argOwner;
    definitions_ = noDefinitions;
  }

  /**
   * {@inheritDoc}
   * <p>
   * Any <code>null</code> arguments are silently ignored, and if no definitions
   * are present, all non-<code>null</code> configs are added to this storage.
   * 
   * @see dtv.config.IConfigStorage#addConfig(dtv.config.IConfig)
   */
  public final void addConfig(IConfig< ? > argConfig) {
    ConfigDefinition definition = null;
    if (argConfig != null) {
      // With no definitions every non-null config is accepted; with definitions only matching ones
      // are accepted.
      if (!definitions_.isEmpty()) {
        definition = findDefinition(argConfig);
        if (definition == null) {
          warnUnsupported(argConfig);
          // not part of our config group
          return;
        }
        else {
          ConfigDescriptor desc = argConfig.getDescriptor();
          if (!definition.isAggregate()) {
            // a non-aggregate definition allows only one config per id
            IConfig< ? > existingConfig = getConfig(desc.getEffectiveId());
            // For a non-aggregate definition the newest config with a given effective id replaces
            // the older one, so at most one remains per id.
            if (existingConfig != null) {
              logger.warn("HACK -- Resolving internal conflict between\n  winner=" + argConfig
                  + "\n  loser=" + existingConfig);
              removeConfig(existingConfig);
            }
          }
        }
      }
      addConfigImpl(argConfig, definition);
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   */
  public IConfig< ? > getConfig(ConfigContext argContext) {
    ConfigContext context = owner_.getContext();
    // Lookups are relative to the owner's context, so the same argument finds different configs
    // under different owners.
    context = context.toRelated(argContext);

    return ConfigFinder.findConfig(owner_, context);
  }

  /**
   * {@inheritDoc}
   * <p>
   */
  public List< ? extends IConfig< ? >> getConfigs(ConfigContext argContext) {
    ConfigContext context = owner_.getContext();
    context = context.toRelated(argContext);

    return ConfigFinder.findConfigs(owner_, context);
  }

  /**
   * {@inheritDoc}
   * <p>
   */
  public List< ? extends IConfig< ? >> getConfigs(String argEffectiveId) {
    // find values according to the owner's context with the effective id appended
    return getConfigs(owner_.getContext().append(argEffectiveId));
  }

  /**
   * {@inheritDoc}
   * <p>
   * Any <code>null</code> arguments are silently ignored.
   * 
   * @see dtv.config.IConfigStorage#removeConfig(dtv.config.IConfig)
   */
  public final void removeConfig(IConfig< ? > argConfig) {
    if (argConfig != null) {
      removeConfigImpl(argConfig);
    }
  }

  public void setDefinitions(Collection<ConfigDefinition> argDefinitions) {
    // Null restores the shared empty list, which turns definition checking off.
    definitions_ = (argDefinitions != null ? argDefinitions : noDefinitions);
  }

  protected abstract void addConfigImpl(IConfig< ? > argConfig, ConfigDefinition argDef);

  protected final ConfigDefinition findDefinition(IConfig< ? > argConfig) {
    if (definitions_ != null && argConfig != null) {
      String cfgName = argConfig.getName();
      // The first matching definition wins, so more specific definitions must come before
      // catch-all ones.
      for (ConfigDefinition cfgDef : definitions_) {
        String defName = cfgDef.getConfigName();
        Class< ? extends IConfig< ? >> defClass = cfgDef.getConfigClass();

        // if defName is empty or defName equals cfgName
        // and
        // if defClass is null or defClass is super-type of argConfig
        if ((StringUtils.isEmpty(defName) || defName.equalsIgnoreCase(cfgName))
            && (defClass == null || defClass.isAssignableFrom(argConfig.getClass()))) {

          if (isDebugEnabled) {
            logger.debug(argConfig + " matches the definition " + cfgDef);
          }

          return cfgDef;
        }
      }
    }

    return null;
  }

  protected abstract void removeConfigImpl(IConfig< ? > argConfig);

  protected final void warnUnsupported(IConfig< ? > argConfig) {
    StringBuffer sb = new StringBuffer();
    sb.append("unsupported config");
    sb.append("::").append(argConfig.getDescriptor());
    sb.append("::").append(owner_.getClass().getName());

    logger.warn(sb);
  }

}
