/*
 * Offers a set view over a WeakHashMap whose keys are the elements and whose values are all one
 * marker object, so each operation is a single delegation. Elements drop out as the map discards
 * keys that were collected; sizes, iterators and arrays come straight from the map's key set.
 */
package dtv.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * This set class is backed by a {@link WeakHashMap}, so elements that are garbage-collected drop out of it.
 *
 * @param <E>
 *            the element type
 */
public class WeakLazyHashSet<E>
        extends AbstractSet<E> {

    private final WeakHashMap<E, Object> map_;
    /**
     * Stored as every value, so put returns null only for a new key and remove returns it only for
     * a key that was present.
     */
    private static final Object PRESENT = new Object();

    /**
     * Constructs an instance.
     */
    public WeakLazyHashSet() {
        map_ = new WeakHashMap<>();
    }

    /**
     * Constructs an instance.
     *
     * @param argCollection
     *            pre-populate the collection.
     */
    public WeakLazyHashSet(Collection<? extends E> argCollection) {
        // Sizes the map so the collection fits under the 0.75 load factor: 30 elements give
        // (int)(30 / 0.75) + 1 = 41, with 16 as the floor.
        map_ = new WeakHashMap<>(Math.max((int)(argCollection.size()
                / .75f) + 1, 16));
        addAll(argCollection);
    }

    public WeakLazyHashSet(int initialCapacity) {
        map_ = new WeakHashMap<>(initialCapacity);
    }

    public WeakLazyHashSet(int initialCapacity,
                           float loadFactor) {
        map_ = new WeakHashMap<>(initialCapacity, loadFactor);
    }

    @Override
    public boolean add(E o) {
        return map_.put(o, PRESENT) == null;
    }

    @Override
    public void clear() {
        map_.clear();
    }

    @Override
    public boolean contains(Object o) {
        return map_.containsKey(o);
    }

    @Override
    public boolean isEmpty() {
        return map_.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // The key-set iterator's remove works directly on the map.
        return map_.keySet().iterator();
    }

    @Override
    public boolean remove(Object o) {
        return map_.remove(o) == PRESENT;
    }

    @Override
    public int size() {
        return map_.size();
    }

    @Override
    public Object[] toArray() {
        return map_.keySet().toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return map_.keySet().toArray(array);
    }

}
