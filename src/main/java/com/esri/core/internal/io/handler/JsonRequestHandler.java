/*
 * Static helpers send HTTP requests through the shared httpClient and return a Jackson JsonParser
 * already moved to the first token of the response; one helper returns the raw body text instead.
 * Each public entry point hands off to a private or recursive worker. The worker adds
 * authentication: a token parameter or Bearer header for TOKEN credentials, or setCredentials for
 * HTTP credentials. Most workers also make sure an f parameter is present, run the request and
 * look at the body for a JSON error. A retry calls the same worker again with attempt increased,
 * while authorization failures become EsriSecurityException and every throwable leaves through
 * sneakyThrow.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials.AuthenticationType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParser;

/**
 * Holds no instance state; httpClient and helpers such as createRequest, checkHttpResponse,
 * checkJsonError, getValidToken and resolveUrl are called unqualified and come from
 * ServiceHttpClient.
 */
public class JsonRequestHandler extends ServiceHttpClient {

	private static final long serialVersionUID = 1L;

	public final static JsonParser fetchJson(String url,
			Map<String, String> parameters) {
		return fetchJsonIfNotTokenized(url, parameters, 1, null);
	}

	/**
	 * Uses the streaming worker, which parses the response stream directly instead of buffering it
	 * to a string, and passes false for the createRequest flag.
	 */
	public final static JsonParser fetchJsonAuthenticated(String url,
			Map<String, String> parameters, ServiceCredentials credentials) {
		return fetchJsonGetRetrying(url, parameters, 1, credentials, false);
	}

	/**
	 * Anything but OAuthCredentials is rejected before any network call is made.
	 */
	public final static JsonParser fetchJsonWithToken(String url,
			Map<String, String> parameters, ServiceCredentials credentials)
			throws EsriSecurityException {
		if (credentials == null || !(credentials.credentials instanceof OAuthCredentials))
			throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
					"Invalid or missing user credentials");

		return fetchJsonRetrying(url, parameters, 1, credentials);
	}

	/**
	 * With TOKEN credentials, a token is added only when the URL does not already contain one.
	 */
	public final static JsonParser fetchJsonWithCredentials(String url,
			Map<String, String> parameters, ServiceCredentials credentials) {
		return fetchJsonIfNotTokenized(url, parameters, 1, credentials);
	}

	/**
	 * Starts the attempt counter at 2, which leaves one fewer token refresh before MAX_RETRY_COUNT
	 * is reached; no credentials are passed.
	 */
	public final static JsonParser fetchJsonSecondAttempt(String url,
			Map<String, String> parameters) {
		return fetchJsonRetrying(url, parameters, 2, null);
	}

	public final static JsonParser fetchJsonFlagged(String url,
			Map<String, String> parameters, ServiceCredentials credentials,
			boolean flag) {
		return fetchJsonGetRetrying(url, parameters, 1, credentials, flag);
	}

	/**
	 * Form-POST worker that reads the whole body as a string and lets shouldRetryOnError choose
	 * between retrying, throwing a stored security error, or returning the parser.
	 */
	private final static JsonParser fetchJsonRetrying(String url, Map<String, String> parameters,
			int attempt, ServiceCredentials credentials) {
		try {
			try {
				final List<NameValuePair> l = new ArrayList<NameValuePair>();
				// A null credentials object or a null inner credentials field both give a null
				// type, so the HTTP branch below only dereferences credentials when they exist.
				final AuthenticationType type = credentials != null && credentials.credentials != null ? credentials.credentials
						.getAuthenticationType() : null;

				Map<String, String> params;
				if (type == AuthenticationType.TOKEN) {
					String token = getValidToken(credentials);
					if (token != null) {
						// A map the caller supplies is changed in place, and the same map is
						// passed to the retry; the retry calls getValidToken again, so the
						// refreshed token overwrites the old one.
						params = parameters == null ? new HashMap<String, String>()
								: parameters;
						params.put("token", token);
					}
					else
						params = parameters;
				} else {
					if (type == AuthenticationType.HTTP)
						setCredentials(url, credentials.credentials);

					params = parameters;
				}

				// This sets f to json even if the caller gave another value, whereas
				// ensureFormatParam only adds f when it is missing.
				if (params != null)
					params.put("f", "json");
				appendParameters(ensureFormatParam(params), l);

				final HttpUriRequest request = createPostRequest(url, l, null);
				request.addHeader("Content-Type", "application/x-www-form-urlencoded");
				// checkHttpResponse runs before the body is decoded, so HTTP-level failures become
				// exceptions first; UTF-8 is used when the response names no charset.
				final String content = httpClient.execute(request,
						new BasicResponseHandler() {
							@Override
							public String handleResponse(HttpResponse response) throws IOException {
								checkHttpResponse(response);
								return EntityUtils.toString(response.getEntity(), "UTF-8");
							}
						});

				JsonParser parser = GeometryJsonUtils.createParser(content);
				parser.nextToken();

				// A one-element array serves as an out parameter: the error check can report a
				// security failure there while its boolean result separately signals a retry.
				EsriSecurityException[] error = new EsriSecurityException[1];

				// Example: for a body {"error":{"code":498,...}} on attempt 1 with a higher
				// MAX_RETRY_COUNT, a new token is requested and this method recurses with attempt
				// 2.
				if (shouldRetryOnError(false, content, parser, url, error, attempt, credentials))
					return fetchJsonRetrying(url, params, attempt + 1, credentials);

				if (error[0] != null)
					throw error[0];

				return parser;

			} catch (HttpResponseException ex) {
				// Only the message text is checked; any other HTTP failure propagates unchanged.
				if (ex.getMessage().contains("Unauthorized"))
					throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing credentials", ex);
				else
					throw ex;
			} catch (EsriServiceException ex) {
				if (ex.getCode() == 401 || ex.getMessage().trim().contains("Unauthorized"))
					throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing credentials", ex);
				else
					throw ex;
			}
		} catch (Throwable t) {
			// This also carries the security exceptions built in the inner catches, which is why
			// the method declares no checked exceptions.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Streaming worker: it checks only a short prefix of the body as text and follows 301 and 302
	 * redirects reported as EsriServiceException.
	 */
	private final static JsonParser fetchJsonGetRetrying(final String url,
			Map<String, String> parameters, int attempt,
			ServiceCredentials credentials, boolean flag) {
		try {
			final String resolvedUrl = resolveUrl(url, credentials);
			JsonParser parser = null;

			try {

				final AuthenticationType type = credentials != null && credentials.credentials != null ? credentials.credentials
						.getAuthenticationType() : null;

				// Unlike fetchJsonIfNotTokenized, this adds a token even when the URL already
				// carries one.
				if (type == AuthenticationType.TOKEN) {
					String token = getValidToken(credentials);
					if (token != null) {
						parameters = parameters == null ? new HashMap<String, String>()
								: parameters;
						parameters.put("token", token);
					}
				} else if (type == AuthenticationType.HTTP)
					setCredentials(url, credentials.credentials);

				HttpUriRequest request = createRequest(resolvedUrl,
						ensureFormatParam(parameters), getReferer(credentials), flag);
				// Runs without a response handler, so the entity stays open and the returned
				// parser reads straight from it.
				HttpResponse response = httpClient.execute(request);
				checkHttpResponse(response);

				// peek at the start of the body to detect an error response
				BufferedInputStream s = new BufferedInputStream(response
						.getEntity().getContent());
				String e = null;
				// Marking before the read lets reset rewind to the first byte, so the parser sees
				// the body from its start.
				s.mark(20);
				byte[] b = new byte[40];
				// On an empty stream n is -1, so e stays null, nothing is rewound and the error
				// check below is skipped.
				int n = s.read(b);
				if (n > 0)
					e = new String(b);

				if (n > 0)
					s.reset();

				parser = GeometryJsonUtils.createParser(s);
				parser.nextToken();

				if (e != null) {
					EsriSecurityException[] error = new EsriSecurityException[1];
					String retry = checkJsonError(e, parser, resolvedUrl, error,
							attempt, credentials);
					// A non-null result is the URL to repeat the request against; consuming the
					// current entity first releases its connection before recursing.
					if (retry != null) {
						if (response != null && response.getEntity() != null)
							response.getEntity().consumeContent();

						return fetchJsonGetRetrying(retry, parameters, attempt + 1,
								credentials, flag);
					}

					if (error[0] != null)
						throw error[0];
				}

			} catch (SSLException ex) {
				// The parser may already wrap the response stream, so it is closed before the
				// exception leaves.
				if (parser != null)
					parser.close();

				throw new EsriSecurityException(
						EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE,
						"Untrusted server certificate from " + resolvedUrl, ex);
			} catch (HttpResponseException ex) {
				if (parser != null)
					parser.close();

				if (ex.getMessage().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else
					throw ex;
			} catch (EsriServiceException ex) {
				if (parser != null)
					parser.close();

				if (ex.getCode() == 401
						|| ex.getMessage().trim().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else if (ex.getCode() == 302 || ex.getCode() == 301) {
					// The message is used as the redirect target and fetched with null parameters,
					// so only the token and f values rebuilt by the worker are sent.
					parser = fetchJsonGetRetrying(ex.getMessage(), null,
							attempt + 1, credentials, flag);
				} else
					throw ex;
			}

			return parser;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Buffering worker for URLs that may already embed a token; checkJsonError returns either a
	 * URL to retry or null.
	 */
	private final static JsonParser fetchJsonIfNotTokenized(String url,
			Map<String, String> parameters, int attempt,
			ServiceCredentials credentials) {
		try {
			final String resolvedUrl = resolveUrl(url, credentials);
			JsonParser parser;

			try {

				final AuthenticationType type = credentials != null && credentials.credentials != null ? credentials.credentials
						.getAuthenticationType() : null;

				// in case of tokenized URL, make sure no token entry is there or it
				// is added twice
				if (type == AuthenticationType.TOKEN && !url.contains("token=")) {
					String token = getValidToken(credentials);
					if (token != null) {
						parameters = parameters == null ? new HashMap<String, String>()
								: parameters;
						parameters.put("token", token);
					}
				} else if (type == AuthenticationType.HTTP)
					setCredentials(url, credentials.credentials);

				HttpUriRequest request = createRequest(resolvedUrl,
						ensureFormatParam(parameters), getReferer(credentials),
						false);

				final String content = httpClient.execute(request,
						new BasicResponseHandler() {
							@Override
							public String handleResponse(HttpResponse response) throws IOException {
								checkHttpResponse(response);
								return EntityUtils.toString(response.getEntity(), "UTF-8");
							}
						});

				parser = GeometryJsonUtils.createParser(content);
				parser.nextToken();
				EsriSecurityException[] error = new EsriSecurityException[1];
				// The retry result is checked before error[0], so a retry takes precedence over a
				// stored security error.
				String retry = checkJsonError(content, parser, resolvedUrl, error,
						attempt, credentials);
				if (retry != null)
					return fetchJsonIfNotTokenized(retry, parameters, attempt + 1,
							credentials);

				if (error[0] != null)
					throw error[0];
			} catch (SSLException ex) {
				throw new EsriSecurityException(
						EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE,
						"Untrusted server certificate from " + resolvedUrl, ex);
			} catch (HttpResponseException ex) {

				if (ex.getMessage().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else
					throw ex;
			} catch (EsriServiceException ex) {
				if (ex.getCode() == 401
						|| ex.getMessage().trim().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else if (ex.getCode() == 302 || ex.getCode() == 301) {
					parser = fetchJsonIfNotTokenized(ex.getMessage(),
							(Map<String, String>) null, 1, credentials);
				} else
					throw ex;
			}

			return parser;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final static JsonParser uploadFileJson(String url, File file,
			String fieldName, String contentType, ServiceCredentials credentials)
			throws IOException {
		return uploadFileJsonAttempt(url, file, fieldName, contentType, 1,
				credentials);
	}

	public final static JsonParser uploadFileJsonAttempt(String url, File file,
			String fieldName, String contentType, int attempt,
			ServiceCredentials credentials) throws IOException {
		return postJsonEntity(url,
				new MultipartEntity(file, fieldName, contentType), attempt,
				credentials);
	}

	public final static JsonParser uploadStreamJson(String url,
			InputStream stream, String fieldName, String fileName,
			String contentType, ServiceCredentials credentials)
			throws IOException {

		return uploadStreamJsonAttempt(url, stream, fieldName, fileName,
				contentType, 1, credentials);
	}

	public final static JsonParser uploadStreamJsonAttempt(String url,
			InputStream stream, String fieldName, String fileName,
			String contentType, int attempt, ServiceCredentials credentials)
			throws IOException {

		return postJsonEntity(url, new MultipartEntity(stream, fieldName,
				fileName, contentType), attempt, credentials);
	}

	/**
	 * Multipart upload worker: the auth and format values go into the query string, because the
	 * multipart entity occupies the request body.
	 */
	public final static JsonParser postJsonEntity(String url,
			MultipartEntity entity, int attempt, ServiceCredentials credentials) {
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			Map<String, String> params = new HashMap<String, String>();
			// Setting f up front means ensureFormatParam leaves it alone, and the token goes only
			// into this local map, never into a caller's map.
			params.put("f", "json");
			String resolvedUrl = resolveUrl(url, credentials);
			try {

				AuthenticationType type = credentials != null && credentials.credentials != null ? credentials.credentials
						.getAuthenticationType() : null;

				if (type == AuthenticationType.TOKEN) {
					String token = getValidToken(credentials);
					if (token != null)
						params.put("token", token);
				} else if (type == AuthenticationType.HTTP
						&& credentials != null)
					setCredentials(url, credentials.credentials);

				appendParameters(ensureFormatParam(params), parameters);

				// url is overwritten here, so setCredentials above received the original value
				// while the request uses the normalized, resolved one.
				url = normalizeUrl(resolvedUrl);

				// Example: normalized .../upload with f=json and token=abc becomes
				// .../upload?f=json&token=abc, in whatever order the map yields them; a URL that
				// already has ?a=1 is joined with & instead.
				url += parameters.isEmpty() ? ""
						: (url.contains("?") ? "&" : "?")
								+ URLEncodedUtils.format(parameters, "UTF-8");

				final HttpPost request = new HttpPost(url);

				final String referer = getReferer(credentials);
				if (referer != null)
					request.addHeader("Referer", referer);

				request.setEntity(entity);
				final String content = httpClient.execute(request,
						new BasicResponseHandler() {
							@Override
							public String handleResponse(
									final HttpResponse response) throws IOException {
								checkHttpResponse(response);
								return EntityUtils.toString(response.getEntity(), "UTF-8");
							}
						});

				JsonParser parser = GeometryJsonUtils.createParser(content);
				parser.nextToken();
				EsriSecurityException[] error = new EsriSecurityException[1];
				String retry = checkJsonError(content, parser, resolvedUrl,
						error, attempt, credentials);
				// The retry goes to the URL returned by checkJsonError, reusing the same entity
				// object and credentials.
				if (retry != null)
					return postJsonEntity(retry, entity, attempt + 1,
							credentials);

				if (error[0] != null)
					throw error[0];

				return parser;

			} catch (SSLException ex) {
				throw new EsriSecurityException(
						EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE,
						"Untrusted server certificate from " + resolvedUrl, ex);
			} catch (HttpResponseException ex) {
				if (ex.getMessage().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else
					throw ex;
			} catch (EsriServiceException ex) {
				if (ex.getCode() == 401
						|| ex.getMessage().trim().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else
					throw ex;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * HttpURLConnection-based variant: the caller's MultipartFormWriter writes the body, and the
	 * finally block disconnects the connection even after a recursive retry returns.
	 */
	public final static JsonParser postJsonConnection(String url,
			MultipartFormWriter content, int attempt,
			ServiceCredentials credentials) {
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			Map<String, String> params = new HashMap<String, String>();

			final String resolvedUrl = resolveUrl(url, credentials);
			HttpURLConnection connection = null;

			try {

				// addAuthParams adds the auth values in one call, replacing the inline token and
				// HTTP branches that the other workers use.
				addAuthParams(params, credentials);
				appendParameters(ensureFormatParam(params), parameters);

				connection = openPostConnection(
						normalizeUrl(resolvedUrl)
								+ (parameters.isEmpty() ? "" : (normalizeUrl(resolvedUrl).contains("?") ? "&" : "?")
										+ URLEncodedUtils.format(parameters,
												"UTF-8")), content.getContentType(),
						getReferer(credentials));
				// The body is written before the response is checked, because once an
				// HttpURLConnection reads its response, no more request body can be sent.
				content.writeTo(connection.getOutputStream());
				checkConnectionResponse(connection);

				String resp = readResponseBody(connection);

				JsonParser parser = GeometryJsonUtils.createParser(resp);
				parser.nextToken();
				EsriSecurityException[] error = new EsriSecurityException[1];
				// url is reused to hold the retry target, or null when no retry is needed.
				url = checkJsonError(resp, parser, resolvedUrl, error, attempt,
						credentials);
				if (url != null)
					return postJsonConnection(url, content, attempt + 1,
							credentials);

				if (error[0] != null)
					throw error[0];

				return parser;

			} catch (SSLException ex) {
				throw new EsriSecurityException(
						EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE,
						"Untrusted server certificate from " + resolvedUrl, ex);
			} catch (HttpResponseException ex) {
				if (ex.getMessage().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else
					throw ex;
			} catch (EsriServiceException ex) {
				if (ex.getCode() == 401
						|| ex.getMessage().trim().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else
					throw ex;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final static JsonParser fetchJsonPost(String url,
			Map<String, String> parameters, boolean useContent,
			ServiceCredentials credentials) {
		return fetchJsonPostAttempt(url, parameters, useContent, 1, credentials);
	}

	/**
	 * Sends the parameters in a form POST body along with the referer, and buffers the response as
	 * a UTF-8 string before parsing.
	 */
	private final static JsonParser fetchJsonPostAttempt(String url,
			Map<String, String> parameters, boolean useContent, int attempt,
			ServiceCredentials credentials) {
		try {
			final String resolvedUrl = resolveUrl(url, credentials);

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				AuthenticationType type = credentials != null && credentials.credentials != null ? credentials.credentials
						.getAuthenticationType() : null;

				if (type == AuthenticationType.TOKEN) {
					String token = getValidToken(credentials);
					if (token != null) {
						parameters = parameters == null ? new HashMap<String, String>()
								: parameters;
						parameters.put("token", token);
					}
				} else if (type == AuthenticationType.HTTP)
					setCredentials(url, credentials.credentials);

				appendParameters(ensureFormatParam(parameters), params);
				HttpPost request = createPostRequest(resolvedUrl, params,
						getReferer(credentials));

				final String content = httpClient.execute(request,
						new BasicResponseHandler() {
							@Override
							public String handleResponse(final HttpResponse response) throws IOException {
								checkHttpResponse(response);
								return EntityUtils.toString(response.getEntity(), "UTF-8");
							}
						});

				JsonParser parser = GeometryJsonUtils.createParser(content);
				parser.nextToken();
				EsriSecurityException[] error = new EsriSecurityException[1];
				String retry = checkJsonError(content, parser, resolvedUrl, error,
						attempt, credentials);
				if (retry != null)
					return fetchJsonPostAttempt(retry, parameters, true,
							attempt + 1, credentials);

				if (error[0] != null)
					throw error[0];

				return parser;

			} catch (HttpResponseException ex) {
				if (ex.getMessage().contains("Unauthorized"))
					throw (new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex));
				else
					throw ex;
			} catch (EsriServiceException ex) {
				if (ex.getCode() == 401
						|| ex.getMessage().trim().contains("Unauthorized"))
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", ex);
				else
					throw ex;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Posts a JSON body and returns the raw response text instead of a parser.
	 */
	public final static String fetchStringWithHeaders(String url, String postBody, ServiceCredentials credentials, Header[] headers)
			throws EsriSecurityException {
		if (credentials == null || !(credentials.credentials instanceof OAuthCredentials))
			throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
					"Invalid or missing user credentials");

		return fetchStringAttempt(url, postBody, 1, credentials, headers);
	}

	private final static String fetchStringAttempt(final String url, final String postBody,
			int attempt, ServiceCredentials credentials, Header[] headers) {
		try {
			try {
				HttpUriRequest request = createStringPost(url, postBody);
				// setHeaders replaces every header on the request, so it must run before
				// Content-Type and Authorization are added, or it would remove them.
				if (headers != null && headers.length > 0)
					request.setHeaders(headers);

				request.addHeader("Content-Type", "application/json");

				final AuthenticationType type = credentials != null && credentials.credentials != null ? credentials.credentials
						.getAuthenticationType() : null;

				// Here the token travels in a Bearer Authorization header rather than as a token
				// parameter.
				if (type == AuthenticationType.TOKEN)
					request.addHeader("Authorization", "Bearer " + getValidToken(credentials));
				else if (type == AuthenticationType.HTTP)
					setCredentials(url, credentials.credentials);

				final String content = httpClient.execute(request,
						new BasicResponseHandler() {
							@Override
							public String handleResponse(HttpResponse response) throws IOException {
								checkHttpResponse(response);
								return EntityUtils.toString(response.getEntity(), "UTF-8");
							}
						});

				JsonParser parser = GeometryJsonUtils.createParser(content);
				parser.nextToken();

				EsriSecurityException[] error = new EsriSecurityException[1];
				// Passing true makes the error check build the exception from the raw text with
				// fromGeotriggerJson instead of from the parser with fromJson.
				if (shouldRetryOnError(true, content, parser, url, error, attempt, credentials))
					return fetchStringAttempt(url, postBody, attempt + 1, credentials, headers);

				if (error[0] != null)
					throw error[0];

				return content;

			} catch (HttpResponseException ex) {
				if (ex.getMessage().contains("Unauthorized"))
					throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing credentials", ex);
				else
					throw ex;
			} catch (EsriServiceException ex) {
				if (ex.getCode() == 401 || ex.getMessage().trim().contains("Unauthorized"))
					throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing credentials", ex);
				else
					throw ex;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private final static boolean shouldRetryOnError(boolean geotrigger, final String content, JsonParser parser,
			String url, EsriSecurityException[] error, int attempt,
			ServiceCredentials credentials) {
		try {
			// Example: {"error":{"code":498} begins with {"error":{"code, which contains the
			// quoted key; a body of 14 characters or fewer, or one whose key starts later, counts
			// as success.
			if (content.length() > 14
					&& content.substring(0, 15).contains("\"error\"")) {
				final EsriServiceException ex = geotrigger ? EsriServiceException
						.fromGeotriggerJson(content) : EsriServiceException
						.fromJson(parser);

				// Authorization failures are stored in error[0] rather than thrown, and no retry
				// is requested for them.
				if (ex.getMessage().trim().contains("Unauthorized access")
						|| ex.getCode() == 401 || ex.getCode() == 499
						|| ex.getCode() == 403)
					error[0] = new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Unauthorized access to a secure service - " + url);
				else if (ex.getCode() == 498) {

					// Example: with MAX_RETRY_COUNT of 3, attempts 1 and 2 refresh the token and
					// ask for a retry, while attempt 3 falls through to TOKEN_INVALID.
					if (attempt < MAX_RETRY_COUNT) {
						// An interrupted thread stops before another token request, and the
						// InterruptedException leaves unchecked through sneakyThrow.
						if (Thread.currentThread().isInterrupted())
							throw new InterruptedException();

						requestToken(credentials, attempt + 1);
						return true;
					}

					error[0] = new EsriSecurityException(
							EsriSecurityException.TOKEN_INVALID,
							"Invalid token used to access a secure service - "
									+ url);
				} else
					throw ex;

				return false;
			}

			return false;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the given map, changed in place, or a new map when given null; an existing f value
	 * is kept.
	 */
	private final static Map<String, String> ensureFormatParam(
			Map<String, String> parameters) {
		if (parameters == null)
			parameters = new HashMap<String, String>();

		if (!parameters.containsKey("f"))
			parameters.put("f", "json");

		return parameters;
	}

	// rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable propagates unchanged; the
		// RuntimeException return type lets callers write throw sneakyThrow(t), ending the path
		// for the compiler.
		throw (T) thrown;
	}

}
