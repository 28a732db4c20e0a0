/*
 * Tests that DtvEncryptionService round-trips a string through an AES key generated into a
 * temporary key directory. The cipher manager finds that directory through a system property,
 * which tearDown clears so later tests start without it.
 */
package dtv.util.service;

import static org.junit.Assert.*;

import dtv.util.crypto.SecretKeyCipherManager;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DtvEncryptionServiceTest {
  private static final String KEY_STORE_PROPERTY = SecretKeyCipherManager.class.getName() + ".keyStoreDirectory";

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @After
  public void tearDown() {
    System.clearProperty(KEY_STORE_PROPERTY);
  }

  @Test
  public void testEncryptDecrypt() throws Exception {
    File keys = tmp_.newFolder("keys");
    System.setProperty(KEY_STORE_PROPERTY, keys.getPath());
    // The alias "rcpt" and customer "ACME" given here are what the service is built with below.
    SecretKeyCipherManager.getInstance().generateStoredCipher(keys, "rcpt", "AES/CBC/PKCS5Padding", 256, new byte[16],
        null, null, "ACME");
    IEncryptionService service = new DtvEncryptionService("ACME", "rcpt");
    byte[] encrypted = service.encrypt("4111 \u00e9");
    assertFalse(new String(encrypted, "ISO-8859-1").contains("4111"));
    // A second, fresh service instance decrypts, so the key has to come from the store; the
    // accented character checks that non-ASCII text survives.
    assertEquals("4111 \u00e9", new DtvEncryptionService("ACME", "rcpt").decrypt(encrypted));
  }
}
