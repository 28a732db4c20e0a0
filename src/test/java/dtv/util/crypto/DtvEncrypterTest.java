/*
 * Runs text and lock boxes through DtvEncrypter and DtvDecrypter for the name "rcpt", using a key
 * store in a fresh temporary folder that the customer id and key-store system properties point to
 * for each test. make writes a stored AES key with the given effective and expiration dates, and
 * roundTrip checks the reported CipherHealth before encrypting and decrypting. The cases rely on
 * which keys exist when roundTrip runs, so the order of make calls within a test matters. The last
 * test checks that BlackHoleEncrypter output opens to null.
 */
package dtv.util.crypto;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Encrypting and decrypting with the keys of the key store named by the system properties. */
public class DtvEncrypterTest {
  /**
   * Milliseconds in a day (86,400,000), used to place effective and expiration dates that many
   * days before or after now.
   */
  private static final long DAY = 24L * 3600 * 1000;
  /**
   * The accented characters make the round trip cover text beyond ASCII.
   */
  private static final String TEXT = "h\u00e9llo w\u00f6rld";

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private File keys_;

  @Before
  public void setUp() throws Exception {
    // The folder is created empty, so the first encryption in testRoundTrips finds no key.
    keys_ = tmp_.newFolder("keys");
    System.setProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY, "ACME");
    // The property name comes from SecretKeyCipherManagerTest, so both tests point the key manager
    // at a store the same way.
    System.setProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY, keys_.getPath());
  }

  @After
  public void tearDown() {
    // Cleared so that later tests in the same JVM start without this customer id or store.
    System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
    System.clearProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY);
  }

  private void make(Date argEffective, Date argExpiration) throws Exception {
    // Each key is stored as "rcpt" with AES/CBC/PKCS5Padding, a 256-bit key and 16 fresh random
    // bytes; null dates leave the key undated.
    SecretKeyCipherManager.getInstance().generateStoredCipher(keys_, "rcpt", "AES/CBC/PKCS5Padding", 256,
        SecretKeyCipherManager.getRandomByteArray(16), argEffective, argExpiration, null);
  }

  /** Encrypts TEXT, checks the health and the round trip, and returns the encrypted text. */
  private String roundTrip(CipherHealth argHealth) throws Exception {
    IDtvEncrypter enc = DtvEncrypter.getInstance("rcpt");
    assertEquals(argHealth, enc.getCipherHealth());
    String encrypted = enc.encrypt(TEXT);
    // "llo" is part of TEXT, so finding it would mean the plain text leaked into the output.
    assertFalse(encrypted.contains("llo"));
    assertEquals(TEXT, DtvDecrypter.getInstance("rcpt").decrypt(encrypted));
    return encrypted;
  }

  @Test
  public void testRoundTrips() throws Exception {
    // No key has been made yet, so FAILOVER is expected and encryption still has to round trip.
    String failover = roundTrip(CipherHealth.FAILOVER);
    make(null, null);
    // A key with no dates is reported as DEFAULT_KEY.
    String undated = roundTrip(CipherHealth.DEFAULT_KEY);
    // Effective since yesterday and never expiring, this key is reported as GOOD.
    make(new Date(System.currentTimeMillis() - DAY), null);
    roundTrip(CipherHealth.GOOD);
    // data encrypted before a newer key was made still decrypts
    IDtvDecrypter dec = DtvDecrypter.getInstance("rcpt");
    assertEquals(TEXT, dec.decrypt(failover));
    assertEquals(TEXT, dec.decrypt(undated));
    // and another customer cannot read it
    assertNull(DtvDecrypter.getInstance("OTHER", keys_.getPath(), "rcpt").decrypt(undated));
  }

  @Test
  public void testHealthOfDatedKeys() throws Exception {
    // Effective two days from now: NOT_YET_EFFECTIVE, yet the round trip still works.
    make(new Date(System.currentTimeMillis() + 2 * DAY), null);
    roundTrip(CipherHealth.NOT_YET_EFFECTIVE);
    // Deletes the single key file so the expired key made next is the only key left.
    keys_.listFiles()[0].delete();
    // Effective nine days ago and expired two days ago, which gives the EXPIRED case.
    make(new Date(System.currentTimeMillis() - 9 * DAY), new Date(System.currentTimeMillis() - 2 * DAY));
    roundTrip(CipherHealth.EXPIRED);
  }

  @Test
  public void testLockBox() throws Exception {
    make(null, null);
    ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", TEXT));
    SerialLockBox box = DtvEncrypter.getInstance("rcpt").getLockBox(list);
    assertEquals(list, DtvDecrypter.getInstance("rcpt").getLockBoxContents(box));
    // A lock box made from null opens to null.
    assertNull(DtvDecrypter.getInstance("rcpt").getLockBoxContents(DtvEncrypter.getInstance("rcpt").getLockBox(null)));
    // contents that cannot be serialized give no lock box
    assertNull(DtvEncrypter.getInstance("rcpt").getLockBox(new ArrayList<Object>(Arrays.asList(new Object()))));
  }

  @Test
  public void testTextThatIsNotBase64DecryptsToNull() throws Exception {
    IDtvDecrypter dec = DtvDecrypter.getInstance("rcpt");
    // The "!" and the space are outside the Base64 alphabet, so decrypt gives null instead of
    // throwing.
    assertNull(dec.decrypt("not base64!"));
    // Padding followed by another character is also rejected and gives null.
    assertNull(dec.decrypt("QQ=x"));
    assertNull(dec.decryptToBytes("not base64!"));
  }

  @Test
  public void testBlackHole() throws Exception {
    IDtvEncrypter enc = new BlackHoleEncrypter();
    // BlackHoleEncrypter gives empty output for text and bytes alike.
    assertEquals("", enc.encrypt(TEXT));
    assertEquals(0, enc.encrypt(new byte[] {1, 2}).length);
    assertEquals(CipherHealth.NONE, enc.getCipherHealth());
    assertNull(DtvDecrypter.getInstance("rcpt").getLockBoxContents(enc.getLockBox(TEXT)));
  }
}
