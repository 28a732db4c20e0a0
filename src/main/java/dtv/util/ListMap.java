package dtv.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A map in which each key holds a list of values.
 */
public interface ListMap<K,V> extends Map<K,V> {
    /**
     * Tests to see whether a key/value pair in the ListMap
     */
    boolean containsValue(K key, V value);

    /**
     * Gets a list containing V
     */
    List<V> getContents();

   /**
     * Gets an element from the map 
     */
    List<V> getList(K key);

    /**
     * Returns an iterator for the list
     */
    Iterator<V> iterator();
    
    /**
     * Returns an java.util.Iterator of keys in the List Map.
     */
    Iterator<K> keys();
    
    /**
     * Puts a collection of objects into the ListMap
     */
    Collection<V> putAll(K key, Collection<V> values);
    
    /**
     * Removes an object associated with the specified key from the ListMap.
     */
    V removeValue(K key, V value);

    /**
     * Removes an object associated with the specified key from the ListMap.
     */
    @Override
    V remove(Object key);
    
    
}
