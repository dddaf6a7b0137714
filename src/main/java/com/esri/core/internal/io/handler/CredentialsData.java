/*
 * Holds one set of server credentials: either a user name and password or a token with its referer
 * and expiry, plus the token service URL, SSL flag, authentication type and domain. Once a token
 * is set, later user name and password calls are ignored, so an object stays token-based. The
 * trust store is static, and setKeyStores both records it and pushes the key material to
 * ServiceHttpClient for the whole process. equals and hashCode cover every instance field, and
 * writeObject and readObject share one fixed field order.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;
import com.esri.core.io.UserCredentials.AuthenticationType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.KeyStore;

public class CredentialsData implements Serializable {

  private static final long serialVersionUID = 5661154003751399898L;

  protected String username = null;
  private String password = null;

  private String token = null;
  /**
   * Stays 0 until a token is set, and becomes -1 when setTokenWithoutExpiry is used.
   */
  private long tokenExpiration;
  private String tokenServiceUrl = null;
  private String referer = null;
  protected boolean sslRequired = false;
  private AuthenticationType authenticationType = null;
  /**
   * Shared by all instances and replaced on every setKeyStores call, including through
   * setTrustStore; being static, it is not part of the serialized form.
   */
  private static KeyStore trustStore = null;

  /**
   * Starts as an empty string rather than null; setDomain accepts null, and equals and hashCode
   * handle both.
   */
  private String domain = "";

  public CredentialsData() {

  }

  /**
   * Sets the trust store containing a list of trusted certificates.
   * 
   * @param truststore the trust store that should be used when trust
   *          verification is required.
   */
  public static void setTrustStore(final KeyStore truststore) {
    // Passes no client key store or password, so only the trust store is configured for SSL.
    setKeyStores(null, null, truststore);
  }

  /**
   * Detects the type of authentication required by a resource on the server.
   * 
   * @param url the URL against which the authentication type should be
   *          detected.
   */
  public static AuthenticationType detectAuthenticationType(String url) {
    // Delegates to ServiceHttpClient, which decides the type for the given URL.
    return ServiceHttpClient.detectAuthType(url);
  }

  /**
   * Specifies the domain of the user's credentials.
   * 
   * @param domainName the domain name
   */
  public void setDomain(String domainName) {
    domain = domainName;
  }

  public String getDomain() {
    return domain;
  }

  /**
   * Sets the user's user name.
   * 
   * @param u the username part of the user's credentials
   */
  public void setUsername(String u) {
    // Whitespace-only names are rejected, but an accepted name is stored untrimmed.
    if (u == null || u.trim().length() == 0)
      throw new IllegalArgumentException("Username and password must be non-empty strings");
    this.username = u;
  }

  /**
   * Sets the client key store, its password and the trust store.
   * 
   * @param keyStore the client key store, may be null
   * @param keyStorePassword the password of the client key store
   * @param truststore the trust store
   */
  public static void setKeyStores(KeyStore keyStore, String keyStorePassword,
      KeyStore truststore) {
    trustStore = truststore;
    ServiceHttpClient.configureSsl(keyStore, keyStorePassword, truststore);
  }

  public String getToken() {
    return this.token;
  }

  public void setUsernameAndPassword(String u, String p) {
    // Token credentials take precedence: the call prints a warning and returns without throwing,
    // and no shown method clears the token.
    if (token != null) {
      System.err.println("Credentials have been set with a token. Username and password will not be applied. Please create a new credentials object and set username and password on it.");
      return;
    }
    // Both values must contain a non-blank character; " bob " is stored with its spaces.
    if (u == null || u.trim().length() == 0 || p == null || p.trim().length() == 0)
      throw new IllegalArgumentException("Username and password must be non-empty strings");
    this.username = u;
    this.password = p;
  }

  public void setToken(String token, long expiration, String referer_) {
    // Nothing checks for an existing user name, so an object can carry both a user name and a
    // token.
    if (token == null || token.trim().length() == 0 || referer_ == null
        || referer_.trim().length() == 0)
      throw new IllegalArgumentException("Token and referer must be a non-empty string");
    this.token = token;
    this.referer = referer_;
    this.tokenExpiration = expiration;
  }

  public void setTokenWithoutExpiry(String token, String referer) {
    // -1 marks a token with no expiry.
    setToken(token, -1, referer);

  }

  public void setSslRequired(boolean sslRequired) {
    this.sslRequired = sslRequired;
  }

  public long getTokenExpiration() {
    return tokenExpiration;
  }

  public void setTokenServiceUrl(String tokenServiceUrl) {
    // Rejects null or blank URLs, and the exception message includes the rejected value.
    if (tokenServiceUrl == null || tokenServiceUrl.trim().length() == 0)
      throw new IllegalArgumentException("Token service URL is invalid " + tokenServiceUrl);
    this.tokenServiceUrl = tokenServiceUrl;
  }

  public void setAuthenticationType(final AuthenticationType authenticationType) {
    this.authenticationType = authenticationType;
  }

  public AuthenticationType getAuthenticationType() {
    return authenticationType;
  }

  public String getReferer() {
    return this.referer;
  }

  public String getTokenServiceUrl() {
    return tokenServiceUrl;
  }

  public String getUsername() {
    return this.username;
  }

  public String getPassword() {
    return this.password;
  }

  /**
   * Empty means neither a non-blank user name nor a non-blank token; the password is not checked,
   * so user name "bob" with no password is not empty.
   */
  public boolean isEmpty() {
    return !(username != null && username.trim().length() > 0 || token != null
        && token.trim().length() > 0);
  }

  @Override
  public String toString() {
    // Prints only the user name, leaving out the password and token.
    return "UserCredentials [Username=" + username + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (sslRequired ? 1231 : 1237);

    result = prime * result + ((domain == null) ? 0 : domain.hashCode());
    result = prime * result + ((referer == null) ? 0 : referer.hashCode());
    result = prime * result + ((token == null) ? 0 : token.hashCode());
    // Folds the 64-bit expiry into an int, in the same way Long.hashCode does.
    result = prime * result + (int) (tokenExpiration ^ (tokenExpiration >>> 32));
    result = prime * result
        + ((tokenServiceUrl == null) ? 0 : tokenServiceUrl.hashCode());
    result = prime * result
        + ((authenticationType == null) ? 0 : authenticationType.hashCode());
    result = prime * result + ((password == null) ? 0 : password.hashCode());
    result = prime * result + ((username == null) ? 0 : username.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // obj must be exactly CredentialsData; an instance of a subclass is rejected.
    if (CredentialsData.class != obj.getClass())
      return false;
    CredentialsData other = (CredentialsData) obj;
    if (sslRequired != other.sslRequired)
      return false;
    if (domain == null) {
      if (other.domain != null)
        return false;
    }
    else if (!domain.equals(other.domain))
      return false;
    if (referer == null) {
      if (other.referer != null)
        return false;
    }
    else if (!referer.equals(other.referer))
      return false;
    if (token == null) {
      if (other.token != null)
        return false;
    }
    else if (!token.equals(other.token))
      return false;
    if (tokenExpiration != other.tokenExpiration)
      return false;
    if (tokenServiceUrl == null) {
      if (other.tokenServiceUrl != null)
        return false;
    }
    else if (!tokenServiceUrl.equals(other.tokenServiceUrl))
      return false;
    // Enum constants are compared by reference.
    if (authenticationType != other.authenticationType)
      return false;
    if (password == null) {
      if (other.password != null)
        return false;
    }
    else if (!password.equals(other.password))
      return false;
    if (username == null) {
      if (other.username != null)
        return false;
    }
    else if (!username.equals(other.username))
      return false;
    return true;
  }

  public CredentialsData(CredentialsData other) {
    // A null source leaves the defaults: null strings, false, 0 expiry and an empty domain.
    if (other != null) {
      this.token = other.token;
      this.username = other.username;
      this.password = other.password;
      this.tokenServiceUrl = other.tokenServiceUrl;
      this.tokenExpiration = other.tokenExpiration;
      this.referer = other.referer;
      this.sslRequired = other.sslRequired;
      this.authenticationType = other.authenticationType;
      this.domain = other.domain;
    }
  }

  public boolean isSSLRequired() {
    return sslRequired;
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    // The UserCredentials flag chooses default field serialization or the manual sequence; the
    // manual sequence must match writeObject exactly: boolean, long, then seven objects in order.
    if (UserCredentials.isDefaultReadObject()) {
      in.defaultReadObject();
    } else {
      sslRequired = in.readBoolean();
      tokenExpiration = in.readLong();
      referer = (String) in.readObject();
      token = (String) in.readObject();
      tokenServiceUrl = (String) in.readObject();
      authenticationType = (AuthenticationType) in.readObject();
      domain = (String) in.readObject();
      password = (String) in.readObject();
      username = (String) in.readObject();

    }
  }

  /**
   * Writes the manual layout only; reordering these writes breaks the manual branch of readObject.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeBoolean(sslRequired);
    out.writeLong(tokenExpiration);
    out.writeObject(referer);
    out.writeObject(token);
    out.writeObject(tokenServiceUrl);
    out.writeObject(authenticationType);
    out.writeObject(domain);
    out.writeObject(password);
    out.writeObject(username);
  }

  public CredentialsData copy() {
    // Goes through the copy constructor; the String fields are immutable, so sharing them between
    // copies is harmless.
    return new CredentialsData(this);
  }

}
