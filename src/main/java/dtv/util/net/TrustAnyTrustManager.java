package dtv.util.net;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * An X509TrustManager whose client and server checks never throw, so every certificate chain it is
 * asked about is accepted.
 */
public class TrustAnyTrustManager implements X509TrustManager {
    
    private static final Logger logger_ = Logger
            .getLogger(TrustAnyTrustManager.class);
    /**
     * Set only after the default factory has been replaced, so a failed attempt leaves it false
     * and a later call tries again.
     */
    private static boolean installedForHttps_ = false;
    
    public static void installGloballyForHttps() {
        if (installedForHttps_) {
            return;
        }
        try {
            // dont need Key Manager(s) 
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers mean this context offers no client certificate.
            KeyManager[] kmgrs = null;

            TrustManager[] tmgrs = {new TrustAnyTrustManager()};
            sc.init(kmgrs, tmgrs, new SecureRandom());

            // this is the important step:
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
            installedForHttps_ = true;
        } catch (Exception ex) {
            // Failures are logged and swallowed, and the HTTPS default socket factory is left as
            // it was.
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }
    /**
     * Implements {@link X509TrustManager#checkClientTrusted(X509Certificate[], String)}, but
     * does nothing.
     * @param argChain X509Certificate[]
     * @param argAuthType String
     */
    @Override
    public void checkClientTrusted(X509Certificate[] argChain, 
            String argAuthType) {
        // no-op
    }

    /**
     * Implements {@link X509TrustManager#checkServerTrusted(X509Certificate[], String)}, but
     * does nothing.
     * @param argChain X509Certificate[]
     * @param argAuthType String
     */
    @Override
    public void checkServerTrusted(X509Certificate[] argChain, 
            String argAuthType) {
        // no-op
    }

    /**
     * Returns an empty array instead of null.
     * @return X509Certificate[]
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The X509TrustManager contract needs a non-null array, so an empty one stands for no
        // accepted issuers.
        return new X509Certificate[0];
    }

}
