package dtv.util;

import java.io.UnsupportedEncodingException;

/**
 * Writes ints and length-prefixed byte fields, read back by {@link ByteArrayReader}.
 */
public class ByteArrayWriter {

    private final ByteArray bytes_ = new ByteArray();

    /** 4 bytes, little-endian. */
    public void writeInt(int argValue) {
        bytes_.appendInt(argValue);
    }

    /** An int length followed by the bytes. */
    public void writeBytes(byte[] argBytes) {
        // The length prefix must come before the data, in the order readByteArray reads them.
        writeInt(argBytes.length);
        bytes_.append(argBytes);
    }

    public void writeString(String argValue, String argEncoding) throws UnsupportedEncodingException {
        // The reader must pass the same encoding to readString, or the text decodes differently.
        writeBytes(argValue.getBytes(argEncoding));
    }

    /** A copy of everything written so far. */
    public byte[] toArray() {
        return bytes_.toArray();
    }
}
