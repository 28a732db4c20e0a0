package dtv.util.net;

import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * Hostname verifier that accepts any peer, without attempting to verify the host name in the
 * X.509 certificate or in the cert path. Mismatches are logged as warnings.
 *
 */
public class DtvHostnameVerifier
    implements HostnameVerifier {

    private static final Logger logger_ = Logger.getLogger(DtvHostnameVerifier.class);
    private final LinkedList<String> hosts_ = new LinkedList<String>();

    /** Creates a new DtvHostnameVerifier object. */
    public DtvHostnameVerifier() {
    }

    /**
     * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
     */
    @SuppressWarnings("nls")
    @Override
    public boolean verify(String argUrlHostName, SSLSession argSession) {

        String s = argUrlHostName + ":" + argSession.getPeerHost();
        if (!hosts_.contains(s)
            && !argUrlHostName.equalsIgnoreCase(argSession.getPeerHost())) {
            logger_.warn("Warning: URL Host: " + argUrlHostName + " vs. "
                         + argSession.getPeerHost());
            hosts_.add(s);
            if (hosts_.size() > 10) {
                hosts_.removeFirst();
            }
        }
        return true;
    }
}
