package dtv.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import javax.net.ssl.SSLSocket;

/**
 * A non-blocking {@link ByteChannel} over a connected SSL socket, which has no channel of its own. Reads return
 * at once with 0 when no decrypted bytes are ready. It cannot be registered with a selector.
 */
public class NonBlockingSocketChannel implements ByteChannel {
  /** How long a read waits for bytes, in milliseconds */
  private static final int READ_WAIT_MILLIS = 1;

  private final SSLSocket socket_;
  private final InputStream in_;
  private final OutputStream out_;


  /**
   * @param argSocket a connected SSL socket
   * @throws IOException if the socket's streams cannot be had
   */
  public NonBlockingSocketChannel(SSLSocket argSocket) throws IOException {
    socket_ = argSocket;
    // The 1 ms timeout bounds a read when nothing is buffered, and read() turns that timeout into
    // a result of 0.
    socket_.setSoTimeout(READ_WAIT_MILLIS);
    in_ = argSocket.getInputStream();
    out_ = argSocket.getOutputStream();
  }


  /** {@inheritDoc} */
  @Override
  public int read(ByteBuffer argDst) throws IOException {
    int available = in_.available();
    // When bytes are reported as ready, only that many are read so the read does not wait.
    // Otherwise the full space is tried and the timeout cuts it short.
    int length = (available > 0) ? Math.min(available, argDst.remaining()) : argDst.remaining();
    // A full destination returns 0 without touching the stream.
    if (length == 0) {
      return 0;
    }
    byte[] bytes = new byte[length];
    int count;
    try {
      count = in_.read(bytes, 0, length);
    } catch (SocketTimeoutException ex) {
      return 0;
    }
    if (count > 0) {
      argDst.put(bytes, 0, count);
    }
    // At end of stream -1 passes through, and nothing is put.
    return count;
  }


  /** {@inheritDoc} */
  @Override
  public int write(ByteBuffer argSrc) throws IOException {
    byte[] bytes = new byte[argSrc.remaining()];
    argSrc.get(bytes);
    // Blocks until every byte is written and flushed, so the whole remaining count is always
    // returned.
    out_.write(bytes);
    out_.flush();
    return bytes.length;
  }


  /** {@inheritDoc} */
  @Override
  public boolean isOpen() {
    return !socket_.isClosed();
  }


  /** {@inheritDoc} */
  @Override
  public void close() throws IOException {
    socket_.close();
  }
}
