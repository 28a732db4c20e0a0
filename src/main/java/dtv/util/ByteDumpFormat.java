package dtv.util;

/**
 * Layouts for printing bytes.
 */
public enum ByteDumpFormat {
    /** Two hex digits per byte, separated by a space. */
    PLAIN;

    /** The expected number of characters in the dump of <code>argByteCount</code> bytes. */
    public int estimateOutputLength(int argByteCount) {
        // This counts a separator for every byte: 4 bytes give 12, while the dump is 11 characters
        // long.
        return 3 * argByteCount;
    }
}
