package dtv.config;

import java.io.InputStream;
import java.io.Writer;
import java.net.URL;

/**
 * Represents an object for processing configuration resources and creating
 * configuration objects. Implementors of this interface are responsible for
 * loading all configuration objects contained in the resource.
 * 
 */
public interface IConfigParser {

	/**
	 * Determines whether the provided URL is compatible with the parser.
	 * 
	 * @param argUrl
	 *            the URL to test for compatibility.
	 * @return whether the URL is compatible.
	 */
	boolean isCompatible(URL argUrl);

	/**
	 * Parses the contents in the file URL and creates configuration objects.
	 * The parser must utilize the configuration factory to create the
	 * configurations.
	 * 
	 * @param argUrl
	 *            the configuration file URL.
	 * @param argStream
	 *            the input stream for the configuration file
	 * @param argCallback
	 *            a callback object on which {@code newRootConfig(IConfig)} must
	 *            be called when a root configuration is encountered
	 * @throws ConfigException
	 *             if the configuration file is invalid.
	 */
	void load(URL argUrl, InputStream argStream,
            IConfigParserCallback argCallback) throws ConfigException;

	/**
	 * Serializes the configuration object to the specified location. Note, the
	 * resulting serialized configuration may not be identical to that of the
	 * originally parsed configuration, as that yielded by this method is
	 * generated solely from the configuration's internal state. If the
	 * configuration object, or a subcomponent of the configuration object,
	 * cannot be serialized or the location cannot be written to, a
	 * ConfigException must be thrown.
	 * 
	 * @param argConfig
	 *            the configuration object to serialize.
	 * @param argWriter
	 *            the location to receive the serialized configuration.
	 * @throws ConfigException
	 *             if an error occurs during this process.
	 */
	void save(IConfig<?> argConfig, Writer argWriter) throws ConfigException;

	/**
	 * Sets the configuration factory containing the configuration classes that
	 * are allowed to be instantiated by this factory.
	 * 
	 * @param argFactory
	 *            the new config factory.
	 */
	void setConfigFactory(IConfigFactory argFactory);
}
