/*
 * Checks that EncodingHelper's text encoding round-trips non-ASCII text, that its Base64 form uses
 * the standard alphabet on one line, and that object encoding gives null for data it cannot
 * handle.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class EncodingHelperTest {

    @Test
    public void testEncodesAndDecodesBack() {
        String text = "h\u00e9llo w\u00f6rld";
        assertEquals(text, EncodingHelper.decode(EncodingHelper.encode(text, true), true));
        // Base64 on one line, standard alphabet; the decoder skips line breaks.
        assertEquals("aGk/Pz8+", EncodingHelper.encode("hi???>", false));
        assertEquals("hi???>", EncodingHelper.decode("aGk/\r\nPz8+\n", false));
        ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(1, "two"));
        // A serializable list round-trips through encodeObject and decodeObject.
        assertEquals(list, EncodingHelper.decodeObject(EncodingHelper.encodeObject(list)));
        // Valid Base64 whose bytes decodeObject cannot read gives null rather than an exception.
        assertNull(EncodingHelper.decodeObject("bm90IGd6aXA="));
        // Object is not serializable, so encodeObject gives null.
        assertNull(EncodingHelper.encodeObject(new Object()));
    }
}
