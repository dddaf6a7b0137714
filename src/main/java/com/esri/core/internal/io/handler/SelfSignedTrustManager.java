package com.esri.core.internal.io.handler;

import com.esri.core.io.OnSelfSignedCertificateListener;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Helper class to handle self signed certificates and wraps a default trust
 * manager. A listener may be set and will be asked by this trust manager to
 * decide on certificates the default trust manager rejects.
 *
 */
public class SelfSignedTrustManager implements X509TrustManager {

  public static OnSelfSignedCertificateListener listener;
  public static boolean skipTrustChecks;
  public static final Map<X509Certificate, Boolean> decisionCache = new ConcurrentHashMap<>();

  private X509TrustManager defaultTrustManager = null;

  /**
   * Creates a trust manager based on the given keystore.
   *
   * @param ks
   * @throws KeyStoreException
   * @throws NoSuchAlgorithmException
   */
  public SelfSignedTrustManager(KeyStore ks) throws KeyStoreException,
      NoSuchAlgorithmException {
    TrustManagerFactory tmf = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ks);
    TrustManager tms[] = tmf.getTrustManagers();
    if (tms.length == 0) {
      throw new NoSuchAlgorithmException("no trust manager found");
    }
    this.defaultTrustManager = (X509TrustManager) tms[0];
  }

  /**
   * Delegates to the default trust manager.
   */
  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    defaultTrustManager.checkClientTrusted(chain, authType);
  }

  /**
   * If trust checks are skipped, only the time validity of each certificate
   * is tested. Otherwise the default trust manager is asked first; if it
   * rejects the chain, the listener decides, and its decision is cached per
   * leaf certificate.
   */
  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    if (skipTrustChecks && chain != null) {
      for (X509Certificate certificate : chain) {
        if (certificate != null) {
          certificate.checkValidity();
        }
      }
      return;
    }
    try {
      defaultTrustManager.checkServerTrusted(chain, authType);
    } catch (CertificateException exc) {
      if (listener != null && chain != null && chain.length > 0) {
        // check cache to see if user decision was cached
        Boolean decision = null;
        if (!decisionCache.isEmpty()) {
          decision = decisionCache.get(chain[0]);
        }
        if (decision == null) {
          decision = listener.checkServerTrusted(chain, authType);
          decisionCache.put(chain[0], decision);
        }
        if (decision != null && decision) {
          return;
        }
      }
      throw exc;
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return defaultTrustManager.getAcceptedIssuers();
  }

}
