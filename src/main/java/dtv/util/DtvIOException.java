package dtv.util;

import java.io.IOException;

/**
 * An {@link java.io.IOException IOException} that can be built with a cause.
 */
public class DtvIOException extends IOException {
    // -----------------------------------------------------------------------------------------------------------------
    // dtv.IOException methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Converts the argument to an IOException, wrapping argEx in an IOException if argEx is not already an IOException.
     * 
     * @param argEx the exception to convert
     * @return an IOException consisting of argEx
     */
    public static IOException toIOException(Throwable argEx) {
        // An IOException comes back as the same instance, so its exact type and stack trace are
        // kept.
        if (argEx instanceof IOException) {
            return (IOException) argEx;
        }
        // Only the cause's message is copied, and it may be null. A null argument throws
        // NullPointerException here.
        IOException ioex = new IOException(argEx.getMessage());
        ioex.initCause(argEx);
        return ioex;
    }

    private static final long serialVersionUID = -7188276069690802262L;

    /**
     * Primary constructor
     */
    public DtvIOException() {
        // Intentionally empty
    }

    /**
     * Constructor which takes the specified detail message.
     * 
     * @param argMessage detail message.
     */
    public DtvIOException(String argMessage) {
        super(argMessage);
    }

    /**
     * Constructor which takes the specified detail message and throwable cause.
     * 
     * @param argMessage detail message.
     * @param argCause the cause of this exception
     */
    public DtvIOException(String argMessage, Throwable argCause) {
        super(argMessage);
        initCause(argCause);
    }

    /**
     * Create with the given cause and the cause's message as the message.
     * 
     * @param argCause cause
     */
    public DtvIOException(Throwable argCause) {
        // The message is the cause's own message, not cause.toString(), so the cause's class name
        // is not prepended. The cause can be set only once, so a later initCause on this exception
        // throws IllegalStateException.
        super(argCause.getMessage());
        initCause(argCause);
    }
}
