/*
 * Checks ByteArray's byte order on append, removal from the middle, growth past its starting
 * capacity, its printed form and splitting on a separator byte.
 */
package dtv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayTest {

    @Test
    public void testAppendsLittleEndianRemovesAndPrints() {
        ByteArray ba = new ByteArray(4);
        // Expected to store least significant byte first: 0x12345678 gives 78 56 34 12 and 0xABCD
        // gives cd ab.
        ba.appendInt(0x12345678);
        ba.appendShort(0xABCD);
        ba.append((byte) 9);
        assertEquals("ByteArray[78 56 34 12 cd ab 09]", ba.toString());
        // Drops 56 and 34, the bytes at indexes 1 and 2, leaving five bytes.
        ba.remove(1, 2);
        assertArrayEquals(new byte[] {0x78, 0x12, (byte) 0xcd, (byte) 0xab, 9}, ba.toArray());
        // 300 appends outgrow the starting capacity of 4; 5 plus 300 gives length 305, and the
        // last byte is 299 cut to a byte.
        for (int i = 0; i < 300; i++) {
            ba.append((byte) i);
        }
        assertEquals(305, ba.length());
        assertEquals((byte) 299, ba.byteAt(304));
        // The empty field between the two commas is kept as "" rather than skipped.
        assertArrayEquals(new String[] {"a", "b", "", "c"}, new ByteArray("a,b,,c".getBytes()).splitToStringArray((byte) ','));
    }
}
