package dtv.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *         <p>
 *         There are a couple of purposes for using weak collections. Because the
 *         underlying map keys and values are weak, the user does not need to be aware of
 *         the necessity of removing elements and thus prevent pinned objects. Conversely,
 *         by using weak-referenced collections, objects are removed only when they have
 *         been gc'd.
 */

public class WeakCollections {

  static final Logger logger_ = Logger.getLogger(WeakCollections.class);

  /**
   * Produces a quick-adding weak set.
   * @return <code>{@code <T>}</code> a new Set&lt;T&gt;.
   */
  public static <T> Set<T> makeWeakSet() {
    // With no type given, the hash-based set optimised for adding is chosen.
    return makeWeakSet(OptimizationType.ADDING);
  }

  /**
   * Produces a quick-adding weak set.
   * @return <code>{@code <T>}</code> a new Set&lt;T&gt;.
   */
  public static <T> Set<T> makeWeakSet(int argInitialCapacity) {
    return makeWeakSet(OptimizationType.ADDING, argInitialCapacity);
  }

  /**
   * Produces a weak set, where the type of set is specified by its optimization type.
   * @param argType
   * @return <code>{@code <T>}</code> a new Set&lt;T&gt;.
   */
  public static <T> Set<T> makeWeakSet(WeakCollections.OptimizationType argType) {
    // Any type other than ADDING, including null, gives the array-backed set.
    if (OptimizationType.ADDING == argType) {
      return new WeakLazyHashSet<>();
    } else {
      return new WeakArraySet<>();
    }
  }

  /**
   * Produces a weak set, where the type of set is specified by its optimization type.
   * @param argType
   * @return <code>{@code <T>}</code> a new Set&lt;T&gt;.
   */
  public static <T> Set<T> makeWeakSet(WeakCollections.OptimizationType argType,
      int argInitialCapacity) {
    if (OptimizationType.ADDING == argType) {
      return new WeakLazyHashSet<>(argInitialCapacity);
    } else {
      return new WeakArraySet<>(argInitialCapacity);
    }
  }

  static synchronized WeakCollections getInstance() {
    // Lazy creation, synchronized so concurrent first calls share one instance.
    if (INSTANCE == null) {
      INSTANCE = new WeakCollections();
    }
    return INSTANCE;
  }

  private static WeakCollections INSTANCE;

  /**
   * The kind of operation a weak set is optimized for.
   *
   */
  public static enum OptimizationType {
    /**
     * Optimizes for iteration.
     */
    ITERATING,
    /**
     * Optimizes for additions.
     */
    ADDING
  }

  /**
   * One queue is shared by every weak set made here.
   */
  ReferenceQueue queue_ = new ReferenceQueue<>();
  private Thread cleanerThread_;

  @SuppressWarnings("rawtypes")
  private final Runnable cleaner_ = new Runnable() {
    @Override
    public void run() {
      while (true) {
        try {
          // Polls rather than blocks, sleeping two seconds when empty, so clearing of collected
          // entries lags by up to that long.
          Reference r = queue_.poll();
          if (r == null) {
            try {
              Thread.sleep(2000);
            } catch (InterruptedException ex) {
            }
          } else {
            // Calls the overridden clear, which nulls the entry's slot and marks the owning set
            // for packing.
            r.clear();
          }
        } catch (Throwable ex) {
          // Errors are logged and the loop continues, so one failing entry does not stop the
          // cleaner.
          logger_.error("CAUGHT EXCEPTION", ex);
        }
      }
    }
  };

  private WeakCollections() {
  }

  /**
   * get the reference queue to use for references.
   * @return
   */
  @SuppressWarnings("unchecked")
  <T> ReferenceQueue<T> getReferenceQueue() {
    // Every reference registration restarts the cleaner if it has died.
    ensureThreadRunning();
    return queue_;
  }

  private synchronized void ensureThreadRunning() {
    if (cleanerThread_ == null || !cleanerThread_.isAlive()) {
      cleanerThread_ = new Thread(cleaner_, "WeakCollectionsCleanerThread");
      // Daemon thread, so the endless cleaner loop does not keep the JVM alive.
      cleanerThread_.setDaemon(true);
      cleanerThread_.start();
    }
  }
}
