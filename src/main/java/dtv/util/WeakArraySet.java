package dtv.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Set implementation which holds elements by weak reference. This is intended
 * to provide a very lightweight, removal friendly implementation that
 * tolerates multiple additions.
 *
 */
public class WeakArraySet<E> extends AbstractSet<E> {

  /**
   * Placeholder so null can be held weakly and compared with equals; it is unwrapped again in
   * toArray and the iterator.
   */
  private static final Object NULL_VALUE = new Object();

  private WeakArraySet<E>.EntryArrayContainer<E> contents_;
  /**
   * Set whenever an entry is cleared; pack only rebuilds the container when this is true.
   */
  boolean anyRemoved_ = false;
  private final Object mutex_ = new Object();


  /**
   * Reference class that allows the removal of this weak entry from
   * the containing array when the entry has been GC'd or it is
   * manually removed
   */
  private class Entry<R> extends WeakReference<R> {

    int _index;
    WeakArraySet<E>.EntryArrayContainer<R> _container;

    Entry(WeakArraySet<E>.Entry<R> argSource, ReferenceQueue<R> argQueue) {
      // Copies only the referent; the index and container are assigned later by addToContainer.
      super(argSource.get(), argQueue);
    }

    /**
     * Create Entry which wraps given object and queue, and adds itself to the
     * given container.
     * @param argContainer
     * @param argReferent
     * @param argQueue
     */
    Entry(WeakArraySet<E>.EntryArrayContainer<R> argContainer, R argReferent,
        ReferenceQueue<R> argQueue) {
      super(argReferent, argQueue);
      addToContainer(argContainer);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.ref.Reference#clear()
     */
    @Override
    public void clear() {
      // overridden so that we can maintain additional state regarding
      // the need to pack elements of the collection
      _container._array[_index] = null;
      // After clearing, this entry no longer points at any container.
      _container = null;
      anyRemoved_ = true;
      super.clear();
    }

    void addToContainer(WeakArraySet<E>.EntryArrayContainer<R> argContainer) {
      _container = argContainer;
      // Post-increment: the entry takes the next free slot and grows _size by one, so the caller
      // must ensure capacity first.
      _index = argContainer._size++;
      _container._array[_index] = this;
    }
  }

  /**
   * This class holds the elements of the collection. The reason for
   * this container is to allow us to instantiate a new reference to
   * this container when its time to "compact" the entries.
   *
   */
  private class EntryArrayContainer<T> {

    WeakArraySet<E>.Entry<T>[] _array;
    int _size;

    @SuppressWarnings("unchecked")
    EntryArrayContainer() {
      this(10);
    }

    @SuppressWarnings("unchecked")
    EntryArrayContainer(EntryArrayContainer argSource) {
      // The copy keeps the old array length but only live entries, so _size can shrink while
      // capacity stays.
      _array = new Entry[argSource._array.length];
      _size = 0;
      for (int i = 0; i < argSource._size; i++) {
        WeakArraySet<E>.Entry<T> e = (Entry<T>) argSource._array[i];
        if (e != null) {
          // A fresh Entry is made because addToContainer rebinds _container and _index, which the
          // old entry still holds for the old container.
          e = new Entry<>(e, WeakCollections.getInstance().getReferenceQueue());
          e.addToContainer(this);
        }
      }
    }

    @SuppressWarnings("unchecked")
    EntryArrayContainer(int argInitialSize) {
      _array = new Entry[argInitialSize];
      _size = 0;
    }
  }

  WeakArraySet() {
    contents_ = new EntryArrayContainer<>();
  }

  WeakArraySet(int argInitialSize) {
    contents_ = new EntryArrayContainer<>(argInitialSize);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#add(java.lang.Object)
   */
  @Override
  public boolean add(E o) {
    if (o == null) {
      // nulls are stored as a placeholder object
      o = (E) NULL_VALUE;
    }
    if (contains(o)) {
      return false;
    }
    // Grow before the Entry constructor writes at index _size.
    ensureCapacity(contents_._size + 1);
    new Entry<>(contents_, o, WeakCollections.getInstance().getReferenceQueue());
    return true;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#addAll(java.util.Collection)
   */
  @Override
  public boolean addAll(@SuppressWarnings("rawtypes") Collection c) {
    boolean modified = false;
    // Reserves room for every element up front, even those that turn out to be duplicates.
    ensureCapacity(contents_._size + c.size());

    for (Iterator iter = c.iterator(); iter.hasNext();) {
      E o = (E) iter.next();
      if (o == null) {
        // nulls are stored as a placeholder object
        o = (E) NULL_VALUE;
      }

      if (!contains(o)) {
        new Entry<>(contents_, o, WeakCollections.getInstance().getReferenceQueue());
        // Packing after each insert may replace contents_; the next iteration uses the new
        // container.
        pack();
        modified = true;
      }
    }

    return modified;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#clear()
   */
  @Override
  public void clear() {
    while (contents_._size > 0) {
      // Clears from the end backwards; each clear nulls its own slot and sets anyRemoved_.
      WeakArraySet<E>.Entry<E> e = contents_._array[--contents_._size];
      if (e != null) {
        e.clear();
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#contains(java.lang.Object)
   */
  @Override
  public boolean contains(Object o) {
    if (o == null) {
      o = NULL_VALUE;
    }
    for (int i = 0; i < contents_._size; i++) {
      WeakArraySet<E>.Entry<E> e = contents_._array[i];
      // Cleared or collected entries never match, because their slot is null or get() returns
      // null.
      if (e != null && o.equals(e.get())) {
        return true;
      }
    }

    return false;
  }

  public void ensureCapacity(int minCapacity) {
    int oldCapacity = contents_._array.length;
    if (minCapacity > oldCapacity) {
      Object[] oldData = contents_._array;
      // Grows by half plus one, e.g. 10 becomes 16; a larger minCapacity wins.
      int newCapacity = (oldCapacity * 3) / 2 + 1;
      if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
      }
      contents_._array = new Entry[newCapacity];
      System.arraycopy(oldData, 0, contents_._array, 0, contents_._size);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#iterator()
   */
  @Override
  public Iterator<E> iterator() {
    return new Itr(contents_);
  }

  /**
   * Rebuilds the entry array without the entries that have been cleared,
   * either by GC of the weak reference or by removal.
   */
  public void pack() {
    if (!anyRemoved_) {
      return;
    }
    synchronized (mutex_) {
      anyRemoved_ = false;
      contents_ = new EntryArrayContainer<>(contents_);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#remove(java.lang.Object)
   */
  @Override
  public boolean remove(Object o) {
    if (o == null) {
      o = NULL_VALUE;
    }
    // not efficient
    boolean removed = false;
    for (int i = 0; i < contents_._size; i++) {
      WeakArraySet<E>.Entry<E> e = contents_._array[i];
      if (e != null) {
        if (o.equals(e.get())) {
          // Only the first match is cleared; the set holds no duplicates when built through add.
          e.clear(); // also tags anyRemoved_
          removed = true;
          break;
        }
      }
    }
    pack(); // pay now costs for use of the collection
    return removed;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#size()
   */
  @Override
  public int size() {
    // Counts slots up to _size, including cleared ones not yet packed, so it can exceed the live
    // element count.
    return contents_._size;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#toArray()
   */
  @Override
  public Object[] toArray() {
    return toArray(new Object[0]);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Set#toArray(Object[])
   */
  @Override
  public <T> T[] toArray(T[] a) {
    // Works on a packed copy, so only entries alive at copy time are considered.
    WeakArraySet<E>.EntryArrayContainer<T> c = new EntryArrayContainer<>(contents_);

    if (a.length < c._size) {
      Class arrayClass = a.getClass().getComponentType();
      a = (T[]) Array.newInstance(arrayClass, c._size);
    }
    int nulledCount = 0;
    for (int i = 0; i < c._size; i++) {
      WeakArraySet<E>.Entry<T> e = c._array[i];
      if (e == null) {
        nulledCount++;
        // Marks a cleared slot with the placeholder so the compaction below can drop it.
        a[i] = (T) NULL_VALUE;
      } else {
        T o = e.get();
        // Stored null placeholders are turned back into real nulls for the caller.
        if (o == NULL_VALUE) {
          o = null;
        }
        a[i] = o;
      }
    }

    // if any of the referenced elements have been nulled
    if (nulledCount != 0) {
      // then create an array of the correct size
      Class arrayClass = a.getClass().getComponentType();
      // Shrinks by the number of cleared slots; the result drops every placeholder.
      T[] newArray = (T[]) Array.newInstance(arrayClass, a.length - nulledCount);

      // and copy all non-empty elements from the array
      // to the new array for return.
      int newIndex = 0;
      for (T element: a) {
        // Unconverted placeholders are dropped; an entry collected after the copy yields null here
        // rather than being dropped.
        if (element != NULL_VALUE) {
          newArray[newIndex++] = element;
        }
      }

      a = newArray;
      // cause packing of elements in the parent
      pack();
    }

    return a;
  }

  private class Itr implements Iterator<E> {

    private final WeakArraySet<E>.Entry<E>[] _contents;
    E _nextValue = null;
    private int _cursor = 0;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    Itr(WeakArraySet<E>.EntryArrayContainer<E> argContainer) {
      // copy the list of contents in case it is changed while we're
      // iterating
      WeakArraySet<E>.Entry<E>[] src = argContainer._array;
      // Snapshot of the first _size slots, so later adds or packs do not disturb this iteration.
      _contents = new Entry[argContainer._size];
      System.arraycopy(src, 0, _contents, 0, _contents.length);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
      // Loops past cleared slots and collected referents until a live value is found or the
      // snapshot ends.
      while (_nextValue == null) {
        if (_cursor >= _contents.length) {
          return false;
        }
        WeakArraySet<E>.Entry<E> nextEntry = _contents[_cursor++];
        if (nextEntry == null) {
          // a packing condition was marked while we're iterating
          pack();
          continue;
        }
        // The referent may already be collected and come back null, in which case the loop
        // continues.
        _nextValue = nextEntry.get();
      }
      return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Iterator#next()
     */
    @Override
    public E next() {
      // A value already fetched by hasNext is returned without advancing again.
      if (_nextValue == null && !hasNext()) {
        throw new NoSuchElementException();
      }
      E v = _nextValue;
      _nextValue = null;
      return (v == NULL_VALUE) ? null : v;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
      throw new UnsupportedOperationException("remove not allowed on this iterator");
    }
  }
}
