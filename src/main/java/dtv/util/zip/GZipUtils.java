package dtv.util.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

/**
 * This class contains utility methods to deal with GZip streams.
 */
public final class GZipUtils {

    private static final Logger logger_ = Logger.getLogger(GZipUtils.class);

    /**
     * Uses GZip to unzip the incoming byte array. If the unzip fails an {@link Error} is thrown.
     * 
     * @param argBytes
     *            the GZip'd buffer to unzip.
     * @return the buffer unzip'd. This will be <code>null</code> if the original array was <code>null</code>.
     */
    public static final byte[] unzip(byte[] argBytes) {

        if (argBytes == null) {
            return null;
        }
        // Starts with room for 2.5 times the compressed size; for 100 input bytes that is 250,
        // doubled whenever it fills.
        byte[] result = new byte[(int) (argBytes.length * 2.5)];
        ByteArrayInputStream in = new ByteArrayInputStream(argBytes);
        int len;
        GZIPInputStream gz = null;
        try {
            gz = new GZIPInputStream(in);
            len = gz.read(result, 0, result.length);
            if (len != -1) {
                // GZIPInputStream reports 0 from available() only once the end of the gzip data
                // has been reached, which ends the loop.
                while (gz.available() > 0) {
                    if (len >= result.length) {
                        // Doubling keeps already read bytes in place; len bytes are copied, which
                        // equals the full old length here.
                        byte[] newResult = new byte[result.length * 2];
                        System.arraycopy(result, 0, newResult, 0, len);
                        result = newResult;
                    }
                    int read = gz.read(result, len, result.length - len);
                    if (read != -1) {
                        len += read;
                    }
                }
            } else {
                // A stream with no decompressed data yields an empty array, not null.
                len = 0;
            }

            // Trims the working buffer to the exact decompressed length.
            byte[] resultSized = new byte[len];
            System.arraycopy(result, 0, resultSized, 0, len);
            return resultSized;

        } catch (IOException ex) {
            // IOException, including malformed gzip input, is rethrown as an unchecked Error.
            throw new Error(ex);
        } finally {
            if (gz != null) {
                try {
                    gz.close();
                } catch (Exception ex) {
                    logger_.warn("Exception while closing GZIPInputStream ", ex);
                }
            }
        }
    }

    /**
     * Uses GZip to zip the incoming byte array. If the zip fails an {@link Error} is thrown.
     * 
     * @param argBytes
     *            the buffer to have GZip'd.
     * @return the buffer zip'd.
     */
    public static final byte[] zip(byte[] argBytes) {

        if (argBytes == null) {
            return null;
        }
        /*
         * Initial output buffer size guesses the compressed data at about half the original size, with a small minimum.
         */
        int estimated = argBytes.length - (int) (argBytes.length * .5);
        // Small inputs get 128 bytes because gzip header and trailer alone exceed a tiny estimate.
        if (estimated < 10) {
            estimated = 128;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(estimated);
        GZIPOutputStream gz = null;
        try {
            gz = new GZIPOutputStream(out);
            gz.write(argBytes);
            // finish() writes the trailer into out before close(), so the result is complete even if
            // close() fails and is only logged.
            gz.finish();
        } catch (IOException ex) {
            throw new Error(ex);
        } finally {
            if (gz != null) {
                try {
                    gz.close();
                } catch (Exception ex) {
                    logger_.warn("Exception while closing GZIPOutputStream ", ex);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Utility class, do not allow instantiation.
     */
    private GZipUtils() {
    }
}
