package dtv.util;

import java.util.Map;

/**
 * An object initialized with a map of parameters after it is created.
 * 
 * @param <K> the parameter key type
 * @param <V> the parameter value type
 */
public interface IInitializable<K, V> {
    /**
     * @param argParameters the parameters; empty, never null, when none are given
     */
    void initialize(Map<K, V> argParameters);
}
