/*
 * Extends UserCredentials with OAuth data: client id and secret, refresh token, auth code and
 * portal URL. The constructor copies these from an OAuth result, derives the token expiry and
 * points the token service at the portal's oauth2/token path. renewToken sends the refresh token
 * to that URL and stores the new token, keeping the old refresh token unless a new one arrives.
 * isEmpty is defined by isValid instead of the user name and token check.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.internal.tasks.oauth.OAuthClient;
import com.esri.core.internal.tasks.oauth.OAuthRequest;
import com.esri.core.internal.tasks.oauth.OAuthTokenClient;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OAuthCredentials extends UserCredentials {
  private static final long serialVersionUID = -7227655920354860919L;

  private String clientSecret;
  private String clientId;
  private String refreshToken;
  private String authCode;
  private String portalUrl;

  public OAuthCredentials(String portalUrl, String clientId, String clientSecret,
      OAuthClient oAuthResult) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;

    this.refreshToken = oAuthResult.getRefreshToken();
    this.authCode = oAuthResult.getAuthCode();
    this.portalUrl = portalUrl;

    setUserName(oAuthResult.getUsername());
    setSSLRequired(oAuthResult.isSslRequired());
    // expiresIn is taken as seconds and turned into an absolute millisecond time, e.g. 1800 gives
    // now plus 1,800,000 ms. The client secret is passed as the third argument.
    setUserToken(oAuthResult.getToken(), System.currentTimeMillis() + 1000
        * oAuthResult.getExpiresIn(), clientSecret);
    // Appends "/oauth2/token" to the portal URL, so renewToken later posts to that path unless the
    // URL is changed.
    setTokenServiceUrl(portalUrl + "/oauth2/token");
    setAuthenticationType(AuthenticationType.TOKEN);

  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    // The manual branch reads the five strings in the order writeObject writes them.
    if (isDefaultReadObject()) {
      in.defaultReadObject();
    } else {

      this.clientSecret = (String) in.readObject();
      this.clientId = (String) in.readObject();
      this.authCode = (String) in.readObject();
      this.refreshToken = (String) in.readObject();
      this.portalUrl = (String) in.readObject();

    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException {

    out.writeObject(this.clientSecret);
    out.writeObject(this.clientId);
    out.writeObject(this.authCode);
    out.writeObject(this.refreshToken);
    out.writeObject(this.portalUrl);
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getAuthCode() {
    return authCode;
  }

  public String getPortalUrl() {
    return portalUrl;
  }

  public void renewToken() {

    OAuthRequest session = new OAuthRequest(clientId, getClientSecret(),
        getRefreshToken());
    // Uses the current token service URL, which is normally the one set in the constructor.
    OAuthClient oAuthResult = new OAuthTokenClient(session, getTokenServiceUrl()).execute();

    String newRefreshToken = oAuthResult.getRefreshToken();
    // Keeps the previous refresh token when the response has none or an empty one.
    if (newRefreshToken != null && newRefreshToken.isEmpty() == false) {
      this.refreshToken = newRefreshToken;
    }
    setUserToken(oAuthResult.getToken(), System.currentTimeMillis() + 1000
        * oAuthResult.getExpiresIn(), getClientSecret());
  }

  public boolean isValid() {
    // All three of client secret, token and refresh token must be non-empty; the client id is not
    // checked.
    return StringUtil.isNotEmpty(this.getClientSecret())
        && StringUtil.isNotEmpty(this.getToken())
        && StringUtil.isNotEmpty(this.getRefreshToken());
  }

  @Override
  public UserCredentials getCopy() {
    return new OAuthCredentials(this);
  }

  @Override
  public boolean isEmpty() {
    return !isValid();
  }

  public OAuthCredentials(OAuthCredentials credentials) {
    super(credentials);

    // The OAuth fields are copied only from a non-null source.
    if (credentials != null) {
      this.clientSecret = credentials.clientSecret;
      this.clientId = credentials.clientId;
      this.refreshToken = credentials.refreshToken;
      this.authCode = credentials.authCode;
      this.portalUrl = credentials.portalUrl;
    }
  }

}
