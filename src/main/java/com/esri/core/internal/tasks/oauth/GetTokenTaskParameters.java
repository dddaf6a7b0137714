package com.esri.core.internal.tasks.oauth;

import com.esri.core.internal.tasks.ActionInput;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request to a portal's <code>/oauth2/token</code>. The grant follows from what is
 * given: an authorization code, else a refresh token, else the client credentials (a client id,
 * with a secret for an application).
 */
public class GetTokenTaskParameters extends ActionInput {

  private static final long serialVersionUID = 1L;

  /** The redirect of the out-of-band flow: the code is shown to the user, not sent to a page. */
  static final String OOB_REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";

  private String clientId;
  private String clientSecret;
  private String authCode;
  private String refreshToken;
  private String username;
  private String redirectUri = OOB_REDIRECT_URI;

  public GetTokenTaskParameters(String clientId) {
    this.clientId = clientId;
  }

  public GetTokenTaskParameters(String clientId, String clientSecret) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  public GetTokenTaskParameters(String authCode, String refreshToken, String clientId) {
    this.authCode = authCode;
    this.refreshToken = refreshToken;
    this.clientId = clientId;
  }

  public GetTokenTaskParameters(String authCode, String username, String clientId, String redirectUri) {
    this.authCode = authCode;
    this.username = username;
    this.clientId = clientId;
    if (redirectUri != null)
      this.redirectUri = redirectUri;
  }

  /** The page where the user signs in and gets an authorization code for the client. */
  public static String getAuthorizeUrl(String sharingUrl, String clientId, String redirectUri) {
    return sharingUrl + "/oauth2/authorize?client_id=" + encode(clientId) + "&response_type=code"
        + "&redirect_uri=" + encode(redirectUri != null ? redirectUri : OOB_REDIRECT_URI);
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getClientId() {
    return clientId;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  String getAuthCode() {
    return authCode;
  }

  String getUsername() {
    return username;
  }

  @Override
  public boolean validate() {
    return clientId != null;
  }

  @Override
  public Map<String, String> generateRequestParams() {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    params.put("client_id", clientId);
    if (authCode != null) {
      params.put("grant_type", "authorization_code");
      params.put("code", authCode);
      params.put("redirect_uri", redirectUri);
    } else if (refreshToken != null) {
      params.put("grant_type", "refresh_token");
      params.put("refresh_token", refreshToken);
    } else {
      params.put("grant_type", "client_credentials");
      if (clientSecret != null)
        params.put("client_secret", clientSecret);
    }
    return params;
  }
}
