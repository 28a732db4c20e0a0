package dtv.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Converts a Serializable, or whatever an OutputStrategy writes, into an InputStream. The
 * output is written on a separate worker thread into a pipe connected to this stream.
 */
public final class OutputToInputStream extends PipedInputStream implements Runnable {

  private static final Logger logger_ = Logger.getLogger(OutputToInputStream.class);

  /**
   * Only used to give worker threads distinct names; the increment is not synchronized, so
   * concurrent construction can repeat a number.
   */
  private static int threadIndex_ = 0;
  
  
  /**
   * Creates an instance of OutputToInputStream from the given Serializable.
   * 
   * @param argObj an Object to wrap as an InputStream
   * @return an OutputToInputStream instance
   */
  public static OutputToInputStream makeForSerializable(Serializable argObj) {
    return new OutputToInputStream(new ObjectOutputStrategy(argObj));
  }
  
  
  /**
   * Creates an instance of OutputToInputStream from the given OutputStrategy.
   * 
   * @param argWorker the strategy that writes the output
   * @return an OutputToInputStream instance
   */
  public static OutputToInputStream makeForStrategy(OutputStrategy argWorker) {
    return new OutputToInputStream(argWorker);
  }
  
  
  
  private final PipedOutputStream out_;
  
  private final OutputStrategy workerLogic_;
  
  private Throwable killer_;
  
  /**
   * Creates a new instance of OutputToInputStream.
   * 
   * @param argWorker strategy by which the object is written to the output
   */
  private OutputToInputStream(OutputStrategy argWorker) {
    workerLogic_ = argWorker;
    try {
      // Connecting the pipe to this stream before starting the worker is required; writing to an
      // unconnected PipedOutputStream throws.
      out_ = new PipedOutputStream(this);
    }
    catch (IOException ex) {
      logger_.error("CAUGHT EXCEPTION", ex);
      throw new RuntimeException(ex);
    }

    // The write runs on its own thread because a pipe blocks the writer once its buffer is full;
    // writing on the reader's thread would deadlock on large output.
    Thread workerThread = new Thread(this, "ObjectToInputStreamThread-" + ++threadIndex_);
    workerThread.start();
  }

  
  /**
   * {@inheritDoc}
   * @see java.io.PipedInputStream#read()
   */
  @Override
  public int read() throws IOException {
    // A failure on the worker thread is reported to the reader as an IOException with the original
    // cause. killer_ is not volatile, and only this single-byte read checks it.
    if (killer_ != null) {
      IOException ex = new IOException();
      ex.initCause(killer_);
      throw ex;
    }
    return super.read();
  }
  

  /**
   * Called in the worker thread to invoke the strategy.
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    try {
      workerLogic_.write(out_);
      // Closing signals end of stream to the reader; if write fails the pipe is left open and the
      // reader relies on killer_ or the pipe's broken-writer detection.
      out_.close();
    }
    catch (Throwable ex) {
      killer_ = ex;
    }
  }
  
  
  /**
   * An OutputStrategy writes its output to the given OutputStream.
   */
  public static interface OutputStrategy {
    /**
     * Writes the objects data to the given stream.
     * 
     * @param argOut the stream to which to write data; will be non-null
     * @throws IOException to indicate that an error occurred on the stream
     */
    void write(OutputStream argOut) throws IOException;
  }
  
  
  /**
   * A concrete output strategy that writes the Serializable provided at
   * construction time.
   */
  private static class ObjectOutputStrategy implements OutputStrategy {
    private final Serializable obj_;
    
    /**
     * Creates a new ObjectOutputStrategy instance.
     * 
     * @param argObj the original object
     */
    ObjectOutputStrategy(Serializable argObj) {
      obj_ = argObj;
    }
    
    /**
     * {@inheritDoc}
     * @see dtv.util.OutputToInputStream.OutputStrategy#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream argOut) throws IOException {
      ObjectOutputStream objOut = new ObjectOutputStream(argOut);
      // Flushed so the buffered bytes reach the pipe; run closes the pipe afterward.
      objOut.writeObject(obj_);
      objOut.flush();
    }
  }
  
}
