package dtv.config;

import dtv.util.INameFilter;

import java.net.URL;
import java.util.List;

/**
 * Holds an ordered list of configuration locations. Earlier locations win when the same resource
 * is found in more than one place, and the result order is the load order. Strings use the
 * colon-separated format understood by ConfigLocation.decode.
 */
public interface IConfigLocator {

    /**
     * Adds the specified locations the list of locations used to identify
     * configuration resources.
     * 
     * @param argLocations
     *            the locations to add.
     */
    public void addConfigLocations(ConfigLocation... argLocations);

    /**
     * Adds the specified locations the list of locations used to identify
     * configuration resources.
     * 
     * @param argLocations
     *            the locations to add.
     */
    public void addConfigLocations(List<ConfigLocation> argLocations);

    /**
     * Adds the configuration locations (colon-delimited list of file paths as
     * provided through the command line or as a system property) for this
     * locator.
     * 
     * @param argLocations
     *            the colon-delimited list of file paths.
     */
    public void addConfigLocations(String argLocations);

    /**
     * Inspects the possible configuration resources at all configured locations
     * and yields a list containing each resource that it deems are applicable
     * for loading. If an item is duplicated in the list of config locations,
     * the locations earlier in the config location list take priority and the
     * location for a given item is used while ignoring requests for that item
     * for all other locations. The configuration resources located are yielded
     * as a list of URL objects that are ordered as the configuration objects
     * and resources should be created/loaded.
     * 
     * @return the internal order of applicable resources.
     */
    public abstract List<URL> locateConfigs();

    /**
     * Removes the specified locations from the list of locations used to
     * identify configuration resources.
     * 
     * @param argLocations
     *            the locations to remove.
     */
    public void removeConfigLocations(ConfigLocation... argLocations);

    /**
     * Removes the specified locations from the list of locations used to
     * identify configuration resources.
     * 
     * @param argLocations
     *            the locations to remove.
     */
    public void removeConfigLocations(List<ConfigLocation> argLocations);

    /**
     * Removes the configuration locations (colon-delimited list of file paths
     * as provided through the command line or as a system property) from the
     * list of configuration locations currently in use.
     * 
     * @param argLocations
     *            the colon-delimited list of file paths.
     */
    public void removeConfigLocations(String argLocations);

    /**
     * Sets the list of locations used to identify configuration resources. If
     * <code>null</code> is passed in as the argument, all currently set
     * configuration locations are removed.
     * 
     * @param argLocations
     *            the new list of locations.
     */
    public void setConfigLocations(ConfigLocation... argLocations);

    /**
     * Sets the list of locations used to identify configuration resources. If
     * <code>null</code> is passed in as the argument, all currently set
     * configuration locations are removed.
     * 
     * @param argLocations
     *            the new list of locations.
     */
    public void setConfigLocations(List<ConfigLocation> argLocations);

    /**
     * Sets the configuration locations (colon-delimited list of file paths) for
     * this configuration locator. Unlike the
     * {@link #addConfigLocations(String)} and
     * {@link #removeConfigLocations(String)} methods, this method will remove
     * all config locations and set the given locations.
     * 
     * @param argLocations
     *            the new list of locations.
     */
    public void setConfigLocations(String argLocations);

    /**
     * Sets the filtering mechanism used to dictate the source configuration
     * resources within a path that should be considered when identifying
     * configuration resources.
     * 
     * @param argFilter
     *            the filter, or <code>null</code> to clear any previously set
     *            filters.
     */
    public void setPathFilter(INameFilter argFilter);

}
