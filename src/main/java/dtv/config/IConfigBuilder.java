package dtv.config;

/**
 * Puts together a locator, a parser factory and conflict and extension resolvers to load a config
 * space and to save it.
 */
public interface IConfigBuilder {

    /**
     * Returns the conflict resolver currently in use by this builder.
     * 
     * @return a resolver instance or <code>null</code> if no resolver is set.
     */
    public abstract IConfigConflictResolver getConflictResolver();

    /**
     * Returns the extension resolver currently in use by this builder.
     * 
     * @return a resolver instance or <code>null</code> if no resolver is set.
     */
    public abstract IConfigExtensionResolver getExtensionResolver();

    /**
     * Returns the configuration locator currently in use by this builder.
     * 
     * @return a locator instance or <code>null</code> if no locator is set.
     */
    public abstract IConfigLocator getLocator();

    /**
     * Returns the parser factory currently in use by this builder.
     * 
     * @return a factory instance or <code>null</code> if no factory is set.
     */
    public abstract IConfigParserFactory getParserFactory();

    /**
     * Loads the specified config space with all resources applicable for the
     * configuration builder's current configuration settings.
     * 
     * @param argSpace
     *            the config space to load.
     * @return the loaded config space.
     */
    public abstract IConfigSpace loadSpace(IConfigSpace argSpace);

    /**
     * Saves the specified config space to all resources defined with the
     * context of the config space's root configs (the resource used to load the
     * parent configuration objects).
     * 
     * @param argSpace
     *            the config space to save.
     * @param argIncludeNonRootConfigs
     *            specifies whether non-root configuration objects be included
     *            in the serialization process. If set to <code>true</code>,
     *            <b>all</b> mutable configuration objects present in the
     *            <code>argSpace</code> are included in the serialized resource.
     */
    public abstract void saveSpace(IConfigSpace argSpace,
            boolean argIncludeNonRootConfigs);

    /**
     * Sets the conflict resolver used when encountering configurations derived
     * from redundant sources.
     * 
     * @param argResolver
     *            the resolver to set, or <code>null</code> to explicitly remove
     *            a resolver instance
     */
    public abstract void setConflictResolver(
            IConfigConflictResolver argResolver);

    /**
     * Sets the extension resolver used when encountering configurations
     * containing extensions to other configurations.
     * 
     * @param argResolver
     *            the resolver to set, or <code>null</code> to explicitly remove
     *            a resolver instance
     */
    public abstract void setExtensionResolver(
            IConfigExtensionResolver argResolver);

    /**
     * Sets the configuration locator used to find configurations to load.
     * 
     * @param argLocator
     *            the locator to set, or <code>null</code> to explicitly remove
     *            a locator instance
     */
    public abstract void setLocator(IConfigLocator argLocator);

    /**
     * Sets the factory used to retrieve parsers used to parse configurations.
     * 
     * @param argFactory
     *            the factory to set, or <code>null</code> to explicitly remove
     *            a factory instance.
     */
    public abstract void setParserFactory(IConfigParserFactory argFactory);

}
