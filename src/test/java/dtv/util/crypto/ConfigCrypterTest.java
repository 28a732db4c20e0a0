/*
 * Runs the config file encrypting program with the -e and -d options and their b and s variants
 * over a temporary folder holding XML and properties files, one of them in a subfolder. The tests
 * check the renamed encrypted files, a byte-exact round trip, reading an encrypted file through
 * wrapStream, backups, and work on a single file or without subfolders. A "config" key is
 * generated per test, and its system properties are cleared afterwards.
 */
package dtv.util.crypto;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The config file encrypting program. */
public class ConfigCrypterTest {
  /**
   * Declared and written as ISO-8859-1 with non-ASCII letters, so a byte-exact round trip shows
   * the encoding survives.
   */
  private static final byte[] XML =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><Value>gr\u00fc\u00df</Value>\n".getBytes(StandardCharsets.ISO_8859_1);
  private static final byte[] PROPS = "db.password=s3cret\n".getBytes();

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private File dir_;

  @Before
  public void setUp() throws Exception {
    File keys = tmp_.newFolder("keys");
    System.setProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY, "ACME");
    System.setProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY, keys.getPath());
    SecretKeyCipherManager.getInstance().generateStoredCipher(keys, "config", "AES/CBC/PKCS5Padding", 256,
        new byte[16], null, null, null);
    dir_ = tmp_.newFolder("conf");
    // a.xml and b.properties sit at the top and c.xml in a subfolder, which lets the tests tell
    // recursion apart.
    new File(dir_, "sub").mkdir();
    Files.write(new File(dir_, "a.xml").toPath(), XML);
    Files.write(new File(dir_, "b.properties").toPath(), PROPS);
    Files.write(new File(dir_, "sub/c.xml").toPath(), XML);
  }

  @After
  public void tearDown() {
    System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
    System.clearProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY);
  }

  private byte[] read(String argName) throws Exception {
    return Files.readAllBytes(new File(dir_, argName).toPath());
  }

  @Test
  public void testEncryptThenDecrypt() throws Exception {
    // Encrypting the folder replaces a.xml with a.cfg, replaces b.properties with b.enp, and
    // reaches into the subfolder.
    ConfigCrypter.main(new String[] {"-e", dir_.getPath()});
    assertFalse(new File(dir_, "a.xml").exists());
    assertFalse(new String(read("b.enp"), "ISO-8859-1").contains("s3cret"));
    assertFalse(new File(dir_, "sub/c.xml").exists());
    try (InputStream in = new FileInputStream(new File(dir_, "a.cfg"))) {
      // wrapStream yields the original bytes of an encrypted file.
      assertArrayEquals(XML, ConfigCrypter.getInstance().wrapStream(in).readAllBytes());
    }

    // Decrypting restores the original names and bytes and removes the .cfg file.
    ConfigCrypter.main(new String[] {"-d", dir_.getPath()});
    assertArrayEquals(XML, read("a.xml"));
    assertArrayEquals(PROPS, read("b.properties"));
    assertArrayEquals(XML, read("sub/c.xml"));
    assertFalse(new File(dir_, "a.cfg").exists());
  }

  @Test
  public void testBackupAndNoRecursion() throws Exception {
    // With b on a single file, the original is kept as a.xml.bak.
    ConfigCrypter.main(new String[] {"-eb", new File(dir_, "a.xml").getPath()});
    assertArrayEquals(XML, read("a.xml.bak"));
    assertTrue(new File(dir_, "a.cfg").exists());
    ConfigCrypter.main(new String[] {"-es", dir_.getPath()});
    assertTrue(new File(dir_, "b.properties").exists());
    // sub/c.xml is still there after the s variant, so the subfolder was not entered.
    assertTrue(new File(dir_, "sub/c.xml").exists());
  }
}
