/*
 * Drives the SecretKeyCipherManager command line through main and checks its captured standard
 * output and the .cip files it writes. Each test starts with the customer id and a key-store
 * directory that does not exist yet. It also clears the manager's cached INSTANCE by reflection,
 * so every run picks up that directory. Standard output goes to a UTF-8 buffer for the run and is
 * restored afterwards.
 */
package dtv.util.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The key manager program, run in a key-store directory that does not exist yet. */
public class SecretKeyCipherManagerTest {
  /**
   * Key-store directory property, also used by DtvEncrypterTest: the manager's class name followed
   * by ".keyStoreDirectory".
   */
  public static final String KEY_STORE_PROPERTY = SecretKeyCipherManager.class.getName() + ".keyStoreDirectory";

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private File keys_;
  private final ByteArrayOutputStream out_ = new ByteArrayOutputStream();
  private PrintStream stdout_;

  @Before
  public void setUp() throws Exception {
    // Left uncreated: the manager has to create it, and testRefusesWithoutCustomerId checks that
    // it stays absent.
    keys_ = new File(tmp_.getRoot(), "keys");
    System.setProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY, "ACME");
    System.setProperty(KEY_STORE_PROPERTY, keys_.getPath());
    // the manager caches its default key-store directory: start each test with a new one
    Field f = SecretKeyCipherManager.class.getDeclaredField("INSTANCE");
    f.setAccessible(true);
    f.set(null, null);
    stdout_ = System.out;
    // Autoflush, with UTF-8 to match how run decodes the buffer.
    System.setOut(new PrintStream(out_, true, "UTF-8"));
  }

  @After
  public void tearDown() {
    System.setOut(stdout_);
    System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
    System.clearProperty(KEY_STORE_PROPERTY);
  }

  private String run(String... argArgs) throws Exception {
    // Emptied first so each call returns only that run's output.
    out_.reset();
    SecretKeyCipherManager.main(argArgs);
    return out_.toString("UTF-8");
  }

  @Test
  public void testMake() throws Exception {
    String out = run("-make", "config");
    assertTrue(new File(keys_, "config.cip").isFile());
    assertTrue(out, out.contains("generated config eff:null exp:null"));
    // Without dates the key shows eff:NULL_INSTANCE and exp:9999-12-31, with the
    // AES/CBC/PKCS5Padding 256-bit defaults.
    assertTrue(out, out.contains("v3 eff:NULL_INSTANCE exp:9999-12-31 alg:AES/CBC/PKCS5Padding keysize:256"));
  }

  @Test
  public void testAllLeavesOutCcenc() throws Exception {
    // "-all" with a date writes one file per key name, with the date in the file name.
    run("-all", "2020-01-01");
    String[] files = keys_.list();
    // Sorted because File.list returns names in no set order; the expected four names do not
    // include ccenc.
    Arrays.sort(files);
    assertEquals(Arrays.asList("config.2020-01-01.cip", "ipclog.2020-01-01.cip", "log4jenc.2020-01-01.cip",
        "rcpt.2020-01-01.cip"), Arrays.asList(files));
  }

  @Test
  public void testGenerate() throws Exception {
    // Arguments in order: name, algorithm, key size, 16, effective date, expiration date; the file
    // name takes the effective date.
    String out = run("-generate", "rcpt", "AES/CBC/PKCS5Padding", "128", "16", "2020-01-01", "2099-12-31");
    assertTrue(out, out.contains("v3 eff:2020-01-01 exp:2099-12-31 alg:AES/CBC/PKCS5Padding keysize:128"));
    assertTrue(new File(keys_, "rcpt.2020-01-01.cip").isFile());
  }

  @Test
  public void testReport() throws Exception {
    run("-make", "rcpt");
    String out = run("-report");
    // The report heads each key name with a line of asterisks, followed by its key lines.
    assertTrue(out, out.startsWith("***********rcpt***********\nv3 eff:NULL_INSTANCE"));
    assertTrue(out, out.contains("(FAILOVER)"));
  }

  @Test
  public void testTest() throws Exception {
    run("-make", "config");
    // With no name, "-test" prints its usage, which includes "options:".
    assertTrue(run("-test").contains("options:"));
    File text = tmp_.newFile("text.txt");
    run("-test", "config", text.getPath()); // exits the JVM when the round trip fails
    // Arguments after the key name are used as the text to test.
    run("-test", "config", "some", "text");
  }

  @Test
  public void testRefusesWithoutCustomerId() throws Exception {
    System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
    try {
      run("-make", "config");
      fail();
    } catch (SecretKeyCipherStoreException ex) {
      // Without dtv.CustomerId, both main and DtvEncrypter.getInstance fail with this exception.
      assertEquals("dtv.CustomerId not set", ex.getMessage());
    }
    try {
      DtvEncrypter.getInstance("config");
      fail();
    } catch (SecretKeyCipherStoreException ex) {
      // expected
    }
    // Nothing was written: the refusal came before the store directory was created.
    assertFalse(keys_.exists());
  }
}
