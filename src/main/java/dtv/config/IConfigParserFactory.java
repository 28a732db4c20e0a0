package dtv.config;

import java.net.URL;

/**
 * A factory for providing configuration parsers for configuration resources
 * based on their formatting.
 * 
 */
public interface IConfigParserFactory {

	/**
	 * Yields a parser instance for the specified configuration resource.
	 * 
	 * @param argConfigResource
	 *            the configuration resource.
	 * @return a parser instance or <code>null</code> if no applicable parser is
	 *         available.
	 */
	IConfigParser createParser(URL argConfigResource);

}
