package com.esri.core.portal;

import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.OAuthCredentials;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.FetchCurrentVersion;
import com.esri.core.internal.tasks.ags.FetchPortalInfo;
import com.esri.core.internal.tasks.ags.FetchPortalUser;
import com.esri.core.internal.tasks.ags.PortalActionInput;
import com.esri.core.internal.tasks.ags.SearchGroups;
import com.esri.core.internal.tasks.ags.SearchItems;
import com.esri.core.internal.tasks.oauth.GetTokenTaskParameters;
import com.esri.core.internal.tasks.oauth.OAuthClient;
import com.esri.core.internal.tasks.oauth.TokenRequest;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import java.io.IOException;

/**
 * Used to create representations of entities that are served from an ArcGIS
 * Portal, such as a user account or group.
 */
public class Portal {

	private final String portalUrl;

  /**
   * Null until fetchVersion settles which sharing endpoint answers. It is volatile because
   * findSharingUrl reads it before taking the lock.
   */
  volatile private String sharingUrl;

	private String version = null;

	volatile UserCredentials credentials; // may be null

	private PortalUser currentUser = null;

	private PortalInfo portalInfo = null;

  static public String DEFAULT_CULTURE = null;

  static final String notConnectedMessage = "This portal has not yet connected successfully. Please wait for the PortalListener callback before using this method.";

  /**
   * This flag also serves as the lock for sharing URL discovery, so fetchVersion and
   * findSharingUrl never probe at the same time.
   */
  final AtomicBoolean preVersion162 = new AtomicBoolean(false);

  static {
    // DEFAULT_CULTURE becomes "language-country", for example "en-US" for an English/United States
    // default locale. It stays null when either part is blank.
    Locale l = Locale.getDefault();
    if (l != null) {
      String lang = l.getLanguage();
      String country = l.getCountry();
      if (lang != null && !"".equals(lang.trim()) && country != null && !"".equals(country.trim())) {
        DEFAULT_CULTURE = lang + "-" + country;
      }
    }
  }

	/**
	 * Creates a new instance of the Portal.
	 * 
	 * @param url
	 *            http or https url to an ArcGIS server.
	 * @param credentials
	 *            can be null.
	 */
	public Portal(String url, UserCredentials credentials) {
    if (url == null || url.trim().length() == 0)
      throw new IllegalArgumentException("Portal URL == null");
    // Only one trailing slash is removed, so a base URL ending in "/" still joins cleanly with
    // paths such as "/sharing/rest" instead of producing "//".
    portalUrl = (url.endsWith("/")) ? url.substring(0, url.length() - 1) : url;
		setCredentials(credentials);
	}

	private void setCredentials(UserCredentials credentials) {
		if (credentials == null)
			this.credentials = credentials;
		else {
			ensureTokenServiceUrl();
			this.credentials = credentials.getCopy();
		}
	}

  /**
   * Until fetchPortalInfo has stored a PortalInfo, URLs are returned unchanged. After that, allSSL
   * decides whether the scheme is switched to https.
   */
  private String toHttpsIfRequired(String url) {
    PortalInfo info = portalInfo;
    boolean allSSL = (info == null) ? false : info.allSSL;
    if (allSSL && url.startsWith("http:"))
      url = url.replace("http:", "https:");
    return url;
  }

  /**
	 * Authenticates an application (for example a mobile application) to the
	 * ArcGIS Portal, resulting with a token to continue making requests.
	 * 
	 * @param appId
	 *            The application ID of the mobile application.
	 * @param appSecret
	 *            The application secret string.
	 * @param callback
	 *            Callback triggered when portal object is ready for use.
	 */
  public void doOAuthAppAuthenticate(String appId, String appSecret, CallbackListener<Portal> callback) throws Exception {

		String client_id = appId;
		String client_secret = appSecret;
		GetTokenTaskParameters tokenParameters = new GetTokenTaskParameters(client_id, client_secret);
		authenticateOAuth(null, client_id, callback, tokenParameters);
	}

	/**
	 * Authenticates a device (for example a Smart TV) to the ArcGIS Portal,
	 * resulting with a token to continue making requests.
	 * 
	 * @param clientId
	 *            The client ID is registered in the ArcGIS Portal.
	 * @param callback
	 *            Callback triggered when portal object is ready for use.
	 */
  public void doOAuthDeviceAuthenticate(String clientId, CallbackListener<Portal> callback) throws Exception {

		GetTokenTaskParameters tokenParameters = new GetTokenTaskParameters(clientId);
		authenticateOAuth(null, clientId, callback, tokenParameters);
	}

	/**
	 * Authenticates a user (for example a desktop application) to the ArcGIS
	 * Portal, resulting with a token to continue making requests.
	 * 
	 * @param username
	 *            The username. Optional, can help if there more than one user
	 *            on the mobile device.
	 * @param clientId
	 *            The client ID is registered in the ArcGIS Portal.
	 * @param callbackHandler
	 *            the implementation that can make the callback to the ArcGIS
	 *            Portal login page
	 * @param callback
	 *            Callback triggered when portal object is ready for use
	 */
  public void doOAuthUserAuthenticate(String username, String clientId, GetAuthCodeCallback callbackHandler,
	    CallbackListener<Portal> callback) {
		// This is the standard OAuth out-of-band redirect value, so the authorization code is
		// handed to callbackHandler rather than sent to a redirect page.
		doOAuthUserAuthenticate(username, clientId, "urn:ietf:wg:oauth:2.0:oob", callbackHandler, callback);
	}

	/**
	 * Authenticates a user (for example a desktop application) to the ArcGIS
	 * Portal, resulting with a token to continue making requests.
	 * 
	 * @param username
	 *            The username. Optional, can help if there more than one user
	 *            on the mobile device.
	 * @param clientId
	 *            The client ID is registered in the ArcGIS Portal.
	 * @param redirectUri
	 *            Redirect URI is registered in the ArcGIS Portal.
	 * @param callbackHandler
	 *            the implementation that can make the callback to the ArcGIS
	 *            Portal login page
	 * @param callback
	 *            Callback triggered when portal object is ready for use
	 */
  public void doOAuthUserAuthenticate(String username, String clientId, String redirectUri,
      GetAuthCodeCallback callbackHandler, CallbackListener<Portal> callback) {

    try {
      String authUrl = GetTokenTaskParameters.getAuthorizeUrl(findSharingUrl(), clientId, redirectUri);
      // Runs on the calling thread. The code returned here goes straight into the token request.
      String code = callbackHandler.getAuthcode(authUrl);

      /* Get a token from the auth code */
      GetTokenTaskParameters tokenParameters = new GetTokenTaskParameters(code, username, clientId, redirectUri);

      authenticateOAuth(username, clientId, callback, tokenParameters);
    } catch (Exception e) {
      callback.onError(e);
    }
  }

	/**
	 * Get information about the connected Portal.
	 * 
	 * @return portal information.
	 * @throws PortalException
	 *             if there is an error connecting to the Portal.
	 * @throws JsonParseException
	 *             if response deserialization fails.
	 */
  public PortalInfo fetchPortalInfo() throws PortalException, Exception {

    // Cached after the first fetch, so later calls make no request. A null result is fetched again
    // on the next call.
    if (portalInfo == null) {
      PortalActionInput sessionInfo = new PortalActionInput(this);
      FetchPortalInfo fetchertask = new FetchPortalInfo(sessionInfo, findSharingUrl(), credentials);
      portalInfo = fetchertask.fetchPortalInfo();
    }

		return portalInfo;
	}

  /**
   * Returns null on any failure. The caller owns the returned entity stream and must close it.
   */
  public InputStream fetchTxtFileContents() {
    InputStream stream_on_error = null;
    try {
      String url = getUrl();
      url += "/arcgismobile.txt";
      HttpGet httpget = new HttpGet(url);
      HttpResponse r = new DefaultHttpClient().execute(httpget);
      HttpEntity e = r.getEntity();
      return e.getContent();
    } catch (Exception ee) {
    }
    return stream_on_error;
  }

  public PortalUser fetchUser() throws Exception {
    // With no credentials or no user name this returns null without a request. A fetched user is
    // cached.
    if (currentUser == null && credentials != null && credentials.getUserName() != null) {
      PortalActionInput sessionInfo = new PortalActionInput(this);
      FetchPortalUser fetcherTask = new FetchPortalUser(sessionInfo, findSharingUrl(), credentials);
			currentUser = fetcherTask.fetchPortalUser();
		}

		return currentUser;
	}

	/**
	 * Get the ArcGIS Portal's version.
	 * 
	 * @return The version
	 */
	public String fetchVersion() throws Exception {

		// The "/sharing/rest" endpoint is probed first. Any failure other than
		// EsriSecurityException falls back to "/sharing/" and sets preVersion162 to true.
		if (null == version) {
      // Only sharingUrl is checked again under the lock. A thread that waited here after discovery
      // finished reloads the version from the known URL.
      synchronized (preVersion162) {
        if (sharingUrl == null) {
          try {
            String pre162Url = portalUrl + "/sharing/rest";
            loadVersion(pre162Url);
            // sharingUrl is assigned only after loadVersion succeeds, so a failed probe leaves it
            // null and the next call probes again.
            sharingUrl = portalUrl + "/sharing/rest";
            preVersion162.set(false);
          } catch (Exception e) {
            if (e instanceof EsriSecurityException) {
              // This compiles without a throws clause because of precise rethrow: the try body
              // throws only unchecked exceptions.
              throw e;
            }
            String currentUrl = portalUrl + "/sharing/";
            loadVersion(currentUrl);
            sharingUrl = portalUrl + "/sharing/";
            preVersion162.set(true);
          }
        } else {
          loadVersion(sharingUrl);
        }
      }
		}
		return version;
	}

	/**
	 * Finds groups on this portal according to the given query parameters.
	 * 
	 * @param searchParams
	 *            The query parameters.
	 * @return The resultset.
	 * @throws JsonParseException
	 *             if response deserialization fails.
	 */
  public PortalQueryResultSet<PortalGroup> findGroups(PortalQueryParams searchParams) throws Exception {

    PortalActionInput sessionInfo = new PortalActionInput(this);
    sessionInfo.setQueryParams(searchParams);
    SearchGroups searcher = new SearchGroups(sessionInfo, findSharingUrl(), credentials);
    PortalQueryResultSet<PortalGroup> results = searcher.searchGroups();

		return results;
	}

	/**
	 * Search for portal items according to the given query parameters.
	 * 
	 * @param searchParams
	 *            The query parameters.
	 * @return The result set.
	 * @throws JsonParseException
	 *             if response deserialization fails.
	 */
  public PortalQueryResultSet<PortalItem> findItems(PortalQueryParams searchParams) throws Exception {

    PortalActionInput sessionInfo = new PortalActionInput(this);
    sessionInfo.setQueryParams(searchParams);
    SearchItems searcher = new SearchItems(sessionInfo, findSharingUrl(), credentials);
		PortalQueryResultSet<PortalItem> resultset = searcher.searchItems();

		return resultset;
	}

  /**
   * The first call does network discovery through fetchVersion, and its errors propagate to the
   * caller. Once sharingUrl is set, the lock is skipped.
   */
  public String findSharingUrl() throws Exception {
    if (sharingUrl == null) {
      synchronized (preVersion162) {
        // make sure preVersion162 was calculated
        try {
          fetchVersion();
        } catch (Exception e) {
          throw e;
        }
        // update token service URL if it wasn't calculated yet
        ensureTokenServiceUrl();
      }
    }
    // Can differ from the stored sharingUrl once portal info reports allSSL.
    return toHttpsIfRequired(sharingUrl);
  }

  /**
   * UserCredentials used by the portal.
   * 
   * @return the credentials used by the portal.
   */
  public UserCredentials getCredentials() {
    return (credentials == null) ? null : credentials.getCopy();
  }

	/**
	 * Gets the Base URL of the Portal that this object connects to.
	 * 
	 * @return the portalUrl.
	 */
	public String getUrl() {
    return toHttpsIfRequired(portalUrl);
	}

  /**
   * Discovery errors are swallowed here, so a portal that could not be reached reports false.
   */
  public boolean isPreVersion162() {
    // make sure isPreVersion162 has been initialized
    try {
      findSharingUrl();
    } catch (Exception e) {/* don't care about error here */
    }
    return preVersion162.get();
  }

  public JsonParser postRequest(String url) {
    return JsonRequestHandler.fetchJsonPost(url, null, true, ServiceCredentials.create(url, credentials));
	}

	public JsonParser sendRequest(String url) {
		return JsonRequestHandler.fetchJsonWithCredentials(url, null, ServiceCredentials.create(url, credentials));
	}

	/**
	 * Returns a String representation of this object.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
    return "Portal [portalUrl=" + portalUrl + ", sharingUrl=" + sharingUrl + ", version=" + version + ", credentials="
	        + credentials + ", currentuser=" + currentUser + "]";
	}

	/**
	 * Acts only when there are credentials without a token service URL and sharingUrl is known.
	 * For example, an http sharing URL ending in /sharing/rest becomes the https form ending in
	 * /sharing/rest/generateToken.
	 */
	private void ensureTokenServiceUrl() {
		if (credentials != null && credentials.getTokenServiceUrl() == null && sharingUrl != null) {
      String tokenServiceUrl = sharingUrl.replace("http://", "https://");
      tokenServiceUrl += "/generateToken";
			credentials.setTokenServiceUrl(tokenServiceUrl);
		}
	}

	/**
	 * Credentials are switched from NONE to TOKEN only after the version fetch returns without
	 * throwing.
	 */
	private void loadVersion(String baseURL) throws Exception {
    PortalActionInput sessionInfo = new PortalActionInput(this);
    FetchCurrentVersion fetcher = new FetchCurrentVersion(sessionInfo, baseURL, credentials);
		version = fetcher.fetchCurrentVersion();

		if (credentials != null && credentials.getAuthenticationType() == UserCredentials.AuthenticationType.NONE)
			credentials.setAuthenticationType(UserCredentials.AuthenticationType.TOKEN);
	}

  private void authenticateOAuth(final String username, final String clientId, final CallbackListener<Portal> listener,
	    GetTokenTaskParameters tokenParameters) throws Exception {

    // Token requests always use https, whatever allSSL says. This local variable shadows the
    // sharingUrl field.
    final String sharingUrl = findSharingUrl().replace("http://", "https://");

    // The request runs on SharedExecutors.fixedExecutor, so the listener is called on that pool's
    // thread, not on the caller's.
    TokenRequest task = new TokenRequest(tokenParameters, sharingUrl, new TaskListener() {

	    @Override
	    public void onCompletion(short requestId, Object results) {
        handleCompletion(requestId, (OAuthClient) results);
	    }

	    @Override
	    public void onError(Throwable e) {
	      listener.onError(e);
	    }

      public void handleCompletion(short requestId, OAuthClient client) {
        // The new credentials replace credentials directly, without passing through
        // setCredentials. The user name comes with the client's answer; there is no client secret.
        credentials = new OAuthCredentials(sharingUrl, clientId, null, client);
        listener.onCallback(Portal.this);
	    }
    });
    // Returns at once. The result arrives only through the listener.
    SharedExecutors.fixedExecutor.submit(task);
	}

  /**
   * Called synchronously with the authorize URL. It must return the authorization code the user
   * obtained there.
   */
  public interface GetAuthCodeCallback {
    public String getAuthcode(String authUrl);
  }
}
