package dtv.util.config.reload;

import dtv.util.ApplicationMode;
import dtv.util.EndsWithNameFilter;
import dtv.util.INameFilter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class provides a mechanism to supply modified configurations to a running process. Implementing classes must provide locations to watch for updates, and a means to
 * reload the configuration when changes are detected.
 */
public abstract class ConfigReloader {
  protected static final INameFilter XML_EXTENSION = new EndsWithNameFilter(new String[] {".xml"});
  private static boolean _enabled = false;
  protected final List<XstoreConfigResource> _configResources = new LinkedList<XstoreConfigResource>();

  private final AtomicBoolean _reloadInProgress = new AtomicBoolean(false);
  
  static {
    String enabledSwitch = ConfigReloader.class.getName() +".enabled";
    // An explicit system property decides either way; when it is absent, reloading is on only in
    // development mode.
    _enabled = (System.getProperty(enabledSwitch) != null ? Boolean.getBoolean(enabledSwitch) : ApplicationMode.isDevelopment());
  }
  
  /**
   * Constructs a {@code ConfigReloader}.
   */
  public ConfigReloader() {
    // Resources are gathered once, during construction, and only when enabled; enabling later has
    // nothing to watch.
    if (isEnabled()) {
      loadConfigReferences();
    }
  }
  
  /**
   * Checks for configuration changes and causes a reload when detected.
   *
   * @return True if configurations have been reloaded, false otherwise.
   */
  public boolean reloadIfNeeded() {
    if (isEnabled()) {
      // Only one caller checks at a time; a concurrent call returns false at once instead of
      // waiting for the running reload, and leaves the flag to the caller that set it.
      if (! _reloadInProgress.compareAndSet(false, true)) {
        return false;
      }
      try {
        Collection<?> modifiedResources = getModifiedResources();
        if (modifiedResources.isEmpty()) {
          return false;
        }
        System.out.println("**************************** Modified config detected (" + modifiedResources + ").  Reloading... ****************************");
        // Reload, cache reset and acknowledgement run in this order; acknowledging last takes the
        // new timestamps after the reload has read the files.
        reloadConfig();
        resetDbCache();
        acknowledgeConfigChanged();
        return true;
      } finally {
        // Runs on every exit of the caller that set the flag, including the early return and any
        // exception from reloadConfig, so a failed reload does not block later ones.
        _reloadInProgress.set(false);
      }
    }
    return false;
  }

  protected boolean isEnabled() {
    return _enabled;
  }

  protected abstract List<URL> getConfigLocations();

  protected abstract void reloadConfig();

  /**
   * Gets a collection (which may be empty) of modified configuration resources.
   * 
   * @return The modified resources.
   */
  protected List<XstoreConfigResource> getModifiedResources() {
    List<XstoreConfigResource> modifiedConfigs = new ArrayList<XstoreConfigResource>(_configResources.size());
    for (XstoreConfigResource configResource : _configResources) {
      if (configResource.isChanged()) {
        modifiedConfigs.add(configResource);
      }
    }
    return modifiedConfigs;
  }

  /**
   * loads the list of configResources. This is subclass specific and happens once (during construction) to build up the list of external files to be
   * monitored at runtime for configuration changes. As a note, this class should not be used generically to monitor OTHER configuration changes unrelated to
   * the initial config (ie: listener.xml, customer defined config files, etc)
   */
  protected void loadConfigReferences() {
    final Iterable<? extends URL> configLocations = getConfigLocations();
    if (configLocations != null) {
      for (URL configLocation : configLocations) {
        // A null list from getConfigLocations leaves nothing to watch, so reloadIfNeeded always
        // returns false.
        _configResources.add(new XstoreConfigResource(configLocation));
      }
    }
  }

  /**
   * Notifies all resources currently being monitored that their contents have been "refreshed", so they can reset their state in case they change again
   * during runtime.
   */
  public void acknowledgeConfigChanged() {
    for (XstoreConfigResource configResource : _configResources) {
      configResource.acknowledgeChanges();
    }
  }

  /**
   * Notify the environment that any cached config data is stale and should be refreshed on its next access. Subclasses should override this method as
   * applicable. The default implementation is a noop.
   */
  protected void resetDbCache() {
    // no-op
  }
}
