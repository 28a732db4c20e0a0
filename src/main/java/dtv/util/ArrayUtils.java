package dtv.util;

import java.util.Arrays;

/**
 * Helpers for byte arrays.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** A copy of <code>[argFrom, argTo)</code>; past the end the copy is zero-filled. */
    public static byte[] slice(byte[] argSource, int argFrom, int argTo) {
        return Arrays.copyOfRange(argSource, argFrom, argTo);
    }

    /** <code>argA</code> followed by <code>argB</code>. */
    public static byte[] combine(byte[] argA, byte[] argB) {
        // copyOf zero-pads argA to the full length; the copy below overwrites that padding with
        // argB.
        byte[] r = Arrays.copyOf(argA, argA.length + argB.length);
        System.arraycopy(argB, 0, r, argA.length, argB.length);
        return r;
    }

    /** A new array of the given length holding the old content. */
    public static byte[] resize(byte[] argSource, int argNewLength) {
        return Arrays.copyOf(argSource, argNewLength);
    }

    /** A copy without <code>[argPos, argPos+argLength)</code>; later bytes shift left. */
    public static byte[] remove(byte[] argSource, int argPos, int argLength) {
        // argPos and argLength must lie inside the source; a length larger than the source makes
        // the new size negative and throws, a range past the end makes a copy throw.
        byte[] r = new byte[argSource.length - argLength];
        System.arraycopy(argSource, 0, r, 0, argPos);
        // Copies everything after the removed range. For a 10-byte source, argPos 2 and argLength
        // 3, the result has 7 bytes and 5 are copied from index 5 to 2.
        System.arraycopy(argSource, argPos + argLength, r, argPos, r.length - argPos);
        return r;
    }
}
