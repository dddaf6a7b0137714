package com.esri.core.io;

import com.esri.core.internal.io.handler.SelfSignedTrustManager;

/**
 * Indicate whether an application should trust self-signed certificates for operation with (for example) a test server.
 * 
 * @see OnSelfSignedCertificateListener#checkServerTrusted(X509Certificate[], String)
 */
public final class SelfSignedCertificateHandler {
    /**
     * Clear the trust cache, thus forcing the user to once again indicate trust for previously-accepted
     * self-signed certificates.
     */
    public static final void clearTrustedCertificates() {
        // Forgets the decisions for all certificates, not just one.
        SelfSignedTrustManager.decisionCache.clear();
    }

    /**
     * Get the previously-set listener event for self-signed certificates.
     * 
     * @return the self-signed certificate listener object, or null if not set.
     * 
     * @see OnSelfSignedCertificateListener
     */
    public static final OnSelfSignedCertificateListener getOnSelfSignedCertificateListener() {
        // This state is held in static fields, so it is shared by the whole process.
        return SelfSignedTrustManager.listener;
    }

    /**
     * Determine whether all self-signed certificates should be accepted.
     * 
     * @return true if all self-signed certificates should be trusted.
     */
    public static final boolean isTrustAllSigners() {
        return SelfSignedTrustManager.skipTrustChecks;
    }

    /**
     * Indicate whether the user has trust for a self-signed certificate by setting the certificate listener
     * event.
     * 
     * @param listener
     *        If not null, used to decide whether the certificate is trusted.
     * 
     * @see OnSelfSignedCertificateListener
     */
    public static final void setOnSelfSignedCertificateListener(OnSelfSignedCertificateListener listener) {
        // Passing null removes the listener.
        SelfSignedTrustManager.listener = listener;
    }

    /**
     * Indicate whether to trust all self-signed certificates.
     * 
     * @param skip
     *        true if all self-signed certificates should be trusted.
     */
    public static final void setTrustAllSigners(boolean skip) {
        // Stored in a shared static field, so every later check that reads it is affected.
        SelfSignedTrustManager.skipTrustChecks = skip;
    }

}
