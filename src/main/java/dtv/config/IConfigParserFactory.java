package dtv.config;

import java.net.URL;
import java.util.List;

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

	/**
	 * Yields the live list of parsers registered with this factory; a caller registers a parser
	 * by adding it to this list.
	 * 
	 * @return the registered parsers, never <code>null</code>.
	 */
	List<IConfigParser> getConfigParsers();

}
