package dtv.util.crypto;

import dtv.util.DtvIOException;

/**
 * Generic secret key cipher store exception
 */
public class SecretKeyCipherStoreException extends DtvIOException {
  /**
   * Keep this value fixed; changing it makes previously serialized instances fail to deserialize
   * with InvalidClassException.
   */
  static final long serialVersionUID = -4998679538126475155L;

  /**
   * Creates a new instance of SecretKeyCipherStoreException.
   */
  public SecretKeyCipherStoreException() {
  }

  /**
   * Creates a new instance of SecretKeyCipherStoreException.
   * 
   * @param argMessage
   *          the exception message
   */
  public SecretKeyCipherStoreException(String argMessage) {
    super(argMessage);
  }

  /**
   * Creates a new instance of SecretKeyCipherStoreException with the specified message and initializes its cause to the provided cause.
   * 
   * @param argMessage
   *          the exception message
   * @param argCause
   *          the original cause of this exception
   */
  public SecretKeyCipherStoreException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }

  /**
   * Creates a new instance of SecretKeyCipherStoreException with the message initialized to the given cause's toString method.
   * 
   * @param argCause
   *          the original cause of this exception
   */
  public SecretKeyCipherStoreException(Throwable argCause) {
    // storeCipherImpl and generateStoredCipher use this to wrap any Throwable that is not already
    // a store exception.
    super(argCause);
  }
}
