package dtv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.FileNotFoundException;
import java.util.Properties;

import org.junit.Test;

/**
 * The settled points of the dtv.util helpers whose callers (crypto, config, address, xmlexport)
 * are outside this package.
 */
public class HelperRulesTest {

    @Test
    public void bytesAreLittleEndianAndHeaderIntsRoundTrip() {
        // The v3 cipher header writes toByteArray(int) and reads it back with toInt(byte[], int).
        byte[] header = new byte[8];
        System.arraycopy(ByteUtils.toByteArray(20240131), 0, header, 4, 4);
        assertEquals(20240131, ByteUtils.toInt(header, 4));
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, ByteUtils.toByteArray(0x12345678));
        assertEquals(-2L, ByteUtils.toLong(ByteUtils.toByteArrayLittleEndian(-2L)));
        assertEquals("0a00ff", ByteUtils.asHex(ByteUtils.toByteArray("0A00Ff")));
    }

    @Test
    public void randomIsDeterministicAndAnAesKeyLength() {
        byte[] key = ByteUtils.random("customer");
        assertEquals(32, key.length);
        key[0]++;
        assertArrayEquals(ByteUtils.random("customer"), ByteUtils.random(new String[] {"customer"})[0]);
        // Fixed across runs and JVMs: stored keys are encrypted with it.
        assertEquals("b6c45863", ByteUtils.asHex(ArrayUtils.slice(ByteUtils.random("customer"), 0, 4)));
    }

    @Test
    public void readerReadsWhatWriterWrote() throws Exception {
        ByteArrayWriter w = new ByteArrayWriter();
        w.writeInt(-4);
        w.writeString("name", "US-ASCII");
        w.writeBytes(new byte[0]);
        ByteArrayReader r = new ByteArrayReader(w.toArray());
        assertEquals(-4, r.readInt());
        assertEquals("name", r.readString("US-ASCII"));
        assertArrayEquals(new byte[0], r.readByteArray());
        assertThrows(IndexOutOfBoundsException.class, r::readInt);
    }

    @Test
    public void stringRules() {
        Properties p = new Properties();
        p.setProperty("home", "/h");
        assertEquals("/h/x/${none}", StringUtils.replaceVariables("${home}/x/${none}", p));
        assertNull(StringUtils.replaceVariables(null, p));
        assertArrayEquals(new String[] {"US", "", "X", ""}, StringUtils.split("US||X|", '|'));
        assertEquals("name", StringUtils.split("name.2024-01-01.cip", '.')[0]);
        assertEquals("", StringUtils.nonNull((Object) null));
    }

    @Test
    public void dateRules() {
        assertNull(DateUtils.format(null));
        assertEquals(0, DateUtils.date2DateInt(null));
        assertNull(DateUtils.dateInt2Date(0));
        assertEquals(DateUtils.parseDate("2024-01-31"), DateUtils.dateInt2Date(20240131));
        assertEquals("2024-01-31", DateUtils.format(DateUtils.dateInt2Date(20240131)));
        assertNull(DateUtils.parseDate("31.01.2024"));
    }

    @Test
    public void fileRules() {
        assertThrows(FileNotFoundException.class, () -> FileUtils.getResourceReader("no/such/resource.txt"));
        assertFalse(FileUtils.isValidFile(null));
    }
}
