package dtv.util.password;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JCryptTest {

    /** Known crypt(3) values; only the first two salt and eight password characters count. */
    @Test
    public void testKnownValues() {
        assertEquals("Le9CWEhWZxC06", JCrypt.crypt("Lemmiwinks", ""));
        assertEquals("LejowWyK908Rc", JCrypt.crypt("Le", "test"));
        assertEquals("LeR46uYn38Xqo", JCrypt.crypt("Lemmiwinks", "mystupidpassword"));
        assertEquals("LeR46uYn38Xqo", JCrypt.crypt("Lemmiwinks", "mystupid"));
        assertEquals("zZv5d07tNUN2Q", JCrypt.crypt("zZ", "Zz12"));
    }
}
