package dtv.config;

import java.util.List;

/**
 * Represents a hierarchical storage location for top-level (root)
 * configurations and provides access to the enclosed configuration objects.
 * 
 */
public interface IConfigSpace {

    /**
     * Adds the specified configuration object to the set of managed
     * configurations.
     * 
     * @param argConfig
     *            the configuration object to add.
     */
    void addConfig(IConfig<?> argConfig);

    /**
     * Clears this configuration space's entire set of root configurations.
     * 
     * @see IConfig#removeChildren()
     */
    void clear();

    /**
     * Yields the first configuration found matching the specified name and
     * context.
     * 
     * <p>
     * This method is intended to support runtime resolution and querying of
     * configurations in cases where performance is not a concern (the majority
     * of cases). It is important to note that it explicitly uses the
     * configuration context to perform a relational comparison and can also
     * potentially return ambiguous results.
     * 
     * @param argName
     *            the name of the configuration to retrieve.
     * @param argContext
     *            the context necessary to resolve this request.
     * @return the found configuration object.
     */
    IConfig<?> getConfig(String argName, ConfigContext argContext);

    /**
     * Yields the configuration objects found for the specified name and
     * context. If multiple configurations are found in which one is an
     * extension of another, only the most specific configuration is yielded.
     * 
     * <p>
     * This method is intended to support runtime resolution and querying of
     * configurations in cases where performance is not a concern (the majority
     * of cases). It is important to note that it explicitly uses the
     * configuration context to perform a relational comparison and can also
     * potentially return ambiguous results.
     * 
     * @param argName
     *            the name of the configuration to retrieve.
     * @param argContext
     *            the context necessary to resolve this request.
     * @return the set of found configuration objects.
     */
    List<? extends IConfig<?>> getConfigs(String argName,
            ConfigContext argContext);

    /**
     * Finds the root configuration with the specified ID (or name) and
     * namespace.
     * 
     * @param argName
     *            the id or name of the configuration to locate.
     * @param argNamespace
     *            (optional) the namespace which the configuration exists within
     *            (if relevant)
     * @return the found configuration object, or <code>null</code> if the
     *         configuration could not be located.
     */
    IConfig<?> getRootConfig(String argName, String argNamespace);

    /**
     * Yields the set of all root configuration objects.
     * 
     * @return the set of root configuration objects.
     */
    List<? extends IConfig<?>> getRootConfigs();

    /**
     * Yields the set of root configuration objects with the specified name.
     * 
     * @param argConfigName
     *            The name of the root configuration to retrieve
     * @return the set of matching root configuration objects
     */
    List<? extends IConfig<?>> getRootConfigs(final String argConfigName);

    /**
     * Removes the specified configuration object from the set of managed
     * configurations.
     * 
     * @param argConfig
     *            the configuration object to remove.
     */
    void removeConfig(IConfig<?> argConfig);
}
