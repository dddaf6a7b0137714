package com.esri.core.io;

import java.security.cert.X509Certificate;

/**
 * Indicate whether your application should trust your self-signed certificate.
 * 
 * @see #checkServerTrusted(X509Certificate[], String)
 */
public interface OnSelfSignedCertificateListener {
    /**
     * Return true if you trust the given certificate chain.
     * 
     * @param mChain
     *        The certificate chain.
     * @param authType
     *        The authorization type for the certificate.
     * @return true if the certificate is trusted.
     */
    public boolean checkServerTrusted(X509Certificate[] mChain, String authType);
}
