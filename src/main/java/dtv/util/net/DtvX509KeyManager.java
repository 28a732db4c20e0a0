/*
 * Offers one fixed key entry of a DtvKeyStore for TLS. The constructor reads that entry's
 * certificate once and records its key algorithm and issuer name. The alias is offered only when
 * the requested key types include that algorithm and, if issuers are given, one of them has that
 * name. Server choices and alias lists all go through chooseClientAlias, so one rule decides every
 * choice. Chain and private key lookups go straight to the store with whatever alias they are
 * given.
 */
package dtv.util.net;

import dtv.util.crypto.DtvKeyStore;

import java.net.Socket;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509KeyManager;

import org.apache.log4j.Logger;

/**
 * X509KeyManager built upon a DtvKeyStore and a single alias.
 *
 */
public class DtvX509KeyManager
    implements X509KeyManager {

    private static final Logger logger_ =
        Logger.getLogger(DtvX509KeyManager.class);

    private final DtvKeyStore ks_;
    /**
     * These hold the public key algorithm (for example "RSA") and the issuer name of the alias's
     * certificate.
     */
    private String type_, issuer_;
    private final String alias_;

    public DtvX509KeyManager(DtvKeyStore argKeystore, String argAlias) {
        ks_ = argKeystore;
        alias_ = argAlias;

        try {
            Certificate c = argKeystore.getCertificate(argAlias);
            if (c == null) {
                // This exception is caught below and rethrown with a "has a bad key" message.
                throw new IllegalArgumentException("no entry for '" + argAlias + "'");
            }
            type_ = c.getPublicKey().getAlgorithm();
            // A certificate that is not X.509 throws ClassCastException here, which also ends as
            // IllegalArgumentException.
            issuer_ = ((X509Certificate) c).getIssuerX500Principal().getName();

        } catch (Exception ex) {
            throw new IllegalArgumentException(argAlias +
                                                 " has a bad key", ex);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[], java.security.Principal[],
     *   java.net.Socket)
     */
    @SuppressWarnings("boxing")
    @Override
    public String chooseClientAlias(String[] argKeyType, Principal[] argIssuers, Socket argSocket) {

        // Key types must equal the algorithm name exactly. With type_ "RSA", {"RSA","EC"} gets the
        // alias and {"EC"} gets null.
        if (!Arrays.asList(argKeyType).contains(type_)) {
            return null;
        }

        // No issuer list means any issuer is acceptable.
        if (argIssuers == null) {
            return alias_;
        }
        for (Principal issuer : argIssuers) {
            // An issuer matches only when its getName string equals the recorded name exactly.
            if (issuer_.equals(issuer.getName())) {
                return alias_;
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String, java.security.Principal[],
     *   java.net.Socket)
     */
    @Override
    public String chooseServerAlias(String argKeyType, Principal[] argIssuers, Socket argSocket) {
        // Wraps the single key type in an array so the client rule decides.
        return chooseClientAlias(new String[] { argKeyType }, argIssuers, argSocket);
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
     */
    @Override
    public X509Certificate[] getCertificateChain(String argAlias) {
        try {
            Certificate[] chain = ks_.getCertificateChain(argAlias);
            List<X509Certificate> certs = new ArrayList<X509Certificate>();
            // Entries that are not X.509 are dropped from the returned chain.
            for (Certificate element : chain) {
                if (element instanceof X509Certificate) {
                    certs.add((X509Certificate) element);
                }
            }
            return certs.toArray(new X509Certificate[certs.size()]);
        } catch (KeyStoreException ex) {
            // A store failure is logged and reported as no chain.
            logger_.error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String, java.security.Principal[])
     */
    @Override
    public String[] getClientAliases(String argKeyType, Principal[] argIssuers) {

        // No socket is passed, and chooseClientAlias never reads it.
        String alias = chooseClientAlias(new String[] { argKeyType }, argIssuers, null);

        if (alias == null) {
            // The result is empty or holds just the one alias.
            return new String[0];
        }
        return new String[] { alias };
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
     */
    @Override
    public PrivateKey getPrivateKey(String argAlias) {

        try {
            // A failed lookup, or a key that is not a PrivateKey, is logged and returned as null.
            return (PrivateKey) ks_.getKey(argAlias);
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String, java.security.Principal[])
     */
    @Override
    public String[] getServerAliases(String argKeyType, Principal[] argIssuers) {
        return getClientAliases(argKeyType, argIssuers);
    }

}
