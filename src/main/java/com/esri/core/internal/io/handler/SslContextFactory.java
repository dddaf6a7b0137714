/*
 * Builds TLS SSLContext objects. One variant uses a single SelfSignedTrustManager created with
 * null and no key managers. The other adds key managers from an optional client key store and
 * wraps the given trust store in a SelfSignedTrustManager. Any setup failure is rethrown as an
 * IOException that carries only the original message.
 */
package com.esri.core.internal.io.handler;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SslContextFactory {

  public static SSLContext createTrustAllContext() throws IOException, KeyStoreException,
      NoSuchAlgorithmException {
    TrustManager[] trustAllCerts = new TrustManager[] { new SelfSignedTrustManager(
        null) };

    SSLContext sslContext;
    try {
      sslContext = SSLContext.getInstance("TLS");
      // Passing null key managers means no client certificate is offered; a null SecureRandom
      // leaves the choice to the provider's default.
      sslContext.init(null, trustAllCerts, null);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    return sslContext;
  }

  public static SSLContext createSslContext(KeyStore keystore, String keystorePassword,
      KeyStore truststore) throws IOException {

    SSLContext sslContext;
    try {
      // Key managers are built only when a key store is given; otherwise null is passed to init.
      KeyManager[] keyManagers = keystore != null ? createKeyManagers(keystore,
          keystorePassword) : null;
      TrustManager[] trustManagers = createTrustManagers(truststore);

      sslContext = SSLContext.getInstance("TLS");
      sslContext.init(keyManagers, trustManagers, null);
    } catch (Exception e) {
      // Only the message survives; the original exception is not attached as the cause.
      throw new IOException(e.getMessage());
    }
    return sslContext;
  }

  private static KeyManager[] createKeyManagers(final KeyStore keystore,
      final String password) throws KeyStoreException, NoSuchAlgorithmException,
      UnrecoverableKeyException {
    if (keystore == null) {
      throw new IllegalArgumentException("Keystore may not be null");
    }
    KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // A null password becomes a null char array, so the keys must be recoverable without a
    // password.
    kmfactory.init(keystore, password != null ? password.toCharArray() : null);
    return kmfactory.getKeyManagers();
  }

  private static TrustManager[] createTrustManagers(final KeyStore truststore)
      throws KeyStoreException, NoSuchAlgorithmException {
    // The trust store is passed through as given, even when it is null.
    return new TrustManager[] { new SelfSignedTrustManager(
        truststore) };
  }
}
