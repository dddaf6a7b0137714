package com.esri.core.internal.value;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * ServerInfo represents the JSON returned by the REST server info query,
 * holding the owning system URL, owning tenant, current version and the
 * token-based security settings found under "authInfo".
 */
public class ServerInfo implements Serializable {

	private final static long serialVersionUID = 1;

	/**
	 * Process-wide cache keyed by the exact URL string, so two spellings of the same server are
	 * separate entries. The synchronized map makes single get and put calls thread-safe. Entries
	 * are never removed here.
	 */
	private static Map<String, ServerInfo> cache = Collections.synchronizedMap(new LinkedHashMap<String, ServerInfo>());

	/**
	 * A null URL returns null without a lookup. A URL not in the cache also returns null.
	 */
	public static ServerInfo getCached(String URL) {
		if (URL == null)
			return null;
		return cache.get(URL);
	}

	/**
	 * A later put for the same URL replaces the earlier entry.
	 */
	public static void putCached(String URL, ServerInfo serverInfo) {
		cache.put(URL, serverInfo);
	}

	String owningSystemUrl = null;
	String owningTenant = null;
	String currentVersion = null;
	/**
	 * Stays false unless authInfo contains isTokenBasedSecurity.
	 */
	boolean tokenBasedSecurity = false;
	String tokenServicesUrl = null;
	
	public ServerInfo(){
		
	}

	/**
	 * 
	 * Gets the URL of the ArcGIS Server system that contains the ArcGIS Server
	 * service.
	 * 
	 * @return The URL of the ArcGIS Server system that contains the ArcGIS
	 *         Server Service.
	 */
	public String getOwningSystemUrl() {
		return owningSystemUrl;
	}
	
	

	/**
	 * 
	 * Gets the token service URL of the ArcGIS Server system that contains the
	 * ArcGIS Server service.
	 * 
	 * @return The token service URL of the ArcGIS Server system that contains the
	 *         ArcGIS Server Service.
	 */
	public String getTokenServicesUrl() {
		return tokenServicesUrl;
	}
	
	
	


	public void setOwningSystemUrl(String owningSystemUrl) {
		this.owningSystemUrl = owningSystemUrl;
	}
	
	public void setTokenServicesUrl(String tokenServicesUrl) {
		this.tokenServicesUrl = tokenServicesUrl;
	}


	/**
	 * Returns null unless the current token is START_OBJECT. Unknown top-level keys are skipped.
	 */
	static public ServerInfo parse(JsonParser parser) throws IOException {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;
		ServerInfo info = new ServerInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			if (fieldName.equals("owningSystemUrl")) {
				info.owningSystemUrl = parser.getText();
			} else if (fieldName.equals("owningTenant")) {
				info.owningTenant =  parser.getText();
			} else if (fieldName.equals("currentVersion")) {
				info.currentVersion =  parser.getText();
			} else if (fieldName.equals("authInfo")) {
				// Only tokenServicesUrl and isTokenBasedSecurity are read from authInfo. Other
				// keys inside it are skipped.
				if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
					while (parser.nextToken() != JsonToken.END_OBJECT)
					{
						String fieldName1 = parser.getCurrentName();
						parser.nextToken();
						if (fieldName1.equals("tokenServicesUrl")) {
							info.tokenServicesUrl = parser.getText();
						} else if (fieldName1.equals("isTokenBasedSecurity")) {
							// getBooleanValue needs a JSON true or false token. A quoted string
							// here throws.
							info.tokenBasedSecurity = parser.getBooleanValue();
						} else {
							parser.skipChildren();
						}
					}
				}
			} else {
				parser.skipChildren();
			}
		}
		return info;
	}

}
