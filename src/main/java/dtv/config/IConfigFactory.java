package dtv.config;

/**
 * Represents a factory for configuration instances. Note that this interface
 * does not intend to handle the creation of child configurations.
 * 
 */
public interface IConfigFactory {

	/**
	 * Constructs a configuration given the descriptor information. A config
	 * factory must return a config.
	 * 
	 * @param argDescriptor
	 *            the descriptor according to which a config will be constructed
	 * @return a config of the type specified in the descriptor
	 */
	IConfig<?> createConfig(ConfigDescriptor argDescriptor);
}
