package dtv.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Byte conversions. Multi-byte values are little-endian (low byte first) unless the method name
 * says otherwise, the same order {@link ByteArray} writes.
 */
public final class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Cached arrays are shared between callers, so random returns clones. Two threads may both
     * compute a missing entry; they store equal values.
     */
    private static final Map<String, byte[]> randomCache_ = new ConcurrentHashMap<String, byte[]>();

    private ByteUtils() {
    }

    /** The first 4 bytes as a little-endian int. */
    public static int toInt(byte[] argBytes) {
        return toInt(argBytes, 0);
    }

    /** The 4 bytes at <code>argOffset</code> as a little-endian int; the inverse of {@link #toByteArray(int)}. */
    public static int toInt(byte[] argBytes, int argOffset) {
        // The & 0xFF masks stop negative bytes from sign-extending over the higher bytes. For
        // example, bytes 01 02 03 04 give 0x04030201.
        return (argBytes[argOffset] & 0xFF) | (argBytes[argOffset + 1] & 0xFF) << 8
                | (argBytes[argOffset + 2] & 0xFF) << 16 | (argBytes[argOffset + 3] & 0xFF) << 24;
    }

    /** The first 2 bytes as an unsigned little-endian value (0..65535). */
    public static int toShortInt(byte[] argBytes) {
        // Masking keeps the result unsigned: bytes FF FF give 65535, not -1.
        return (argBytes[0] & 0xFF) | (argBytes[1] & 0xFF) << 8;
    }

    /** The first 4 bytes as a big-endian int. */
    public static int toIntBigEndian(byte[] argBytes) {
        return (argBytes[0] & 0xFF) << 24 | (argBytes[1] & 0xFF) << 16 | (argBytes[2] & 0xFF) << 8
                | (argBytes[3] & 0xFF);
    }

    /** The first 8 bytes as a little-endian long. */
    public static long toLong(byte[] argBytes) {
        // The low int is masked so its sign does not fill the upper 32 bits of the long.
        return (toInt(argBytes, 0) & 0xFFFFFFFFL) | ((long) toInt(argBytes, 4)) << 32;
    }

    /** 4 bytes, in the order {@link #toInt(byte[], int)} reads them. */
    public static byte[] toByteArray(int argValue) {
        return toByteArrayLittleEndian(argValue);
    }

    /** 4 bytes, low byte first. */
    public static byte[] toByteArrayLittleEndian(int argValue) {
        // For example, 0x04030201 gives bytes 01 02 03 04.
        return new byte[] {(byte) argValue, (byte) (argValue >>> 8), (byte) (argValue >>> 16),
                (byte) (argValue >>> 24)};
    }

    /** 8 bytes, low byte first. */
    public static byte[] toByteArrayLittleEndian(long argValue) {
        byte[] r = new byte[8];
        for (int i = 0; i < 8; i++) {
            r[i] = (byte) (argValue >>> (8 * i));
        }
        return r;
    }

    /** Parses hex text, two digits (either case) per byte. */
    public static byte[] toByteArray(String argHex) {
        // With an odd length the last digit is ignored. Non-hex digits make parseInt throw
        // NumberFormatException.
        byte[] r = new byte[argHex.length() / 2];
        for (int i = 0; i < r.length; i++) {
            // The two digits give 0..255, and the cast wraps: "ff" becomes -1.
            r[i] = (byte) Integer.parseInt(argHex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    /** Two lowercase hex digits per byte. */
    public static String asHex(byte[] argBytes) {
        StringBuilder sb = new StringBuilder(argBytes.length * 2);
        for (byte b : argBytes) {
            // b >> 4 sign-extends negative bytes; & 0xF keeps only the nibble, so -1 gives "ff".
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Bytes derived from the seed, the same on every run: the SHA-256 digest of its UTF-8 form, so
     * 32 bytes, a valid AES key length.
     */
    public static byte[] random(String argSeed) {
        byte[] r = randomCache_.get(argSeed);
        if (r == null) {
            try {
                r = MessageDigest.getInstance("SHA-256").digest(argSeed.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException(ex);
            }
            randomCache_.put(argSeed, r);
        }
        return r.clone();
    }

    /** Computes (and caches) {@link #random(String)} for each seed. */
    public static byte[][] random(String[] argSeeds) {
        byte[][] r = new byte[argSeeds.length][];
        for (int i = 0; i < argSeeds.length; i++) {
            r[i] = random(argSeeds[i]);
        }
        return r;
    }

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] getBytes(InputStream argIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Loops until read returns -1; the stream is left open.
        while ((n = argIn.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Appends a dump of <code>argBytes[argStart, argStart+argLength)</code> in the given format. */
    public static void toString(StringBuilder argSb, byte[] argBytes, int argStart, int argLength,
            ByteDumpFormat argFormat) {
        // There is no bounds check, so the range must lie inside argBytes or indexing throws.
        for (int i = argStart; i < argStart + argLength; i++) {
            // Spaces go only between bytes, with none before the first or after the last.
            if (i > argStart) {
                argSb.append(' ');
            }
            argSb.append(HEX[(argBytes[i] >> 4) & 0xF]).append(HEX[argBytes[i] & 0xF]);
        }
    }
}
