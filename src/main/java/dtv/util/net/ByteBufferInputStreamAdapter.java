/*
 * Presents the remaining bytes of a ByteBuffer as an InputStream. Each read advances the buffer's
 * position.
 */
package dtv.util.net;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStreamAdapter
    extends InputStream {

    private final ByteBuffer buffer_;

    public ByteBufferInputStreamAdapter(ByteBuffer argBuffer) {
        buffer_ = argBuffer;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public synchronized int read() {
        if (!buffer_.hasRemaining()) {
            return -1;
        }
        // Masking with 0xFF maps a negative byte to 128–255, so a data byte is never mistaken for
        // the -1 end marker.
        return buffer_.get() & 0xFF;

    }

    @Override
    public synchronized int read(byte[] argBytes, int argOffset, int argLength) {
        // A zero-length request returns 0 even at the end of the buffer. Otherwise at most the
        // remaining bytes are copied.
        if (argLength > 0 && !buffer_.hasRemaining()) {
            return -1;
        }
        argLength = Math.min(argLength, buffer_.remaining());
        buffer_.get(argBytes, argOffset, argLength);
        return argLength;
    }
}
