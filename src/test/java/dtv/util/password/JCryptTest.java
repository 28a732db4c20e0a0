package dtv.util.password;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JCryptTest {

    /** Crypt hashes are classic crypt(3) values; only the first eight password characters count. */
    @Test
    public void testKnownValues() {
        // All values start with "Le", the salt in classic crypt output.
        assertEquals("Le9CWEhWZxC06", PasswordHash.hash(PasswordHashType.Crypt, ""));
        assertEquals("LejowWyK908Rc", PasswordHash.hash(PasswordHashType.Crypt, "test"));
        assertEquals("LeR46uYn38Xqo", PasswordHash.hash(PasswordHashType.Crypt, "mystupidpassword"));
        // The same as the line above, since "mystupid" is its first eight characters.
        assertEquals("LeR46uYn38Xqo", PasswordHash.hash(PasswordHashType.Crypt, "mystupid"));
    }
}
