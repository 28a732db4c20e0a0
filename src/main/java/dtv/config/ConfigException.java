package dtv.config;

import dtv.config.util.SourceInfo;

/**
 * A runtime exception describing an error encountered while attempting issue a
 * configuration-related request or perform an internal operation. This
 * exception is capable of representing the location within a configuration
 * document at which an error occurred by specifying the source information.
 * 
 */
public class ConfigException extends RuntimeException {

    /** serialVersionUID to comply with Serializable */
    private static final long serialVersionUID = 6410326234195067629L;

    /** The location at which the configuration error occurred */
    private SourceInfo sourceInfo_;

    /**
     * Constructs a ConfigException with no detailed message.
     */
    public ConfigException() {
        super();
    }

    /**
     * Constructs a ConfigException with the specified detailed message.
     * 
     * @param argMessage
     *            a {@code string} containing a description of the problem;
     *            {@code null} indicates a generic message is acceptable.
     */
    public ConfigException(final String argMessage) {
        super(argMessage);
    }

    /**
     * Constructs a ConfigException with the specified detailed message and
     * Throwable cause.
     * 
     * @param argMessage
     *            a {@code string} containing a description of the problem;
     *            {@code null} indicates a generic message is acceptable.
     * @param argCause
     *            the exception triggering this exception.
     */
    public ConfigException(final String argMessage,
            final Throwable argCause) {
        super(argMessage, argCause);
    }

    /**
     * Constructs a ConfigException with the specified Throwable cause.
     * 
     * @param argCause
     *            the exception triggering this exception.
     */
    public ConfigException(final Throwable argCause) {
        super(argCause);
    }

    /**
     * Yields the message of this exception. If a source information instance
     * was set, its contents are appended to the message.
     * 
     * @see Throwable#getMessage()
     * @see #setSourceInfo(SourceInfo)
     */
    @Override
    public String getMessage() {
        // When no message was given, the result reads "null at ..." once source information is
        // set.
        String msg = super.getMessage();

        if (sourceInfo_ != null) {
            // Source information is appended on every call rather than stored in the message, so a
            // later setSourceInfo changes what getMessage reports.
            msg += " at ";
            msg += sourceInfo_;
        }

        return msg;
    }

    /**
     * Sets the location at which the configuration error occurred.
     * 
     * @param argSourceInfo
     *            the configuration source information.
     */
    public void setSourceInfo(final SourceInfo argSourceInfo) {
        sourceInfo_ = argSourceInfo;
    }

}
