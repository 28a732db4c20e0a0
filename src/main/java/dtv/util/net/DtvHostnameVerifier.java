package dtv.util.net;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * Hostname verifier that accepts a peer only when its X.509 certificate names the requested host.
 * Mismatches are logged as warnings.
 *
 */
public class DtvHostnameVerifier
    implements HostnameVerifier {

    private static final Logger logger_ = Logger.getLogger(DtvHostnameVerifier.class);
    /**
     * Pairs already warned about, capped at the 10 most recent, so a repeated mismatch is logged
     * once while this list cannot grow without bound.
     */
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

        // Key of the form "urlHost:peerHost".
        String s = argUrlHostName + ":" + argSession.getPeerHost();
        boolean named = isNamedByCertificate(argUrlHostName, argSession);
        // This only controls logging; the result comes from the certificate check alone.
        if (!hosts_.contains(s) && !named) {
            logger_.warn("Warning: URL Host: " + argUrlHostName + " not named by the certificate of "
                         + argSession.getPeerHost());
            hosts_.add(s);
            if (hosts_.size() > 10) {
                hosts_.removeFirst();
            }
        }
        return named;
    }

    /**
     * @return whether the peer certificate names the host: an address by its IP subject alternative
     *   names, a host name by its DNS ones (a leading "*." stands for one label), else by its common name
     */
    private static boolean isNamedByCertificate(String argHost, SSLSession argSession) {
        try {
            // The first peer certificate is the peer's own. If none is available, the exception is
            // caught below and the host counts as not named.
            X509Certificate cert = (X509Certificate) argSession.getPeerCertificates()[0];
            // Digits and dots, or anything containing a colon, are treated as an IPv4 or IPv6
            // address.
            boolean address = argHost.matches("[0-9.]+|.*:.*");
            List<String> names = new ArrayList<String>();
            if (cert.getSubjectAlternativeNames() != null) {
                for (List<?> name : cert.getSubjectAlternativeNames()) {
                    // General name type 7 is iPAddress and type 2 is dNSName.
                    if (((Integer) name.get(0)).intValue() == (address ? 7 : 2)) {
                        names.add((String) name.get(1));
                    }
                }
            }
            // The common name is a fallback only for host names whose certificate has no DNS
            // alternative names; addresses never fall back.
            if (names.isEmpty() && !address) {
                String cn = null;
                for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                    // The last CN wins. With no CN, null is added, which matches nothing.
                    if ("CN".equalsIgnoreCase(rdn.getType())) {
                        cn = rdn.getValue().toString();
                    }
                }
                names.add(cn);
            }
            int dot = argHost.indexOf('.');
            for (String name : names) {
                // A wildcard covers exactly one label: "*.example.com" matches "a.example.com" but
                // not "a.b.example.com" or "example.com".
                if (address ? InetAddress.getByName(name).equals(InetAddress.getByName(argHost))
                        : argHost.equalsIgnoreCase(name) || (dot > 0 && name != null && name.startsWith("*.")
                                && argHost.substring(dot).equalsIgnoreCase(name.substring(1)))) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // no certificate, or one that cannot be read: not named
        }
        return false;
    }
}
