/*
 * A subtype of DtvIOException that adds no state; each constructor hands its message, cause or
 * both to the matching superclass constructor, so callers can catch it as that type.
 */
package dtv.util;

/**
 * Thrown when a connection is found to be unexpectedly closed.
 */
public class DtvConnectionClosedException extends DtvIOException {
  private static final long serialVersionUID = 1L;

  public DtvConnectionClosedException() {
    super();
  }

  public DtvConnectionClosedException(String argMessage) {
    super(argMessage);
  }

  public DtvConnectionClosedException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }

  public DtvConnectionClosedException(Throwable argCause) {
    super(argCause);
  }
}
