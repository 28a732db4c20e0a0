package dtv.util.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * JKS stores made once per run with the JDK's keytool in a temp folder, and loopback echo servers. {@code ca.jks}
 * holds the self-signed key entry "ca" (CN=Test CA, O=Example Corp, C=US); {@code keys.jks} holds the key entries
 * "server" and "client", each with a chain of two certificates ending in that CA.
 */
final class TestStores {
  /**
   * One password serves as both store and key password for every keytool call.
   */
  static final String PASSWORD = "secret";
  private static File dir_;

  /** @return the path of "ca.jks" or "keys.jks", made on first use */
  static synchronized String path(String argName) throws Exception {
    // Synchronized so the folder and CA are made only once, even when tests run at the same time.
    if (dir_ == null) {
      dir_ = Files.createTempDirectory("teststores").toFile();
      // The "bc:c" extension marks the certificate as a CA, which the chains signed by it need in
      // order to validate.
      keytool("-genkeypair", "-keystore", "ca.jks", "-alias", "ca", "-keyalg", "RSA", "-ext", "bc:c",
          "-dname", "CN=Test CA, O=Example Corp, C=US", "-keypass", PASSWORD);
    }
    File file = new File(dir_, argName);
    // Only "keys.jks" is missing after the first call, so it is built here once.
    if (!file.exists()) {
      keytool("-exportcert", "-keystore", "ca.jks", "-alias", "ca", "-file", "ca.cer");
      // The CA certificate goes in first, because keytool imports a signed reply only if it can
      // chain to a certificate already in the store.
      keytool("-importcert", "-keystore", "keys.jks", "-alias", "ca", "-file", "ca.cer", "-noprompt");
      for (String alias : new String[] {"server", "client"}) {
        keytool("-genkeypair", "-keystore", "keys.jks", "-alias", alias, "-keyalg", "RSA", "-dname",
            "CN=" + alias, "-keypass", PASSWORD);
        // Each key gets a request, the CA signs it, and importing the reply turns the entry into a
        // two-certificate chain.
        keytool("-certreq", "-keystore", "keys.jks", "-alias", alias, "-file", alias + ".csr");
        keytool("-gencert", "-keystore", "ca.jks", "-alias", "ca", "-infile", alias + ".csr", "-outfile",
            alias + ".cer");
        keytool("-importcert", "-keystore", "keys.jks", "-alias", alias, "-file", alias + ".cer");
      }
    }
    return file.getPath();
  }

  private static void keytool(String... argArgs) throws Exception {
    List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool",
        "-J-XX:TieredStopAtLevel=1", "-storetype", "JKS", "-storepass", PASSWORD));
    cmd.addAll(Arrays.asList(argArgs));
    // Run in the folder so the relative file names land there; stderr is merged so a failure shows
    // keytool's message.
    Process p = new ProcessBuilder(cmd).directory(dir_).redirectErrorStream(true).start();
    // The output is read before waitFor so the process cannot stall on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    if (p.waitFor() != 0) {
      throw new IllegalStateException(cmd + ": " + out);
    }
  }

  /** @return a TLS server socket on 127.0.0.1 showing the self-signed "ca" certificate, built with plain JSSE */
  static SSLServerSocket selfSignedServer() throws Exception {
    KeyStore ks = KeyStore.getInstance("JKS");
    try (InputStream in = new FileInputStream(path("ca.jks"))) {
      ks.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASSWORD.toCharArray());
    SSLContext sc = SSLContext.getInstance("TLS");
    // No trust managers are given, since the server asks for no client certificate.
    sc.init(kmf.getKeyManagers(), null, null);
    return (SSLServerSocket) sc.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
  }

  /** Echoes what each accepted connection sends, on a daemon thread, until the server socket is closed. */
  static <T extends ServerSocket> T echo(final T argServer) {
    Thread t = new Thread() {
      @Override
      public void run() {
        // Connections are served one at a time; once the socket is closed, accept throws and the
        // loop ends.
        while (!argServer.isClosed()) {
          try (Socket s = argServer.accept()) {
            // The read timeout stops a silent client from holding the only thread forever.
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] bytes = new byte[256];
            // A read of -1 at the client's end of stream ends the loop and closes the connection.
            for (int n; (n = in.read(bytes)) > 0;) {
              out.write(bytes, 0, n);
              out.flush();
            }
          } catch (Exception ex) {
            // on to the next connection, unless the server is closed
          }
        }
      }
    };
    // A daemon thread does not keep the JVM alive after the tests.
    t.setDaemon(true);
    t.start();
    return argServer;
  }

  private TestStores() {}
}
