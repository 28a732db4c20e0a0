/*
 * Tests that GZipUtils.zip and unzip round-trip data, including empty input, and that unzip
 * returns null for null.
 */
package dtv.util.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class GZipUtilsTest {

    @Test
    public void testZipsAndUnzipsBack() {
        byte[] data = new byte[100000];
        new Random(1).nextBytes(data);
        // Setting every third byte to 7 gives the random data enough redundancy that the zipped
        // form must come out smaller.
        for (int i = 0; i < data.length; i += 3) {
            data[i] = 7;
        }
        byte[] zipped = GZipUtils.zip(data);
        assertTrue(zipped.length < data.length);
        assertArrayEquals(data, GZipUtils.unzip(zipped));
        assertArrayEquals(new byte[0], GZipUtils.unzip(GZipUtils.zip(new byte[0])));
        assertNull(GZipUtils.unzip(null));
    }
}
