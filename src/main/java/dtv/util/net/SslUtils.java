package dtv.util.net;

import dtv.util.crypto.DtvKeyStore;
import dtv.util.crypto.DtvKeyStoreException;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Utilities for loading keys and trust from a secure keystore to achieve an SSL connection.
 *
 */
public final class SslUtils {
    
    /**
     * Gets an SSLContext that does not verify peer certificates.
     * @param argKeyStore String
     * @param argPassword char[]
     * @param argKeyAlias String
     * @return SSLContext
     * @throws DtvKeyStoreException if a problem occurs loading the DtvKeyStore
     * @throws NoSuchAlgorithmException if the SSL algorithm can't be found
     * @throws KeyManagementException 
     */
    public static final SSLContext getSSLContext(String argKeyStore,
            char[] argPassword, String argKeyAlias) 
            throws DtvKeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // The keystore is loaded before any SSLContext is made, so a bad keystore fails with
        // DtvKeyStoreException before the protocol lookup runs.
        KeyManager[] keyManagers = makeKeyManagers(argKeyStore, argPassword, 
                argKeyAlias);
        // This overload pairs the keystore with TrustAnyTrustManager, so peer certificates are
        // never checked.
        TrustManager[] trustManagers = makeTrustManagers();
        
        // "SSL" is resolved by the installed JSSE providers; NoSuchAlgorithmException is thrown if
        // none supplies it.
        SSLContext sc = SSLContext.getInstance("SSL");
        // Each call builds a fresh context with its own SecureRandom; nothing is cached between
        // calls.
        sc.init(keyManagers, trustManagers, new SecureRandom());
        return sc;
    }
        
    /**
     * Gets an SSLContext, using a trustStore to verify clients on the keyStore
     * @param argKeyStore String
     * @param argPassword char[]
     * @param argKeyAlias String
     * @param argTruststore String
     * @param argTruststorePassword char[]
     * @return SSLContext
     * @throws DtvKeyStoreException if a problem occurs loading the DtvKeyStore
     * @throws NoSuchAlgorithmException if the SSL algorithm can't be found
     * @throws KeyManagementException 
     */
    public static final SSLContext getSSLContext(String argKeyStore,
            char[] argPassword, String argKeyAlias, String argTruststore,
            char[] argTruststorePassword) 
            throws DtvKeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        KeyManager[] keyManagers = makeKeyManagers(argKeyStore, argPassword, 
                argKeyAlias);
        // A null truststore yields null trust managers, and SSLContext.init then falls back to the
        // platform's default trust managers instead of the given store.
        TrustManager[] trustManagers = makeTrustManagers(argTruststore, 
                argTruststorePassword);
        
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(keyManagers, trustManagers, new SecureRandom());
        return sc;
    }
        
    /**
     * Gets an unverified factory for accepting client SSL connections.
     * @param argKeyStore String
     * @param argPassword char[]
     * @param argKeyAlias String
     * @return SSLServerSocketFactory
     * @throws DtvKeyStoreException if a problem occurs loading the DtvKeyStore
     * @throws NoSuchAlgorithmException if the SSL algorithm can't be found
     * @throws KeyManagementException 
     */
    public static final SSLServerSocketFactory getSSLServerSocketFactory(
                String argKeyStore, char[] argPassword, String argKeyAlias) 
            throws NoSuchAlgorithmException, KeyManagementException, DtvKeyStoreException {
        // Every call reloads the keystore and builds a new context, so callers that need many
        // factories should keep one.
        return getSSLContext(argKeyStore, argPassword, argKeyAlias).getServerSocketFactory();
    }

    /**
     * Gets an factory for verified SSL Client connections via the truststore.
     * @param argKeyStore String
     * @param argPassword char[]
     * @param argKeyAlias String
     * @param argTruststore String
     * @param argTruststorePassword char[]
     * @return SSLServerSocketFactory
     * @throws DtvKeyStoreException if a problem occurs loading the DtvKeyStore
     * @throws NoSuchAlgorithmException if the SSL algorithm can't be found
     * @throws KeyManagementException 
     */
    public static final SSLServerSocketFactory getSSLServerSocketFactory(
                String argKeyStore, char[] argPassword, String argKeyAlias, 
                String argTruststore, char[] argTruststorePassword) 
            throws NoSuchAlgorithmException, KeyManagementException, DtvKeyStoreException {
        return getSSLContext(argKeyStore, argPassword, argKeyAlias, 
                argTruststore, argTruststorePassword).getServerSocketFactory();
    }

    /**
     * Gets an unverified SSL socket factory.
     * @param argKeyStore String
     * @param argPassword char[]
     * @param argKeyAlias String
     * @return SSLSocketFactory
     * @throws DtvKeyStoreException if a problem occurs loading the DtvKeyStore
     * @throws NoSuchAlgorithmException if the SSL algorithm can't be found
     * @throws KeyManagementException 
     */
    public static final SSLSocketFactory getSSLSocketFactory(
                String argKeyStore, char[] argPassword, String argKeyAlias) 
            throws NoSuchAlgorithmException, KeyManagementException, DtvKeyStoreException {
        return getSSLContext(argKeyStore, argPassword, argKeyAlias).getSocketFactory();
    }

    /**
     * Get a properly verified SSLSocketFactory.
     * @param argKeyStore String
     * @param argPassword char[]
     * @param argKeyAlias String
     * @param argTruststore String
     * @param argTruststorePassword char[]
     * @return SSLSocketFactory
     * @throws DtvKeyStoreException if a problem occurs loading the DtvKeyStore
     * @throws NoSuchAlgorithmException if the SSL algorithm can't be found
     * @throws KeyManagementException 
     */
    public static final SSLSocketFactory getSSLSocketFactory(
                String argKeyStore, char[] argPassword, String argKeyAlias, 
                String argTruststore, char[] argTruststorePassword) 
            throws NoSuchAlgorithmException, KeyManagementException, DtvKeyStoreException {
        return getSSLContext(argKeyStore, argPassword, argKeyAlias, 
                argTruststore, argTruststorePassword).getSocketFactory();
    }

    /**
     * Always returns a one-element array holding a key manager bound to the given alias of the
     * loaded keystore.
     */
    private static final KeyManager[] makeKeyManagers(String argKeyStore, 
            char[] argPassword, String argKeyAlias) throws DtvKeyStoreException {
        DtvKeyStore keyStore = DtvKeyStore.load(argKeyStore, argPassword);
        KeyManager keyManager = new DtvX509KeyManager(keyStore, argKeyAlias);
        return new KeyManager[]{keyManager};
    }
    
    /**
     * One-element array whose trust manager accepts any chain.
     */
    private static final TrustManager[] makeTrustManagers() {
        return new TrustManager[]{new TrustAnyTrustManager()};
    }
    
    private static final TrustManager[] makeTrustManagers(String argTruststore, 
            char[] argTruststorePassword) throws DtvKeyStoreException {
        // Null is returned rather than an empty array so SSLContext.init uses its defaults.
        if(argTruststore == null) {
            return null;
        }
        // A load failure here propagates as DtvKeyStoreException.
        DtvKeyStore trustStore = DtvKeyStore.load(argTruststore, 
                argTruststorePassword);
        DtvX509TrustManager trustManager = new DtvX509TrustManager(trustStore);
        return new TrustManager[]{trustManager};
    }
    
    /**
     * Constructor.
     */
    private SslUtils() {}
    
}
