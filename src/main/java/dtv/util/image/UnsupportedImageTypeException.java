package dtv.util.image;

/**
 * Thrown when image data is in no format that can be recognised.
 */
public class UnsupportedImageTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller reading image data must handle an unrecognised format.
     */
    public UnsupportedImageTypeException(String argMessage) {
        super(argMessage);
    }
}
