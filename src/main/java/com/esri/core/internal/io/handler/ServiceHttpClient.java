package com.esri.core.internal.io.handler;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.RuntimeInfo;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.HttpRequestHandler;
import com.esri.core.io.HttpRequestListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.io.UserCredentials.AuthenticationType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.Serializable;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicExpiresHandler;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

@SuppressWarnings("deprecation")
public abstract class ServiceHttpClient implements Serializable {

	public static final String CHARSET_UTF8 = HTTP.UTF_8;

	public static final int MAX_RETRY_COUNT = 3; // default retry count to 3.

	// Socket buffer size in bytes.
	public static final int SOCKET_BUFFER_SIZE = 8192;

	// Connection timeout (miliseconds).
	public static final int CONNECTION_TIMEOUT_MS = 20 * 60 * 1000; // 20 minutes

	// how long to wait on data from the network.
	public static final int SOCKET_TIMEOUT_MS = 20 * 60 * 1000; // 20 minutes

	private static final int MAX_URL_LENGTH = 2000;

	private static final String PATH_SEPARATOR = "/";
	private static final String SHARING_REST_PATH = "/sharing/rest/";
	private static final String SERVICES_SEGMENT = "services";
	private static final String MOBILE_SEGMENT = "mobile";
	private static final String SHARING_SEGMENT = "sharing";
	private static final String ARCGIS_OUTPUT_SEGMENT = "arcgisoutput";
	private static final long serialVersionUID = 1L;

	/**
	 * Server keys of the hosts for which HTTP credentials are set.
	 */
	protected static final List<String> HOSTS_WITH_CREDENTIALS = new ArrayList<String>();

	/**
	 * Client name used for authentication.
	 */
	private static String CLIENT_NAME = "ArcGIS_AndroidSDK";

	private static String productName = RuntimeInfo.runtimeName;

	/**
	 * Application name prefixed to the product name in the http user agent
	 * header.
	 */
	private static String applicationName = null;

	/**
	 * Shared apache http client.
	 */
	protected static final DefaultHttpClient httpClient;

	private static SSLSocketFactory sslSocketFactory = null;

	/**
	 * Cookie spec that accepts empty expires attributes.
	 */
	static final class LenientCookieSpec extends BrowserCompatSpec {

		// The expiry date forms browsers accept: RFC 1123, RFC 1036, asctime and the Netscape form.
		private static final String[] DATE_PATTERNS = { "EEE, dd MMM yyyy HH:mm:ss zzz",
				"EEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy", "EEE, dd-MMM-yyyy HH:mm:ss z" };

		public LenientCookieSpec() {
			super();
			registerAttribHandler(ClientCookie.EXPIRES_ATTR, new BasicExpiresHandler(DATE_PATTERNS) {

				@Override
				public void parse(final SetCookie cookie, final String value) throws MalformedCookieException {
					if (value != null && value.length() > 0) {
						super.parse(cookie, value);
					} else {
						// set expiry date to null
						cookie.setExpiryDate(null);
					}
				}
			});
		}

	}

	/**
	 * Connection manager.
	 */
	protected static final ClientConnectionManager connectionManager;

	static {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

		HttpClientParams.setRedirecting(params, false); // Do not redirect
		HttpProtocolParams.setUserAgent(params, productName);

		final SchemeRegistry registry = new SchemeRegistry();
		final SslSocketFactory sslFactory = new SslSocketFactory();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslFactory, 443));

		connectionManager = new ThreadSafeClientConnManager(params, registry);
		httpClient = new DefaultHttpClient(connectionManager, params);
		httpClient.setHttpRequestRetryHandler(new SocketRetryHandler());
		httpClient.getAuthSchemes().register("ntlm", new NtlmSchemeFactory());
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager()
				.getSchemeRegistry(), ProxySelector.getDefault()));
		httpClient.setRedirectHandler(new DefaultRedirectHandler() {

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
				return super.getLocationURI(response, context);
			}

		});
		// GZIP responses
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

			public void process(final HttpRequest request, final HttpContext context) {
				if (!request.containsHeader("Accept-Encoding")) {
					request.addHeader("Accept-Encoding", "gzip");
				}
			}

		});

		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context) {
				HttpRequestHandler httpRequestHandler = HttpRequestHandler.getInstance();
				HttpRequestListener httpRequestListener = httpRequestHandler.getHttpRequestListener();
				if (httpRequestListener != null) {
					httpRequestListener.onRequestInterception(request, context);
				}
			}
		});

		// Register Lenient Cookie Spec factory
		httpClient.getCookieSpecs().register("lenient", new CookieSpecFactory() {

			public CookieSpec newInstance(HttpParams params) {
				return new LenientCookieSpec();
			}
		});
		HttpClientParams.setCookiePolicy(httpClient.getParams(), "lenient");

		// Set a global Java cookie handler that accepts all cookies
		CookieManager manager = new CookieManager();
		manager.setCookiePolicy(new CookiePolicy() {

			@Override
			public boolean shouldAccept(URI uri, HttpCookie cookie) {
				// Cache all cookies, even if the MaxAge is not set (session
				// cookies)
				if (cookie.getMaxAge() < 1) {
					cookie.setMaxAge(Long.MAX_VALUE);
				}
				return true;
			}
		});
		CookieHandler.setDefault(manager);

		// Inspect and handle GZIP & intercept redirect jobId
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context) {
				// For redirects to a GP job, put the full job URL into the
				// reason phrase
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 302) {
					Header[] locationHeaders = response.getHeaders("Location");
					if (locationHeaders != null) {
						for (Header locationHeader : locationHeaders) {
							String headerValue = locationHeader.getValue();

							if (headerValue.contains("GPServer") && headerValue.contains("job")) {
								HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
								response.setReasonPhrase(target.getSchemeName() + "://" + target.getHostName()
										+ (target.getPort() != -1 ? (":" + target.getPort()) : "") + headerValue);
							}
						}
					}
				}
				final HttpEntity entity = response.getEntity();
				final Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					HeaderElement[] codecs = encoding.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							response.setEntity(new GzipResponseEntity(response.getEntity()));
							return;
						}
					}
				}
			}

		});

	}

	/**
	 * Sets the application name that is prefixed to the product name in the
	 * HTTP User-Agent header.
	 * 
	 * @param appName
	 */
	public static void setApplicationName(String appName) {
		applicationName = appName;
		HttpProtocolParams.setUserAgent(httpClient.getParams(), buildUserAgent());
	}

	/**
	 * Sends a GET request for the resource at the specified URL. The connection
	 * is not closed.
	 * 
	 * @param urlStr
	 *            The resource to fetch.
	 * @param kvPairs
	 *            key-value pair of strings which will be appended to urlStr.
	 * @param sc
	 *            Optional ServiceCredentials
	 * @return The input stream that holds the results returned by the server.
	 */
	public static final InputStream openStream(String urlStr, Map<String, String> kvPairs, ServiceCredentials sc) {
		try {
			try {
				String resolvedUrl = resolveUrl(urlStr, sc);
				AuthenticationType authType = sc != null && sc.credentials != null ? sc.credentials.getAuthenticationType() : null;
				if (authType == AuthenticationType.TOKEN) {
					String token = getValidToken(sc);
					// Add the token param to the parameters list
					if (token != null) {
						if (kvPairs == null) {
							kvPairs = new HashMap<String, String>();
						}
						kvPairs.put("token", token);
					}
				} else if (authType == AuthenticationType.HTTP) {
					setCredentials(urlStr, sc.credentials);
				}

				// Returns an HttpGet or HttpPost request based on urlStr size
				HttpUriRequest request = createRequest(resolvedUrl, kvPairs, getReferer(sc), false);

				HttpResponse resp = httpClient.execute(request);
				checkHttpResponse(resp);
				HttpEntity entity = resp.getEntity();
				return entity.getContent();
			} catch (SSLException certEx) {
				throw new EsriSecurityException(EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE, "Untrusted server certificate from "
						+ urlStr, certEx);
			} catch (HttpResponseException httpEx) {
				// Re-throw unauthorized responses as an EsriSecurityException
				if (httpEx.getMessage().contains("Unauthorized")) {
					throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, "Invalid or missing user credentials", httpEx);
				} else {
					throw httpEx;
				}
			} catch (EsriServiceException esriEx) {
				if (esriEx.getCode() == 401 || esriEx.getMessage().trim().contains("Unauthorized")) {
					throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, "Invalid or missing user credentials", esriEx);
				} else {
					throw esriEx;
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	static final String getServiceUrl(ServiceCredentials sc) {
		return sc != null ? sc.url : null;
	}

	private static final boolean isNullOrEmpty(String s) {
		return s == null || s.length() < 1;
	}

	private final static String extractRestRoot(String urlStr) {
		String root = "";
		Pattern p = Pattern.compile(".*(/.*?rest/)");
		Matcher m = p.matcher(urlStr);
		while (m.find()) {
			root = m.group(1);
		}
		return root;
	}

	/**
	 * Sets the connection timeout in milliseconds
	 * 
	 * @param connectionTimeoutInMilliseconds
	 */
	public static void setConnectionTimeout(int connectionTimeoutInMilliseconds) {
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutInMilliseconds);
	}

	/**
	 * Detects the authentication type for the service URL.
	 * 
	 * @param serviceURL
	 * @return {@link AuthenticationType}
	 */
	public static AuthenticationType detectAuthType(String serviceURL) {
		if (serviceURL == null || serviceURL.length() == 0) {
			throw new IllegalArgumentException("Must pass in a non-null, non empty string for service URL");
		}
		final UserCredentials credentials = new UserCredentials();
		credentials.setAuthenticationType(AuthenticationType.UNKNOWN);
		FutureTask<Void> futureTask = new FutureTask<Void>(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				JsonParser jp = null;
				try {
					URL url = new URL(serviceURL);
					String serverKey = buildServerKey(url);
					if (HOSTS_WITH_CREDENTIALS.contains(serverKey)) {
						credentials.setAuthenticationType(AuthenticationType.HTTP);
						return null;
					}

					HttpGet get = null;
					if (serviceURL.contains("?")) {
						get = createGetRequest(new StringBuilder().append(serviceURL).append("&f=json").toString(), null, null);
					} else {
						get = createGetRequest(new StringBuilder().append(serviceURL).append("?f=json").toString(), null, null);
					}
					HttpResponse resp = httpClient.execute(get);

					int responseCode = resp.getStatusLine().getStatusCode();
					String responseMessage = EntityUtils.toString(resp.getEntity(), ServiceHttpClient.CHARSET_UTF8);

					// If it is an HTTP Authentication challenge update set the
					// authentication type to HTTP
					if (responseCode == 401) {
						credentials.setAuthenticationType(AuthenticationType.HTTP);
					} else if (responseCode == 403) {
						credentials.setAuthenticationType(AuthenticationType.CERTIFICATE);
					} else if (responseCode == 200) {
						if (responseMessage.length() > 14 && responseMessage.substring(0, 15).indexOf("\"error\"") > -1) {
							jp = GeometryJsonUtils.createParser(responseMessage);
							jp.nextToken();
							EsriServiceException exp = EsriServiceException.fromJson(jp);

							int resultCode = exp.getCode();

							// If it is a Token Authentication challenge update
							// set the authentication type to Token
							if (exp.getMessage().trim().contains("Unauthorized access") || resultCode == 401
									|| resultCode == 499 || resultCode == 403 || resultCode == 498) {
								credentials.setAuthenticationType(AuthenticationType.TOKEN);
							}
						} else {
							credentials.setAuthenticationType(AuthenticationType.NONE);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (jp != null)
						try {
							jp.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				return null;
			}
		});
		new Thread(futureTask).start();
		try {
			// Detect authentication not to take longer than 2 mins.
			futureTask.get(120L, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return credentials.getAuthenticationType();
	}

	static final boolean usesTokenAuth(ServiceCredentials sc) {
		return sc != null && sc.credentials != null && sc.credentials.getAuthenticationType() == AuthenticationType.TOKEN;
	}

	/**
	 * Sets the product name used in the HTTP User-Agent header.
	 * 
	 * @param productName
	 */
	public static void setProductName(String productName) {
		ServiceHttpClient.productName = productName;
		HttpProtocolParams.setUserAgent(httpClient.getParams(), buildUserAgent());
	}

	/**
	 * Creates a HTTP GET Request.
	 * 
	 * @param urlStr
	 *            The resource to fetch.
	 * @param paramList
	 *            List of key-value pair of strings which will be appended to
	 *            urlStr.
	 * @param referer
	 *            The referer URL; or null.
	 * @return
	 */
	public static HttpGet createGetRequest(String urlStr, List<NameValuePair> paramList, String referer) {
		urlStr = normalizeUrl(urlStr);
		String url = urlStr + (paramList != null && !paramList.isEmpty() ? ((urlStr.contains("?") ? "&" : "?") + URLEncodedUtils.format(paramList, HTTP.UTF_8)) : "");
		final HttpGet request = new HttpGet(url);
		if (referer != null) {
			request.addHeader("Referer", referer);
		}
		return request;
	}

	private static String buildUserAgent() {
		StringBuffer userAgent = new StringBuffer();
		if (StringUtil.isNullOrEmpty(applicationName)) {
			userAgent.append(productName);
		} else {
			userAgent.append(applicationName);
			userAgent.append("/");
			userAgent.append(productName);
		}
		return userAgent.toString();
	}

	/**
	 * Checks HTTP response code and handles connection errors
	 * 
	 * @param connection
	 *            - {@link HttpURLConnection}
	 */
	static final void checkConnectionResponse(HttpURLConnection connection) {
		try {
			if (connection.getResponseCode() >= 400) {
				throw new EsriServiceException(connection.getResponseCode(), connection.getResponseMessage());
			}
			if (connection.getResponseCode() == 302 || connection.getResponseCode() == 301) {
				String message = connection.getResponseMessage();
				if (!message.contains("?")) {
					String newUrl = connection.getHeaderField("Location");
					if (newUrl != null) {
						message = newUrl;
					}
				}
				throw new EsriServiceException(connection.getResponseCode(), message);
			}
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Initializes an HttpURLConnection for posting.
	 * 
	 * @param urlStr
	 *            - The fully-formed URL string of the resource.
	 * @param contentType
	 *            - The value of the 'Content-Type' header.
	 * @param referer
	 *            The referer URL; or null.
	 * @return - {@link HttpURLConnection}
	 */
	static HttpURLConnection openPostConnection(String urlStr, String contentType, String referer) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
		HttpURLConnection.setFollowRedirects(false);
		connection.setRequestProperty("User-Agent", buildUserAgent());
		connection.setRequestMethod("POST");
		connection.setChunkedStreamingMode(65536);

		connection.setRequestProperty("Accept-Encoding", "gzip");

		if (contentType != null) {
			connection.setRequestProperty("Content-Type", contentType);
		}
		if (referer != null) {
			connection.setRequestProperty("Referer", referer);
		}
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);

		// Setup SSL for HttpsURLConnections
		if (connection instanceof HttpsURLConnection) {
			SSLSocketFactory sockFactory = ServiceHttpClient.sslSocketFactory;
			if (sockFactory != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(sockFactory);
			}
		}

		return connection;
	}

	/**
	 * Refresh token from user's credentials.
	 * 
	 * @param sc
	 * @param retryCount
	 * @return updated token
	 */
	private static String refreshTokenFromCredentials(ServiceCredentials sc, int retryCount) {
		OAuthCredentials oauthCredetials = (OAuthCredentials) sc.credentials;

		String token = "";
		try {
			oauthCredetials.renewToken();
			token = oauthCredetials.getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return token;
	}

	/**
	 * Creates a HTTP POST Request.
	 * 
	 * @param urlStr
	 *            The resource to fetch.
	 * @param paramList
	 *            List of key-value pair of strings which will be sent as the
	 *            form entity.
	 * @param referer
	 *            The referer URL; or null.
	 * @return
	 */
	public static HttpPost createPostRequest(String urlStr, List<NameValuePair> paramList, String referer) {
		urlStr = normalizeUrl(urlStr);

		final HttpPost request = new HttpPost(urlStr);
		if (paramList != null && !paramList.isEmpty()) {
			try {
				request.setEntity(new UrlEncodedFormEntity(paramList, CHARSET_UTF8));
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
		}

		if (referer != null) {
			request.addHeader("Referer", referer);
		}
		return request;
	}

	/**
	 * Return the token service URL for this service.
	 * 
	 * @param sc
	 * @return URL string or null if a proper credentials class or a URL is not
	 *         provided.
	 */
	static final String getTokenUrl(ServiceCredentials sc) {
		return sc != null ? sc.getTokenServiceUrl() : null;
	}

	/**
	 * Builds a key that identifies a server by its host and, depending on the
	 * path, its first path segment.
	 * 
	 * @param url
	 *            - {@link URL}
	 * @return server key
	 */
	private static String buildServerKey(URL url) {
		if (url == null || url.toExternalForm().length() == 0) {
			return null;
		}

		String path = url.getPath();
		String[] segments = path.toLowerCase().split(PATH_SEPARATOR);

		StringBuilder sbServerKey = new StringBuilder(url.getHost());
		/*
		 * short paths are used as a whole; services and arcgisoutput paths,
		 * mobile folders and /sharing/rest/ below another folder add the first
		 * segment; else the path is ignored.
		 */
		if (segments.length < 3) {
			if (!path.startsWith(PATH_SEPARATOR) && !path.isEmpty()) {
				sbServerKey.append(PATH_SEPARATOR);
			}
			sbServerKey.append(path);
		} else if ((path.contains(SERVICES_SEGMENT) || path.contains(ARCGIS_OUTPUT_SEGMENT)) && !path.contains(SHARING_REST_PATH)) {
			if (!segments[1].startsWith(PATH_SEPARATOR) && !segments[1].isEmpty()) {
				sbServerKey.append(PATH_SEPARATOR);
			}
			sbServerKey.append(segments[1]);
		} else if ((!path.contains(SHARING_SEGMENT) && segments[2].equals(MOBILE_SEGMENT)) || (path.contains(SHARING_REST_PATH) && !segments[1].equals(SHARING_SEGMENT))) {
			if (!segments[1].startsWith(PATH_SEPARATOR) && !segments[1].isEmpty()) {
				sbServerKey.append(PATH_SEPARATOR);
			}
			sbServerKey.append(segments[1]);
		}
		return sbServerKey.toString();
	}

	/**
	 * Gets a token for a secure ArcGIS Server service.
	 * 
	 * @param sc
	 *            {@link ServiceCredentials}
	 * @param retryCount
	 *            - token request retry count, used by portal token generation.
	 * 
	 * @return The token string.
	 */
	private static String generateToken(ServiceCredentials sc, final int retryCount) {
		UserCredentials userCredentials = sc.credentials;
		String reqURL = sc.url;
		try {
			URL tokenServiceUrl = null;
			try {
				String tS = sc.getTokenServiceUrl();
				tokenServiceUrl = tS != null ? new URL(tS) : null;
				String tokenUrl = null;
				if (tokenServiceUrl == null) {
					/*
					 * try to generate token at the token endpoint from the
					 * parts of the REST URL
					 */
					String infoURL;
					/*
					 * divide at /rest/ and put "info" at the end of the first
					 * part
					 */
					if (reqURL.contains("rest/")) {
						infoURL = reqURL.substring(0, reqURL.lastIndexOf("rest/") + 5) + "info";
					}
					/*
					 * Check for the service URL that doesn't have the '/' after
					 * "rest".
					 */
					else if (reqURL.contains("rest")) {
						infoURL = reqURL.substring(0, reqURL.lastIndexOf("rest") + 4) + "/info";
					} else {
						infoURL = reqURL;
					}
					List<NameValuePair> infoParams = new ArrayList<NameValuePair>();
					Map<String, String> basicParams = new HashMap<String, String>();
					basicParams.put("f", "json");
					appendParameters(basicParams, infoParams);
					String infoOrigJson = null;
					try {
						infoOrigJson = httpClient.execute(createGetRequest(infoURL, infoParams, getReferer(sc)), new BasicResponseHandler());
					} catch (Exception e) {
						System.err.println("Server does not support the info operation " + infoURL);
					}

					if (infoOrigJson != null && !(infoOrigJson.length() > 14 && infoOrigJson.substring(0, 15).indexOf("\"error\"") > -1)) {
						try {
							JsonParser jp = GeometryJsonUtils.createParser(infoOrigJson);
							jp.nextToken();
							String owningSystemUrl = null;

							if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
								while (jp.nextToken() != JsonToken.END_OBJECT) {
									String name = jp.getCurrentName();
									jp.nextToken();
									if (name.equals("owningSystemUrl")) {
										owningSystemUrl = jp.getText();
									} else if (name.equals("authInfo")) {
										if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
											while (jp.nextToken() != JsonToken.END_OBJECT) {
												String aiName = jp.getCurrentName();
												jp.nextToken();
												if (aiName.equals("tokenServicesUrl")) {
													tokenUrl = jp.getText();
												} else {
													jp.skipChildren();
												}
											}
										}
									} else {
										jp.skipChildren();
									}
								}
							}
							jp.close();

							if (owningSystemUrl != null && owningSystemUrl.length() > 0) {
								// Assume we are dealing with an ArcGIS Online
								// hosted service.
								owningSystemUrl = owningSystemUrl.replace("http:", "https:");
								tokenUrl = owningSystemUrl + "/sharing/generateToken";
							}
						} catch (JsonParseException e1) {
							// fall back to the /tokens endpoint
							tokenUrl = reqURL.substring(0, reqURL.lastIndexOf(extractRestRoot(reqURL))) + "/tokens";

						}
					} else {
						/*
						 * fall back to the /tokens endpoint below the REST root.
						 */
						tokenUrl = reqURL.substring(0, reqURL.lastIndexOf(extractRestRoot(reqURL))) + "/tokens";
					}

					tokenServiceUrl = new URL(tokenUrl);
					sc.cacheTokenServiceUrl(tokenServiceUrl.toExternalForm());
				}

				String tokenJson = null;
				boolean isPortalTokenCredentials = userCredentials != null && userCredentials instanceof PortalTokenCredentials;
				PortalTokenCredentials portalTokenCredentials = isPortalTokenCredentials ? (PortalTokenCredentials) userCredentials : null;

				List<NameValuePair> tokenParams = new ArrayList<NameValuePair>();
				Map<String, String> basicParams = new HashMap<String, String>();
				boolean appendUsernameAndPassword = !isPortalTokenCredentials || (isPortalTokenCredentials && (portalTokenCredentials != null && portalTokenCredentials.portal.getUrl().endsWith("arcgis.com")
						&& CredentialStore.isSameHost(portalTokenCredentials.portal.getUrl(), "https://" + CredentialStore.ARCGIS_DOMAIN)));
				// Add the username and password unless portal token
				// credentials point to a portal other than arcgis.com
				if (appendUsernameAndPassword) {
					basicParams.put("username", userCredentials.getUserName());
					basicParams.put("password", userCredentials.getPassword());
				}
				basicParams.put("clientid", "ref." + CLIENT_NAME);
				basicParams.put("_servicesUrl", "1");
				basicParams.put("request", "gettoken");
				boolean isPortalTokenUrl = tokenServiceUrl.toExternalForm().endsWith("generateToken");
				if (isPortalTokenUrl) {
					// Portal token URLs take additional parameters
					if (isPortalTokenCredentials) {
						String serverToken = getCredentialsToken(userCredentials);
						basicParams.put("token", serverToken);
						basicParams.put("serverUrl", portalTokenCredentials.currentReferer());
					}
					basicParams.put("referer", CLIENT_NAME);
					basicParams.put("f", "json");
				}
				appendParameters(basicParams, tokenParams);

				try {
					// Force a POST request
					HttpPost req = createPostRequest(tokenServiceUrl.toExternalForm(), tokenParams, getReferer(sc));
					tokenJson = httpClient.execute(req, new BasicResponseHandler());
				} catch (HttpResponseException e) {
					if (tokenUrl != null) {
						if (e.getStatusCode() == 401) {
							// Retry with HTTP credentials set for the token
							// service URL.
							setCredentials(tokenUrl, userCredentials);
							try {
								tokenJson = httpClient.execute(createPostRequest(tokenUrl, tokenParams, getReferer(sc)),
										new BasicResponseHandler());
							} catch (HttpResponseException e2) {
								throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, "Error while generating a token from " + tokenUrl, e2);
							}
						}
					} else if (e.getStatusCode() == 404) {
						throw new EsriSecurityException(EsriSecurityException.TOKEN_SERVICE_NOT_FOUND, "Could not find a token service running on " + tokenServiceUrl);
					} else if (e.getStatusCode() == 401) {
						throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, "Error while generating a token from " + tokenServiceUrl, e);
					}
				}

				// The result is a plain token string, or JSON for portal token
				// URLs.
				String tokenStr = tokenJson == null ? null : tokenJson.trim();
				JsonParser jp = null;
				boolean success = true;
				long option_expires = 0;
				if (isPortalTokenUrl && GeometryJsonUtils.isStartObject(jp = GeometryJsonUtils.createParser(tokenStr))) {
					String jToken = null;
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						String name = jp.getCurrentName();
						jp.nextToken();
						if (name.equals("token")) {
							jToken = jp.getText();
						} else if (name.equals("ssl")) {
							sc.updateSslRequired(jp.getBooleanValue());
						} else if (name.equals("expires")) {
							option_expires = jp.getLongValue();
						} else if (name.equals("error")) {
							if (isPortalTokenCredentials && retryCount < MAX_RETRY_COUNT) {
								String validToken = portalTokenCredentials.getValidToken();
								if (validToken != null) {
									tokenStr = validToken;
									option_expires = portalTokenCredentials.getTokenExpiry();
								} else {
									success = false;
								}
								jp.nextToken();
								continue;
							}
							String errorMessage = null;
							String details = null;
							while (jp.nextToken() != JsonToken.END_OBJECT) {
								name = jp.getCurrentName();
								jp.nextToken();
								if (name.equals("message")) {
									errorMessage = jp.getText();
								} else if (name.equals("details")) {
									details = "";
									while (jp.nextToken() != JsonToken.END_ARRAY) {
										details += jp.getText() + ", ";
									}

									if (details.endsWith(", ")) {
										details = details.substring(0, details.lastIndexOf(", "));
									}
								}
							}

							throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, "Message: " + errorMessage + " Details: " + details);
						} else {
							jp.skipChildren();
						}
					}

					if (jToken != null && !"".equals(jToken)) {
						tokenStr = jToken;
					}

				}

				if (tokenStr == null || tokenStr.contains(" ")) {
					if (isPortalTokenCredentials && retryCount < MAX_RETRY_COUNT) {
						String validToken = portalTokenCredentials.getValidToken();
						if (validToken != null) {
							option_expires = portalTokenCredentials.getTokenExpiry();
							tokenStr = validToken;
						} else {
							success = false;
						}
					} else {
						throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, tokenStr);
					}
				}
				if (success) {
					userCredentials.setUserToken(tokenStr, option_expires, CLIENT_NAME);
				}

				return tokenStr;
			} catch (Exception e) {
				// Re-throw if we have an EsriSecurityException exception
				if (e instanceof EsriSecurityException) {
					throw (EsriSecurityException) e;
				}
				if (e instanceof SSLException) {
					throw new EsriSecurityException(EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE, "Untrusted server certificate from "
							+ tokenServiceUrl, e);
				}
				if (e instanceof HttpHostConnectException) {
					throw new EsriSecurityException(EsriSecurityException.TOKEN_SERVICE_NOT_FOUND, "Could not find a token service running on " + tokenServiceUrl);
				}

				throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, "Error while generating a token", e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	static String readResponseBody(HttpURLConnection conn) {
		InputStream responseBody = null;
		try {
			if ("gzip".equals(conn.getContentEncoding())) {
				responseBody = new GZIPInputStream(conn.getInputStream());
			} else {
				responseBody = conn.getInputStream();
			}

			char[] buffer = new char[1024];
			final CharArrayBuffer content = new CharArrayBuffer(4096);
			Reader reader = null;
			try {
				reader = new InputStreamReader(responseBody, HTTP.UTF_8);

				int l;
				while ((l = reader.read(buffer)) != -1) {
					content.append(buffer, 0, l);
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}

			return content.toString();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Executes a HTTP GET Request.
	 * 
	 * @param urlStr
	 *            The resource to fetch.
	 * @param paramList
	 *            List of key-value pair of strings which will be appended to
	 *            urlStr.
	 * @param referer
	 *            The referer URL; or null.
	 * @return
	 */
	public static HttpResponse executeGet(String urlStr, List<NameValuePair> paramList, String referer) {
		HttpGet get = createGetRequest(urlStr, paramList, referer);
		get.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
		try {
			return httpClient.execute(get);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Creates a HTTP POST Request.
	 * 
	 * @param url
	 *            The resource to fetch.
	 * @param body
	 *            String content as post data
	 * @return
	 */
	public static HttpPost createStringPost(String url, String body) {
		url = normalizeUrl(url);

		HttpPost post = new HttpPost(url);
		if (StringUtil.isNotEmpty(body)) {
			try {
				post.setEntity(new StringEntity(body, CHARSET_UTF8));
			} catch (RuntimeException e) {
				throw sneakyThrow(e);
			}
		}
		return post;
	}

	/**
	 * Returns a HttpGet or HttpPost request based on the size of the url and
	 * whether post is forced or not
	 * 
	 * @param urlStr
	 *            The source URL to open.
	 * @param kvPairs
	 *            key-value pair of strings which will be appended to urlStr.
	 * @param referer
	 *            The referer URL; or null.
	 * @param force
	 *            Force post or not.
	 */
	public static HttpUriRequest createRequest(String urlStr, Map<String, String> kvPairs, String referer, boolean force) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		appendParameters(kvPairs, paramList);

		if (!force) {
			// Use GET when the URL with parameters is shorter than 2000
			// characters
			final HttpGet get = createGetRequest(urlStr, paramList, referer);
			if (get.getURI().toASCIIString().length() < MAX_URL_LENGTH) {
				return get;
			}
		}
		return createPostRequest(urlStr, paramList, referer);

	}

	/**
	 * Append key-value pairs to the param list.
	 * 
	 * @param kvPairs
	 *            Key-Value pairs.
	 * @param paramList
	 *            A list of NameValuePair.
	 * 
	 */
	public static final void appendParameters(Map<String, String> kvPairs, List<NameValuePair> paramList) {
		if (kvPairs == null || kvPairs.isEmpty()) {
			return;
		}
		Set<Map.Entry<String, String>> entrySet = kvPairs.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!isNullOrEmpty(key) && value != null) {
				// append key value pair
				paramList.add(new BasicNameValuePair(key, value));
			}
		}
	}

	/**
	 * Sets the trust store used for SSL connections.
	 * 
	 * @param trustStore
	 */
	public static void setTrustStore(KeyStore trustStore) {
		configureSsl(null, null, trustStore);
	}

	public static void configureSsl(KeyStore keyStore, String keyStorePass, KeyStore trustStore) {
		try {
			try {
				final SslSocketFactory sslFactory = new SslSocketFactory(keyStore, keyStorePass, trustStore);
				httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslFactory, 443));

				SSLContext sslContext = SslContextFactory.createSslContext(keyStore, keyStorePass, trustStore);
				sslSocketFactory = sslContext.getSocketFactory();
			} catch (Exception e) {
				throw new EsriSecurityException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Checks whether a JSON response holds an error. Errors that a new token
	 * may fix trigger a token request; others are thrown or stored in
	 * <code>error</code>.
	 * 
	 * @param inString
	 *            input string
	 * @param jp
	 * @param urlStr
	 * @param error
	 *            -token generation error, null if not valid.
	 * @param retryCount
	 *            The current token regeneration attempts.
	 * @param serviceCredentials
	 *            A principal that helps determine when to regenerate a token
	 *            based on an error.
	 * @return the URL to retry with, or null
	 */
	static final String checkJsonError(String inString, JsonParser jp, String urlStr, EsriSecurityException[] error, int retryCount, ServiceCredentials serviceCredentials) {
		try {
			// Check whether the beginning of the input holds an "error" key
			if (inString.length() > 14 && inString.substring(0, 15).indexOf("\"error\"") > -1) {
				EsriServiceException exp = EsriServiceException.fromJson(jp);
				if (exp.getMessage().trim().contains("Invalid token") || exp.getCode() == 498) {
					if (getTokenUrl(serviceCredentials) == null || retryCount >= MAX_RETRY_COUNT) {
						error[0] = new EsriSecurityException(EsriSecurityException.TOKEN_INVALID,
								"Invalid token used to access a secure service - " + urlStr);
					} else {
						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedException();
						}
						requestToken(serviceCredentials, ++retryCount);
						return urlStr;
					}
				} else if (exp.getMessage().trim().contains("Unauthorized access") || exp.getCode() == 401 || exp.getCode() == 499 || exp.getCode() == 403) {
					if (exp.getCode() == 403 && exp.getMessage().trim().toLowerCase().contains("ssl") && !urlStr.startsWith("https")) {
						return urlStr.replace("http", "https");
					}
					if (exp.getCode() == 499 && serviceCredentials != null && serviceCredentials.credentials != null) {
						// Only token authentication should cause this error
						serviceCredentials.credentials.setAuthenticationType(AuthenticationType.TOKEN);
					}
					if (getServiceUrl(serviceCredentials) == null || retryCount >= MAX_RETRY_COUNT) {
						error[0] = new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, "Unauthorized access to a secure service - " + urlStr);
					} else {
						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedIOException();
						}
						requestToken(serviceCredentials, ++retryCount);
						return urlStr;
					}
				} else {
					throw exp;
				}

			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return null;
	}

	/**
	 * Checks HTTP response code and handles connection errors
	 * 
	 * @param httpResponse
	 *            - {@link HttpResponse}
	 */
	static final void checkHttpResponse(HttpResponse httpResponse) {
		StatusLine statusLine = httpResponse.getStatusLine();
		if (statusLine.getStatusCode() >= 400 || httpResponse.getEntity() == null) {
			throw new EsriServiceException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		}
		if (statusLine.getStatusCode() == 302 || statusLine.getStatusCode() == 301) {
			String message = statusLine.getReasonPhrase();
			if (!message.contains("?")) {
				Header header = httpResponse.getFirstHeader("Location");
				if (header != null) {
					message = header.getValue();
				}
			}
			throw new EsriServiceException(statusLine.getStatusCode(), message);
		}
	}

	public static void setProxy(String host, int port) {
		setProxyWithScheme(host, port, "http");
	}

	public static void setProxyWithScheme(String host, int port, String scheme) {
		final HttpHost proxy = new HttpHost(host, port, scheme);
		httpClient.setRoutePlanner(new HttpRoutePlanner() {

			@Override
			public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
				final InetAddress localAddress = ConnRouteParams.getLocalAddress(request.getParams());
				final boolean secure = "https".equalsIgnoreCase(target.getSchemeName());
				if (!target.getHostName().equals("127.0.0.1") && !target.getHostName().equalsIgnoreCase("localhost"))
					return new HttpRoute(target, localAddress, proxy, secure);
				return new HttpRoute(target, localAddress, secure);
			}
		});
	}

	/**
	 * Attempt to request a new token from the server.
	 * 
	 * @param sc
	 *            A principal for which the credentials are evaluated.
	 * @param retryCount
	 *            Token retry count
	 * @return The token string or null.
	 */
	public static String requestToken(ServiceCredentials sc, int retryCount) {
		return sc.credentials instanceof OAuthCredentials ? refreshTokenFromCredentials(sc, retryCount) : generateToken(sc, retryCount);
	}

	/**
	 * Gets the user token associated with a Portal Token credential.
	 * 
	 * @param userCreds
	 * @return token
	 */
	private static final String getCredentialsToken(UserCredentials userCreds) {
		UserCredentials creds = ((PortalTokenCredentials) userCreds).getCredentials();
		return creds == null ? userCreds.getToken() : creds.getToken();
	}

	/**
	 * Returns the stored token, or requests a new one when token
	 * authentication is used.
	 * 
	 * @return a token or null
	 */
	static final String getValidToken(ServiceCredentials sc) throws EsriSecurityException {
		if (sc != null && sc.credentials != null) {

			String token = sc.credentials.getToken();
			if (token != null) {
				return token;
			}
			if (sc.credentials.getAuthenticationType() == AuthenticationType.TOKEN) {
				token = requestToken(sc, 1);
				if (token == null) {
					throw new EsriSecurityException(EsriSecurityException.TOKEN_SERVICE_NOT_FOUND);
				}
				return token;
			}
		}
		return null;
	}

	public final static void setCredentials(String urlStr, UserCredentials userCredentials) {
		try {
			URL requestURL = null;
			try {
				requestURL = new URL(urlStr);
			} catch (MalformedURLException e) {
				throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED);
			}
			String serverKey = buildServerKey(requestURL);

			AuthScope scope = new AuthScope(requestURL.getHost(), requestURL.getPort() != -1 ? requestURL.getPort() : AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME);
			AuthScope ntscope = new AuthScope(requestURL.getHost(), requestURL.getPort() != -1 ? requestURL.getPort() : AuthScope.ANY_PORT, AuthScope.ANY_REALM, "ntlm");
			if (userCredentials != null) {
				httpClient.getCredentialsProvider().setCredentials(scope, new UsernamePasswordCredentials(userCredentials.getUserName(), userCredentials.getPassword()));
				httpClient.getCredentialsProvider().setCredentials(ntscope, new NTCredentials(userCredentials.getUserName(), userCredentials.getPassword(), requestURL.getHost(), userCredentials.getDomain()));
				if (!HOSTS_WITH_CREDENTIALS.contains(serverKey)) {
					HOSTS_WITH_CREDENTIALS.add(serverKey);
				}
			} else {
				if (httpClient.getCredentialsProvider().getCredentials(scope) != null)
					httpClient.getCredentialsProvider().setCredentials(scope, null);
				if (httpClient.getCredentialsProvider().getCredentials(ntscope) != null)
					httpClient.getCredentialsProvider().setCredentials(ntscope, null);
				if (HOSTS_WITH_CREDENTIALS.contains(serverKey)) {
					HOSTS_WITH_CREDENTIALS.remove(serverKey);
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	static final String resolveUrl(String url, ServiceCredentials sc) {
		return sc != null ? sc.adjustProtocol(url) : url;
	}

	/**
	 * Adds the token parameter or installs a default authenticator, depending
	 * on the authentication type.
	 * 
	 * @param map
	 * @param source
	 */
	public static void addAuthParams(Map<String, String> map, ServiceCredentials source) throws EsriSecurityException {
		AuthenticationType authType = source != null && source.credentials != null ? source.credentials.getAuthenticationType() : null;
		if (authType == AuthenticationType.TOKEN) {
			String token = getValidToken(source);
			// Add the token param to the parameters list
			if (token != null) {
				map.put("token", token);
			}
		} else if (authType == AuthenticationType.HTTP) {
			if (source == null) {
				Authenticator.setDefault(null);
			} else {
				final ServiceCredentials credentials = source;
				Authenticator.setDefault(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						System.setProperty("http.auth.ntlm.domain", credentials.credentials.getDomain());
						return new PasswordAuthentication(credentials.credentials.getUserName(), credentials.credentials.getPassword().toCharArray());
					}
				});
			}
		}
	}

	/**
	 * Gets the UserCredentials' referer property, if supported.
	 * 
	 * @param source
	 * @return referer
	 */
	static final String getReferer(ServiceCredentials source) {
		return source != null && source.credentials != null ? source.credentials.getReferer() : null;
	}

	/**
	 * If url contains percent character, assume it is already escaped,
	 * otherwise encode the path, query and fragment.
	 * 
	 * @param urlstr
	 *            A URL string.
	 */
	public static String normalizeUrl(String urlstr) {
		if (urlstr != null && !urlstr.contains("%")) {
			try {
				URL url = new URL(urlstr);
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				urlstr = uri.toURL().toString();
			} catch (Exception e) {
			}
		}
		return urlstr;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static class GzipResponseEntity extends HttpEntityWrapper {

		public GzipResponseEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() {
			try {
				return new GZIPInputStream(wrappedEntity.getContent());
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
		}

		@Override
		public long getContentLength() {
			return -1;
		}
	}

}
