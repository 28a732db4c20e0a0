package dtv.util.zip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

/**
 * This class provides a utility for streaming compression using the {@link Deflater} compression scheme.
 */
public class DtvDeflaterInputStream extends FilterInputStream {

    /**
     * The deflater is created once per stream at best compression and released only by close().
     */
    private final Deflater deflater_;
    private final byte[] buf_;

    private int len_;
    private boolean closed_ = false;
    private boolean reachEOF_ = false;
    private final byte[] singleByteBuf_ = new byte[1];
    /**
     * Scratch buffer for skip(), which discards compressed bytes 512 at a time.
     */
    private final byte[] skipBuf_ = new byte[512];

    /**
     * Creates a new input stream with a default buffer size.
     * 
     * @param argIn
     *            the input stream to be compressed
     * @throws NullPointerException
     *             If <code>in</code> is null
     */
    public DtvDeflaterInputStream(InputStream argIn) {

        this(argIn, 512);

    }

    /**
     * Creates a new input stream.
     * 
     * @param argIn
     *            the input stream to be compressed
     * @param argSize
     *            the size of the buffer.
     * @throws NullPointerException
     *             If <code>in</code> is null
     * @throws IllegalArgumentException
     *             If <code>size <= 0</code>
     */
    private DtvDeflaterInputStream(InputStream argIn, int argSize) {

        super(argIn);
        // super(argIn) accepts null, so the check is made explicitly here.
        if (argIn == null) {
            throw new NullPointerException();
        }

        if (argSize <= 0) {
            throw new IllegalArgumentException("buffer size <= 0");
        }

        deflater_ = new Deflater(Deflater.BEST_COMPRESSION);
        buf_ = new byte[argSize];

    }

    /** Always returns a 1 if ensureOpen() didn't throw an exception or 0 if the stream is at the end. */
    @Override
    public int available() throws IOException {

        ensureOpen();
        if (reachEOF_) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Closes this input stream and releases any system resources associated with the stream.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {

        // Guarded so repeated close() calls do not end the deflater or close the source stream
        // twice.
        if (!closed_) {
            deflater_.end();
            super.in.close();
            closed_ = true;
        }
    }

    /**
     * Reads a byte of compressed data. This method will block until enough input is available for compression.
     * 
     * @return the byte read, or <code>-1</code> if end of compressed input is reached
     * @exception IOException
     *                if an I/O error occurs.
     */
    @Override
    public int read() throws IOException {
        ensureOpen();
        // Masking with 0xff turns the signed byte into the 0..255 range so it cannot be mistaken
        // for -1.
        return ((read(singleByteBuf_, 0, 1) == -1) ? -1 : singleByteBuf_[0] & 0xff);
    }

    /**
     * Reads compressed data into a byte array. This method will block until enough input is available for compression.
     * 
     * @param b
     *            buffer into which the data is read
     * @param off
     *            starting offset of the data within <code>b</code>
     * @param len
     *            the maximum number of bytes to read
     * @return the actual number of bytes read, or -1 if the end of the compressed input stream is reached
     * @exception IOException
     *                if an I/O error occurs or the stream is closed
     * @exception IndexOutOfBoundsException
     *                If the specified <code>offset</code> is less than zero or greater than the length of the specified byte array, or if the specified <code>length</code> is
     *                less than zero
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        ensureOpen();

        // Any negative term sets the sign bit of the OR; off + len overflowing past
        // Integer.MAX_VALUE also goes negative and is caught.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return 0;
        }

        int n;
        // Deflate returns 0 until it has enough input to emit output, so loop feeding it until
        // bytes appear or it finishes.
        while ((n = deflater_.deflate(b, off, len)) == 0) {

            // finished() becomes true once fill() has called finish() at the end of the source and
            // all output has been taken.
            if (deflater_.finished()) {
                reachEOF_ = true;
                return -1;
            }

            if (deflater_.needsInput()) {
                fill();
            }

        }
        return n;
    }

    /**
     * Skips specified number of bytes of compressed data.
     * 
     * @param n
     *            the number of bytes to skip
     * @return the actual number of bytes skipped.
     * @exception IOException
     *                if an I/O error occurs.
     * @exception IllegalArgumentException
     *                if n < 0
     */
    @Override
    public long skip(long n) throws IOException {

        if (n < 0) {
            throw new IllegalArgumentException("negative skip length");
        }

        ensureOpen();

        // The return is capped at Integer.MAX_VALUE bytes even for larger requests.
        int max = (int) Math.min(n, Integer.MAX_VALUE);
        int total = 0;
        while (total < max) {
            int len = max - total;
            if (len > skipBuf_.length) {
                len = skipBuf_.length;
            }

            // Skipping means compressing and discarding output; each call reads at most skipBuf_.length
            // bytes.
            len = read(skipBuf_, 0, len);
            if (len == -1) {
                reachEOF_ = true;
                break;
            }
            total += len;
        }
        return total;
    }

    /**
     * Checks to make sure that this stream has not been closed.
     */
    private void ensureOpen() throws IOException {

        if (closed_) {
            throw new IOException("Stream closed");
        }
    }

    /**
     * Fills input buffer with more data to compress.
     */
    private void fill() throws IOException {
        ensureOpen();
        // A read of 0 bytes is passed to setInput unchanged and the read loop simply calls fill()
        // again.
        len_ = super.in.read(buf_, 0, buf_.length);
        if (len_ == -1) {
            deflater_.finish();
            return;
        }
        deflater_.setInput(buf_, 0, len_);
    }
}
