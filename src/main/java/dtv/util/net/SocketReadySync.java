/*
 * Holds a caller until an SSL socket reports a finished handshake or a timeout passes. The
 * constructor registers the object as a handshake listener on the socket, so it must be built
 * before the handshake starts. handshakeCompleted stores the event and opens a one-count latch,
 * and call waits on that latch for at most the timeout, returning the event, or null if none came
 * in time.
 */
package dtv.util.net;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;

public class SocketReadySync implements HandshakeCompletedListener, Callable<HandshakeCompletedEvent> {

  /** The logger */
  private static final Logger logger_ = Logger.getLogger(SocketReadySync.class);

  private final SSLSocket socket_;

  private final long timeout_;

  private final TimeUnit timeUnit_;

  /**
   * A count of one means the first handshake event releases every waiter; later count-downs change
   * nothing.
   */
  private final CountDownLatch latch_ = new CountDownLatch(1);

  private HandshakeCompletedEvent event_;


  /**
   * @param argSSLSocket
   * @param argTimeout
   * @param argTimeUnit
   */
  public SocketReadySync(SSLSocket argSSLSocket, long argTimeout, TimeUnit argTimeUnit) {
    socket_ = argSSLSocket;
    timeout_ = argTimeout;
    timeUnit_ = argTimeUnit;
    socket_.addHandshakeCompletedListener(this);
  }


  /**
   * @throws InterruptedException
   * @see java.util.concurrent.Callable#call()
   */
  @Override
  public HandshakeCompletedEvent call() throws InterruptedException {
    latch_.await(timeout_, timeUnit_);
    return event_;
  }


  /**
   * @see javax.net.ssl.HandshakeCompletedListener#handshakeCompleted(javax.net.ssl.HandshakeCompletedEvent)
   */
  @Override
  public void handshakeCompleted(HandshakeCompletedEvent argEvent) {
    logger_.info("handshaking completed:" + argEvent);
    // The event is stored before the count-down, so a thread released from the await sees it.
    event_ = argEvent;
    latch_.countDown();
  }
}
