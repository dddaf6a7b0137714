/*
 * Binds a service URL, normalized to its service root and upgraded to https when SSL is required,
 * to a UserCredentials object. create filters out unusable input, and the constructor then
 * resolves the authentication type, which may detect it over the network and request a token at
 * once. The methods change the shared credentials object directly (SSL flag, auth type, token
 * service URL). Two static caches hold at most 10 entries each: credentials by URL, and token
 * service URLs keyed by normalized service URL.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.io.UserCredentials.AuthenticationType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceCredentials {
  /**
   * A plain LruCache, not wrapped in a synchronized map like TOKEN_SERVICE_URLS.
   */
  public static final Map<String, UserCredentials> CREDENTIALS_BY_URL = new LruCache<String, UserCredentials>();

  private static final String[] SERVER_SUFFIXES = new String[] { "/MapServer",
      "/FeatureServer", "/ImageServer" };

  public String url;

  public final UserCredentials credentials;

  private static final Map<String, String> TOKEN_SERVICE_URLS = Collections.synchronizedMap(new LruCache<String, String>());

  public static ServiceCredentials create(String url, UserCredentials credentials) {
    ServiceCredentials resCredentials = null;
    // Returns null for a blank URL, null credentials or credentials whose isEmpty is true.
    if (url != null && url.trim().length() > 0 && credentials != null
        && !credentials.isEmpty()) {
      resCredentials = new ServiceCredentials(url, credentials);
    }
    return resCredentials;
  }

  private ServiceCredentials(String url, UserCredentials credentials) {
    this.credentials = credentials;
    StringBuilder urlb = new StringBuilder(url);
    normalizeUrl(urlb, this.credentials);
    this.url = urlb.toString();
    // Called only for its side effects; the returned type is discarded, and exceptions propagate
    // unchecked.
    resolveAuthenticationType(this);
  }

  /**
   * Applies the same scheme rule to another URL; an https input also turns on the credentials' SSL
   * flag.
   */
  public final String adjustProtocol(String url_) {
    String adjustedUrl = url_;
    if (adjustedUrl != null) {
      StringBuilder urlb = new StringBuilder(adjustedUrl);
      enforceSslScheme(urlb, this.credentials);
      adjustedUrl = urlb.toString();
    }

    return adjustedUrl;
  }

  void cacheTokenServiceUrl(String tokenServiceUrl) {
    if (tokenServiceUrl != null) {
      credentials.setTokenServiceUrl(tokenServiceUrl);
      // Keyed by the normalized URL, so another instance for the same service root can find it in
      // getTokenServiceUrl.
      TOKEN_SERVICE_URLS.put(url, tokenServiceUrl);
    }
  }

  public static void removeCredentials(String url) {
    ServiceHttpClient.setCredentials(url, (UserCredentials) null);
  }

  private static final void trimToServiceRoot(StringBuilder url) {
    String pat = ".+%s/\\d+.*";
    String urlstr = url.toString();
    for (String suffix : SERVER_SUFFIXES) {
      int ndx = url.indexOf(suffix);
      if (ndx != -1) {
        // Trims only when the first suffix found is followed by a slash and digits; otherwise the
        // loop stops without trying the other suffixes. Example: ".../S/MapServer/3/query" becomes
        // ".../S/MapServer", while ".../S/MapServer/legend" is left unchanged.
        if (urlstr.matches(String.format(pat, suffix)) == false) {
          break;
        }
        // lastIndexOf cuts at the final occurrence when the suffix appears more than once.
        ndx = url.lastIndexOf(suffix);
        if (ndx > -1) {
          url.delete(ndx + suffix.length(), url.length());
          break;
        }
      }
    }
  }

  private static final void normalizeUrl(StringBuilder url, UserCredentials credentials) {
    trimToServiceRoot(url);
    enforceSslScheme(url, credentials);
  }

  private static final void enforceSslScheme(StringBuilder url,
      UserCredentials credentials) {
    // The check is case-sensitive; the five characters "http:" are replaced with "https:".
    if (credentials.isSSLRequired() && url.indexOf("http:") == 0) {
      url.replace(0, 5, "https:");
    }
    // Works in the other direction too: any https URL sets the flag on the shared credentials.
    if (url.indexOf("https:") == 0) {
      credentials.setSSLRequired(true);
    }
  }

  /**
   * Passing false still leaves the flag true when the URL is already https, because
   * enforceSslScheme sets it again.
   */
  final void updateSslRequired(boolean sslRequired_) {
    this.credentials.setSSLRequired(sslRequired_);
    StringBuilder urlb = new StringBuilder(this.url);
    enforceSslScheme(urlb, this.credentials);
    this.url = urlb.toString();
  }

  private static AuthenticationType resolveAuthenticationType(
      ServiceCredentials serviceCredentials) {
    try {
      UserCredentials cred = serviceCredentials.credentials;
      String url = serviceCredentials.url;

      AuthenticationType type = cred.getAuthenticationType();
      // A type already on the credentials skips detection and any token request.
      if (type != null) {
        return type;
      }

      type = ServiceHttpClient.detectAuthType(url);
      // Detecting CERTIFICATE ends construction with EsriSecurityException, and no type is stored.
      if (type == AuthenticationType.CERTIFICATE) {
        throw new EsriSecurityException(EsriSecurityException.MISSING_CLIENT_CERTIFICATE);
      }

      cred.setAuthenticationType(type);
      if (type == AuthenticationType.TOKEN) {
        ServiceHttpClient.requestToken(serviceCredentials, 1);
      }
      return type;
    } catch (Throwable t) {
      // Rethrows the original throwable unchanged, checked ones included, without declaring them.
      throw sneakyThrow(t);
    }
  }

  final String getTokenServiceUrl() {
    String tokenServiceUrl = credentials.getTokenServiceUrl();
    String ttServiceUrl = TOKEN_SERVICE_URLS.get(this.url);

    // The cached URL is copied in only when the credentials have none; an existing value wins.
    if (ttServiceUrl != null && tokenServiceUrl == null) {
      credentials.setTokenServiceUrl(ttServiceUrl);
    }

    return credentials.getTokenServiceUrl();
  }

  // rethrows the given throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  static class LruCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;
    private final static int MAX_ENTRIES = 10;

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
      // Drops the eldest entry once an insert pushes the size past 10. The default LinkedHashMap
      // constructor keeps insertion order, so get calls do not refresh entries.
      return size() > MAX_ENTRIES;
    }
  }
}
