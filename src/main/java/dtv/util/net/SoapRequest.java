package dtv.util.net;

import dtv.util.ApplicationMode;
import dtv.util.XmlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.messaging.Message;
import org.apache.soap.transport.http.Cookie;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One SOAP exchange per instance. It runs once, inline from call() or send(), or on a daemon
 * thread when non-blocking, and listeners are notified on whichever thread ran it.
 */
public class SoapRequest implements Callable<String> {
  /** The logger */
  private static final Logger logger_ = Logger.getLogger(SoapRequest.class);
  
  /** Is debug logging on? */
  private static final boolean debugLogging_ = logger_.isDebugEnabled();
  
  /** Used as part of the name of daemon threads */
  private static int threadIndex_;
  
  
  /**
   * @param argSoapXml
   * @param argHostString that looks something like: "http://myhost.example/WS;timeout=5000;urn=whatever"
   * @param argUrn the request URN
   * @return SoapRequest
   * @throws IOException on error parsing the SOAP XML
   * @throws SAXException on error parsing the SOAP XML
   */
  public static SoapRequest makeRequest(String argSoapXml, String argHostString, String argUrn)
    throws IOException, SAXException {
    String[] parts = argHostString.split(";", 2);
    URL url = new URL(parts[0]);
    SoapRequest request = makeRequest(argSoapXml, url, argUrn);
    // Parameters are applied after construction, so a "urn=" parameter overrides argUrn.
    if (parts.length > 1) {
      request.setParameters(parts[1]);
    }
    return request;
  }
  
  
  /**
   * @param argSoapXml
   * @param argUrl
   * @param argUrn the request URN
   * @return SoapRequest
   * @throws IOException on error parsing the SOAP XML
   * @throws SAXException on error parsing the SOAP XML
   */
  public static SoapRequest makeRequest(String argSoapXml, URL argUrl, String argUrn)
    throws IOException, SAXException {
    DocumentBuilder xdb = XMLParserUtils.getXMLDocBuilder();
    // external entities are not resolved
    xdb.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(String argPublicId, String argSystemId) {
        // An empty source rather than null, because null would make the parser open the system id
        // itself.
        return new InputSource(new StringReader(""));
      }
    });
    StringReader reader = new StringReader(argSoapXml);
    InputSource is = new InputSource(reader);
    Document doc = xdb.parse(is);
    // A parse failure surfaces as SAXException or IOException to the caller, before any request
    // object exists.
    Envelope env = Envelope.unmarshall(doc.getDocumentElement());
    return new SoapRequest(env, argUrl, argUrn);
  }
  
  
  
  /** The SOAP envelope */
  final Envelope envelope_;
  
  /** The URL used to send the message */
  final URL url_;
  
  /** The url request URN */
  String urn_;
  
  /**
   * Zero leaves the transport's own timeout in place and disables the receive deadline.
   */
  int timeout_ = 0;
  int receiveTimeout_ = 0;
  /**
   * Null wrappers mean "not set"; run() passes only non-null values to the transport.
   */
  Boolean tcpNoDelay_;
  String userName_;
  String password_;
  Boolean maintainSession_;
  String proxyHost_;
  Integer proxyPort_;
  String proxyUserName_;
  String proxyPassword_;
  Cookie[] cookies_;
  /**
   * Stays MAX_VALUE unless receiveTimeout_ is positive when sending starts, so reading never times
   * out.
   */
  long timeoutTime_ = Long.MAX_VALUE;
  
  private final List<ISoapResponseListener> listeners_ = new LinkedList<ISoapResponseListener>();
  private boolean isBlocking_ = true;
  private SendWorker worker_;
  private Thread workerThread_;
  
  
  
  /**
   * @param argEnvelope
   * @param argUrl
   * @param argUrn
   */
  protected SoapRequest(Envelope argEnvelope, URL argUrl, String argUrn) {
    envelope_ = argEnvelope;
    url_ = argUrl;
    urn_ = argUrn;
  }
  
  
  /**
   * @param argListener
   */
  public void addResponseListener(ISoapResponseListener argListener) {
    listeners_.add(argListener);
  }
  
  /**
   * @return the resulting message body as a String
   * @throws IOException
   * @throws SOAPException
   */
  /* (non-Javadoc)
   * @see java.util.concurrent.Callable#call()
   */
  @Override
  public String call() throws IOException, SOAPException {
    // One worker per request, so a second call() or send() throws even after the first has
    // finished.
    if (worker_ != null) {
      throw new IllegalStateException("already sending");
    }
    
    // The deadline is measured from here, so connecting and sending count against it. For example,
    // receiveTimeout_ 5000 at time t gives t + 5000.
    if (receiveTimeout_ > 0) {
      timeoutTime_ = System.currentTimeMillis() + receiveTimeout_;
    }
    
    worker_ = new SendWorker();
    // Recorded so cancel() can interrupt the caller's thread while the inline run is in progress.
    workerThread_ = Thread.currentThread();
    worker_.run();
    workerThread_ = null;
    // Only a SOAPException is thrown here; IOException and runtime failures come out of
    // getResponse().
    worker_.checkForException();
    return getResponse();
  }
  
  
  /**
   * Interrupts the thread running the worker. It does nothing before sending, or once an inline
   * run has returned.
   */
  public void cancel() {
    if (workerThread_ != null) {
      workerThread_.interrupt();
    }
  }
  
  /**
   * @return the resulting message body as a String
   * @throws SOAPException
   * @throws IOException
   */
  public String getResponse() throws SOAPException, IOException {
    // Rethrows the stored failure, or throws IllegalStateException while a non-blocking send is
    // still running.
    return worker_.getResponse();
  }
  
  /**
   * @return the throwable from the request or <code>null</code>
   */
  public Throwable getThrowable() {
    return worker_.getThrowable();
  }
  
  
  /**
   * @return <code>true</code> if the response is now ready
   * @throws SOAPException
   */
  public boolean isReady() throws SOAPException {
    if (worker_ == null) {
      return false;
    }
    // A stored SOAPException is thrown instead of returning false.
    worker_.checkForException();
    return worker_.isReady();
  }
  
  
  /**
   * @param argListener
   */
  public void removeResponseListener(ISoapResponseListener argListener) {
    listeners_.remove(argListener);
  }
  
  /**
   * @throws SOAPException
   */
  public void send() throws SOAPException {
    if (worker_ != null) {
      throw new IllegalStateException("already sending");
    }
    
    if (receiveTimeout_ > 0) {
      timeoutTime_ = System.currentTimeMillis() + receiveTimeout_;
    }
    
    worker_ = new SendWorker();
    
    // Blocking runs on the caller's thread. Non-blocking returns at once, and results arrive
    // through listeners or by polling isReady().
    if (isBlocking_) {
      workerThread_ = Thread.currentThread();
      worker_.run();
      workerThread_ = null;
      worker_.checkForException();
    } else {
      // Daemon, so a pending request does not keep the JVM alive.
      workerThread_ = new Thread(worker_, "SoapRequestThread-" + (++threadIndex_));
      workerThread_.setDaemon(true);
      workerThread_.start();
    }
  }
  
  /**
   * @param argValue
   */
  public void setBlocking(boolean argValue) {
    isBlocking_ = argValue;
  }
  
  
  /**
   * @param argCookies The cookies to set.
   */
  public void setCookies(Cookie[] argCookies) {
    cookies_ = argCookies;
  }
  
  
  /**
   * @param argMaintainSession
   */
  public void setMaintainSession(boolean argMaintainSession) {
    maintainSession_ = new Boolean(argMaintainSession);
  }
  
  /**
   * @param argPassword
   */
  public void setPassword(String argPassword) {
    password_ = argPassword;
  }
  
  
  /**
   * @param argProxyHost The proxyHost_ to set.
   */
  public void setProxyHost(String argProxyHost) {
    proxyHost_ = argProxyHost;
  }
  
  
  /**
   * @param argProxyPassword The proxyPassword_ to set.
   */
  public void setProxyPassword(String argProxyPassword) {
    proxyPassword_ = argProxyPassword;
  }
  
  
  /**
   * @param argProxyPort The proxyPort_ to set.
   */
  public void setProxyPort(int argProxyPort) {
    proxyPort_ = new Integer(argProxyPort);
  }
  
  
  /**
   * @param argProxyUserName The proxyUserName_ to set.
   */
  public void setProxyUserName(String argProxyUserName) {
    proxyUserName_ = argProxyUserName;
  }
  
  
  /**
   * @param argValue
   */
  public void setTcpNoDelay(Boolean argValue) {
    tcpNoDelay_ = argValue;
  }
  
  
  /**
   * @param argTimeout
   */
  public void setTimeout(int argTimeout) {
    // Sets both the connection timeout and the receive deadline; host-string parameters can set
    // them separately.
    timeout_ = argTimeout;
    receiveTimeout_ = argTimeout;
  }
  
  /**
   * @param argUserName
   */
  public void setUserName(String argUserName) {
    userName_ = argUserName;
  }
  
  
  protected void notifyErrorListeners() {
    for (ISoapResponseListener listener: listeners_) {
      listener.soapErrorOccurred(this);
    }
  }
  
  protected void notifyResponseListeners() {
    for (ISoapResponseListener listener: listeners_) {
      listener.soapResponseOccurred(this);
    }
  }
  
  
  /**
   * @param argMessage (object or string to mask)
   * @return String with sensitive data masked
   */
  private String mask(Object argMessage) {
    // Returns an empty string for null or on any failure, so logging never throws.
    try {
      if (argMessage == null) {
        return "";
      }
      
      StringBuilder sb = new StringBuilder(argMessage.toString());
      
      // Mask the card data so that the logs don't contain any of it.
      sb = maskXpay(sb);
      
      return sb.toString();
    } catch (Throwable ex) {
      logger_.debug("CAUGHT EXCEPTION", ex);
      return "";
    }
  }
  
  /**
   * @param sb
   * @return StringBuilder
   */
  private StringBuilder maskXpay(StringBuilder sb) {
    // Masks the builder in place; the returned builder is the same instance.
    XmlUtils.maskTagContents(sb, "AccountNumber", 4);
    XmlUtils.maskTagContents(sb, "Track1", 4);
    XmlUtils.maskTagContents(sb, "Track2", 4);
    XmlUtils.maskTagContents(sb, "CID", 0);
    XmlUtils.maskTagContents(sb, "ExpiredDate", 0);
    XmlUtils.maskTagContents(sb, "EncryptedPin", 4);
    XmlUtils.maskTagContents(sb, "KeySerialNumber", 4);
    return sb;
  }
  
  
  /**
   * @param argName
   * @param argValue
   */
  private void setParameter(String argName, String argValue) {
    /*
     * Process any supported parameters
     */
    try {
      // Names are case-sensitive except "auth", and "receivetimeout" must be lower case.
      if ("timeout".equals(argName)) {
        // A bad number is logged below and the previous value kept.
        timeout_ = Integer.valueOf(argValue).intValue();
      } else if ("tcpNoDelay".equals(argName)) {
        tcpNoDelay_ = Boolean.valueOf(argValue);
      } else if ("urn".equals(argName)) {
        urn_ = argValue;
      } else if ("receivetimeout".equals(argName)) {
        receiveTimeout_ = Integer.valueOf(argValue).intValue();
      } else if ("auth".equalsIgnoreCase(argName)) {
        // Anything other than "true" (any case) counts as false and installs TrustAnyTrustManager
        // for all HTTPS in the JVM, not just this request.
        if (!Boolean.valueOf(argValue).booleanValue()) {
          TrustAnyTrustManager.installGloballyForHttps();
        }
      } else {
        logger_.warn("unsupported parameter " + argName + "=" + argValue);
      }
    } catch (Exception ex) {
      logger_.error("CAUGHT EXCEPTION handling parameter " + argName + "=" + argValue, ex);
    }
  }
  
  /**
   * @param argParamsString
   */
  private void setParameters(String argParamsString) {
    /*
     * Split off the individual parameter expressions, and process each
     */
    String[] params = argParamsString.split(";");
    // An empty element, as in "a=1;;b=2", has no "=" and only produces a warning; trailing empty
    // elements are dropped by split.
    for (String element: params) {
      // The limit of 2 keeps any further "=" inside the value.
      String[] parts = element.split("=", 2);
      if (parts.length == 2) {
        setParameter(parts[0], parts[1]);
      } else {
        logger_.warn("unable to split parameter expression '" + argParamsString + "'");
      }
    }
  }
  
  
  /**
   * run() leaves exactly one outcome: response_ with isReady_ true, or throwable_.
   */
  protected class SendWorker implements Runnable {
    private Throwable throwable_;
    private String response_;
    private boolean isReady_;
    
    /**
     * Rethrows the encountered throwable if it is a SOAPException.
     * 
     * @throws SOAPException
     */
    public void checkForException() throws SOAPException {
      if (throwable_ instanceof SOAPException) {
        throw (SOAPException) throwable_;
      }
    }
    
    /**
     * Returns the response, rethrowing any encountered throwable.
     * 
     * @throws IOException
     * @throws SOAPException
     */
    public String getResponse() throws IOException, SOAPException {
      // Checked types are rethrown as themselves; any other Throwable, such as an Error, is
      // wrapped.
      if (throwable_ instanceof IOException) {
        throw (IOException) throwable_;
      }
      if (throwable_ instanceof SOAPException) {
        throw (SOAPException) throwable_;
      }
      if (throwable_ instanceof RuntimeException) {
        throw (RuntimeException) throwable_;
      }
      if (throwable_ != null) {
        throw new RuntimeException(throwable_);
      }
      // Neither a result nor a failure means the worker has not finished.
      if (!isReady_) {
        throw new IllegalStateException();
      }
      return response_;
    }
    
    /**
     * Returns the problem, The encountered Throwable or null.
     */
    public Throwable getThrowable() {
      return throwable_;
    }
    
    /**
     * Returns true if the response is present.
     */
    public boolean isReady() {
      return isReady_;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
      try {
        // create a message
        Message msg = new Message();
        
        // create the SOAP HTTP transport
        SOAPHTTPConnection st = new SOAPHTTPConnection();
        
        // configure the transport
        if (timeout_ > 0) {
          st.setTimeout(timeout_);
        }
        if (tcpNoDelay_ != null) {
          st.setTcpNoDelay(tcpNoDelay_.booleanValue());
        }
        if (userName_ != null) {
          st.setUserName(userName_);
        }
        if (password_ != null) {
          st.setPassword(password_);
        }
        if (maintainSession_ != null) {
          st.setMaintainSession(maintainSession_.booleanValue());
        }
        if (proxyHost_ != null) {
          st.setProxyHost(proxyHost_);
        }
        if (proxyPort_ != null) {
          st.setProxyPort(proxyPort_);
        }
        if (proxyUserName_ != null) {
          st.setProxyUserName(proxyUserName_);
        }
        if (proxyPassword_ != null) {
          st.setProxyPassword(proxyPassword_);
        }
        if (cookies_ != null) {
          st.setCookies(cookies_);
        }
        
        msg.setSOAPTransport(st);
        
        if (debugLogging_) {
          String logMsg = "Sending SOAP message to [" + url_ + "]:\n";
          // The envelope body is logged, masked, only in development mode; otherwise only the URL
          // is logged.
          if (ApplicationMode.isDevelopment()) {
            logMsg += mask(envelope_);
          }
          logger_.debug(logMsg);
        }
        
        msg.send(url_, urn_, envelope_);
        
        BufferedReader br = st.receive();
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
          sb.append(line).append("\n");
          // The deadline is checked only after each line arrives. It cannot end a blocked
          // readLine, and a complete response that arrives late still fails.
          if (timeoutTime_ < System.currentTimeMillis()) {
            // Caught below and stored like any other failure.
            throw new SOAPException("TIMEOUT", "response not received in " + receiveTimeout_ + " milliseconds");
          }
        }
        
        response_ = sb.toString();
        
        if (debugLogging_) {
          // The response is logged masked in every mode when debug is on.
          logger_.debug("Receiving SOAP message from [" + url_ + "]:\n" + mask(response_));
        }
        
        // Set before notifying, so listeners can call getResponse().
        isReady_ = true;
        notifyResponseListeners();
      } catch (Throwable ex) {
        logger_.warn("Error sending SOAP message to [" + url_ + "]!", ex);
        if (ex instanceof SOAPException) {
          SOAPException sex = (SOAPException) ex;
          // Links the target exception as the cause so it appears in stack traces; it is skipped
          // when it is the exception itself, since self-causation is rejected.
          if ((sex.getTargetException() != null) && (sex.getTargetException() != sex)) {
            sex.initCause(sex.getTargetException());
          }
        }
        throwable_ = ex;
        // Listeners are notified of errors too; getThrowable() then returns the failure.
        notifyErrorListeners();
      }
    }
  }
  
}
