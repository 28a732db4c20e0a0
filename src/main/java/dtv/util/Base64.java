package dtv.util;

/**
 * Base64 with the standard alphabet and padding, written on one line.
 */
public final class Base64 {

    private Base64() {
    }

    public static String byteArrayToBase64(byte[] argBytes) {
        return java.util.Base64.getEncoder().encodeToString(argBytes);
    }

    /** The inverse of {@link #byteArrayToBase64(byte[])}; line breaks are skipped, null gives null. */
    public static byte[] base64ToByteArray(String argEncoded) {
        // The MIME decoder ignores line separators and other characters outside the alphabet
        // instead of rejecting them.
        return (argEncoded == null) ? null : java.util.Base64.getMimeDecoder().decode(argEncoded);
    }
}
