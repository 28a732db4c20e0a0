/*
 * Gives a SortedSet view in which each call takes and releases a lock the caller supplies, so code
 * holding that same lock can make several calls in a row with no other thread in between. The
 * factory builds a LockedSortedSet. Each of its methods passes the delegate call through locked().
 * The sub-set views it returns are wrapped around the same lock, so a view and its parent exclude
 * each other. comparator() reaches the set without the lock.
 */
package dtv.util.concurrent;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.concurrent.locks.Lock;
import java.util.function.Supplier;

/**
 * Synchronized views like those of {@link java.util.Collections}, but guarded by a given
 * {@link Lock}, so that callers can hold the same lock around several calls.
 */
public final class DtvSynchronizedCollections {

    private DtvSynchronizedCollections() {
    }

    /**
     * A view of <code>argSet</code> whose every method runs under <code>argLock</code>. As with
     * {@link java.util.Collections#synchronizedSortedSet(SortedSet)}, iteration is not locked:
     * callers lock around it themselves.
     */
    public static <E> SortedSet<E> synchronizedSortedSet(SortedSet<E> argSet, Lock argLock) {
        // When callers hold the lock around several calls, argLock has to be reentrant, such as a
        // ReentrantLock, because every method here takes it again and a non-reentrant lock would
        // block the calling thread.
        return new LockedSortedSet<E>(argSet, argLock);
    }

    private static final class LockedSortedSet<E> implements SortedSet<E> {

        private final SortedSet<E> set_;

        private final Lock lock_;

        LockedSortedSet(SortedSet<E> argSet, Lock argLock) {
            set_ = argSet;
            lock_ = argLock;
        }

        /**
         * Runs one delegate call between lock() and unlock(). lock() sits before the try, so
         * unlock() runs only for a lock that was actually taken, and the finally releases it even
         * when the call throws.
         */
        private <T> T locked(Supplier<T> argAction) {
            lock_.lock();
            try {
                return argAction.get();
            } finally {
                lock_.unlock();
            }
        }

        /**
         * Sub-set views reflect the same backing set, so they get the same lock rather than one of
         * their own.
         */
        private SortedSet<E> wrap(SortedSet<E> argView) {
            return new LockedSortedSet<E>(argView, lock_);
        }

        @Override public int size() { return locked(set_::size); }
        @Override public boolean isEmpty() { return locked(set_::isEmpty); }
        @Override public boolean contains(Object o) { return locked(() -> set_.contains(o)); }
        @Override public Iterator<E> iterator() { return set_.iterator(); }
        @Override public Object[] toArray() { return locked(() -> set_.toArray()); }
        @Override public <T> T[] toArray(T[] a) { return locked(() -> set_.toArray(a)); }
        @Override public boolean add(E e) { return locked(() -> set_.add(e)); }
        @Override public boolean remove(Object o) { return locked(() -> set_.remove(o)); }
        @Override public boolean containsAll(Collection<?> c) { return locked(() -> set_.containsAll(c)); }
        @Override public boolean addAll(Collection<? extends E> c) { return locked(() -> set_.addAll(c)); }
        @Override public boolean retainAll(Collection<?> c) { return locked(() -> set_.retainAll(c)); }
        @Override public boolean removeAll(Collection<?> c) { return locked(() -> set_.removeAll(c)); }
        /**
         * Supplier needs a result, so the void clear() returns null.
         */
        @Override public void clear() { locked(() -> { set_.clear(); return null; }); }
        @Override public Comparator<? super E> comparator() { return set_.comparator(); }
        @Override public SortedSet<E> subSet(E from, E to) { return wrap(locked(() -> set_.subSet(from, to))); }
        @Override public SortedSet<E> headSet(E to) { return wrap(locked(() -> set_.headSet(to))); }
        @Override public SortedSet<E> tailSet(E from) { return wrap(locked(() -> set_.tailSet(from))); }
        @Override public E first() { return locked(set_::first); }
        @Override public E last() { return locked(set_::last); }
        @Override public boolean equals(Object o) { return o == this || locked(() -> set_.equals(o)); }
        @Override public int hashCode() { return locked(set_::hashCode); }
        @Override public String toString() { return locked(set_::toString); }
    }
}
