package dtv.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.varia.LevelRangeFilter;
import org.apache.log4j.xml.DOMConfigurator;

public final class LoggerUtils {

    private static final Logger logger_ = Logger.getLogger(LoggerUtils.class);

    /** Used to prevent reentrancy */
    private static boolean initialized_ = false;

    /** The default location to put any log files on fallback */
    private static String defaultLogDirectory_ = ".";

    /**
     * Initializes the logger, using the Log4J configuration file specified by the
     * system property <code>log4j.configuration</code>, or else a
     * <code>log4j.xml</code> or <code>log4j.properties</code> resource, via
     * {@link #initializeLogger(URL)}. If no configuration is found, uses the
     * fallback mechanism of {@link #initializeLoggerFallback(Throwable)}.
     */
    public static void initializeLogger() {

        // The initialized_ flag makes all later calls no-ops. It is not synchronized, so
        // concurrent first calls may both configure.
        if (initialized_) {
            return;
        }

        try {
            String loggingConfigFile = System.getProperty("log4j.configuration", null);

            if (loggingConfigFile != null) {
                File f = new File(loggingConfigFile);
                if (f.exists()) {
                    initializeLoggerImpl(f);
                    return;
                }
            }
            // We want the logging configuration to be loaded from the same
            // jar that defined this LoggerUtils.
            ClassLoader cl = LoggerUtils.class.getClassLoader();
            URL url = cl.getResource("log4j.xml");
            if (url == null) {
                url = cl.getResource("log4j.properties");
            }

            if (url == null) {
                initializeLoggerFallback(null);
            } else {
                initializeLogger(url);
            }
        } catch (Exception ex) {
            initializeLoggerFallback(ex);
        }
    }

    /**
     * Initializes the logger with the given log4j configuration file URL
     * argLoggingConfigFileUrl. If the file is not valid, or does not exist,
     * then calls
     * {@link #initializeLoggerFallback(Throwable)} with the caught exception.
     * 
     * @see org.apache.log4j.PropertyConfigurator
     */
    public static final void initializeLogger(URL argLoggingConfigFileUrl) {

        if (initialized_) {
            return;
        }

        // A null URL restarts discovery from the system property and the classpath.
        if (argLoggingConfigFileUrl == null) {
            initializeLogger();
            return;
        }

        try {

            // If we can't open the stream, bomb.
            argLoggingConfigFileUrl.openStream().close();

            // Look at the file name for the extension. If XML, then try a
            // DOMConfigurator. Otherwise, a plain PropertyConfigurator.
            String loggingConfigFileName = argLoggingConfigFileUrl.getPath();
            // Any path not ending in ".xml" is read as a properties file.
            if (loggingConfigFileName.toLowerCase().endsWith(".xml")) {
                DOMConfigurator.configure(argLoggingConfigFileUrl);
            } else {
                PropertyConfigurator.configure(argLoggingConfigFileUrl);
            }
        } catch (Exception ex) {
            initializeLoggerFallback(ex);
        }
        // Set even after a fallback, so a failed configuration is never retried.
        initialized_ = true;
    }

    /**
     * Returns the default location where log files will be placed if the
     * supplied log4j configuration file fails and defaults are used.
     * 
     * @return the default log directory; "." by default
     */
    private static String getDefaultLogDirectory() {
        return defaultLogDirectory_;
    }

    /**
     * The default logging configuration ensures that all <code>WARN</code>s,
     * <code>ERROR</code>s and <code>FATAL</code> messages go to standard
     * error and a log file. The <code>INFO</code>s and <code>DEBUGs</code>
     * go to standard out. Also dumps the stack trace of the argument Throwable.
     * This should only be used in extreme circumstances, when all other options
     * have failed.
     * 
     * @param ex the exception that triggered this call
     */
    private static void initializeLoggerFallback(Throwable ex) {

        if (initialized_) {
            return;
        }

        Logger rootLogger = Logger.getRootLogger();
        // Clears appenders left by a partial configuration so messages are not duplicated.
        rootLogger.removeAllAppenders();
        PatternLayout patternLayout = new PatternLayout("%-5p %m -- %l %d [%t]%n");

        // Handle all messages less than WARN up to debug, inclusive, using
        // System.out
        ConsoleAppender stdOut = new ConsoleAppender(patternLayout, "System.out");
        LevelRangeFilter stdOutFilter = new LevelRangeFilter();
        stdOutFilter.setLevelMin(Level.DEBUG);
        // DEBUG and INFO go to stdout only; WARN and above go to stderr, so no message appears on
        // both.
        stdOutFilter.setLevelMax(Level.INFO);
        stdOut.addFilter(stdOutFilter);
        rootLogger.addAppender(stdOut);

        // Handle all messages more than or equal to WARN using System.err.
        ConsoleAppender stdErr = new ConsoleAppender(patternLayout, "System.err");
        stdErr.setThreshold(Level.WARN);
        rootLogger.addAppender(stdErr);

        // Dump the stack trace if supplied!
        if (ex != null) {

            // Attempt to create file appender for exceptions
            try {
                DailyRollingFileAppender fileAppender = new DailyRollingFileAppender(patternLayout,
                    // Append to a specific log file
                        getDefaultLogDirectory() + "/dtvfailover.log",
                        // Rollover daily
                        ".yy-MM-dd");
                fileAppender.setAppend(true);
                rootLogger.addAppender(fileAppender);
            } catch (IOException e) {
                logger_.error("Unable to add file appender", e);
            }

            rootLogger.error("Error in configuration, fall-back logging in use.", ex);
        }

        initialized_ = true;
    }

    private static final void initializeLoggerImpl(File argLoggingConfigFile) {

        if (initialized_) {
            return;
        }

        URL url = null;

        try {
            if (argLoggingConfigFile != null) {
                url = argLoggingConfigFile.toURI().toURL();
            }

        } catch (MalformedURLException ex) {
            // Leaves url null, but the fallback has already set initialized_, so the call below
            // returns at once.
            initializeLoggerFallback(ex);
        }
        initializeLogger(url);
    }

    private LoggerUtils() {
        super();
    }
}
