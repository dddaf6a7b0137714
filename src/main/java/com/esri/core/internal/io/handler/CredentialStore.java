/*
 * Keeps user credentials for service URLs, keyed either by the exact URL or by a base URL, which
 * is the text before the matched rest/ segment. Credentials for federated portal layers are made
 * asynchronously: loadFederatedCredentials submits one task per base URL to a shared executor and
 * records its Future. getCredentials blocks on that Future only when no stored entry matches, and
 * caches any non-null result. Static helpers compare hosts and build or check OAuth credentials.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.oauth.OAuthClient;
import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;
import com.esri.core.portal.WebMapLayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CredentialStore {
	static final String ARCGIS_DOMAIN = "arcgis.com";

	private final Map<String, UserCredentials> credentialsByUrl = new ConcurrentHashMap<String, UserCredentials>();
	/**
	 * A plain HashMap, so every access happens inside synchronized(pendingFutures);
	 * awaitCredentials is only called from within such a block.
	 */
	private final Map<String, Future<UserCredentials>> pendingFutures = new HashMap<String, Future<UserCredentials>>();

	private UserCredentials awaitCredentials(String baseUrl) throws InterruptedException, ExecutionException {
		Future<UserCredentials> f = pendingFutures.get(baseUrl);
		if (f != null) {
			return f.get();
		}
		return null;
	}

	private String extractBaseUrl(String url) {
		String baseUrl = "";
		Pattern baseUrlPattern = Pattern.compile(".*(/.*?rest/)");
		Matcher m = baseUrlPattern.matcher(url);
		while (m.find()) {
			baseUrl = m.group(1);
		}
		return url.substring(0, url.lastIndexOf(baseUrl));
	}

	public void storeCredentials(String url, UserCredentials credentials) {
		if (credentials != null && !ArrayUtil.isBlank(url)) {
			// PortalTokenCredentials go under the base URL so that every service below it shares
			// them; other credentials stay exact-URL only. A null credential or a blank URL is
			// silently ignored.
			if (credentials instanceof PortalTokenCredentials) {
				credentialsByUrl.put(extractBaseUrl(url), credentials);
			} else {
				credentialsByUrl.put(url, credentials);
			}
		}
	}

	public boolean hasCredentials(String url) {
		return !ArrayUtil.isBlank(url) && (credentialsByUrl.containsKey(url) || credentialsByUrl.containsKey(extractBaseUrl(url)));
	}

	public UserCredentials getCredentials(String url) throws InterruptedException, ExecutionException {
		UserCredentials credentials = null;
		if (ArrayUtil.isBlank(url)) {
			credentials = null;
		} else if (credentialsByUrl.containsKey(url)) {
			credentials = credentialsByUrl.get(url);
		} else {
			String baseUrl = extractBaseUrl(url);

			if (!ArrayUtil.isBlank(baseUrl)) {
				if (credentialsByUrl.containsKey(baseUrl)) {
					credentials = credentialsByUrl.get(baseUrl);
				} else {
					// The monitor is held while waiting on the Future, so other lookups and loads
					// block until the task finishes.
					synchronized (pendingFutures) {
						if (pendingFutures.containsKey(baseUrl)) {
							try {
								credentials = awaitCredentials(baseUrl);
							} catch (ExecutionException e) {
								// Dropping the failed Future lets a later loadFederatedCredentials
								// submit a new task, because that method only submits when no
								// entry exists.
								pendingFutures.remove(baseUrl);
								throw e;
							}
							// A null result is not cached, and the Future stays in the map, so
							// later calls get the same result straight back from it.
							if (credentials != null) {
								credentialsByUrl.put(baseUrl, credentials);
							}
						}
					}
				}
			}
		}

		return credentials;
	}

	public void loadFederatedCredentials(final Portal portal, final WebMapLayer layer) {
		if (layer.isFederated(portal.getUrl())) {
			final String baseUrl = extractBaseUrl(layer.getUrl());
			synchronized (pendingFutures) {
				// At most one task is pending per base URL; repeated loads for layers under the
				// same base reuse it.
				if (!pendingFutures.containsKey(baseUrl)) {
					pendingFutures.put(baseUrl, SharedExecutors.fixedExecutor.submit(new Callable<UserCredentials>() {
						@Override
						public UserCredentials call() {
							return createFederatedCredentials(portal, layer.getUrl());
						}
					}));
				}
			}
		}
	}

	UserCredentials createFederatedCredentials(Portal portal, String url) {
		String baseUrl = extractBaseUrl(url);

		UserCredentials credentials = null;
		// Locking makes the check-then-put atomic among callers of this method, so concurrent
		// tasks for one base URL build only one PortalTokenCredentials. If the portal has no
		// credentials, the result is null.
		synchronized (credentialsByUrl) {
			if (credentialsByUrl.containsKey(baseUrl)) {
				credentials = credentialsByUrl.get(baseUrl);
			} else if (portal.getCredentials() != null) {
				credentials = new PortalTokenCredentials(url, portal, baseUrl);
				credentialsByUrl.put(baseUrl, credentials);
			}
		}

		return credentials;
	}

	public static boolean isSameHost(String url1, String url2) {
		boolean result = false;
		if (url1 != null && url2 != null) {
			try {
				final URI uri1 = new URI(url1);
				final URI uri2 = new URI(url2);

				final String host1 = uri1.getHost();
				final String host2 = uri2.getHost();
				if (host1 == null || host2 == null) {
					return false;
				}

				final boolean isEqual = host1.equals(host2);
				if (!isEqual) {
					if (host1.toLowerCase().endsWith("." + ARCGIS_DOMAIN) || host1.equalsIgnoreCase(ARCGIS_DOMAIN)) {
						if (host2.toLowerCase().endsWith("." + ARCGIS_DOMAIN) || host2.equalsIgnoreCase(ARCGIS_DOMAIN)) {
							result = true;
						}
					}
				} else {
					result = true;
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static UserCredentials createOAuthCredentials(String portalUrl, String clientId, String refreshToken,
			OAuthClient client) {
		return new OAuthCredentials(portalUrl, clientId, refreshToken, client);
	}

	public static boolean canRefresh(UserCredentials cred) {
		// True only for OAuthCredentials that report themselves valid; null fails the instanceof
		// test anyway.
		boolean canRefresh = (cred != null) && (cred instanceof OAuthCredentials);
		if (canRefresh) {
			OAuthCredentials oAuthCredential = (OAuthCredentials) cred;
			return oAuthCredential.isValid();
		}

		return canRefresh;
	}
}
