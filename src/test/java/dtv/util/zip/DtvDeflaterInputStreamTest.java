/*
 * Tests that DtvDeflaterInputStream, read in chunks, produces a stream that java.util.zip's
 * InflaterInputStream restores to the original bytes. Large, empty and five-byte inputs are
 * covered.
 */
package dtv.util.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

public class DtvDeflaterInputStreamTest {

    private static byte[] roundTrip(byte[] argData) throws IOException {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (InputStream in = new DtvDeflaterInputStream(new ByteArrayInputStream(argData))) {
            // A 777-byte buffer doesn't divide the input evenly, so reads end at uneven offsets.
            byte[] buf = new byte[777];
            for (int n; (n = in.read(buf)) != -1;) {
                deflated.write(buf, 0, n);
            }
            // After the end of the stream, a single-byte read and available must both report that
            // nothing is left.
            assertEquals(-1, in.read());
            assertEquals(0, in.available());
        }
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated.toByteArray()))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void testOutputInflatesBackToTheInput() throws IOException {
        byte[] data = new byte[100000];
        // The second half is one long run of 'x' and the first half a varying pattern, so both
        // repetitive and less compressible data pass through; for example, i = 1 gives 31 >> 3 = 3
        // and i = 2 gives 62 >> 3 = 7.
        Arrays.fill(data, 50000, 100000, (byte) 'x');
        for (int i = 0; i < 50000; i++) {
            data[i] = (byte) (i * 31 >> 3);
        }
        assertArrayEquals(data, roundTrip(data));
        assertArrayEquals(new byte[0], roundTrip(new byte[0]));
        byte[] small = "hello".getBytes("US-ASCII");
        assertArrayEquals(small, roundTrip(small));
    }
}
