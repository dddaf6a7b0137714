package com.esri.core.internal.tasks.oauth;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * Posts GetTokenTaskParameters to <code>{sharingUrl}/oauth2/token</code> and reads the token
 * answer.
 */
public class TokenRequest extends ServiceTask<OAuthClient> {

  private static final long serialVersionUID = 1L;

  public TokenRequest(GetTokenTaskParameters params, String sharingUrl) {
    super(params, sharingUrl, null);
  }

  public TokenRequest(GetTokenTaskParameters params, String sharingUrl, TaskListener<OAuthClient> listener) {
    super(params, sharingUrl, null, listener);
  }

  @Override
  public OAuthClient execute() {
    GetTokenTaskParameters params = (GetTokenTaskParameters) actionInput;
    return requestToken(serviceURL + "/oauth2/token", params.generateRequestParams(), params.getAuthCode());
  }

  /** The token service's answer; a service error comes back as EsriServiceException. */
  static OAuthClient requestToken(String tokenUrl, Map<String, String> params, String authCode) {
    JsonParser parser = JsonRequestHandler.fetchJsonPost(tokenUrl, params, true, null);
    try {
      return OAuthClient.fromJson(parser, authCode);
    } catch (IOException e) {
      throw new RuntimeException("Unreadable token response from " + tokenUrl, e);
    } finally {
      try {
        parser.close();
      } catch (IOException e) {
        // the answer is read
      }
    }
  }
}
