/*
 * Rebuilds the platform's default X509 trust manager on each client or server check and delegates
 * to it, so results match the platform's own validation. A setup failure becomes a
 * CertificateException, which rejects the chain. getAcceptedIssuers always reports no issuers.
 */
package melmemex;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is handed to the platform's default X509 trust manager. Any CertificateException it
 * throws reaches the TLS caller unchanged.
 */
public class PlatformTrustManager implements X509TrustManager {
    // Certificates are checked against the platform's trusted authorities
    private static X509TrustManager systemTrustManager() throws CertificateException {
        // A new factory is built on every check; nothing is cached.
        try {
            // getDefaultAlgorithm names the platform's default trust algorithm, so the factory
            // follows whatever the platform uses.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted authorities.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    // The first X509 manager in the factory's list is used, and any others are
                    // ignored.
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory returns no X509TrustManager; the check then fails.
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        // Client chains get the same delegate and rules as server chains.
        systemTrustManager().checkClientTrusted(certs, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        // A CertificateException thrown here aborts the TLS handshake.
        systemTrustManager().checkServerTrusted(certs, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Always an empty array; the delegate's issuers are not passed on.
        return new X509Certificate[0];
    }
}
