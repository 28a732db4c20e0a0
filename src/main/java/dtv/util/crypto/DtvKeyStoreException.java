package dtv.util.crypto;

import dtv.util.DtvIOException;

/**
 * Failure to load or use a DtvKeyStore, reported as an I/O exception so callers handling
 * IOException catch it too.
 */
public class DtvKeyStoreException extends DtvIOException {

    /**
     * Fixed so serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = -1960131516615602834L;

    /**
     * Constructor with message
     * @param argMessage
     */
    public DtvKeyStoreException(String argMessage) {
        super(argMessage);
    }

        /**
     * Constructor with message and source exception
     * @param argMessage
     * @param argCause
     */
    public DtvKeyStoreException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    /**
     * Constructor with source exception
     * @param argCause
     */
    public DtvKeyStoreException(Throwable argCause) {
        super(argCause);
    }
}
