/*
 * Accepts a certificate when it matches any candidate name: the connection's host first, then each
 * registered extra name. Every overload comes down to trying BrowserCompatHostnameVerifier on the
 * candidates in turn and stopping at the first match. The session and socket forms first take the
 * server's certificate from the peer chain.
 */
package unnamed;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Host-name check for URLFetcher's https connections, which may be made to an address other than
 * the server's name. The server's certificate must match, by the usual rules (wildcards
 * included), either the host the connection was made to or one of the names added with
 * addHostname/addHostnames. It serves both HttpsURLConnection and the Apache SSLSocketFactory.
 */
public class LemonHostnameVerifier implements X509HostnameVerifier {
    /**
     * Extra names, guarded by the instance lock; a duplicate only repeats a check.
     */
    private final List<String> hostnames = new ArrayList<String>();
    private final BrowserCompatHostnameVerifier matcher = new BrowserCompatHostnameVerifier();

    public synchronized void addHostname(String hostname) {
        hostnames.add(hostname);
    }

    public synchronized void addHostnames(String[] names) {
        for (String name : names) {
            hostnames.add(name);
        }
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        // This overload must answer yes or no, so any SSLException, whether a mismatch or a
        // missing certificate, becomes false.
        try {
            verify(host, peerCertificate(session));
            return true;
        } catch (SSLException e) {
            return false;
        }
    }

    @Override
    public void verify(String host, SSLSocket socket) throws IOException {
        // The socket overload reports a mismatch by throwing rather than returning false.
        verify(host, peerCertificate(socket.getSession()));
    }

    @Override
    public void verify(String host, X509Certificate cert) throws SSLException {
        // Holds the last mismatch seen; it is thrown only if no candidate matches.
        SSLException failure = null;
        for (String name : candidates(host)) {
            try {
                matcher.verify(name, cert);
                return;
            } catch (SSLException e) {
                failure = e;
            }
        }
        // A null host with no extra names leaves nothing to try, so failure is still null and a
        // new exception is thrown instead.
        throw failure != null ? failure : new SSLException("no host name to check the certificate against");
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        SSLException failure = null;
        for (String name : candidates(host)) {
            try {
                matcher.verify(name, cns, subjectAlts);
                return;
            } catch (SSLException e) {
                failure = e;
            }
        }
        throw failure != null ? failure : new SSLException("no host name to check the certificate against");
    }

    /**
     * The list is copied under the lock, so the loops iterate a snapshot while names are added.
     * Example: host a.example plus extra b.example gives [a.example, b.example].
     */
    private synchronized List<String> candidates(String host) {
        List<String> names = new ArrayList<String>(hostnames.size() + 1);
        if (host != null) {
            names.add(host);
        }
        names.addAll(hostnames);
        return names;
    }

    private static X509Certificate peerCertificate(SSLSession session) throws SSLException {
        Certificate[] certificates = session.getPeerCertificates();
        // Only the first certificate, the server's own, is matched; an empty chain is rejected as
        // unverified.
        if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate)) {
            throw new SSLPeerUnverifiedException("no X.509 certificate from the server");
        }
        return (X509Certificate) certificates[0];
    }
}
