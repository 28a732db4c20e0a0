package dtv.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A {@link dtv.util.ListMap ListMap} which is inherently not thread safe.
 * <p>
 * It <strong>must</strong> be explicitly synchronized if it will be modified by multiple threads -- by default,
 * basically all the state-altering methods are synchronized.
 */

public class DtvListHashMap<K, V> implements ListMap<K, V>, Serializable {

    private static final long serialVersionUID = -8207839616251629491L;
    /**
     * Each key maps to its own list of values, in insertion order. A key can stay with an empty
     * list, after value removals or after putAll with an empty collection. size() and isEmpty()
     * count such keys, while the value views do not.
     */
    final Map<K, List<V>>     internalMap_;
    /**
     * When non-null, every list made for a new key is wrapped with Collections.checkedList. Adding
     * a value of another type then throws ClassCastException.
     */
    private final Class<V>    valueType_;

    /**
     * Create with default capacity and don't enforce value content typing.
     */
    public DtvListHashMap() {
        // 10 is the initial capacity of the backing HashMap; null leaves value types unchecked.
        this(10, null);
    }

    /**
     * Create with default capacity and enforce the given type on all values inserted into this map.
     * 
     * @param argValueType value type to enforce
     */
    @SuppressWarnings("unchecked")
    public DtvListHashMap(Class<V> argValueType) {
        this(10, argValueType);
    }

    /**
     * Create with the given capacity and don't enforce value content typing.
     * 
     * @param argSize exact capacity of the underlying hash map
     */
    public DtvListHashMap(int argSize) {
        this(argSize, null);
    }

    /**
     * Create with the given capacity and enforce the given type on all values inserted into this map.
     * 
     * @param argSize exact capacity of the underlying hash map
     * @param argValueType value type to enforce
     */
    public DtvListHashMap(int argSize, Class<V> argValueType) {
        internalMap_ = new HashMap<K, List<V>>(argSize);
        valueType_ = argValueType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#clear()
     */
    public void clear() {
        internalMap_.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#containsKey(java.lang.Object)
     */
    public synchronized boolean containsKey(Object argKey) {
        return internalMap_.containsKey(argKey);
    }

    /**
     * Determine whether this multi-map contains the given argument value in the list of values corresponding to the given
     * argument key.
     * 
     * @param argKey the key corresponding to the list of values to check
     * @param argValue the value to search for in the list of values
     * @return true if value for the key is found, false otherwise
     * @see #containsValue(Object)
     */
    public boolean containsValue(K argKey, V argValue) {
        boolean contains = false;
        List<V> list = getList(argKey);
        if (list != null) {
            contains = list.contains(argValue);
        }
        return contains;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object argValue) {
        for (Map.Entry<K, List<V>> entry : internalMap_.entrySet()) {
            if (entry.getValue().contains(argValue)) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#entrySet()
     */
    public Set<Map.Entry<K, V>> entrySet() {
        return new EntrySet();
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#get(java.lang.Object)
     */
    public synchronized V get(Object argKey) {
        // Returns the first value stored for the key. It is null if the key is absent or its list
        // is empty, so a stored null can't be told from absence.
        V result = null;
        List<V> list = internalMap_.get(argKey);
        if (list != null && !list.isEmpty()) {
            result = list.iterator().next();
        }
        return result;
    }

    /**
     * Returns a copy of the entire contents (all values) of this map.
     * <p>
     * Later changes to this map will not be reflected in the list.
     * 
     * @return a list consisting of the contents of this map
     */
    public List<V> getContents() {
        List<V> results = new ArrayList<V>();
        for (List<V> list : internalMap_.values()) {
            results.addAll(list);
        }
        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#getList(K)
     */
    public List<V> getList(K argKey) {
        // A missing key yields the immutable empty list rather than null. Otherwise the live list
        // is returned, and changes made through it change this map.
        List<V> result = Collections.emptyList();
        List<V> list = internalMap_.get(argKey);
        if (list != null) {
            result = list;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#isEmpty()
     */
    public boolean isEmpty() {
        return internalMap_.isEmpty();
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#iterator()
     */
    public synchronized Iterator<V> iterator() {
        return new ValueIterator();
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#keys()
     */
    public synchronized Iterator<K> keys() {
        return internalMap_.keySet().iterator();
    }

    /**
     * Returns the {@link java.util.Set set} of keys stored in this hash-map.
     * <p>
     * The iterator of the set of keys returns the keys in no particular order. The set is backed by this hash-map;
     * changes to one are reflected in the other.
     * 
     * @return set of keys - {@link java.util.Set Set}{K}
     */

    public Set<K> keySet() {
        return internalMap_.keySet();
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#put(java.lang.Object, java.lang.Object)
     */
    public synchronized V put(K argKey, V argValue) {
        List<V> list = null;
        if (internalMap_.containsKey(argKey)) {
            list = internalMap_.get(argKey);
        } else {
            list = new LinkedList<V>();
            if (valueType_ != null) {
                list = Collections.checkedList(list, valueType_);
            }
        }
        // The value is added before the list is stored. For a new key, a ClassCastException from
        // the checked list therefore leaves no empty entry behind.
        list.add(argValue);
        internalMap_.put(argKey, list);
        // Returns the value just added, never a previous one. Duplicates are kept, so putting the
        // same pair twice stores it twice.
        return argValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#putAll(java.lang.Object, java.util.Collection)
     */
    public synchronized Collection<V> putAll(K argKey, Collection<V> argValue) {
        List<V> list = null;
        if (internalMap_.containsKey(argKey)) {
            list = internalMap_.get(argKey);
        } else {
            list = new LinkedList<V>();
            if (valueType_ != null) {
                list = Collections.checkedList(list, valueType_);
            }
        }
        // An empty collection still creates an entry for a new key with no values. containsKey
        // then turns true while get stays null.
        list.addAll(argValue);
        internalMap_.put(argKey, list);
        return argValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#putAll(java.util.Map)
     */
    public void putAll(Map<? extends K, ? extends V> argMap) {
        for (Map.Entry<? extends K, ? extends V> entry : argMap.entrySet()) {
            // Each entry is appended, so values already under the same key are kept.
            put(entry.getKey(), entry.getValue());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#removeValue(java.lang.Object, java.lang.Object)
     */
    public synchronized V removeValue(K argKey, V argValue) {
        V removed = null;
        List<V> list = getList(argKey);
        if (list != null) {
            // Only the first equal occurrence is removed, and the key stays even if its list
            // becomes empty.
            if (list.remove(argValue)) {
                removed = argValue;
            }
        }
        return removed;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#remove(java.lang.Object)
     */
    public synchronized V remove(Object argKey) {
        V result = null;
        // The key and all its values go, but only the first value is returned.
        List<V> prev = internalMap_.remove(argKey);
        if (prev != null && !prev.isEmpty()) {
            result = prev.get(0);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#size()
     */
    public int size() {
        // Counts keys, not values; the value count is values().size().
        return internalMap_.size();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return internalMap_.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.ListMap#values()
     */
    public synchronized Collection<V> values() {
        return new ValueCollection();
    }

    class EntryIterator extends ListMapIterator implements Iterator<Map.Entry<K, V>> {

        public Map.Entry<K, V> next() {
            return nextEntry();
        }
    }

    /**
     * One entry per stored value, so a key holding three values shows as three entries.
     */
    class EntrySet extends AbstractSet<Map.Entry<K, V>> {

        /*
         * (non-Javadoc)
         * 
         * @see java.util.AbstractCollection#isEmpty()
         */
        @Override
        public boolean isEmpty() {
            // Empty when no list holds a value, even if keys remain; the map's own isEmpty() is
            // then false.
            for (List<V> list : internalMap_.values()) {
                if (!list.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.AbstractCollection#iterator()
         */
        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.AbstractCollection#size()
         */
        @Override
        public int size() {
            int size = 0;
            for (List<V> list : internalMap_.values()) {
                size += list.size();
            }
            return size;
        }

    }

    /**
     * Walks each key's list in turn, in HashMap key order and list order within a key. It is not
     * synchronized. Changing the map other than through remove() while iterating may throw
     * ConcurrentModificationException.
     */
    abstract class ListMapIterator {

        final Iterator<Map.Entry<K, List<V>>>      mapIt_ = internalMap_.entrySet().iterator();
        private Iterator<V>            listIt_ = null;
        /** The list iterator that returned the current element; remove() goes through it. */
        private Iterator<V>            lastIt_ = null;
        private K                      currentKey_;

        public boolean hasNext() {
            // Moving on to the next list leaves lastIt_ on the current element, so remove() still
            // works after hasNext().
            while (listIt_ == null || !listIt_.hasNext()) {
                // The loop stops only at a list with a value left, so empty lists are skipped. It
                // returns false only after the last key.
                if (!mapIt_.hasNext()) {
                    return false;
                }
                Map.Entry<K, List<V>> nextMapEntry = mapIt_.next();
                currentKey_ = nextMapEntry.getKey();
                listIt_ = nextMapEntry.getValue().iterator();
            }
            return true;
        }

        public void remove() {
            // Allowed once per next(); a second call without next() throws IllegalStateException.
            // The value leaves its list, but the key is never removed.
            if (lastIt_ == null) {
                throw new IllegalStateException();
            }
            lastIt_.remove();
            lastIt_ = null;
        }

        Map.Entry<K, V> nextEntry() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Recorded before next() so that remove() hits the list that produced this value, even
            // after hasNext() has moved on.
            lastIt_ = listIt_;
            // The entry is a detached copy, so setValue on it does not change the map.
            return new AbstractMap.SimpleEntry<K, V>(currentKey_, listIt_.next());
        }
    }

    /**
     * Live view over all values. Reads and removals reach the map, while additions are refused.
     */
    class ValueCollection implements Collection<V> {

        /**
         * addition to the collection of values is not allowed
         * 
         * @throws UnsupportedOperationException when called
         * @param argO object to add
         * @see Collection#add(java.lang.Object)
         */
        public boolean add(V argO) {
            throw new UnsupportedOperationException("additions to dtv.util.DtvListHashMap.values() not allowed");
        }

        /**
         * addition to the collection of values is not allowed
         * 
         * @throws UnsupportedOperationException when called
         * @param argC collection to add all objects of
         * @see Collection#addAll(java.util.Collection)
         */
        public boolean addAll(Collection< ? extends V> argC) {
            throw new UnsupportedOperationException("additions to dtv.util.DtvListHashMap.values() not allowed");
        }

        /**
         * Clears the entire hash map
         * 
         * @see dtv.util.DtvListHashMap#clear()
         */
        public void clear() {
            // Removes the keys as well, the same as the map's clear().
            internalMap_.clear();
        }

        /**
         * Determines whether the collection contains the given argument
         * 
         * @param argO the object to check
         * @return true if the object is in one of the lists in this map
         */
        public boolean contains(Object argO) {
            return containsValue(argO);
        }

        /**
         * Determines whether this collection of values contains all elements of the given collection
         * 
         * @param argC the collection to check against
         * @return true if all elements of the given collection exist in this map
         */
        public boolean containsAll(Collection< ? > argC) {
            // A copy of the argument is whittled down list by list, with every equal element,
            // duplicates included, removed at once. An empty argument gives true, even for an
            // empty map.
            Collection<Object> c = new ArrayList<Object>(argC);
            for (List<V> list : internalMap_.values()) {
                c.removeAll(list);
                if (c.isEmpty()) {
                    // let's leave early
                    return true;
                }
            }
            return c.isEmpty();
        }

        /**
         * Determines whether this collection is empty, that is no key of this map holds a value.
         * 
         * @return true if empty, false otherwise.
         */
        public boolean isEmpty() {
            return size() == 0;
        }

        /**
         * Returns an iterator (not thread safe) for the values of this map.
         * 
         * @see dtv.util.ListMap#iterator()
         */
        public Iterator<V> iterator() {
            return new ValueIterator();
        }

        /**
         * Removes the specified object from the values of this map if it is in one of the child list values.
         * 
         * @param argO the object to remove
         * @return true if the object is removed
         */
        public boolean remove(Object argO) {
            // Removes only the first equal value in the first list, in HashMap order, that holds
            // it; other copies stay.
            for (List<V> list : internalMap_.values()) {
                if (list.remove(argO)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes all of this collection's elements that are also contained in the specified collection
         * 
         * @param argC the collection to try and remove items of
         * @return true if something was removed
         */
        public boolean removeAll(Collection< ? > argC) {
            boolean changed = false;
            for (List<V> list : internalMap_.values()) {
                // Non-short-circuit |= so every list is processed even after one has changed.
                changed |= list.removeAll(argC);
            }
            return changed;
        }

        /**
         * Retains elements in the collection values of the underlying map that are in the specified argument collection.
         * <p>
         * To accomplish this, we iterate through the collection of keys in the internal map of this class and call
         * {@link List#retainAll(Collection<?>)} on each of the corresponding values.
         * </p>
         * 
         * @param argC the collection to check whether we should retain values in our collection
         */
        public boolean retainAll(Collection< ? > argC) {
            boolean changed = false;
            for (List<V> list : internalMap_.values()) {
                changed |= list.retainAll(argC);
            }
            return changed;
        }

        /**
         * Size of the underlying internal collection.
         * 
         * @return size of the map
         */
        public int size() {
            int size = 0;
            for (List<V> list : internalMap_.values()) {
                size += list.size();
            }
            return size;
        }

        /**
         * Note this is an expensive operation since we call {@link #clone()} which throws itself into a temporary list.
         * 
         * @return an Object array consisting of the clone's elements.
         */
        public Object[] toArray() {
            // The array comes from a snapshot, so later map changes don't show in it.
            return clone().toArray();
        }

        /**
         * Note this is an expensive operation since we call {@link #clone()} which throws itself into a temporary list.
         * 
         * @return an array of T in which the argA array is populated
         */
        public <T> T[] toArray(T[] argA) {
            return clone().toArray(argA);
        }

        /**
         * Creates a new list with all of the values in this value collection.
         * <p>
         * Note that changing the contents of this list will not affect the underlying values of this map collection. Nor
         * will subsequent changes to the map be reflected in the list.
         * </p>
         * 
         * @return a list consisting of the values of this collection as a list
         */
        @Override
        protected Collection<V> clone() {
            List<V> values = new ArrayList<V>();
            for (List<V> list : internalMap_.values()) {
                values.addAll(list);
            }
            return values;
        }
    }

    class ValueIterator extends ListMapIterator implements Iterator<V> {

        public V next() {
            return nextEntry().getValue();
        }
    }
}
