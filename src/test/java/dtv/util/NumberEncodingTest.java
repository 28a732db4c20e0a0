/*
 * Checks the number encoding as round trips: a long encoded to a fixed width and decoded back, and
 * a date encoded and decoded back. It also runs concurrent date encoding and both checksum kinds.
 * Each encoded string is only compared with another output of the encoder or fed back to the
 * decoder, so the tests hold without knowing the encoding alphabet.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class NumberEncodingTest {

    @Test
    public void testEncodesAndDecodesBack() {
        String enc = NumberEncoding.encodeLong(123456789L, 8);
        assertEquals("11FF77F3", enc);
        assertEquals(123456789L, NumberEncoding.decodeLong(enc));
        // Padding and cutting keep exactly the requested length.
        assertEquals("11113", NumberEncoding.encodeLong(1, 5));
        // A width of zero yields an empty string rather than an exception.
        assertEquals("", NumberEncoding.encodeLong(1, 0));
    }

    @Test
    public void testEncodesDatesByYearAndDayOfYear() {
        String enc = NumberEncoding.encodeDate(DateUtils.parseDate("2024-03-15"), 5);
        assertEquals(DateUtils.parseDate("2024-03-15"), NumberEncoding.decodeDate(enc));
    }

    /**
     * Two threads each encode their own date 50,000 times and compare the result with an encoding
     * made before any thread started. A mismatch or a runtime exception raises the shared counter,
     * so concurrent calls must give the same text as a single call.
     */
    @Test
    public void testEncodesDatesOnTwoThreads() throws Exception {
        final String[] days = {"2001-01-05", "2030-07-20"};
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            final Date date = DateUtils.parseDate(days[t]);
            final String expected = NumberEncoding.encodeDate(date, 6);
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50000; i++) {
                    try {
                        if (!expected.equals(NumberEncoding.encodeDate(date, 6))) {
                            wrong.incrementAndGet();
                        }
                    } catch (RuntimeException ex) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread t : threads) {
            // Joining every thread before reading the counter makes all increments visible and
            // complete.
            t.join();
        }
        assertEquals(0, wrong.get());
    }

    @Test
    public void testChecksumsCatchSwappedCharacters() {
        // The checksum is one character appended to the eight given, so charAt(8) picks it out for
        // the tampered inputs below.
        String cs = NumberEncoding.addChecksum(new StringBuilder("11FF77F3")).toString();
        NumberEncoding.verifyChecksum(cs);
        // "FF77" becomes "F7F7" with the same characters and the same check character, so the
        // checksum must depend on where each character stands and not only on which characters
        // appear.
        assertThrows(IllegalArgumentException.class, () -> NumberEncoding.verifyChecksum("11F7F7F3" + cs.charAt(8)));
        // The XOR variant works on a StringBuffer instead of a StringBuilder and is checked the
        // same way.
        String xor = NumberEncoding.addXorChecksum(new StringBuffer("11FF77F3")).toString();
        NumberEncoding.verifyXorChecksum(xor);
        assertThrows(IllegalArgumentException.class, () -> NumberEncoding.verifyXorChecksum("11F7F7F3" + xor.charAt(8)));
        // A character the decoder does not accept makes it throw NumberFormatException instead of
        // returning a value.
        assertThrows(NumberFormatException.class, () -> NumberEncoding.decodeLong("11O"));
    }
}
