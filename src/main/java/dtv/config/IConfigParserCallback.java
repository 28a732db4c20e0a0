package dtv.config;

/**
 * A parser calls newRootConfig once for each root it builds while loading.
 */
public interface IConfigParserCallback {

	/**
	 * Method that will be called when a root configuration is encountered.
	 * 
	 * @param argRoot
	 *            the root configuration that was just constructed.
	 */
	void newRootConfig(IConfig<?> argRoot);
}
