package dtv.util.address.datasource;

/**
 * Thrown from the address data source interface.
 */
public class AddressDataSourceException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param argMessage
     */
    public AddressDataSourceException(String argMessage) {
        super(argMessage);
    }

    /**
     * @param argCause
     */
    public AddressDataSourceException(Throwable argCause) {
        super(argCause);
    }

    /**
     * @param argMessage
     * @param argCause
     */
    public AddressDataSourceException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

}
