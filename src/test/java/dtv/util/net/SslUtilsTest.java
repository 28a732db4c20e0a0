/*
 * Builds TLS server and client sockets from SslUtils factories, using the keys.jks and ca.jks
 * stores that TestStores creates, and pins the server to TLS 1.2. A byte is echoed over each
 * connection before the session is checked. The checks cover the cipher suite, the length of the
 * peer chain, hostname checks by DtvHostnameVerifier against the certificate name, and the client
 * certificate sent when the server needs one. It also checks DtvX509TrustManager's rules with no
 * trust store, with a store lacking the CA, and with a static ECDH auth type.
 */
package dtv.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dtv.util.crypto.DtvKeyStore;

import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class SslUtilsTest {
  @Rule
  public Timeout timeout_ = Timeout.seconds(60);

  /**
   * Same password as the stores and key entries that TestStores creates.
   */
  private static final char[] PASSWORD = TestStores.PASSWORD.toCharArray();

  /** @return an echoing TLS 1.2 server on 127.0.0.1 with the "server" entry of keys.jks, trusting the CA */
  private static SSLServerSocket server(boolean argNeedClientAuth) throws Exception {
    SSLServerSocket server = (SSLServerSocket) SslUtils.getSSLServerSocketFactory(TestStores.path("keys.jks"),
        PASSWORD, "server", TestStores.path("ca.jks"), PASSWORD)
        .createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    // TLS 1.2 suite names carry the key exchange, which the ECDHE_RSA check relies on; TLS 1.3
    // names do not.
    server.setEnabledProtocols(new String[] {"TLSv1.2"});
    server.setNeedClientAuth(argNeedClientAuth);
    return TestStores.echo(server);
  }

  /** @return a socket with the "client" entry of keys.jks, trusting the CA, after a byte went back and forth */
  private static SSLSocket connect(SSLServerSocket argServer) throws Exception {
    SSLSocketFactory factory = SslUtils.getSSLSocketFactory(TestStores.path("keys.jks"), PASSWORD, "client",
        TestStores.path("ca.jks"), PASSWORD);
    SSLSocket socket = (SSLSocket) factory.createSocket("127.0.0.1", argServer.getLocalPort());
    // A 10-second read timeout keeps a failed exchange from blocking the read below.
    socket.setSoTimeout(10000);
    // Writing starts the handshake, and reading back the echo proves data passed both ways.
    socket.getOutputStream().write('x');
    assertEquals('x', socket.getInputStream().read());
    return socket;
  }

  @Test
  public void testTrustedServerChain() throws Exception {
    try (SSLServerSocket server = server(false); SSLSocket socket = connect(server)) {
      assertTrue(socket.getSession().getCipherSuite(), socket.getSession().getCipherSuite().contains("ECDHE_RSA"));
      // Two certificates: the server's own and the CA that signed it.
      assertEquals(2, socket.getSession().getPeerCertificates().length);
      // the certificate names "server", not the address
      assertFalse(new DtvHostnameVerifier().verify("127.0.0.1", socket.getSession()));
      assertTrue(new DtvHostnameVerifier().verify("server", socket.getSession()));
    }
  }

  @Test
  public void testClientCertificateOffered() throws Exception {
    try (SSLServerSocket server = server(true); SSLSocket socket = connect(server)) {
      // With client authentication required, the client presents its CN=client certificate.
      assertEquals("CN=client", socket.getSession().getLocalPrincipal().getName());
    }
  }

  @Test
  public void testTrustRules() throws Exception {
    // without a trust store any server is trusted, a self-signed one too
    try (SSLServerSocket server = TestStores.echo(TestStores.selfSignedServer());
        SSLSocket socket = (SSLSocket) SslUtils.getSSLSocketFactory(TestStores.path("keys.jks"), PASSWORD, "client")
            .createSocket("127.0.0.1", server.getLocalPort())) {
      // The factory made without trust-store arguments completes the handshake with the
      // self-signed server.
      socket.startHandshake();
    }
    // a chain that leads to no trusted certificate is rejected
    DtvKeyStore keys = DtvKeyStore.load(TestStores.path("keys.jks"), PASSWORD);
    Certificate[] serverChain = keys.getCertificateChain("server");
    // This store holds only the client certificate, so nothing in the server chain leads to a
    // trusted certificate.
    KeyStore other = KeyStore.getInstance("JKS");
    // Loading with nulls makes the new store empty and usable.
    other.load(null, null);
    other.setCertificateEntry("client", keys.getCertificate("client"));
    try {
      new DtvX509TrustManager(new DtvKeyStore("JKS", other, PASSWORD)).checkServerTrusted(
          new X509Certificate[] {(X509Certificate) serverChain[0], (X509Certificate) serverChain[1]}, "ECDHE_RSA");
      fail("untrusted chain accepted");
    } catch (CertificateException ex) {
      assertEquals("No trusted certificate found", ex.getMessage());
    }
    // a static ECDH suite's auth type is known
    new DtvX509TrustManager(DtvKeyStore.load(TestStores.path("ca.jks"), PASSWORD)).checkServerTrusted(
        new X509Certificate[] {(X509Certificate) serverChain[0], (X509Certificate) serverChain[1]}, "ECDH_RSA");
  }
}
