package dtv.config;

import java.util.Collection;
import java.util.List;

/**
 * Represents unidimensional storage for configurations of one specific type and
 * provides access to the enclosed configuration objects. It is intended that
 * each configuration type be divided into its own storage.
 * 
 */
public interface IConfigStorage {

	/**
	 * Yields the configuration object identified by the specified context
	 * within this instance's internal representation. If this instance is not
	 * capable of exposing hierarchical storage (see
	 * {@link #setDefinitions(Collection)}), the request is redirected to
	 * {@link #getConfig(String)} using the first context element.
	 * 
	 * @param argContext
	 *            the context of the configuration to locate.
	 * @return the configuration object.
	 */
	IConfig<?> getConfig(ConfigContext argContext);

	/**
	 * Yields the configuration object with the specified identifier within this
	 * instance's internal representation.
	 * 
	 * @param argId
	 *            the identifier of the configuration to locate.
	 * @return the configuration object.
	 */
	IConfig<?> getConfig(String argId);

	/**
	 * Yields the configuration objects contained in internal storage.
	 * 
	 * @return an immutable list of all configuration objects.
	 */
	List<? extends IConfig<?>> getConfigs();

	/**
	 * Yields all configuration objects identified by the specified context.
	 * 
	 * @param argContext
	 *            the context of the configuration to locate.
	 * @return the set of all configuration objects found.
	 */
	List<? extends IConfig<?>> getConfigs(ConfigContext argContext);

	/**
	 * Yields all configuration objects with the specified identifier.
	 * 
	 * @param argId
	 *            the identifier of the configuration to locate.
	 * @return the set of all configuration objects found.
	 */
	List<? extends IConfig<?>> getConfigs(String argId);

	/**
	 * Indicates whether there are any configurations in this storage.
	 * 
	 * @return whether this storage is empty.
	 */
	boolean isEmpty();

	/**
	 * Sets the descriptive characteristics of this intended storage, providing
	 * a complete description of the possible configuration hierarchy. It is
	 * recommended that each unique config type have its own config storage
	 * instance (e.g., for property configuration objects, all config objects of
	 * type property would be managed by one config storage instance).
	 * 
	 * <p>
	 * Additionally, depth of context for a given store should be defined by
	 * providing definitions that include each context element (constructing a
	 * hierarchy of ConfigDefinitions if necessary). For instance, if the
	 * intended storage is for strings, the following code example should be
	 * performed:
     * <pre>
     * new ConfigDefinition(&quot;string&quot;, StringConfig.class, false))
     * </pre>
	 * 
	 * Using this example, a string located in the single root context of the
	 * configuration space should be retrievable by the ID {@code "string"},
	 * whereas a string located in two levels of context deep should be
	 * retrievable by the ID of {@code "string"}, {@code "compositeConfig"}. If
	 * a config storage implementation in unable supply this type of hierarchy,
	 * it must declare itself fixed and only allowed at the static root and
	 * attempts to use richer contexts should either be responded to with a
	 * <code>ConfigException</code> or redirected to the last ID in the
	 * definition hierarchy (which becomes effectively the root).
	 * 
	 * <p>
	 * This method is allowed to not only set the definition, but perform
	 * initial organization of the internal config storage in order to optimize
	 * retrieval request.
	 * 
	 * @param argDefinitions
	 *            the definitions that describe the components of intended
	 *            configuration class
	 */
	void setDefinitions(Collection<ConfigDefinition> argDefinitions);

}
