package dtv.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Thread factory that creates its threads in a thread group of its own, named by a common prefix and a running index.
 */
public class DtvThreadFactory implements ThreadFactory {
    // ------------------------------------------------------------------------
    // DtvThreadGroup Functions
    // ------------------------------------------------------------------------

    /**
     * A thread group associated with this factory.
     * <p>
     * Exceptions uncaught by a thread in the group are passed to a replaceable handler.
     * </p>
     *
     */
    public class DtvThreadGroup extends ThreadGroup {

        /**
         * Used until setUncaughtExceptionHandler replaces it. A null handler makes the next
         * uncaught exception throw NullPointerException in uncaughtException.
         */
        private Thread.UncaughtExceptionHandler ueHandler_ = new DefaultUncaughtExceptionHandler();

        DtvThreadGroup(String argName) {
            super(argName);
        }

        DtvThreadGroup(ThreadGroup argParent, String argName) {
            super(argParent, argName);
        }

        /**
         * Set the handler for an uncaught exception in some thread of this group.
         *
         * @param argHandler The new handler.
         */
        public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler argHandler) {
            ueHandler_ = argHandler;
        }

        /**
         * When a thread dies because of an uncaught exception, this is called and the exception is passed to the
         * handler.
         *
         * @param argThread The thread that caught the exception.
         * @param argThrowable The caught exception.
         */
        @Override
        public void uncaughtException(Thread argThread, Throwable argThrowable) {
            // Reached only when the dying thread has no handler of its own, because a per-thread
            // handler takes precedence over the group.
            ueHandler_.uncaughtException(argThread, argThrowable);
		}
	}

   private static class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		private static final Logger logger_ = Logger.getLogger(DefaultUncaughtExceptionHandler.class);

		DefaultUncaughtExceptionHandler() {
        }

        @Override
        public void uncaughtException(Thread argThread, Throwable argThrowable) {
			Level logPriority;
			// ThreadDeath is what Thread.stop() throws to end a thread, so it logs at INFO;
			// anything else logs at FATAL.
			if (argThrowable instanceof ThreadDeath) {
				logPriority = Level.INFO;
			} else {
				logPriority = Level.FATAL;
            }
			if (logger_.isEnabledFor(logPriority)) {
				logger_.log(logPriority, "UNCAUGHT EXCEPTION in thread " + argThread.getName(), argThrowable);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Static Functions
    // ------------------------------------------------------------------------

    /**
     * Get a new factory of non-daemon threads with no particular parent thread group.
     *
     * @param argPrefix The prefix for the individual thread names in the factory's thread group.
     * @return The new factory.
     */
    public static DtvThreadFactory make(String argPrefix) {
        return new DtvThreadFactory(null, argPrefix, false);
    }

    /**
     * Get a new factory of non-daemon threads of the given parent thread group.
     *
     * @param argThreadGroup The existing thread group the factory's group is to be a child of.
     * @param argPrefix The prefix for the individual thread names in the factory's thread group.
     * @return The new factory.
     */
    public static DtvThreadFactory make(ThreadGroup argThreadGroup, String argPrefix) {
        return new DtvThreadFactory(argThreadGroup, argPrefix, false);
    }

    /**
     * Get a new factory of daemon threads with no parent thread group.
     *
     * @param argPrefix The prefix for the individual thread names in the factory's thread group.
     * @return The new factory.
     */
    public static DtvThreadFactory makeForDaemons(String argPrefix) {
        return new DtvThreadFactory(null, argPrefix, true);
    }

    /**
     * Get a new factory of daemon threads of the given parent thread group.
     *
     * @param argThreadGroup The existing thread group the factory's group is to be a child of.
     * @param argPrefix The prefix for the individual thread names in the factory's thread group.
     * @return The new factory.
     */
    public static DtvThreadFactory makeForDaemons(ThreadGroup argThreadGroup, String argPrefix) {
        return new DtvThreadFactory(argThreadGroup, argPrefix, true);
    }

    // ------------------------------------------------------------------------
    // Instance Variables
    // ------------------------------------------------------------------------

    private DtvThreadGroup threadGroup_;

    private final String prefix_;

    private final boolean daemon_;

    /**
     * Names start at "prefix-1". After Integer.MAX_VALUE threads the counter wraps to negative,
     * giving names like "prefix--2147483648".
     */
    private final AtomicInteger threadIndex_ = new AtomicInteger(1);

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Private constructor.
     *
     * @param argThreadGroup The parent thread group.
     * @param argPrefix The prefix for the individual thread names in the factory's thread group.
     * @param argDaemonThreads True to create daemon threads.
     */
    private DtvThreadFactory(ThreadGroup argThreadGroup, String argPrefix, boolean argDaemonThreads) {
        if (argThreadGroup == null) {
            // With no parent, the group goes under the calling thread's current group. The group
            // name is the prefix without the dash.
            threadGroup_ = new DtvThreadGroup(argPrefix);
        } else {
            threadGroup_ = new DtvThreadGroup(argThreadGroup, argPrefix);
        }
        prefix_ = argPrefix + "-";
        daemon_ = argDaemonThreads;
    }

    // ------------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------------

    /**
     * Get the thread group this factory creates its threads in.
     *
     * @return The thread group this factory creates its threads in.
     */
    public DtvThreadGroup getThreadGroup() {
        return threadGroup_;
    }

    /**
     * Get a {@link ThreadGroup} which is known to not be destroyed at the time it is called.
     * <p>
     * If this factory's thread group has not been destroyed, returns it. Otherwise, find the nearest non-destroyed
     * ancestor and create a new thread group named by this factory thread group. Return a new instance of
     * {@link DtvThreadFactory.DtvThreadGroup DtvThreadGroup} if the original is destroyed.
     * </p>
     *
     * @return The thread group to be used by the next new thread.
     */
    public synchronized DtvThreadGroup getValidThreadGroup() {
        // Starting a thread in a destroyed group throws IllegalThreadStateException, so a new
        // group with the same name and handler replaces it. Synchronized so that concurrent
        // newThread calls share one replacement.
        if (threadGroup_.isDestroyed()) {
            Thread.UncaughtExceptionHandler handler = threadGroup_.ueHandler_;
            ThreadGroup parent = threadGroup_.getParent();
            // Climbs past destroyed ancestors. If none is left, the new group falls under the
            // calling thread's group.
            while (parent != null && parent.isDestroyed()) {
                parent = parent.getParent();
            }
            if (parent == null) {
                threadGroup_ = new DtvThreadGroup(threadGroup_.getName());
            } else {
                threadGroup_ = new DtvThreadGroup(parent, threadGroup_.getName());
            }
            threadGroup_.setUncaughtExceptionHandler(handler);
        }
        return threadGroup_;
    }

    // ------------------------------------------------------------------------
    // ThreadFactory Methods
    // ------------------------------------------------------------------------

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(getValidThreadGroup(), r, prefix_ + threadIndex_.getAndIncrement());
        // Set explicitly because a new thread otherwise inherits the daemon status of the thread
        // that calls newThread.
        t.setDaemon(daemon_);
        return t;
    }
}
