package dtv.util;

import dtv.util.zip.GZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * Collection of methods that perform encoding/decoding with Java objects and web-safe ascii.
 * <p>
 * The binary data (optionally compressed with gzip) is base 64 encoded so that web-unfriendly characters are
 * converted to an ascii friendly equivalent.
 * </p>
 */
public final class EncodingHelper {
    private static final Logger logger_ = Logger.getLogger(EncodingHelper.class);
    /**
     * Every JVM must support UTF-8, so the UnsupportedEncodingException handlers below only
     * rethrow as Error.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Decodes (base64) and maybe uncompresses (gzip) out the given string back into a string.
     * <p>
     * Note: assumes UTF-8 encoding to turn the bytes back into a string correctly.
     * </p>
     *
     * @param argString The string to be decoded.
     * @param argGzip True if the string should be unzipped. False otherwise.
     * @return The decoded string.
     * @diterrata do not use since this assumes we can pack all bytes of any object into utf-8 encoded string and get
     *            them back
     */
    public static String decode(String argString, boolean argGzip) {
        try {
            byte[] bytes = decodeToBytes(argString, argGzip);
            return new String(bytes, ENCODING);
        } catch (UnsupportedEncodingException ex) {
            throw new Error(ex);
        }
    }

    /**
     * Decodes (base64) the given argString back into a java object.
     * <p>
     * Returns the default of gzipped string. If the string is not gzipped, use
     * {@link #decodeObject(String, boolean)}.
     * </p>
     *
     * @param argString The string to be decoded.
     * @return The object. Returns null if a problem occurs in processing.
     */
    public static Object decodeObject(String argString) {
        // Defaults to gzip, matching encodeObject(Object), so the two one-argument forms
        // round-trip.
        return decodeObject(argString, true);
    }

    /**
     * Decodes (base64) the given argString back into a java object.
     *
     * @param argString The string to be decoded.
     * @param argGzip True if the object is gzipped.
     * @return The object. Returns null if a problem occurs in processing.
     */
    public static Object decodeObject(String argString, boolean argGzip) {
        try {
            byte[] bytes = decodeToBytes(argString, argGzip);
            return deserialize(bytes);
        } catch (Throwable ex) {
            // Every Throwable, including Errors from deserialize, becomes null, so a failure can't
            // be told from an encoded null object. The whole input string is logged.
            logger_.error("CAUGHT EXCEPTION with '" + argString + "'", ex);
            return null;
        }
    }

    /**
     * Decodes a base 64 encoded string (maybe gzipped) into a byte array.
     * <p>
     * The array may be unreadable if the object of a decoded byte array contains binary data from a simple string,
     * because we cannot reliably obtain that string back via a string constructor without knowing the encoding prior to
     * encoding the object.
     * </p>
     *
     * @param argString a string to be decoded
     * @param argGzip True if the decoded bytes should be unzipped.
     * @return the byte array
     * @See {@link #decodeObject(String, boolean)}
     */
    public static byte[] decodeToBytes(String argString, boolean argGzip) {
        // Order is the reverse of encodeBytes: base64 first, then unzip. Both sides must use the
        // same gzip flag.
        byte[] bytes = Base64.base64ToByteArray(argString);
        if (argGzip) {
            bytes = GZipUtils.unzip(bytes);
        }
        return bytes;
    }

    /**
     * Deserializes the byte array to a clone of the original object (assumed object was serialized).
     *
     * @param argBytes byte array previously written by java serialization
     * @return maybe clone of original object that was serialized
     */
    public static Object deserialize(byte[] argBytes) throws ClassNotFoundException {
        ByteArrayInputStream bin = new ByteArrayInputStream(argBytes);
        try {
            ObjectInputStream in = new ObjectInputStream(bin);
            return in.readObject();
        } catch (IOException ex) {
            // Stream and read failures become Error, while ClassNotFoundException passes to the
            // caller.
            throw new Error(ex);
        }
    }

    /**
     * Encodes (may gzip) and base64's the given source string.
     *
     * @param argString The string to be encoded.
     * @param argGzip True if the string should be zipped. False otherwise.
     * @return The encoded string.
     */
    public static String encode(String argString, boolean argGzip) {
        try {
            byte[] bytes = argString.getBytes(ENCODING);
            return encodeBytes(bytes, argGzip);
        } catch (UnsupportedEncodingException ex) {
            throw new Error(ex);
        }
    }

    public static String encodeBytes(byte[] argBytes, boolean argGzip) {
        byte[] bytes = argBytes;
        if (argGzip) {
            // Compresses before base64, since base64 output is larger than its input: 4 characters
            // for every 3 bytes.
            bytes = GZipUtils.zip(bytes);
        }
        return Base64.byteArrayToBase64(bytes);
    }

    /**
     * Encodes (may zip) and base64's the given object into a string using the gzip compression method.
     *
     * @param argObject The object to be encoded.
     * @return The encoded string.
     */
    public static String encodeObject(Object argObject) {
        return encodeObject(argObject, true);
    }

    /**
     * Encodes (may zip) and base64's the given object into a string.
     *
     * @param argObject The object to be encoded.
     * @param argGzip True if the string should be zipped. False otherwise.
     * @return The encoded string.
     */
    public static String encodeObject(Object argObject, boolean argGzip) {
        try {
            byte[] bytes = serialize(argObject);
            return encodeBytes(bytes, argGzip);
        } catch (Throwable ex) {
            // Reached when serialize throws, for example on an object that is not Serializable;
            // the caller gets null.
            logger_.error("CAUGHT EXCEPTION ENCODING type='" + ObjectUtils.getClassNameFromObject(argObject)
                    + "', value='" + argObject + "'", ex);
            return null;
        }
    }

    /**
     * Serialize an object and return it as a byte array. No compression is applied.
     *
     * @param argObject object to serialize.
     * @return the object in serialized form.
     */
    public static byte[] serialize(Object argObject) {
        // 256 is only the starting size; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
        ObjectOutputStream objOutput;
        try {
            objOutput = new ObjectOutputStream(baos);
            objOutput.writeObject(argObject);
            // Flush pushes buffered block data into baos; without it, toByteArray could miss the
            // end of the object.
            objOutput.flush();
        } catch (IOException ex) {
            throw new Error(ex); // should not happen
        }
        return baos.toByteArray();
    }

    private EncodingHelper() {
    }
}
