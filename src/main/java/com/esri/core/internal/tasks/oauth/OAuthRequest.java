package com.esri.core.internal.tasks.oauth;

import com.esri.core.internal.tasks.ActionInput;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A refresh of OAuth credentials: the refresh token exchanged for a new access token.
 */
public class OAuthRequest extends ActionInput {

  private static final long serialVersionUID = 1L;

  private final String clientId;
  private final String clientSecret;
  private final String refreshToken;

  public OAuthRequest(String clientId, String clientSecret, String refreshToken) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.refreshToken = refreshToken;
  }

  @Override
  public boolean validate() {
    return refreshToken != null;
  }

  @Override
  public Map<String, String> generateRequestParams() {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    params.put("grant_type", "refresh_token");
    params.put("refresh_token", refreshToken);
    if (clientId != null)
      params.put("client_id", clientId);
    if (clientSecret != null)
      params.put("client_secret", clientSecret);
    return params;
  }
}
