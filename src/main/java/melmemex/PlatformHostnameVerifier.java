/*
 * Defers to the hostname verifier that was the default when this class was initialised. Installing
 * it therefore changes no hostname decision, since every answer is that verifier's own.
 */
package melmemex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Each hostname check is passed to the captured platform verifier, and its answer is returned
 * unchanged.
 */
public class PlatformHostnameVerifier implements HostnameVerifier {
    // Captured before any instance exists, so it is the platform verifier even if this class is later set as default
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return DEFAULT_VERIFIER.verify(hostname, session);
    }
}
