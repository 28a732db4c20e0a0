/*
 * Keeps a set of elements in a chained hash table whose entries are weak references, so an element
 * no longer held elsewhere can be collected. add, remove, contains and getEntry mask null into a
 * shared sentinel, spread the element's hash, pick a bucket with a power-of-two mask and walk that
 * bucket's linked entries. Entry.clear unlinks an entry through removeMapping, resize drops
 * entries whose element is gone, and iterators skip them, so size_ can lag behind the live count.
 * Iterators compare modCount_ to spot changes made outside their own remove.
 */
package dtv.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Hash based set that holds its elements through weak references, so elements may vanish once they are
 * garbage-collected.
 *
 * @param <E>
 *            the element type
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WeakHashSet<E>
        extends AbstractSet<E> {

    /**
     * Default initial capacity
     */
    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * Maximum capacity
     */
    private static final int MAXIMUM_CAPACITY = 1 << 30;

    /**
     * Default load factor.
     */
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;

    /**
     * The entries.
     */
    /* package */ Entry<E>[] table_;

    /**
     * Current size.
     */
    private int size_;

    /**
     * Threshold for growing
     */
    private int threshold_;

    // Fraction of the capacity that size_ may reach before the table doubles; kept so threshold_
    // can be recomputed after each resize.
    private final float loadFactor_;

    /**
     * Modification count.
     */
    volatile /* package */ int modCount_;

    // Spreads the element's hashCode so that indexFor, which keeps only the low bits, also feels
    // the high bits; x must already be masked, since a null x would throw here.
    private static int hash(Object x) {
        int h = x.hashCode();

        // Spread bits to regularize index locations.
        h += ~(h << 9);
        h ^= h >>> 14;
        h += h << 4;
        h ^= h >>> 10;
        return h;
    }

    // Sentinel stored in place of a null element; as a static it stays strongly reachable, so an
    // added null is never dropped as collected.
    private static final Object NULL_VALUE = new Object();
    static <T> T maskNull(T argValue) {
        return (argValue == null) ? (T)NULL_VALUE : argValue;
    }
    static <T> T unmaskNull(T argValue) {
        return (argValue == NULL_VALUE) ? null : argValue;
    }

    // x is the masked argument and never null; y is the entry's current element, which is null
    // once collected and then fails x.equals by the equals contract.
    private static boolean eq(Object x, Object y) {
        return (x == y) || x.equals(y);
    }

    // Valid only for power-of-two lengths, which the constructors and resize keep: for h = 37 and
    // length 16, 37 & 15 = 5.
    private static int indexFor(int h, int length) {
        return h & (length - 1);
    }

    /**
     * Constructs an instance.
     */
    public WeakHashSet() {
        loadFactor_ = DEFAULT_LOAD_FACTOR;
        // threshold_ starts at the full capacity of 16 rather than 16 × 0.75, so the first resize
        // comes when size_ reaches 16.
        threshold_ = DEFAULT_INITIAL_CAPACITY;
        table_ = new Entry[DEFAULT_INITIAL_CAPACITY];
    }

    /**
     * Constructs an instance.
     *
     * @param argCollection
     *            pre-populate the collection.
     */
    public WeakHashSet(Collection<? extends E> argCollection) {
        // Pre-population goes through add on the default table, which grows by the normal
        // threshold rule rather than being sized from the collection.
        this();
        addAll(argCollection);
    }

    public WeakHashSet(int initialCapacity) {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    public WeakHashSet(int initialCapacity, float loadFactor) {
        // Starting at 1 means an initialCapacity of 0 still gives a one-slot table, so indexFor's
        // mask stays valid.
        int capacity = 1;

        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Initial Capacity: " +
                                                       initialCapacity);
        }
        if (initialCapacity > MAXIMUM_CAPACITY) {
            initialCapacity = MAXIMUM_CAPACITY;
        }

        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            throw new IllegalArgumentException("Illegal Load factor: " +
                                                       loadFactor);
        }

        // Find power-of-two sizes best matching arguments
        while (capacity < initialCapacity) {
            // Rounds up to a power of two: 10 gives 16, and 16 stays 16.
            capacity <<= 1;
        }

        table_ = new Entry[capacity];
        loadFactor_ = loadFactor;
        // Example: capacity 16 with load factor 0.75 gives a threshold of 12; capacity 1 gives 0,
        // so the first add resizes to 2.
        threshold_ = (int)(capacity * loadFactor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean add(E argValue) {
        argValue = maskNull(argValue);

        int h = hash(argValue);
        Entry<E>[] tab = getTable();
        int i = indexFor(h, tab.length);
        Entry<E> prev = null;

        for (Entry<E> e = tab[i]; e != null; e = e._next) {
            if (h == e._hash && eq(argValue, e.get())) {
                // An equal element is already present; if it is a different instance, its entry is
                // replaced in place by a fresh one.
                Object oldValue = e.get();

                if (argValue != oldValue) {
                    // The fresh entry wraps the element already stored, not argValue, so the set
                    // keeps its first-added instance; the old entry is unlinked but not cleared,
                    // and size_ and modCount_ stay unchanged.
                    Entry<E> newEntry = new Entry<>(e.get(),
                            WeakCollections //
                                    .getInstance().getReferenceQueue(), e._hash, e._next);

                    if (prev == null) {
                        tab[i] = newEntry;
                    } else {
                        prev._next = newEntry;
                    }
                }

                return false;
            }

            prev = e;
        }

        modCount_++;
        // New entries go to the head of the bucket; size_ counts each entry until it is unlinked,
        // even after its element is collected.
        tab[i] = new Entry(argValue,
                WeakCollections.getInstance().getReferenceQueue(), h, tab[i]);

        if (++size_ >= threshold_) {
            // resize may still keep the current table if dropping collected entries leaves size_
            // small.
            resize(tab.length * 2);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // clear out all table entries
        modCount_++;
        // Only the bucket slots are nulled; the entries themselves are not cleared.
        Entry[] tab = table_;

        for (int i = 0; i < tab.length; i++) {
            tab[i] = null;
        }

        size_ = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(Object argValue) {
        return getEntry(argValue) != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Set)) {
            return false;
        }

        Set<?> t = (Set)o;

        if (t.size() != size()) {
            return false;
        }

        // A ClassCastException or NullPointerException from t.contains, as from a set rejecting
        // null or a foreign type, is taken as inequality.
        try {
            Iterator<E> it = iterator();

            while (it.hasNext()) {
                E e = it.next();

                if (!t.contains(e)) {
                    return false;
                }
            }
        } catch (ClassCastException unused) {
            return false;
        } catch (NullPointerException unused) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Sums element hashes with null counted as 0, the sum the Set contract requires so that
        // equal sets hash alike.
        int h = 0;
        for (E e : this) {
            h += (e == null) ? 0 : e.hashCode();
        }
        return h;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<E> iterator() {
        return new ValueIterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean remove(Object argValue) {
        argValue = maskNull(argValue);
        int h = hash(argValue);
        Entry<E>[] tab = getTable();
        int i = indexFor(h, tab.length);
        // prev starts equal to the head, so prev == e later marks a match at the head of the
        // bucket.
        Entry<E> prev = tab[i];
        Entry<E> e = prev;

        while (e != null) {
            Entry<E> next = e._next;

            if (h == e._hash && eq(argValue, e.get())) {
                modCount_++;
                size_--;
                if (prev == e) {
                    tab[i] = next;
                } else {
                    prev._next = next;
                }

                return true;
            }

            prev = e;
            e = next;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        // size_ may still count entries whose elements were collected, until removeMapping, a
        // resize or toArray takes them out.
        if (size_ == 0) {
            return 0;
        }

        return size_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] toArray() {
        // Sized from size(), which may overcount; the iterator skips collected elements, so fewer
        // slots may be filled.
        Object[] result = new Object[size()];
        int size = 0;

        for (E e : this) {
            result[size++] = e;
        }

        // Elements collected meanwhile leave the array short; trim it and correct the size.
        if (size < result.length) {
            Object[] newResults = new Object[size];

            System.arraycopy(result, 0, newResults, 0, size);
            result = newResults;
            // Example: size_ 5 with 2 elements collected yields 3 elements, a 3-slot array and
            // size_ set to 3.
            size_ = size;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("{");
        for (Iterator i = iterator(); i.hasNext();) {
            Object value = i.next();

            // Printing a placeholder for the set itself avoids endless recursion through its own
            // toString.
            buf.append((value == this) ? "(this Map)" : value);
            if (i.hasNext()) {
                buf.append(", ");
            }
        }

        buf.append("}");
        return buf.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object clone()
            throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Removes the given entry from the table; used when an entry is cleared.
     */
    /* package */
    void removeMapping(Object o) {
        // Called by Entry.clear with the entry itself; any other object is ignored.
        if (!(o instanceof Entry)) {
            return;
        }

        Entry<E>[] tab = getTable();
        Entry<E> entry = castToEntry(o);
        // The element is already collected here, so the bucket is found by the cached hash.
        int h = entry._hash;
        int i = indexFor(h, tab.length);
        Entry<E> prev = tab[i];
        Entry<E> e = prev;
        Entry<E> next;

        while (e != null) {
            next = e._next;

            // Matches by cached hash and Entry.equals, which compares the entries' elements
            // through ObjectUtils.equivalent rather than entry identity.
            if (h == e._hash && e.equals(entry)) {
                modCount_++;
                size_--;

                if (prev == e) {
                    tab[i] = next;
                } else {
                    prev._next = next;
                }

                return;
            }

            prev = e;
            e = next;
        }
    }

    private Entry<E> castToEntry(Object o) {
        return (Entry)o;
    }

    private Entry<E> getEntry(Object argValue) {
        Object k = maskNull(argValue);
        int h = hash(k);
        Entry<E>[] tab = getTable();
        int index = indexFor(h, tab.length);
        Entry<E> e = tab[index];

        // Same bucket search as add and remove, without changes; an entry whose element is
        // collected fails eq and is passed over.
        while (e != null && !(e._hash == h && eq(k, e.get()))) {
            e = e._next;
        }

        return e;
    }

    private Entry<E>[] getTable() {
        return table_;
    }

    private Entry<E>[] newTable(int size) {
        return new Entry[size];
    }

    private void resize(int newCapacity) {
        Entry<E>[] oldTable = getTable();
        int oldCapacity = oldTable.length;

        // At maximum capacity the table stops growing, and the lifted threshold keeps add from
        // asking again.
        if (oldCapacity == MAXIMUM_CAPACITY) {
            threshold_ = Integer.MAX_VALUE;
            return;
        }

        Entry<E>[] newTable = newTable(newCapacity);

        // transfer empties oldTable and drops entries whose elements are gone, decrementing size_
        // for each.
        transfer(oldTable, newTable);
        table_ = newTable;

        /*
         * If ignoring null elements caused massive shrinkage, then restore old table.  This
         * should be rare, but avoids unbounded expansion of garbage-filled tables.
         */
        if (size_ >= threshold_ / 2) {
            // threshold_ is still the old value here. Example: old capacity 16, threshold 12; if
            // transfer leaves size_ 8 the new threshold is 32 × 0.75 = 24, but if it leaves 4,
            // under 6, the entries move back to the emptied 16-slot table and the threshold stays
            // 12.
            threshold_ = (int)(newCapacity * loadFactor_);
        } else {
            transfer(newTable, oldTable);
            table_ = oldTable;
        }
    }

    /**
     * Transfer all entries from src to dest tables
     */
    private void transfer(Entry<E>[] src, Entry<E>[] dest) {
        for (int j = 0; j < src.length; ++j) {
            Entry<E> e = src[j];

            // Nulling each source slot as it is read leaves src empty, so resize can reuse the old
            // table as a target.
            src[j] = null;

            while (e != null) {
                Entry<E> next = e._next;
                Object value = e.get();

                if (value == null) { // Skip null elements
                    e._next = null; // Help GC
                    size_--;
                } else {
                    int i = indexFor(e._hash, dest.length);

                    // Each kept entry is pushed to the head of its new bucket, so chain order can
                    // reverse; the cached hash places it without reading the element.
                    e._next = dest[i];
                    dest[i] = e;
                }

                e = next;
            }
        }
    }

    /**
     * Hash iterator.
     */
    private abstract class HashIterator {
        int _index;
        Entry<E> _entry = null;
        Entry<E> _lastReturned = null;
        /**
         * Captured at construction; a change not made through this iterator's remove makes next
         * and remove throw ConcurrentModificationException.
         */
        int _expectedModCount = modCount_;
        /**
         * _nextValue pins the element hasNext found so it cannot be collected before next returns
         * it; _currentValue pins the last returned element for remove.
         */
        Object _nextValue = null;
        Object _currentValue = null;

        /**
         * Constructs an instance.
         */
        HashIterator() {
            // An empty set starts with _index 0, so hasNext reports false at once; otherwise
            // scanning runs from the last slot down.
            _index = (size() != 0 ? table_.length : 0);
        }

        public boolean hasNext() {
            Entry<E>[] t = table_;

            // Loops until a live element is pinned: empty slots are passed by counting _index
            // down, and entries with collected elements are stepped over through _next.
            while (_nextValue == null) {
                Entry<E> e = _entry;
                int i = _index;

                while (e == null && i > 0) {
                    e = t[--i];
                }

                _entry = e;
                _index = i;
                if (e == null) {
                    _currentValue = null;
                    return false;
                }
                _nextValue = e.get(); // hold on to key in strong ref
                if (_nextValue == null) {
                    _entry = _entry._next;
                }
            }

            return true;
        }

        public void remove() {
            if (_lastReturned == null) {
                throw new IllegalStateException();
            }
            if (modCount_ != _expectedModCount) {
                throw new ConcurrentModificationException();
            }

            // _currentValue is the stored, masked element; remove masks again and the sentinel
            // stays itself, so a null element is found too.
            WeakHashSet.this.remove(_currentValue);
            _expectedModCount = modCount_;
            _lastReturned = null;
            _currentValue = null;
        }

        protected Entry<E> nextEntry() {
            if (modCount_ != _expectedModCount) {
                throw new ConcurrentModificationException();
            }
            // Calls hasNext when nothing is pinned yet, so next works without a prior hasNext.
            if (_nextValue == null && !hasNext()) {
                throw new NoSuchElementException();
            }

            _lastReturned = _entry;
            _entry = _entry._next;
            _currentValue = _nextValue;
            _nextValue = null;
            return _lastReturned;
        }
    }

    // Returns elements with null unmasked; _currentValue keeps the element strongly reachable, so
    // getValue can still read it.
    class ValueIterator
            extends HashIterator
            implements Iterator<E> {

        /**
         * Constructs an instance.
         */
        ValueIterator() {
            super();
        }

        @Override
        public E next() {
            return nextEntry().getValue();
        }
    }

    /**
     * Entry.
     */
    private class Entry<EE>
            extends WeakReference<E> {

        /**
         * Spread hash computed once at insertion; resize and removeMapping place the entry by it
         * without reading the element.
         */
        final int _hash;
        Entry<E> _next;

        /**
         * Constructs an instance.
         *
         * @param argValue
         *            the element
         * @param argQueue
         *            the reference queue
         * @param argHash
         *            the element hash
         * @param argNext
         *            the next entry in the bucket
         */
        Entry(E argValue, ReferenceQueue<E> argQueue, int argHash, Entry<E> argNext) {
            super(argValue, argQueue);

            _hash = argHash;
            _next = argNext;
        }

        @Override
        public void clear() {
            // Unlinks from the table before cutting _next, since removeMapping reads this entry's
            // _next to relink the bucket; clearing the element comes last.
            removeMapping(this);
            _next = null;
            super.clear();
        }

        @Override
        @SuppressWarnings("unlikely-arg-type")
        public boolean equals(Object o) {
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry e = (Entry)o;
            Object v1 = getValue();
            Object v2 = e.getValue();
            return (ObjectUtils.equivalent(v1, v2));
        }

        public E getValue() {
            // Turns the null sentinel back into null; also returns null once the element is
            // collected.
            return unmaskNull(get());
        }

        @Override
        public int hashCode() {
            Object v = getValue();
            // Uses the element's own hashCode, not the spread _hash.
            return (v == null ? 0 : v.hashCode());
        }

        @Override
        public String toString() {
            return "" + getValue();
        }
    }
}
