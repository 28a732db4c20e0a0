package dtv.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This thread group will log all uncaught exceptions from Threads in it.
 * 
 * 
 */
public class LoggingThreadGroup
    extends ThreadGroup {

    /**
     * Used whenever no logger, or a null logger, is supplied.
     */
    private static final Logger defaultLogger_ = Logger.getLogger(LoggingThreadGroup.class);

    private final Logger logger_;

    /**
     * Constructor
     * 
     * @param argName
     */
    public LoggingThreadGroup(final String argName) {
        super(argName);
        logger_ = defaultLogger_;
    }

    /**
     * Constructor
     * 
     * @param argName
     * @param argLogger
     */
    public LoggingThreadGroup(final String argName, final Logger argLogger) {
        super(argName);
        if (argLogger == null) {
            logger_ = defaultLogger_;
        } else {
            logger_ = argLogger;
        }
    }

    /**
     * Constructor
     * 
     * @param argParent
     * @param argName
     */
    public LoggingThreadGroup(final ThreadGroup argParent, final String argName) {
        super(argParent, argName);
        logger_ = defaultLogger_;
    }

    /**
     * Constructor
     * 
     * @param argParent
     * @param argName
     * @param argLogger
     */
    public LoggingThreadGroup(final ThreadGroup argParent, final String argName,
        final Logger argLogger) {
        super(argParent, argName);
        if (argLogger == null) {
            logger_ = defaultLogger_;
        } else {
            logger_ = argLogger;
        }
    }

    /**
     * Replaces ThreadGroup's default printing to stderr with log output.
     */
    @Override
    public void uncaughtException(final Thread argThread, final Throwable argThrowable) {

        Level logPriority;

        // ThreadDeath comes from Thread.stop, which is an intended termination, so it is logged at
        // INFO rather than FATAL.
        if (argThrowable instanceof ThreadDeath) {
            // A thread death is treated as non-fatal and logged at info.
            logPriority = Level.INFO;
        } else {
            logPriority = Level.FATAL;
        }

        if (logger_.isEnabledFor(logPriority)) {
            logger_.log(logPriority, "UNCAUGHT EXCEPTION in thread " + argThread.getName(),
                argThrowable);
        }
    }
}
