package com.esri.core.internal.tasks.oauth;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The answer of a portal's <code>/oauth2/token</code>: the access token, its lifetime in seconds,
 * the refresh token and the user it was issued to.
 */
public class OAuthClient {

  private String token;
  private long expiresIn;
  private String refreshToken;
  private String username;
  private boolean sslRequired;
  private String authCode;

  /** Reads the token response the parser is on; authCode is the code it was granted for, if any. */
  static OAuthClient fromJson(JsonParser parser, String authCode) throws IOException {
    OAuthClient client = new OAuthClient();
    client.authCode = authCode;
    if (!GeometryJsonUtils.isStartObject(parser))
      return client;
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("access_token".equals(name))
        client.token = parser.getText();
      else if ("expires_in".equals(name))
        client.expiresIn = parser.getValueAsLong();
      else if ("refresh_token".equals(name))
        client.refreshToken = parser.getText();
      else if ("username".equals(name))
        client.username = parser.getText();
      else if ("ssl".equals(name))
        client.sslRequired = parser.getValueAsBoolean();
      else
        parser.skipChildren();
    }
    return client;
  }

  public String getToken() {
    return token;
  }

  public long getExpiresIn() {
    return expiresIn;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getUsername() {
    return username;
  }

  public boolean isSslRequired() {
    return sslRequired;
  }

  public String getAuthCode() {
    return authCode;
  }
}
