/*
 * Creates a JKS store with the JDK's keytool holding an RSA key pair "server", then loads it
 * through DtvKeyStore by a path with a ${test.keys} placeholder filled from a system property. A
 * wrong password must raise DtvKeyStoreException.
 */
package dtv.util.crypto;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DtvKeyStoreTest {
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @Test
  public void testLoadKeytoolKeyStore() throws Exception {
    File jks = new File(tmp_.getRoot(), "test.jks");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
        "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "JKS", "-keystore", jks.getPath(), "-storepass",
        "changeit", "-keypass", "changeit").inheritIO().start();
    // Exit code 0 means keytool wrote the store; any other code fails here.
    assertEquals(0, p.waitFor());

    System.setProperty("test.keys", tmp_.getRoot().getPath());
    try {
      DtvKeyStore ks = DtvKeyStore.load("${test.keys}/test.jks", "changeit".toCharArray());
      // The placeholder resolved to the temporary folder, or the key could not have been found.
      assertEquals("RSA", ks.getKey("server").getAlgorithm());
      assertEquals(1, ks.getTrustedCerts().size());
    } finally {
      System.clearProperty("test.keys");
    }
    try {
      DtvKeyStore.load(jks.getPath(), "wrong".toCharArray());
      fail();
    } catch (DtvKeyStoreException ex) {
      // expected
    }
  }
}
