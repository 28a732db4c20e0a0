package dtv.util.config;

import static org.junit.Assert.*;

import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.crypto.SecretKeyCipherManagerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptedStringConfigTest {

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    File keys = tmp_.newFolder("keys");
    System.setProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY, "ACME");
    System.setProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY, keys.getPath());
    SecretKeyCipherManager.getInstance().generateStoredCipher(keys, "rcpt", "AES/CBC/PKCS5Padding", 256, new byte[16],
        null, null, null);
  }

  @After
  public void tearDown() {
    System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
    System.clearProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY);
  }

  private static StringConfig string(String argValue) {
    StringConfig s = new StringConfig();
    s.setValue(argValue);
    return s;
  }

  @Test
  public void testMain() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      EncryptedStringConfig.main(new String[] {"-c", "rcpt", "my", "secret"});
    } finally {
      System.setOut(stdout);
    }
    String encrypted = out.toString().trim();
    assertTrue(encrypted, encrypted.startsWith("Pj4+MAAAAA")); // the undated rcpt key, not the failover key
    assertEquals("my secret", DtvDecrypter.getInstance("rcpt").decrypt(encrypted));
  }

  @Test
  public void testDecryptsConfiguredValueButNeverCcenc() throws Exception {
    EncryptedStringConfig config = new EncryptedStringConfig();
    config.setConfigObject("cipher", string("rcpt"));
    config.setConfigObject("encrypted", string(EncryptedStringConfig.encrypt("pw", "rcpt")));
    assertEquals("pw", config.getString());
    assertEquals("[REDACTED]", new EncryptedStringConfig(DtvEncrypter.getInstance("ccenc").encrypt("4111"), "ccenc")
        .toString());
  }
}
