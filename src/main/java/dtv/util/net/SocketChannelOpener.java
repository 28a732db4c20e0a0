package dtv.util.net;

import dtv.util.CompositeObject;
import dtv.util.DtvIOException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;

/**
 * Opens a socket channel to the specified host/port pair in a background thread, giving up once the timeout
 * has elapsed.
 */
public class SocketChannelOpener implements Callable<ByteChannel> {
  /** The logger */
  private static final Logger logger_ = Logger.getLogger(SocketChannelOpener.class);

  /**
   * The default timeout in milliseconds
   */
  public static final int DEFAULT_TIMEOUT = 5000;

  /** Designates a normal socket */
  public static final int SOCKET_TYPE_NORMAL = 0;

  /** Designates a secure socket */
  public static final int SOCKET_TYPE_SSL = 1;

  /**
   * Designates the socket should NOT perform authorization
   */
  private static final int SOCKET_TYPE_NO_AUTH = 2;

  /** Designates a secure socket that does not perform authorization */
  public static final int SOCKET_TYPE_SSL_NO_AUTH = SOCKET_TYPE_SSL | SOCKET_TYPE_NO_AUTH;

  /** The host */
  private String hostNameOrAddr_ = null;

  /** The port */
  private int port_ = -1;

  /** The timeout in milliseconds */
  private int timeoutMillis_ = DEFAULT_TIMEOUT;

  /** Should the resulting channel be blocking or non blocking? */
  private boolean blocking_ = false;

  /** What type of socket to be opened */
  private int socketType_ = SOCKET_TYPE_NORMAL;

  /** Has this channel initialized? */
  private boolean opening_;

  /** Has this channel timed out?? */
  boolean hasTimedOut_;

  ByteChannel byteChannel_;
  Throwable socketError_;

  /** Used as part of the name of daemon threads */
  private static int threadIndex_ = 0;

  public SocketChannelOpener() {
    /* empty */
  }


  /**
   * @param argHostString
   */
  public SocketChannelOpener(String argHostString) {
    // Host and port come first, then parameters, which may change the timeout or add the no-auth
    // bit.
    HostDescriptor hd = new HostDescriptor(argHostString);
    setHostNameOrAddr(hd.getHostNameOrAddr());
    setPort(hd.getPort());
    for (CompositeObject.TwoPiece<String, String> entry: hd.getParameters()) {
      setParam(entry.a(), entry.b());
    }

    // An unrecognised comm type only warns, and the socket stays plain.
    String commType = hd.getCommType();
    if ("ssl".equalsIgnoreCase(commType)) {
      setSecure(true);
    } else if (!"socket".equalsIgnoreCase(commType) && !"tcp".equalsIgnoreCase(commType)) {
      logger_.warn("unexpected comm type '" + commType + "'... using default '" + "tcp" + "'");
    }
  }


  /**
   * @param argHostNameOrAddr
   * @param argPort
   */
  public SocketChannelOpener(String argHostNameOrAddr, int argPort) {
    setHostNameOrAddr(argHostNameOrAddr);
    setPort(argPort);
  }

  /**
   * @return socket channel
   * @throws IOException if socket cannot be opened
   * @see java.util.concurrent.Callable#call()
   */
  @Override
  public ByteChannel call() throws IOException {
    // One-shot: after the first call every setter except setSocketType throws.
    if (opening_) {
      throw new IllegalStateException("unable to open more than once");
    }

    opening_ = true;

    Thread t = makeThread();
    t.start();
    try {
      // Waits at most timeoutMillis_; a value of 0 makes join wait without limit.
      t.join(timeoutMillis_);
    } catch (InterruptedException ex) {
      // On interrupt the caller stops waiting, signals the opener thread and falls through to the
      // checks below.
      t.interrupt();
    }

    // A connection error takes precedence over a timeout.
    if (socketError_ != null) {
      throw new DtvIOException(socketError_);
    }

    if (byteChannel_ == null) {
      // Tells the opener thread to close and discard a channel that is opened after this point.
      hasTimedOut_ = true;
      throw new IOException("Socket connection timed out: " + hostNameOrAddr_ + ":" + port_);
    }

    return byteChannel_;
  }


  /**
   * @return the hostNameOrAddr_
   */
  public String getHostNameOrAddr() {
    return hostNameOrAddr_;
  }


  /**
   * @return the port_
   */
  public int getPort() {
    return port_;
  }


  /**
   * @return the socketType_
   */
  public int getSocketType() {
    return socketType_;
  }


  /**
   * @return the timeoutMillis_
   */
  public int getTimeoutMillis() {
    return timeoutMillis_;
  }


  /**
   * @return the blocking_
   */
  public boolean isBlocking() {
    return blocking_;
  }


  /**
   * @return <code>true</code> if a secure socket is requested
   */
  public boolean isSecure() {
    // True for both SOCKET_TYPE_SSL (1) and SOCKET_TYPE_SSL_NO_AUTH (3).
    return ((socketType_ & SOCKET_TYPE_SSL) == SOCKET_TYPE_SSL);
  }


  /**
   * @return an open byte channel
   * @throws IOException
   */
  public ByteChannel openChannel() throws IOException {
    return call();
  }


  /**
   * @param argBlocking the blocking_ to set
   */
  public void setBlocking(boolean argBlocking) {
    if (opening_) {
      throw new IllegalStateException("cannot change blocking after calling open()");
    }
    blocking_ = argBlocking;
  }


  /**
   * @param argHostNameOrAddr the hostNameOrAddr_ to set
   */
  public void setHostNameOrAddr(String argHostNameOrAddr) {
    if (opening_) {
      throw new IllegalStateException("cannot change address after calling open()");
    }
    hostNameOrAddr_ = argHostNameOrAddr;
  }


  /**
   * @param argPort the port_ to set
   */
  public void setPort(int argPort) {
    if (opening_) {
      throw new IllegalStateException("cannot change port after calling open()");
    }
    port_ = argPort;
  }


  /**
   * @param argSecure
   */
  public void setSecure(boolean argSecure) {
    if (opening_) {
      throw new IllegalStateException("cannot change secure after calling open()");
    }
    if (argSecure) {
      // Only the SSL bit changes; the no-auth bit is kept.
      socketType_ |= SOCKET_TYPE_SSL;
    } else {
      socketType_ &= ~SOCKET_TYPE_SSL;
    }
  }


  /**
   * @param argSocketType the socketType_ to set
   */
  public void setSocketType(int argSocketType) {
    socketType_ = argSocketType;
  }


  /**
   * @param argTimeoutMillis the timeoutMillis_ to set
   */
  public void setTimeoutMillis(int argTimeoutMillis) {
    if (opening_) {
      throw new IllegalStateException("cannot change timeout after calling open()");
    }
    timeoutMillis_ = argTimeoutMillis;
  }


  /**
   * Opens the socket channel
   * 
   * @return the socket channel
   * @throws IOException
   * @throws NoSuchAlgorithmException
   * @throws KeyManagementException
   */
  ByteChannel getSecureSocketChannel() throws IOException, KeyManagementException, NoSuchAlgorithmException {
    // createSocket connects here, bounded only by the join in call().
    SSLSocket sslSocket = (SSLSocket) getSSLSocketFactory().createSocket(hostNameOrAddr_, port_);
    // Registered before startHandshake so the completion event cannot be missed.
    SocketReadySync sync = new SocketReadySync(sslSocket, timeoutMillis_, TimeUnit.MILLISECONDS);
    sslSocket.startHandshake();

    if (blocking_) {
      try {
        // The returned event is ignored, so a handshake wait that times out still continues.
        sync.call();
      } catch (InterruptedException ex) {
        throw new DtvIOException(ex);
      }
      // an SSL socket has no channel of its own
      ReadableByteChannel in = Channels.newChannel(sslSocket.getInputStream());
      WritableByteChannel out = Channels.newChannel(sslSocket.getOutputStream());
      // Wraps the socket streams so callers get a ByteChannel; closing it closes the socket.
      return new ByteChannel() {
        @Override public int read(ByteBuffer argDst) throws IOException { return in.read(argDst); }
        @Override public int write(ByteBuffer argSrc) throws IOException { return out.write(argSrc); }
        @Override public boolean isOpen() { return !sslSocket.isClosed(); }
        @Override public void close() throws IOException { sslSocket.close(); }
      };
    } else {
      return new NonBlockingSocketChannel(sslSocket);
    }
  }


  /**
   * Opens the socket channel
   * 
   * @return the socket channel
   * @throws IOException
   */
  ByteChannel getSocketChannel() throws IOException {
    SocketChannel sc = SocketChannel.open(new InetSocketAddress(hostNameOrAddr_, port_));
    // SocketChannel.open connects in blocking mode; the requested mode applies only after the
    // connection is made.
    sc.configureBlocking(blocking_);
    return sc;
  }


  /**
   * @return the SSL socket factory to use
   * @throws NoSuchAlgorithmException
   * @throws KeyManagementException
   */
  private SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
    // Only sockets from this factory trust any certificate; the default factory is left unchanged.
    if ((socketType_ & SOCKET_TYPE_NO_AUTH) == SOCKET_TYPE_NO_AUTH) {
      // install the all-trusting trust manager
      SSLContext sc = SSLContext.getInstance("SSL");
      KeyManager[] kmgrs = null;
      TrustManager[] tmgrs = new TrustManager[] { new TrustAnyTrustManager() };
      sc.init(kmgrs, tmgrs, new SecureRandom());
      return sc.getSocketFactory();
    } else {
      return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
  }


  /**
   * @return Thread
   */
  private Thread makeThread() {
    // Daemon, so an opener stuck connecting after the timeout does not keep the JVM alive.
    Thread t = new Thread(worker_, "SocketChannelOpenerThread-" + (++threadIndex_));
    t.setDaemon(true);
    return t;
  }


  /**
   * @param argName
   * @param argValue
   */
  private void setParam(String argName, String argValue) {
    /*
     * Process any supported parameters
     */
    try {
      // Names are case-insensitive, and a bad number is logged below.
      if ("timeout".equalsIgnoreCase(argName)) {
        setTimeoutMillis(Integer.parseInt(argValue));
      } else if ("auth".equalsIgnoreCase(argName)) {
        // Anything other than "true" sets the no-auth bit; nothing here clears it.
        if (!Boolean.valueOf(argValue).booleanValue()) {
          socketType_ |= SOCKET_TYPE_NO_AUTH;
        }
      } else {
        logger_.warn("unexpected param " + argName + "=" + argValue);
      }
    } catch (Exception ex) {
      logger_.error("CAUGHT EXCEPTION settting parameter " + argName + "=" + argValue, ex);
    }
  }

  /**
   * Opens the channel; discards it if the caller has already timed out.
   */
  private final Runnable worker_ = new Runnable() {
    @Override
    public void run() {
      try {
        if (isSecure()) {
          byteChannel_ = getSecureSocketChannel();
        } else {
          byteChannel_ = getSocketChannel();
        }
      } catch (Throwable ex) {
        socketError_ = ex;
      }
      // The caller has already given up, so the late channel is closed and both results cleared.
      if (hasTimedOut_) {
        try {
          byteChannel_.close();
        } catch (Exception ex) {
          // ok
        }
        byteChannel_ = null;
        socketError_ = null;
      }
    }
  };
}
