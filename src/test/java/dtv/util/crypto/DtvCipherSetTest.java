/*
 * Checks the cipher report and key loading when a key folder holds files that cannot be used or
 * that carry the same date. A good undated key is generated, then a truncated file, a key of
 * another customer id, garbage and a second-version key are added. A provider whose cipher fails
 * without a message is registered for one test. Each bad file must appear in the report, and
 * loading must still use the good key.
 */
package dtv.util.crypto;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.CipherSpi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Key files that cannot be used or share a date: each shows in the report and none hides a good key. */
public class DtvCipherSetTest {
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * The manager is a shared instance, so the tests pass customer ids and folders explicitly.
   */
  private static final SecretKeyCipherManager MGR = SecretKeyCipherManager.getInstance();

  @Test
  public void testUnusableKeyFilesAreEachReportedAndKeepTheGoodKey() throws Exception {
    File keys = tmp_.newFolder("keys");
    File other = tmp_.newFolder("other");
    // The good key for the test's customer id.
    MGR.generateStoredCipher(keys, "config", "AES/CBC/PKCS5Padding", 256, new byte[16], null, null, "ACME");
    // The same key name for another customer id, in a separate folder.
    MGR.generateStoredCipher(other, "config", "AES/CBC/PKCS5Padding", 256, new byte[16], null, null, "OTHER");
    // The good key cut to 20 bytes.
    Files.write(new File(keys, "config.2019-01-01.cip").toPath(), Arrays.copyOf(Files.readAllBytes(new File(keys, "config.cip").toPath()), 20));
    // A key that is valid only for the other customer id.
    Files.copy(new File(other, "config.cip").toPath(), new File(keys, "config.2020-01-01.cip").toPath());
    Files.write(new File(keys, "config.2021-01-01.cip").toPath(), "garbage".getBytes());

    String report = MGR.getCipherReport("ACME", keys.getPath());
    // The undated good key is reported as v3 with the effective marker shown.
    assertTrue(report, report.contains("v3 eff:NULL_INSTANCE"));
    // The other customer's key is reported as corrupt or tampered with.
    assertTrue(report, report.contains("config.2020-01-01.cip is corrupt or has been tampered with"));
    for (String year : new String[] {"2019", "2020", "2021"}) {
      // Each of the three dated files gets an ERROR line with its absolute path.
      assertTrue(report, report.contains("ERROR: " + new File(keys, "config." + year + "-01-01.cip").getAbsolutePath()));
    }
    // Over twenty loads the health stays DEFAULT_KEY, so none of the bad files replaces the good
    // key on any load.
    for (int i = 0; i < 20; i++) {
      assertEquals(CipherHealth.DEFAULT_KEY, DtvEncrypter.getInstanceFromDir("ACME", keys, "config").getCipherHealth());
    }
  }

  @Test
  public void testKeysOfTheSameDateAreEachKept() throws Exception {
    File keys = tmp_.newFolder("keys");
    File old = tmp_.newFolder("old");
    MGR.generateStoredCipher(keys, "config", "AES/CBC/PKCS5Padding", 256, new byte[16], null, null, "ACME");
    // A version-2 key of 32 bytes under the same name, copied in as config.v2.cip below.
    MGR.storeCipher(old, "config", "AES/CBC/PKCS5Padding", new byte[32], new byte[16], null, null, "v2", "ACME");
    Files.copy(new File(old, "config.cip").toPath(), new File(keys, "config.v2.cip").toPath());

    String report = MGR.getCipherReport("ACME", keys.getPath());
    assertTrue(report, report.contains("v3 eff:NULL_INSTANCE"));
    // Both keys are reported, so neither hides the other.
    assertTrue(report, report.contains("v2 eff:NULL_INSTANCE"));
  }

  @Test
  public void testKeyFileFailingWithoutMessageIsReported() throws Exception {
    File keys = tmp_.newFolder("keys");
    // The stored transformation "Broken" resolves to BrokenCipher only while the provider below is
    // installed.
    MGR.storeCipher(keys, "config", "Broken", new byte[16], null, null, null, "ACME");
    // Provider's constructor is protected, hence the anonymous subclass; it is Serializable, hence
    // the serial version.
    Provider p = new Provider("Broken", "1", "a cipher that fails without a message") {
      private static final long serialVersionUID = 1L;
    };
    // The service entry names the class, which the JCE loads by reflection, so it must be public
    // and static with a no-argument constructor.
    p.put("Cipher.Broken", BrokenCipher.class.getName());
    Security.addProvider(p);
    try {
      String report = MGR.getCipherReport("ACME", keys.getPath());
      // An exception with no message still produces an ERROR line naming the file.
      assertTrue(report, report.contains("ERROR: " + new File(keys, "config.cip").getAbsolutePath()));
    } finally {
      // Removed in finally so later tests do not see the provider.
      Security.removeProvider("Broken");
    }
  }

  /** A cipher whose init fails with an exception that has neither message nor cause. */
  public static class BrokenCipher extends CipherSpi {
    /**
     * Each init overload throws an InvalidKeyException with neither message nor cause.
     */
    @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
      throw new InvalidKeyException();
    }
    @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
      throw new InvalidKeyException();
    }
    @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
      throw new InvalidKeyException();
    }
    /**
     * The remaining methods fill the abstract methods of CipherSpi with neutral values.
     */
    @Override protected void engineSetMode(String mode) { }
    @Override protected void engineSetPadding(String padding) { }
    @Override protected int engineGetBlockSize() { return 0; }
    @Override protected int engineGetOutputSize(int inputLen) { return inputLen; }
    @Override protected byte[] engineGetIV() { return null; }
    @Override protected AlgorithmParameters engineGetParameters() { return null; }
    @Override protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) { return null; }
    @Override protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) { return 0; }
    @Override protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) { return null; }
    @Override protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) { return 0; }
  }
}
