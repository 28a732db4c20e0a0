package dtv.config;

import java.util.List;

/**
 * Implementations combine redundant root configurations; the list passed in contains every root
 * from the configuring process.
 */
public interface IConfigConflictResolver {

    /**
     * Resolves all conflicting configurations discovered during the configuring
     * process, allowing for algorithmic synthesis of redundant configurations
     * into a single instance that is an accurate representation of all.
     * 
     * @param argRoots
     *            all configurations that are at the root of their hierarchy of
     *            interest.
     */
    public abstract void resolveConflicts(List<IConfig<?>> argRoots);

}
