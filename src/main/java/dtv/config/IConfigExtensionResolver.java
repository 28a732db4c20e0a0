/*
 * Declares a single callback that resolves extensions across a list of root configurations.
 */
package dtv.config;

import java.util.List;

public interface IConfigExtensionResolver {

    public abstract void resolveExtensions(List<IConfig<?>> argRoots);

}
