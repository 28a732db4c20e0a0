/*
 * Checks authenticators that expect a password derived from the date: DtvStandardAuthenticator,
 * and ClientAuthenticator both with its default algorithm and with an encrypted math template set
 * in a system property. It also checks how Basic credentials split into user and password, and how
 * a MathexPasswordAlgorithm evaluates templates for a fixed date. Each test ends by clearing the
 * customer id and algorithm properties.
 */
package dtv.util.password.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dtv.util.password.BasicAuthCredentials;
import dtv.util.password.DtvStandardAuthenticator;
import dtv.util.password.IClientAuthenticator;

import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;

public class ClientAuthenticatorTest {

    @After
    public void clear() {
        System.clearProperty("dtv.CustomerId");
        System.clearProperty(ClientAuthenticator.PARAM_ALGORITHM);
    }

    private static BasicAuthCredentials header(String argUser, String argPassword) {
        // Builds the Base64 value of "user:password", as carried in a Basic authorization header.
        return new BasicAuthCredentials(Base64.getEncoder().encodeToString((argUser + ":" + argPassword).getBytes()));
    }

    private static void assertValidates(IClientAuthenticator argAuth, String argPassword) {
        // The expected password must validate, and the same password with "0" appended must not.
        assertEquals(argPassword, argAuth.getPassword(argAuth.getUserName()));
        assertTrue(argAuth.validateCredentials(header(argAuth.getUserName(), argPassword)));
        assertFalse(argAuth.validateCredentials(header(argAuth.getUserName(), argPassword + "0")));
    }

    @Test
    public void testAuthenticators() {
        String today = new BasicPasswordAlgorithm().computePassword(null, null, new Date());
        // Only the first colon separates the user, so the password keeps its own colon: user
        // "ACME", password "a:b".
        BasicAuthCredentials creds = header("ACME", "a:b");
        assertEquals("ACME", creds.getUserName());
        assertEquals("a:b", creds.getPassword());

        DtvStandardAuthenticator std = new DtvStandardAuthenticator();
        assertValidates(std, today);

        // ClientAuthenticator takes its user name from dtv.CustomerId.
        System.setProperty("dtv.CustomerId", "ACME");
        ClientAuthenticator client = new ClientAuthenticator();
        assertEquals("ACME", client.getUserName());
        assertValidates(client, today);

        // an encrypted math template, padded to the cipher's block size
        String template = String.format("%-32s", "(YY*2+8)x(MM*DD)");
        System.setProperty(ClientAuthenticator.PARAM_ALGORITHM,
            new EncryptedPasswordAlgorithm.Crypter().encrypt(template, "ACME"));
        String expected = new MathexPasswordAlgorithm().computePasswordImpl(null, template, new Date());
        // Each bracketed expression evaluates to a whole number, joined by the literal "x".
        assertTrue(expected, expected.matches("\\d+x\\d+"));
        assertValidates(client, expected);
    }

    /** Date tokens and expressions of a math template give the basic password and whole numbers. */
    @Test
    public void testMathTemplate() {
        // GregorianCalendar months start at zero, so this is 5 March 2024.
        Date date = new GregorianCalendar(2024, 2, 5).getTime();
        // The basic password for this date: MM*2=6, DD*2=10 and YY*2+8=56 joined as "61056", the
        // same value the math template below produces.
        assertEquals("61056", new BasicPasswordAlgorithm().computePassword(null, null, date));
        MathexPasswordAlgorithm mathex = new MathexPasswordAlgorithm("(MM*2) (DD*2) (YY*2+8)");
        assertEquals("61056", mathex.computePasswordImpl(null, null, date));
        // (24+3)*5-7 = 128, and 5/2 = 2 because division keeps whole numbers.
        assertEquals("128x2", mathex.computePasswordImpl(null, "((YY+MM)*DD-7)x(DD/2)", date));
        // A number without date tokens is used as written: 20240305*3 = 60720915.
        assertEquals("60720915", mathex.computePasswordImpl(null, "(20240305*3)", date));
    }
}
