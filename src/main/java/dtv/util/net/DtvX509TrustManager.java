package dtv.util.net;

import dtv.util.crypto.DtvKeyStore;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

/**
 * A checker for client and server certificates - validates against a set of trusted certs by
 * building a chain to a trusted cert, and checks the key usage and
 * <a href="http://www.ietf.org/rfc/rfc5280.txt">RFC 5280</a> EKU (Extended Key Usage) extensions
 * of a cert.
 *
 */
public class DtvX509TrustManager
    implements X509TrustManager {
    /**
     * Read once when the class loads; later changes to the logger level do not affect this class.
     */
    private static final boolean DEBUG_ENABLED;
    private static final Logger logger_ = Logger.getLogger(DtvX509TrustManager.class);
    /**
     * Selects which end-entity checks a Validator applies.
     */
    private static final int CLIENT = 0;
    private static final int SERVER = 1;

    /**
     * Authentication type names grouped by the key usage bit the server certificate must carry:
     * signature, key encipherment or key agreement.
     */
    static final Collection<String> KU_SERVER_SIGNATURE = Arrays.asList(new String[] { "DHE_DSS",
            "DHE_RSA", "RSA_EXPORT", "UNKNOWN", "ECDHE_RSA", "ECDHE_ECDSA" });
    static final Collection<String> KU_SERVER_ENCRYPTION = Arrays.asList(new String[] { "RSA" });
    static final Collection<String> KU_SERVER_KEY_AGREEMENT = Arrays.asList(new String[] { "ECDH_ECDSA",
            "ECDH_RSA" });
    // Usage bits in the X509 Key Usage extension
    private static final int KU_SIGNATURE = 0;
    private static final int KU_KEY_ENCIPHERMENT = 2;
    private static final int KU_KEY_AGREEMENT = 4;
    private static final int KU_KEY_CERT_SIGN = 5;

    /** Object identifier for the basic constraints extension. */
    private static final String OID_BASIC_CONSTRAINTS = "2.5.29.19";
    /**
     * Composite OID for checking for support for certain critical Netscape cert type extension.
     */
    private static final String OID_NETSCAPE_CERT_TYPE = "2.16.840.1.113730.1.1";

    /** Object identifier for the key usage extension. */
    private static final String OID_KEY_USAGE = "2.5.29.15";
    /** Composite OID for checking for critical extended key usage extension. */
    private static final String OID_EXTENDED_KEY_USAGE = "2.5.29.37";
    /** OID for "anyExtendedKeyUsage" value in extended key usage extension. */
    private static final String OID_EKU_ANY_USAGE = "2.5.29.37.0";
    /** Object identifier for serverAuth value in extended key usage extension. */
    private static final String OID_EKU_TLS_SERVER = "1.3.6.1.5.5.7.3.1";
    /** Object identifier for clientAuth value in extended key usage extension. */
    private static final String OID_EKU_TLS_CLIENT = "1.3.6.1.5.5.7.3.2";
    /**
     * Object identifier for "serverGatedCrypto" (sgc) value in extended key usage extension. This
     * value is used historically by Netscape and Microsoft. The extended key usage "serverAuth" was
     * expanded to include this functionality, but many certificates still use this OID, so we
     * support it.
     */
    private static final String OID_EKU_NS_SGC = "2.16.840.1.113730.4.1";
    /**
     * Object identifier for "Server Gated Cryptography" (sgc) value in extended key usage
     * extension. This value is used by Microsoft to support export-strength ciphers from EKU
     * "serverAuth". It is interpreted exactly like the OID_EKU_NS_SGC value.
     */
    private static final String OID_EKU_MS_SGC = "1.3.6.1.4.1.311.10.3.3";

    /**
     * Each Validator indexes this collection once, when it is first built.
     */
    private final Collection<X509Certificate> trustedCerts_;
    /**
     * Built lazily, one per side, with double-checked locking. Volatile lets threads that skip the
     * lock see a fully built Validator.
     */
    private volatile Validator clientValidator_;
    private volatile Validator serverValidator_;

    static {
        DEBUG_ENABLED = logger_.isDebugEnabled();
    }

    public DtvX509TrustManager(DtvKeyStore argKeystore) {
        trustedCerts_ = argKeystore.getTrustedCerts();
        if (DEBUG_ENABLED) {
            StringBuilder sb = new StringBuilder();
            for (X509Certificate c : trustedCerts_) {
                sb.append("\nadding as trusted cert:");
                sb.append("\n  Subject: ").append(c.getSubjectX500Principal());
                sb.append("\n  Issuer:  ").append(c.getIssuerX500Principal());
                sb.append("\n  Algorithm: ").append(c.getPublicKey().getAlgorithm());
                sb.append("; Serial number: 0x").append(c.getSerialNumber().toString(16));
                sb.append("\n  Valid from ").append(c.getNotBefore())
                        .append(" until ").append(c.getNotAfter());
            }
            logger_.debug(sb);
        }
    }

    /**
     *
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
     *      java.lang.String)
     */
    @SuppressWarnings("nls")
    @Override
    public void checkClientTrusted(X509Certificate[] argChain, String argAuthType)
            throws CertificateException {
        // The volatile field is read once into a local, so the check and the use see the same
        // Validator.
        Validator v = clientValidator_;
        if (v == null) {
            synchronized (this) {
                v = clientValidator_;
                if (v == null) {
                    v = new Validator(CLIENT, trustedCerts_);
                    clientValidator_ = v;
                }
            }
        }
        X509Certificate[] chain = v.validate(argChain, argAuthType);
        if (DEBUG_ENABLED) {
            // The last element of the built chain is the trusted certificate it ends in.
            logger_.debug("Found trusted certificate:\n" + chain[chain.length - 1]);
        }
    }

    /**
     *
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
     *      java.lang.String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] argChain, String argAuthType)
            throws CertificateException {
        Validator v = serverValidator_;
        if (v == null) {
            synchronized (this) {
                v = serverValidator_;
                if (v == null) {
                    v = new Validator(SERVER, trustedCerts_);
                    serverValidator_ = v;
                }
            }
        }
        X509Certificate[] chain = v.validate(argChain, argAuthType);
        if (DEBUG_ENABLED) {
            logger_.debug("Found trusted certificate:\n" + chain[chain.length - 1]);
        }
    }

    /**
     *
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] results = new X509Certificate[trustedCerts_.size()];
        trustedCerts_.toArray(results);
        return results;
    }

    /**
     * Validates a peer chain against the trusted certificates, indexed by subject. The variant
     * selects client or server checks for the end-entity certificate.
     */
    private static class Validator {

        private static void checkBasicConstraints(X509Certificate argCert,
                                                  Set<String> argCriticalExtensionOIDs,
                                                  int argCertIndex) throws CertificateException {
            // check basic constraints (if present) to ensure that cert is CA
            argCriticalExtensionOIDs.remove(OID_BASIC_CONSTRAINTS);
            // Returns -1 for a non-CA or a certificate without the extension, otherwise pathLen,
            // or Integer.MAX_VALUE when there is no limit.
            int basicConstraintsPathLen = argCert.getBasicConstraints();
            // If pathLen is -1, it indicates cert is not a CA cert.
            if (basicConstraintsPathLen < 0) {
                throw new CertificateException(
                        "CA certificate extension check failed: End user tried to act as a CA");
            }
            // Check path length against pathLen in Basic Constraints extension.
            // argCertIndex is 1 for the CA directly above the end-entity cert; pathLen is 0-based.
            if ((argCertIndex - 1) > basicConstraintsPathLen) {
                // For example, the CA at index 3 has two CAs below it and needs a pathLen of at
                // least 2.
                throw new CertificateException(
                        "CA certificate extension check failed: Violated path length constraints");
            }

        }

        private static boolean checkExtendedKeyUse(X509Certificate argCert, String argOID)
                throws CertificateException {
            // Null when the certificate has no extended key usage extension; that case permits
            // every use.
            List<String> keyUsage = argCert.getExtendedKeyUsage();
            if (keyUsage == null) {
                return true;
            }
            return keyUsage.contains(argOID) || keyUsage.contains(OID_EKU_ANY_USAGE);
        }

        private static void checkExtensions(X509Certificate argCert, int certIndex)
                throws CertificateException {
            // Each check below removes the OIDs it handles from this set, so whatever is left is
            // an unknown critical extension. Removing from the empty fallback set does not throw.
            Set<String> criticalExtensionOIDs = argCert.getCriticalExtensionOIDs();
            if (criticalExtensionOIDs == null) {
                criticalExtensionOIDs = Collections.<String>emptySet();
            }

            // These must run before the leftover test below, or their own OIDs would be reported
            // as unknown.
            checkBasicConstraints(argCert, criticalExtensionOIDs, certIndex);
            checkKeyUsage(argCert, criticalExtensionOIDs);

            // Remove but ignore support for certain critical Netscape OIDS
            criticalExtensionOIDs.remove(OID_NETSCAPE_CERT_TYPE);

            // If there are any unhandled critical extensions, fail out
            if (!criticalExtensionOIDs.isEmpty()) {
                throw new CertificateException(
                        "CA certificate extension check failed: Certificate contains unknown critical extensions: "
                                + criticalExtensionOIDs);
            }
        }

        /**
         * No key usage extension means no restriction. A bit index beyond the array counts as
         * unset.
         */
        private static boolean checkKeyUsage(X509Certificate argCert, int argKeyUsage) {
            boolean[] keyUsage = argCert.getKeyUsage();
            if (keyUsage == null) {
                return true;
            }
            return keyUsage.length > argKeyUsage && keyUsage[argKeyUsage];
        }

        private static void checkKeyUsage(X509Certificate argCert, Set<String> argCriticalExtensionOIDs)
                throws CertificateException {
            // Key usage and extended key usage are not counted as unknown critical extensions
            argCriticalExtensionOIDs.remove(OID_KEY_USAGE);
            argCriticalExtensionOIDs.remove(OID_EXTENDED_KEY_USAGE);

            // Ensure that keyCertSign is set (if KU extension is present)
            boolean[] keyUsage = argCert.getKeyUsage();
            // keyCertSign is required only when the key usage extension is present.
            if (keyUsage != null && (keyUsage.length <= KU_KEY_CERT_SIGN
                    || !keyUsage[KU_KEY_CERT_SIGN])) {
                throw new CertificateException(
                        "CA certificate extension check failed: Wrong key usage: expected keyCertSign");
            }
        }

        private static void checkRemainingExtensions(Set<String> argCritExts)
                throws CertificateException {
            // There are no other extensions that we deal with, except Basic Constraints.
            // If we find other extensions, the cert is not valid (per PKIX).
            argCritExts.remove(OID_BASIC_CONSTRAINTS);
            if (!argCritExts.isEmpty()) {
                throw new CertificateException(
                        "Certificate contains unsupported critical extensions: " + argCritExts);
            }
        }

        private static void checkTLSClient(X509Certificate argCert) throws CertificateException {
            // Fetched first so the removals below act on the same set that
            // checkRemainingExtensions tests.
            Set<String> critExts = getCriticalExtensions(argCert);
            // check keyUsage (KU) extension
            if (!checkKeyUsage(argCert, KU_SIGNATURE)) {
                throw new CertificateException(
                        "End entity certificate extension check failed: KeyUsage does not allow digital signatures");
            }
            // Check Extended Key Usage (EKU), this is optional (may be null)
            if (!checkExtendedKeyUse(argCert, OID_EKU_TLS_CLIENT)) {
                throw new CertificateException(
                        "End entity certificate extension check failed: Extended key usage does not permit use for TLS client authentication");
            }
            // Explicitly allow the NetScape Cert Type (NCT, Composite OID)
            // to avoid failing on ssl.client
            critExts.remove(OID_KEY_USAGE);
            critExts.remove(OID_EXTENDED_KEY_USAGE);
            critExts.remove(OID_NETSCAPE_CERT_TYPE);
            // unknown critical extensions left?
            checkRemainingExtensions(critExts);
        }

        private static void checkTLSServer(X509Certificate argCert, String argAuthType)
                throws CertificateException {
            Set<String> critExts = getCriticalExtensions(argCert);
            // check keyUsage (KU) extension:
            // key encipherment for RSA, digital signature for the signature-based types,
            // key agreement for static ECDH
            if (KU_SERVER_ENCRYPTION.contains(argAuthType)) {
                if (!checkKeyUsage(argCert, KU_KEY_ENCIPHERMENT)) {
                    throw new CertificateException(
                            "End entity certificate extension check failed: KeyUsage does not allow key encipherment");
                }
            } else if (KU_SERVER_SIGNATURE.contains(argAuthType)) {
                if (!checkKeyUsage(argCert, KU_SIGNATURE)) {
                    throw new CertificateException(
                            "End entity certificate extension check failed: KeyUsage does not allow digital signatures");
                }
            } else if (KU_SERVER_KEY_AGREEMENT.contains(argAuthType)) {
                if (!checkKeyUsage(argCert, KU_KEY_AGREEMENT)) {
                    throw new CertificateException(
                            "End entity certificate extension check failed: KeyUsage does not allow key agreement");
                }
            } else {
                // An authType outside all three lists is rejected before the extended key usage
                // check.
                throw new CertificateException("Unknown authType: " + argAuthType);
            }

            // Check Extended Key Usage (EKU), this is optional (may be null)
            if (!checkExtendedKeyUse(argCert, OID_EKU_TLS_SERVER) &&
                    !checkExtendedKeyUse(argCert, OID_EKU_MS_SGC) &&
                    !checkExtendedKeyUse(argCert, OID_EKU_NS_SGC)) {
                throw new CertificateException(
                        "End entity certificate extension check failed: Extended key usage does not permit use for TLS server authentication");
            }

            // Explicitly allow the NetScape Cert Type (NCT, Composite OID)
            // to avoid failing on ssl.server
            critExts.remove(OID_KEY_USAGE);
            critExts.remove(OID_EXTENDED_KEY_USAGE);
            critExts.remove(OID_NETSCAPE_CERT_TYPE);
            // unknown critical extensions left?
            checkRemainingExtensions(critExts);
        }

        /**
         * The empty fallback keeps later remove and isEmpty calls from failing on null.
         */
        private static Set<String> getCriticalExtensions(X509Certificate argCert) {
            Set<String> critExtOIDs = argCert.getCriticalExtensionOIDs();
            if (critExtOIDs == null) {
                critExtOIDs = Collections.<String>emptySet();
            }
            return critExtOIDs;
        }

        private final int variant_;
        /**
         * Several trusted certificates may share one subject, so each subject maps to a list.
         */
        private final Map<X500Principal, List<X509Certificate>> trustedPrincipals_;

        Validator(int argVariant, Collection<X509Certificate> argTrusted) {
            variant_ = argVariant;
            trustedPrincipals_ = new HashMap<X500Principal, List<X509Certificate>>();

            for (X509Certificate tc : argTrusted) {
                X500Principal principal = tc.getSubjectX500Principal();
                List<X509Certificate> certList = trustedPrincipals_.get(principal);
                if (certList == null) {
                    certList = new ArrayList<X509Certificate>(2);
                    trustedPrincipals_.put(principal, certList);
                }
                certList.add(tc);
            }
        }

        final X509Certificate[] validate(X509Certificate[] argChain, String argAuthType)
                throws CertificateException {
            if (argChain == null || argChain.length == 0) {
                throw new CertificateException("null or zero-length certificate chain");
            }

            // From here on, the chain ends in a trusted certificate; presented certificates after
            // the first trusted one are dropped.
            argChain = buildTrustedChain(argChain);

            // One instant is used for every validity check in the chain.
            Date today = new Date();

            // Walks from the certificate just below the trusted one down to the peer's own. The
            // trusted certificate itself is not checked for validity or signature. For a chain of
            // length 3, index 1 is checked against index 2, then index 0 against index 1.
            for (int certIndex = argChain.length - 2; certIndex >= 0; certIndex-- ) {
                X509Certificate issuer = argChain[certIndex + 1];
                X509Certificate cert = argChain[certIndex];
                cert.checkValidity(today);
                if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
                    throw new CertificateException("Certificate chaining error");
                }
                try {
                    cert.verify(issuer.getPublicKey());
                } catch (GeneralSecurityException ex) {
                    throw new CertificateException("Certificate signature validation failed", ex);
                }
                // Every CA certificate between the peer's own and the trusted one gets the CA
                // extension checks; index 0 gets the TLS checks below.
                if (certIndex != 0) {
                    checkExtensions(cert, certIndex);
                }
            }

            // We need some additional extension checks on the end-entity cert
            if (argChain.length > 1) {
                if (variant_ == SERVER) {
                    checkTLSServer(argChain[0], argAuthType);
                } else {
                    checkTLSClient(argChain[0]);
                }
            }
            return argChain;
        }

        /**
         * Builds a chain that ends in a trusted certificate.
         *
         * @param argChain
         * @throws CertificateException if no trusted certificate can be found
         */
        private X509Certificate[] buildTrustedChain(X509Certificate[] argChain) throws CertificateException {
            List<X509Certificate> results = new ArrayList<X509Certificate>(argChain.length);
            for (X509Certificate cert : argChain) {
                X509Certificate trusted = getTrustedCertificate(cert);
                if (trusted != null) {
                    results.add(trusted);
                    // Stops at the first trusted certificate; the rest of the presented chain is
                    // ignored.
                    return results.toArray(new X509Certificate[results.size()]);
                }
                results.add(cert);
            }

            // None of the certificate in the chain is in the trusted set

            X509Certificate rootCert = argChain[argChain.length - 1];
            X500Principal subjectPrincipal = rootCert.getSubjectX500Principal();
            X500Principal issuerPrincipal = rootCert.getIssuerX500Principal();
            // A self-signed last certificate that is not trusted cannot be anchored. Otherwise its
            // issuer is looked up by name.
            if (!subjectPrincipal.equals(issuerPrincipal)) {
                List<X509Certificate> trusted = trustedPrincipals_.get(issuerPrincipal);
                if (trusted != null) {
                    // Only the first trusted certificate with that subject is appended. If it did
                    // not sign the last certificate, verification in validate fails.
                    X509Certificate firstTrusted = trusted.iterator().next();
                    results.add(firstTrusted);
                    return results.toArray(new X509Certificate[results.size()]);
                }
            }

            // root can't be found
            throw new CertificateException("No trusted certificate found");
        }

        /**
         * Returns argCert when it is explicitly trusted. Otherwise returns the trusted certificate
         * with the same subject, issuer and public key, so that later checks use the trusted copy.
         */
        private X509Certificate getTrustedCertificate(X509Certificate argCert) {
            X500Principal principal = argCert.getSubjectX500Principal();
            List<X509Certificate> trustedList = trustedPrincipals_.get(principal);
            if (trustedList == null) {
                return null;
            }
            X500Principal issuerPrincipal = argCert.getIssuerX500Principal();
            PublicKey pk = argCert.getPublicKey();
            for (X509Certificate tc : trustedList) {
                // Certificate equality compares the encoded forms.
                if (tc.equals(argCert)) {
                    // certificate explicitly trusted
                    return argCert;
                }
                // subject == trusted issuer AND subject:issuer == trusted (public key) -> use this
                if (tc.getIssuerX500Principal().equals(issuerPrincipal)
                    && tc.getPublicKey().equals(pk)) {
                    return tc;
                }
            }
            return null;
        }
    }
}
