package dtv.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class SocketChannelOpenerTest {
  @Rule
  public Timeout timeout_ = Timeout.seconds(60);

  /** Sends "ping", reads the echo (polling while a non-blocking channel has nothing) and reads it back as a stream. */
  private static String ping(ByteChannel argChannel) throws IOException {
    try {
      argChannel.write(ByteBuffer.wrap("ping".getBytes()));
      ByteBuffer buffer = ByteBuffer.allocate(16);
      // A non-blocking read returns 0 while no data has arrived, so the loop yields until all 4
      // bytes are in or the stream ends (-1).
      while (buffer.position() < 4 && argChannel.read(buffer) >= 0) {
        Thread.yield();
      }
      // Flipped so the adapter reads from the start of what was received up to its end.
      buffer.flip();
      ByteBufferInputStreamAdapter in = new ByteBufferInputStreamAdapter(buffer);
      byte[] bytes = new byte[16];
      int count = in.read(bytes, 0, bytes.length);
      // Once the buffer is drained the adapter reports end of stream.
      assertEquals(-1, in.read());
      return new String(bytes, 0, count);
    } finally {
      // Closed in every case, so each ping uses its own connection.
      argChannel.close();
    }
  }

  private static String ping(String argHostString, boolean argBlocking) throws IOException {
    SocketChannelOpener opener = new SocketChannelOpener(argHostString);
    // Must be set before call, which opens the channel.
    opener.setBlocking(argBlocking);
    return ping(opener.call());
  }

  @Test
  public void testTcp() throws Exception {
    try (ServerSocket server = TestStores.echo(new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))) {
      String host = "tcp://127.0.0.1:" + server.getLocalPort() + ";timeout=5000";
      // Non-blocking first, then blocking, each on a new connection because ping closes its
      // channel.
      assertEquals("ping", ping(host, false));
      assertEquals("ping", ping(host, true));
    }
  }

  @Test
  public void testSslWithoutAuth() throws Exception {
    try (ServerSocket server = TestStores.echo(TestStores.selfSignedServer())) {
      String host = "ssl://127.0.0.1:" + server.getLocalPort() + ";timeout=5000;auth=false";
      ByteChannel channel = new SocketChannelOpener(host).call();
      assertEquals(0, channel.read(ByteBuffer.allocate(4))); // nothing sent yet: no wait
      assertEquals("ping", ping(channel));
      assertEquals("ping", ping(host, true));
    }
  }

  @Test
  public void testSocketReadySync() throws Exception {
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, new TrustManager[] {new TrustAnyTrustManager()}, null);
    try (ServerSocket server = TestStores.echo(TestStores.selfSignedServer());
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
      // One sync waits 100 ms and is expected to give null because no handshake has started; the
      // other waits up to 10 seconds.
      SocketReadySync early = new SocketReadySync(socket, 100, TimeUnit.MILLISECONDS);
      SocketReadySync ready = new SocketReadySync(socket, 10, TimeUnit.SECONDS);
      assertNull(early.call());
      socket.startHandshake();
      // After startHandshake the longer sync returns a result that wraps this same socket.
      assertSame(socket, ready.call().getSocket());
    }
  }

  @Test
  public void testNoAnswer() throws Exception {
    // a TLS peer that never answers the handshake times out; a closed port is refused at once
    try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      // The listening socket lets the connection complete but never answers the TLS handshake, so
      // the 300 ms timeout has to end the call.
      new SocketChannelOpener("ssl://127.0.0.1:" + silent.getLocalPort() + ";timeout=300;auth=false").call();
      fail("no time-out");
    } catch (IOException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith("Socket connection timed out"));
    }
    int port;
    // The port is taken from a socket that is closed again when the block ends, so nothing listens
    // there when the opener connects.
    try (ServerSocket closed = new ServerSocket(0)) {
      port = closed.getLocalPort();
    }
    try {
      new SocketChannelOpener("tcp://127.0.0.1:" + port + ";timeout=3000").call();
      fail("connected to a closed port");
    } catch (IOException ex) {
      // The refusal arrives as an IOException that wraps the ConnectException.
      assertTrue(ex.getCause() instanceof ConnectException);
    }
  }
}
