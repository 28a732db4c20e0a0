package dtv.util.crypto;

import dtv.config.impl.obj.UrlConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Wraps a java.security.KeyStore together with its type and the password used for both the store
 * and its keys.
 */
public class DtvKeyStore {

    static private final Logger logger_ = Logger.getLogger(DtvKeyStore.class);

    /**
     * Returns a set of X.509 certificates contained in the supplied keystore
     *
     * @param argKeystore
     *
     * @return Set<X509Certificate>
     */
    public static final Set<X509Certificate> getTrustedCerts(KeyStore argKeystore) {
        HashSet<X509Certificate> results = new HashSet<X509Certificate>();

        try {
            Enumeration<String> e = argKeystore.aliases();
            while (e.hasMoreElements()) {
                String alias = e.nextElement();
                if (argKeystore.isCertificateEntry(alias)) {
                    // trusted certificate entry
                    Certificate cert = argKeystore.getCertificate(alias);
                    if (cert instanceof X509Certificate) {
                        results.add((X509Certificate) cert);
                    }
                } else if (argKeystore.isKeyEntry(alias)) {
                    // key entry: use the first certificate of its chain
                    Certificate[] chain = argKeystore.getCertificateChain(alias);
                    // A key entry with no chain adds nothing.
                    if ((chain != null) && (chain.length > 0)) {
                        if (chain[0] instanceof X509Certificate) {
                            results.add((X509Certificate) chain[0]);
                        }
                    }
                }
            }
        } catch (KeyStoreException ex) {
            logger_.debug("CAUGHT EXCEPTION",ex);
        }
        return results;
    }

    /**
     * Loads keystore from path
     *
     * @param argKeystore
     * @param argPassword
     *
     * @throws DtvKeyStoreException
     */
    public static DtvKeyStore load(String argKeystore,char[] argPassword)
        throws DtvKeyStoreException {
        InputStream in;
        try {
            // The path is resolved as a URL by UrlConfig, so it may point outside the local file
            // system; the store is always read as JKS.
            URL url = new UrlConfig(argKeystore).getSimpleValue();
            in = (InputStream)url.getContent();
            try {
                return DtvKeyStore.load("jks",in,argPassword);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            // Every failure, including a bad URL or wrong password, surfaces as
            // DtvKeyStoreException with the original cause.
            throw new DtvKeyStoreException(ex);
        }

    }

    /**
     * Loads given keystore in given format via input stream
     *
     * @param argType
     * @param argIn
     * @param argPassword
     *
     * @throws DtvKeyStoreException
     */
    public static DtvKeyStore load(final String argType, final InputStream argIn, final char[] argPassword)
        throws DtvKeyStoreException {
        try {
            KeyStore ks = KeyStore.getInstance(argType);
            // The same password unlocks the store and, through getKey, every key in it.
            ks.load(argIn, argPassword);
            return new DtvKeyStore(argType,ks,argPassword);
        } catch (Exception ex) {
            throw new DtvKeyStoreException(ex);
        }
    }

    private final String type_;

    private final KeyStore keystore_;

    private final char[] password_;

    /**
     * Constructor
     *
     * @param argKeyStore
     * @param argPassword
     */
    public DtvKeyStore(String argType, KeyStore argKeyStore, char[] argPassword) {
        type_ = argType;
        keystore_ = argKeyStore;
        if ( argPassword == null ) {
            password_ = null;
        } else {
            // Keeps a separate copy so later clearing of the caller's array does not change this
            // store's password.
            password_ = new String(argPassword).toCharArray();
        }
    }

    /**
     * Gets the certificate associatged with the given alias
     *
     * @param alias
     *
     * @throws KeyStoreException
     */
    final public Certificate getCertificate(String alias) throws KeyStoreException {
        return keystore_.getCertificate(alias);
    }

    /**
     * Gets the CertChain associatged with the given alias
     *
     * @param alias
     *
     * @throws KeyStoreException
     */
    final public Certificate[] getCertificateChain(String alias) throws KeyStoreException {
        return keystore_.getCertificateChain(alias);
    }

    /**
     * Gets the Key associatged with the given alias
     *
     * @param alias
     *
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     */
    final public Key getKey(String alias) throws KeyStoreException,
                           NoSuchAlgorithmException,
                           UnrecoverableKeyException {
        // Keys are recovered with the store password, so a key under a different password throws
        // UnrecoverableKeyException.
        return keystore_.getKey(alias,password_);
    }

    /**
     * Returns a set of X.509 certificates contained in this keystore
     *
     * @return Set<X509Certificate>
     */
    final public Set<X509Certificate> getTrustedCerts() {
        return DtvKeyStore.getTrustedCerts(keystore_);
    }

    /**
     * Stores this keystore to given output stream
     *
     * @param argOut output stream to save to
     *
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    final public void store(OutputStream argOut)
        throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // Saves under the same password it was loaded with.
        keystore_.store(argOut,password_);
    }

    /**
     * Returns keystore
     */
    KeyStore getKeystore() {
        return keystore_;
    }

    /**
     * Returns password
     */
    char[] getPassword() {
        // Returns the held array itself, so changes by the caller alter this store's password.
        return password_;
    }

    /**
     * Get keystore type
     */
    String getType() {
        return type_;
    }

}
