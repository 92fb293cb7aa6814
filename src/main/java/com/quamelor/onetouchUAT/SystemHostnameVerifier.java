package com.quamelor.onetouchUAT;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hands every check to the platform default verifier; the constructor argument is ignored.
 */
public class SystemHostnameVerifier implements HostnameVerifier {

    // Captured at construction so it stays the platform verifier even if this one is installed as default
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public SystemHostnameVerifier(App.PlayIntegrityTask task) {}

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }

}
