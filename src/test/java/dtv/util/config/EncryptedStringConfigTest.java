/*
 * Checks the encrypted string config with a temporary key store holding a generated "rcpt" key.
 * Setup puts the customer id and key store into system properties, and teardown clears them. The
 * tests run the command-line encrypter, decrypt a value set from config objects, check that a
 * ccenc value prints redacted, and read back the XML the config writes.
 */
package dtv.util.config;

import static org.junit.Assert.*;

import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.crypto.SecretKeyCipherManagerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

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
    // Writes a 256-bit AES/CBC key named "rcpt" into the folder, so encrypting and decrypting with
    // that name works in every test.
    SecretKeyCipherManager.getInstance().generateStoredCipher(keys, "rcpt", "AES/CBC/PKCS5Padding", 256, new byte[16],
        null, null, null);
  }

  @After
  public void tearDown() {
    // Clearing the properties keeps this test's key store and customer id from reaching other
    // tests.
    System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
    System.clearProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY);
  }

  /**
   * Wraps a value in a StringConfig, which is the form setConfigObject takes.
   */
  private static StringConfig string(String argValue) {
    StringConfig s = new StringConfig();
    s.setValue(argValue);
    return s;
  }

  @Test
  public void testMain() throws Exception {
    // The customer id comes from system.properties on the class path; the key store given with -D wins over its own.
    System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
    File conf = tmp_.newFolder("conf");
    // The class path file gives the customer id and points at a different, empty key store, which
    // the -D value must override.
    Files.write(new File(conf, "system.properties").toPath(), (SecretKeyCipherManager.CUSTOMER_ID_PROPERTY + "=ACME\n"
        + SecretKeyCipherManagerTest.KEY_STORE_PROPERTY + "=" + tmp_.newFolder("other").getPath() + "\n").getBytes());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    System.setOut(new PrintStream(out, true));
    // Output is captured, and the context class loader gains the conf folder so system.properties
    // is found.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {conf.toURI().toURL()}, loader));
    try {
      // -c names the cipher, and the remaining arguments are joined with a space into the plain
      // text.
      EncryptedStringConfig.main(new String[] {"-c", "rcpt", "my", "secret"});
    } finally {
      // Restored in finally so a failure leaves neither the stream nor the loader replaced.
      System.setOut(stdout);
      Thread.currentThread().setContextClassLoader(loader);
    }
    String encrypted = out.toString().trim();
    assertTrue(encrypted, encrypted.startsWith("Pj4+MAAAAA")); // the undated rcpt key, not the failover key
    // The printed value decrypts with the same key back to the joined arguments.
    assertEquals("my secret", DtvDecrypter.getInstance("rcpt").decrypt(encrypted));
  }

  @Test
  public void testDecryptsConfiguredValueButNeverCcenc() throws Exception {
    EncryptedStringConfig config = new EncryptedStringConfig();
    // The cipher name and the encrypted value are separate child configs, and getString decrypts
    // with the named cipher.
    config.setConfigObject("cipher", string("rcpt"));
    config.setConfigObject("encrypted", string(EncryptedStringConfig.encrypt("pw", "rcpt")));
    assertEquals("pw", config.getString());
    // A value under the ccenc cipher prints as [REDACTED] instead of its contents.
    assertEquals("[REDACTED]", new EncryptedStringConfig(DtvEncrypter.getInstance("ccenc").encrypt("4111"), "ccenc")
        .toString());
  }

  @Test
  public void testReadsBackTheValueElementItWrites() throws Exception {
    EncryptedStringConfig written = new EncryptedStringConfig(EncryptedStringConfig.encrypt("pw", "rcpt"), "rcpt");
    // Pulls each String-typed child element's name and text from the written XML, so feeding them
    // back rebuilds the config.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(\\w+) dtype=\"String\">([^<]*)<").matcher(written.getConfigValue());
    EncryptedStringConfig read = new EncryptedStringConfig();
    while (m.find()) {
      read.setConfigObject(m.group(1), string(m.group(2)));
    }
    assertEquals("pw", read.getString());
  }
}
