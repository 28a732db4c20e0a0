package dtv.config;

/**
 * Describes an object capable of managing its own contents. Given the way
 * broad applicability of the configuration object, child configurations can
 * only be managed directly thorugh a configuration's parent.
 * 
 */
public interface IMutableConfigStorage extends IConfigStorage {

	/**
	 * Adds a configuration to the storage's internal representation.
	 * 
	 * @param argChild
	 *            the child configuration.
	 */
	void addConfig(IConfig<?> argChild);

	/**
	 * Clears the storage's internal representation and removes every managed
	 * configuration object.
	 */
	void clear();

	/**
	 * Removes a configuration from the storage's internal representation.
	 * 
	 * @param argChild
	 *            the child configuration.
	 */
	void removeConfig(IConfig<?> argChild);
}
