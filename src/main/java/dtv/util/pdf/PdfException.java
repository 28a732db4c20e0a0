package dtv.util.pdf;

/**
 * Thrown when a PDF document cannot be created, watermarked or secured.
 */
public class PdfException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param argMessage a description of the failure
     * @param argCause the iText or I/O failure
     */
    public PdfException(String argMessage, Throwable argCause) {
        // Unchecked, so callers need not declare it; the cause keeps the underlying failure for
        // the stack trace.
        super(argMessage, argCause);
    }
}
