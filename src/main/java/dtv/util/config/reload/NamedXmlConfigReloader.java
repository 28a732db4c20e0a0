package dtv.util.config.reload;

import dtv.util.ClassPathUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Common, base implementation for XML ConfigReloaders, which are identified by a specific name. This implementation allows for files matching certain namings
 * from any valid location in the classpath.
 */
public abstract class NamedXmlConfigReloader extends ConfigReloader {

  @Override
  protected List<URL> getConfigLocations() {
    // Every classpath match for the name with an ".xml" extension is watched, not just the first.
    URL[] configLocations = ClassPathUtils.getConfigUrlList(getConfigName(), new String[] {".xml"});
    final List<URL> result;
    // A null or empty lookup becomes an empty list, so callers can iterate without a null check.
    if (configLocations != null && configLocations.length > 0) {
      result = Arrays.asList(configLocations);
    } else {
      result = new ArrayList<URL>();
    }
    return result;
  }

  /**
   * Returns the name of the configuration watched by the implementing ConfigReloader.
   * @return The config name.
   */
  protected abstract String getConfigName();

}
