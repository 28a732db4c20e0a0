package dtv.util.address;

/**
 * Thrown when a value set on an address service instance is rejected.
 */
public class InvalidFieldException
  extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * @param argMessage a description of the rejected value
   */
  public InvalidFieldException(String argMessage) {
    // Unchecked, so setters may throw it without declaring it.
    super(argMessage);
  }

  /**
   * @param argCause the cause of the rejection
   * @param argMissingMappingFile true when the cause is a missing postal code mapping file
   */
  public InvalidFieldException(Throwable argCause, boolean argMissingMappingFile) {
    // The message becomes the cause's toString(). The mapping-file flag is not stored.
    super(argCause);
  }
}
