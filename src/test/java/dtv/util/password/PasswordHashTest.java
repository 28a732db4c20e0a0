/*
 * Round-trips a fixed password through each PasswordHashType and checks that the hash verifies
 * only for that same plaintext.
 */
package dtv.util.password;

import junit.framework.TestCase;

public class PasswordHashTest extends TestCase {

    public void testCrypt() {
        testType(PasswordHashType.Crypt);
    }

    public void testSha() {
        testType(PasswordHashType.Sha);
    }

    public void testSsha() {
        testType(PasswordHashType.Ssha);
    }

    private void testType(PasswordHashType argType) {
        String password = "mystupidpassword";

        String hash = PasswordHash.hash(argType, password);

        assertTrue(PasswordHash.verify(hash, password));

        assertFalse(PasswordHash.verify(hash, ""));
        assertFalse(PasswordHash.verify(hash, "notmypassword"));

        // A null plaintext must throw NullPointerException for every type; reaching fail means
        // verify returned instead.
        try {
            assertFalse(PasswordHash.verify(hash, null));
            fail("NPE not thrown");
        } catch (NullPointerException ex) {
        }
    }

}
