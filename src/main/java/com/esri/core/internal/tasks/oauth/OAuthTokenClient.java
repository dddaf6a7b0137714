package com.esri.core.internal.tasks.oauth;

/**
 * Sends an OAuthRequest to a token service URL (a portal's <code>/oauth2/token</code>) and reads
 * the renewed token.
 */
public class OAuthTokenClient {

  private final OAuthRequest request;
  private final String tokenServiceUrl;

  public OAuthTokenClient(OAuthRequest request, String tokenServiceUrl) {
    this.request = request;
    this.tokenServiceUrl = tokenServiceUrl;
  }

  public OAuthClient execute() {
    return TokenRequest.requestToken(tokenServiceUrl, request.generateRequestParams(), null);
  }
}
