package dtv.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Reads back what {@link ByteArrayWriter} wrote. Reading past the end throws
 * {@link IndexOutOfBoundsException}.
 */
public class ByteArrayReader {

    private final byte[] bytes_;

    private int position_;

    public ByteArrayReader(byte[] argBytes) {
        bytes_ = argBytes;
    }

    /** 4 bytes, little-endian. */
    public int readInt() {
        checkAvailable(4);
        int r = ByteUtils.toInt(bytes_, position_);
        // The position only moves after a successful read, so a failed read leaves it unchanged.
        position_ += 4;
        return r;
    }

    /** An int length, then that many bytes. */
    public byte[] readByteArray() {
        int len = readInt();
        // Checked before copying because copyOfRange past the end would zero-fill silently instead
        // of failing.
        checkAvailable(len);
        byte[] r = Arrays.copyOfRange(bytes_, position_, position_ + len);
        position_ += len;
        return r;
    }

    public String readString(String argEncoding) throws UnsupportedEncodingException {
        return new String(readByteArray(), argEncoding);
    }

    private void checkAvailable(int argLength) {
        // Checked as a subtraction so a huge length cannot overflow position plus length. A
        // negative length from a corrupt prefix is rejected too.
        if (argLength < 0 || argLength > bytes_.length - position_) {
            throw new IndexOutOfBoundsException("cannot read " + argLength + " bytes at " + position_
                    + " of " + bytes_.length);
        }
    }
}
