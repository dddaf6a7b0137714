/*
 * Builds a read-only description of a portal from its self-description JSON, using a Jackson
 * streaming parser one token at a time. PortalInfo.fromJson walks the top-level keys, hands nested
 * values to GeocodeServiceInfo, HelperServices, BaseMap, PortalGroup, GeometryEngine and
 * LicenseInfo, and falls back to field defaults for keys the JSON leaves out. While parsing it
 * also sets the SSL requirement on the owning portal's credentials. Afterwards, the thumbnail
 * fetch methods join the portal's sharing URL with the stored file names and download the image
 * with the portal's credentials.
 */
package com.esri.core.portal;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.tasks.ags.PortalFetchThumbnail;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This is a model class which contains information about a ArcGIS Portal
 * instance.
 */
public class PortalInfo {
	/**
	 * Holds one geocoder entry from the helper services. Every value, including the bounding
	 * coordinates, is kept as the raw JSON text and is never parsed as a number.
	 */
	public static class GeocodeServiceInfo {

		String url;
		String singleLineFieldName;
		/**
		 * The bounds stay strings, so a JSON number such as 45.5 is stored as "45.5", and callers
		 * must convert it themselves.
		 */
		String northLat;
		String southLat;
		String eastLon;
		String westLon;

		public String getEastLon() {
			return eastLon;
		}

		public String getNorthLat() {
			return northLat;
		}

		public String getSingleLineFieldName() {
			return singleLineFieldName;
		}

		public String getSouthLat() {
			return southLat;
		}

		public String getUrl() {
			return url;
		}

		public String getWestLon() {
			return westLon;
		}

		@Override
		public String toString() {
			// singleLineFieldName is left out of this string, so it does not show in logs even
			// when it is set.
			return "GeocodeServiceInfo [url=" + url + ", northLat=" + northLat
					+ ", southLat=" + southLat + ", eastLon=" + eastLon
					+ ", westLon=" + westLon + "]";
		}

		/**
		 * The parser must sit on the object's START_OBJECT; otherwise null is returned and nothing
		 * is consumed. On success the parser is left on the matching END_OBJECT, so the caller's
		 * next nextToken moves past this object.
		 */
		public static GeocodeServiceInfo fromJson(JsonParser jsonParser) throws IOException {
			if (!GeometryJsonUtils.isStartObject(jsonParser)) {
				return null;
			}
			GeocodeServiceInfo geocodeServiceInfo = new GeocodeServiceInfo();
			// Each pass lands on a FIELD_NAME, and the following nextToken moves to its value.
			// Keys are matched without regard to case, so "URL" and "url" both fill url.
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String key = jsonParser.getCurrentName();
				jsonParser.nextToken();
				if (key.equalsIgnoreCase("url")) {
					geocodeServiceInfo.url = jsonParser.getText();
				} else if (key.equalsIgnoreCase("singleLineFieldName")) {
					geocodeServiceInfo.singleLineFieldName = jsonParser
							.getText();
				} else if (key.equalsIgnoreCase("northLat")) {
					geocodeServiceInfo.northLat = jsonParser.getText();
				} else if (key.equalsIgnoreCase("southLat")) {
					geocodeServiceInfo.southLat = jsonParser.getText();
				} else if (key.equalsIgnoreCase("eastLon")) {
					geocodeServiceInfo.eastLon = jsonParser.getText();
				} else if (key.equalsIgnoreCase("westLon")) {
					geocodeServiceInfo.westLon = jsonParser.getText();
				} else {
					// skipChildren jumps over a whole nested object or array value and does
					// nothing for a scalar, so the loop stays aligned on the next key whatever
					// shape an unknown value has.
					jsonParser.skipChildren();
				}
			}

			return geocodeServiceInfo;
		}

	}

	/**
	 * Collects the endpoint URLs of the helper services (print, route, geometry, geocode). Each
	 * URL is kept only as text.
	 */
	@SuppressWarnings("javadoc")
	public static class HelperServices {
		String printService;
		String routeService;
		String geometryService;
		/**
		 * The list is created up front, so getGeocodeServices never returns null, even when the
		 * JSON has no geocode key.
		 */
		ArrayList<GeocodeServiceInfo> geocodeServices = new ArrayList<GeocodeServiceInfo>();

		/**
		 * The list returned is the internal one, so changes made by a caller show up in this
		 * object.
		 */
		public List<GeocodeServiceInfo> getGeocodeServices() {
			return geocodeServices;
		}

		public String getGeometryService() {
			return geometryService;
		}

		public String getPrintService() {
			return printService;
		}

		public String getRouteService() {
			return routeService;
		}

		@Override
		public String toString() {
			return "HelperServices [print=" + printService + ", route="
					+ routeService + ", geometry=" + geometryService
					+ ", geocodeServiceInfos=" + geocodeServices + "]";
		}

		/**
		 * Same rule as GeocodeServiceInfo.fromJson: the parser must start on START_OBJECT, or null
		 * is returned. From route and geometry only url is kept; from printTask, url is kept and
		 * its other values are skipped.
		 */
		public static HelperServices fromJson(JsonParser jsonParser) throws IOException {
			if (!GeometryJsonUtils.isStartObject(jsonParser)) {
				return null;
			}
			HelperServices helperServices = new HelperServices();
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String key = jsonParser.getCurrentName();
				if (key.equalsIgnoreCase("geocode")) {
					JsonToken token = jsonParser.getCurrentToken();
					if (token == JsonToken.START_ARRAY) {
						// Each array element is read by GeocodeServiceInfo.fromJson and added in
						// array order. An element that is not an object gives null, and that null
						// is added as it is.
						while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
							GeocodeServiceInfo geocodeServiceInfo = GeocodeServiceInfo
									.fromJson(jsonParser);
							helperServices.geocodeServices
									.add(geocodeServiceInfo);
						}
					}

				} else if (key.equalsIgnoreCase("route")) {
					JsonToken token = jsonParser.getCurrentToken();
					if (token == JsonToken.START_OBJECT) {
						while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
							key = jsonParser.getCurrentName();
							jsonParser.nextToken();
							if (key.equalsIgnoreCase("url")) {
								helperServices.routeService = jsonParser
										.getText();
							}
						}
					}
				} else if (key.equalsIgnoreCase("geometry")) {
					JsonToken token = jsonParser.getCurrentToken();
					if (token == JsonToken.START_OBJECT) {
						while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
							key = jsonParser.getCurrentName();
							jsonParser.nextToken();
							if (key.equalsIgnoreCase("url")) {
								helperServices.geometryService = jsonParser
										.getText();
							}
						}
					}
				} else if (key.equalsIgnoreCase("printTask")) {
					JsonToken token = jsonParser.getCurrentToken();
					if (token == JsonToken.START_OBJECT) {
						while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
							key = jsonParser.getCurrentName();
							jsonParser.nextToken();
							if (key.equalsIgnoreCase("url")) {
								helperServices.printService = jsonParser
										.getText();
							} else {
								jsonParser.skipChildren();
							}
						}
					}
				} else {
					jsonParser.skipChildren();
				}
			}

			return helperServices;
		}
	}

	/**
	 * Set only from the "isPortal" key. A true value also makes sure licenseInfo exists.
	 */
	private boolean portalFlag;
	boolean allSSL;
	String basemapGalleryGroupQuery;
	String homepageFeaturedContentGroupQuery;
	BaseMap defaultBaseMap;
	MapGeometry defaultExtent;
	String organizationDescription;
	List<String> featuredGroups;
	String featuredItemsGroupQuery;
	String organizationId;
	String organizationName;
	String portalThumbnailFileName;
	String portalName;
	boolean showHomePageDescription;
	String organizationThumbnailFileName;
	PortalAccess access;
	PortalMode portalMode;
	String urlKey;
	String customBaseURL;
	String ipCountryCode;
	HelperServices helperServices;
	private String bingKey;
  private LicenseInfo licenseInfo;
	/**
	 * Defaults used when the JSON leaves a key out: Bing public sharing and OAuth are off, while
	 * comments, public search and public sharing are on.
	 */
	private boolean canShareBingPublic = false;
  private boolean supportsOAuth = false;
  private boolean commentsEnabled = true;

	boolean canSearchPublic = true;
	boolean canSharePublic = true;

	/**
	 * The owning portal, which supplies the sharing URL, the isPreVersion162 check and the
	 * credentials used for thumbnail downloads.
	 */
	final Portal portal;

	PortalInfo(Portal portal) {
		this.portal = portal;
	}

	/**
	 * The parameter shadows the field of the same name: the boolean picks the portal thumbnail or
	 * the organization thumbnail, and this.portal is the owner. With sharing URL S and file
	 * "o.png", the organization URL is S + "/portals/self/resources/o.png", or S +
	 * "/accounts/self/resources/o.png" when isPreVersion162 reports true. The portal thumbnail
	 * "p.png" gives S + "/info/p.png".
	 */
	private final String thumbnailUrl(boolean portal) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(this.portal.findSharingUrl());
			if (portal) {
				// A null name, a blank name or the text "null" in any case means there is no
				// thumbnail, so no URL is built.
				if (portalThumbnailFileName == null
						|| portalThumbnailFileName.trim().length() == 0
						|| portalThumbnailFileName.equalsIgnoreCase("null")) {
					return null;
				}
				builder.append("/info/");
				builder.append(portalThumbnailFileName);
			} else {
				if (organizationThumbnailFileName == null
						|| organizationThumbnailFileName.trim().length() == 0
						|| organizationThumbnailFileName
								.equalsIgnoreCase("null")) {
					return null;
				}
				if (this.portal.isPreVersion162()) {
					builder.append("/accounts");
				} else {
					builder.append("/portals");
				}
				builder.append("/self/resources/");
				builder.append(organizationThumbnailFileName);
			}

			return builder.toString();
		} catch (Exception e) {
			// Any exception, including a checked one from findSharingUrl, is wrapped in a
			// RuntimeException, so callers do not have to declare it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The parser must sit on START_OBJECT, or null is returned. Fields whose keys are missing keep
	 * their defaults. The access branch calls portal.isPreVersion162() without a null check, so
	 * portal must be non-null whenever the JSON contains "access".
	 */
	public static PortalInfo fromJson(JsonParser jsonParser, Portal portal)
			throws PortalException, IOException {
		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			return null;
		}

		PortalInfo portalInfo = new PortalInfo(portal);
		// These lenient features are turned on for the caller's parser and are never turned off,
		// so they stay in force after this method returns. They accept raw control characters
		// inside strings and NaN-style number tokens.
		jsonParser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    jsonParser.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

			String key = jsonParser.getCurrentName();
			jsonParser.nextToken();

			// Keys up to "urlKey" must match case exactly, and the keys from "customBaseUrl"
			// onward are matched without regard to case.
			if (key.equals("allSSL")) {
				portalInfo.allSSL = jsonParser.getBooleanValue();
				// SSL is pushed into the shared credentials as soon as the key is read, so later
				// requests through those credentials follow it.
				if (portal != null && portal.credentials != null) {
					portal.credentials.setSSLRequired(portalInfo.allSSL);
				}
			} else if (key.equals("basemapGalleryGroupQuery")) {
				portalInfo.basemapGalleryGroupQuery = jsonParser.getText();
			} else if (key.equals("homePageFeaturedContent")) {
				portalInfo.homepageFeaturedContentGroupQuery = jsonParser
						.getText();
			} else if (key.equals("access")) {
				String text = jsonParser.getText();
				portalInfo.access = PortalAccess.parse(text, portal
						.isPreVersion162());
			} else if (key.equals("defaultBasemap")) {
				// BaseMap.fromJson and GeometryEngine.jsonToGeometry each consume the whole value
				// object, which keeps the key loop aligned.
				portalInfo.defaultBaseMap = BaseMap.fromJson(jsonParser);
			} else if (key.equals("defaultExtent")) {
				portalInfo.defaultExtent = GeometryEngine
						.jsonToGeometry(jsonParser);
			} else if (key.equals("description")) {
				portalInfo.organizationDescription = jsonParser.getText();
			} else if (key.equals("featuredGroups")) {
				// The list is created only when the key is present, so getFeaturedGroupsQueries
				// returns null if the JSON has no featuredGroups.
				portalInfo.featuredGroups = new ArrayList<String>();

				if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						PortalGroup portalGroup = PortalGroup.fromJson(
								jsonParser, portal);
						// Turns each group into a search query. Title "Maps" with owner "admin"
						// gives title:"Maps" AND owner:"admin". Only an owner gives owner:"admin".
						// With neither, an empty string is still added.
						StringBuilder queryBuilder = new StringBuilder(32);
						if (portalGroup.title != null) {
							queryBuilder.append("title:\"");
							queryBuilder.append(portalGroup.title);
							queryBuilder.append("\"");
						}

						if (portalGroup.owner != null) {
							if (queryBuilder.length() > 0) {
								queryBuilder.append(" AND ");
							}
							queryBuilder.append("owner:\"");
							queryBuilder.append(portalGroup.owner);
							queryBuilder.append("\"");
						}
						portalInfo.featuredGroups
								.add(queryBuilder.toString());
					}
				}
			} else if (key.equals("featuredItemsGroupQuery")) {
				portalInfo.featuredItemsGroupQuery = jsonParser.getText();
			} else if (key.equals("id")) {
				portalInfo.organizationId = jsonParser.getText();
			} else if (key.equals("name")) {
				portalInfo.organizationName = jsonParser.getText();
			} else if (key.equals("portalName")) {
				portalInfo.portalName = jsonParser.getText();
			} else if (key.equals("portalThumbnail")) {
				portalInfo.portalThumbnailFileName = jsonParser.getText();
			} else if (key.equals("showHomePageDescription")) {
				portalInfo.showHomePageDescription = jsonParser.getBooleanValue();
			} else if (key.equals("thumbnail")) {
				portalInfo.organizationThumbnailFileName = jsonParser.getText();
			} else if (key.equals("canSharePublic")) {
				portalInfo.canSharePublic = jsonParser.getBooleanValue();
			} else if (key.equals("canSearchPublic")) {
				portalInfo.canSearchPublic = jsonParser.getBooleanValue();
			} else if (key.equals("portalMode")) {
				// portalMode holds whatever PortalMode.fromString returns for the text. It is null
				// when the key is absent.
				portalInfo.portalMode = PortalMode.fromString(jsonParser
						.getText());
			} else if (key.equals("urlKey")) {
				portalInfo.urlKey = jsonParser.getText();
			} else if (key.equalsIgnoreCase("customBaseUrl")) {
				portalInfo.customBaseURL = jsonParser.getText();
			} else if (key.equalsIgnoreCase("helperServices")) {
				portalInfo.helperServices = HelperServices
						.fromJson(jsonParser);
			} else if (key.equalsIgnoreCase("ipCntryCode")) {
				portalInfo.ipCountryCode = jsonParser.getText();
			} else if (key.equalsIgnoreCase("bingKey")) {
				portalInfo.bingKey = jsonParser.getText();
			} else if (key.equalsIgnoreCase("canShareBingPublic")) {
				portalInfo.canShareBingPublic = jsonParser.getBooleanValue();
      } else if (key.equalsIgnoreCase("supportsOAuth")) {
        portalInfo.supportsOAuth = jsonParser.getBooleanValue();
      } else if (key.equalsIgnoreCase("commentsEnabled")) {
        portalInfo.commentsEnabled= jsonParser.getBooleanValue();
      } else if (key.equalsIgnoreCase("subscriptionInfo")) {
        // The LicenseInfo is created lazily and reused if the "isPortal" branch already made one,
        // so the order of the two keys does not matter.
        if (portalInfo.licenseInfo == null) {
          portalInfo.licenseInfo = new LicenseInfo(portalInfo);
        }
        portalInfo.licenseInfo.readFromJson(jsonParser);
      } else if (key.equalsIgnoreCase("isPortal")) {
          portalInfo.portalFlag = jsonParser.getBooleanValue();
          // A true isPortal guarantees a LicenseInfo, even with no subscriptionInfo. An existing
          // one, filled from subscriptionInfo, is kept as it is.
          if (portalInfo.licenseInfo == null && portalInfo.portalFlag) {
            portalInfo.licenseInfo = new LicenseInfo(portalInfo);
          }
      } else {
				// Unknown keys are skipped whole, as in the nested parsers.
				jsonParser.skipChildren();
			}
		}

		// Access falls back to PUBLIC when no access key was read or when parsing gave null, so
		// getAccess never returns null for a parsed instance.
		if (portalInfo.access == null) {
			// Set default value.
			portalInfo.access = PortalAccess.PUBLIC;
		}

		return portalInfo;
	}

	/**
	 * Fetch the thumbnail (in byte array form) for the organization who
	 * belongs to this Portal.
	 * 
	 * @return The thumbnail for the organization who belongs to this Portal. It
	 *         may be null.
	 */
	public byte[] fetchOrganizationThumbnail() {
		// The text "null" stands for a missing file, because a JSON null read with getText comes
		// back as that string. Stopping here avoids a network request.
		if (organizationThumbnailFileName == null
				|| "null".equals(organizationThumbnailFileName)) {
			// The organization doesn't have thumbnail file. Avoid network
			// request.
			return null;
		}
		// thumbnailUrl(false) builds the organization resource URL. The download uses the same
		// credentials whose SSL flag was set during parsing.
		return new PortalFetchThumbnail(thumbnailUrl(false), portal.credentials)
				.execute();
	}

	/* Fetch the thumbnail (in byte array form) for this Portal */
	public byte[] fetchPortalThumbnail() {
		if (portalThumbnailFileName == null
				|| "null".equals(portalThumbnailFileName)) {
			// The portal doesn't have thumbnail file. Avoid network
			// request.
			return null;
		}
		// thumbnailUrl(true) builds the "/info/" URL under the sharing URL.
		return new PortalFetchThumbnail(thumbnailUrl(true), portal.credentials)
				.execute();
	}

	@SuppressWarnings("javadoc")
	public PortalAccess getAccess() {
		return access;
	}

	public String getBasemapGalleryGroupQuery() {
		return basemapGalleryGroupQuery;
	}

	@SuppressWarnings("javadoc")
	public String getBingKey() {
		return bingKey;
	}

	/**
	 * Gets the portal instances's custom base URL.
	 * 
	 * @return a {@code String} value representing the custom base URL. This will
	 *         be null, if the server did not return it.
	 */
	public String getCustomBaseURL() {
		return customBaseURL;
	}

	public BaseMap getDefaultBaseMap() {
		return defaultBaseMap;
	}

	/**
	 * Return Portal's default initial extent
	 */
	public MapGeometry getDefaultExtent() {
		return defaultExtent;
	}

	/**
	 * Returns the query strings built during parsing, not group objects. The result is null when
	 * the JSON had no featuredGroups.
	 */
	public List<String> getFeaturedGroupsQueries() {
		return featuredGroups;
	}

	public String getFeaturedItemsGroupQuery() {
		return featuredItemsGroupQuery;
	}

	/**
	 * returns the helper services for this portal instance
	 * 
	 * @return the helper services
	 */
	public HelperServices getHelperServices() {
		return helperServices;
	}

	public String getHomepageFeaturedContentGroupQuery() {
		return homepageFeaturedContentGroupQuery;
	}

	public String getIpCountryCode() {
		return ipCountryCode;
	}

  /**
   *  Return detailed licence information
   */
  public LicenseInfo getLicenseInfo() {
    // Returns null unless the JSON had subscriptionInfo or isPortal was true.
    return licenseInfo;
  }

  /**
	 * Return organization description
	 */
	public String getOrganizationDescription() {
		return organizationDescription;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	@SuppressWarnings("javadoc")
	public String getOrganizationName() {
		return organizationName;
	}

	/**
	 * returns the file name of the organization thumbnail for this portal
	 * instance
	 * 
	 * @return the thumbnail file name or null, if the file name has not been
	 *         read yet
	 */
	public String getOrganizationThumbnailFileName() {
		return organizationThumbnailFileName;
	}

	@SuppressWarnings("javadoc")
	public Portal getPortal() {
		return portal;
	}

	public PortalMode getPortalMode() {
		return portalMode;
	}

	public String getPortalName() {
		return portalName;
	}

	/**
	 * returns the filename of the thumbnail associated with this portal, or
	 * null if the filename has not been read yet
	 * 
	 * @return the thumbnail file name or null, if the file name has not been
	 *         read yet
	 */
	public String getPortalThumbnailFileName() {
		return portalThumbnailFileName;
	}

	/**
	 * returns a url key for this portal instance
	 * 
	 * @return a url key, or null if there is none
	 */
	public String getUrlKey() {
		return urlKey;
	}

	/**
	 * Check if the portal requires SSL for all access.
	 */
	public boolean isAllSSL() {
		return allSSL;
	}

	/**
	 * Check if the content of the portal can be searched publicly.
	 * 
	 * @return true if the content of the portal can be searched publicly.
	 */
	public boolean isCanSearchPublic() {
		return canSearchPublic;
	}

  /**
   * reports whether you are allowed to use Bing Maps from this Portal instance
   * if this is not a private portal
   * 
   * @return a boolean reporting whether Bing Maps can be used
   */
	public boolean isCanShareBingPublic() {
		return canShareBingPublic;
	}

	/**
	 * Check if the Portal instance supports sharing publicly
	 * 
	 * @return true if the Portal instance supports sharing publicly
	 */
	public boolean isCanSharePublic() {
		return canSharePublic;
	}

	/**
	 * Check if the Portal instance supports comments
	 * 
	 * @return true if the Portal instance supports comments
	 */
	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}
	
	public boolean isShowHomePageDescription() {
		return showHomePageDescription;
	}

	/**
	 * Return Portal supports Oauth security mode. This is based upon the portal's
	 * "supportsOAuth" flag.
	 */
	public boolean isSupportsOAuth() {
    return supportsOAuth;
	}

	@Override
	public String toString() {
		return "PortalInfo [portal="
				+ portal
				+ ", basemapGalleryGroupQuery="
				+ basemapGalleryGroupQuery
				+ ", homepageFeaturedContentGroupQuery="
				+ homepageFeaturedContentGroupQuery
				+ ", defaultBaseMap="
				+ defaultBaseMap
				+ ", defaultExtent="
				+ defaultExtent
				+ ", organizationDescription="
				+ organizationDescription
				+ ", featuredGroupsQueries="
				+ featuredGroups
				+ ", featuredItemsGroupQuery="
				+ featuredItemsGroupQuery
				+ ", organizationId="
				+ organizationId
				+ ", organizationName="
				+ organizationName
				+ ", portalThumbnailFileName="
				+ portalThumbnailFileName
				+ ", portalName="
				+ portalName
				+ ", showHomePageDescription="
				+ showHomePageDescription
				+ ", organizationThumbnailFileName="
				+ organizationThumbnailFileName + ", access=" + access
				+ ", portalMode=" + portalMode + ", urlKey=" + urlKey
				+ ", customBaseURL=" + customBaseURL + ", canSearchPublic="
				+ canSearchPublic + ", canSharePublic=" + canSharePublic
				+ ", ipCountryCode=" + ipCountryCode + ", helperServices="
				+ helperServices + ", bingKey= " + bingKey
				+ ", canShareBingPublic= " + canShareBingPublic
        + ", supportsOAuth= " + supportsOAuth
		    + ", commentsEnabled= " + commentsEnabled
				+ "]";
	}

  @SuppressWarnings("javadoc")
	boolean isPortal() {
		return this.portalFlag;
	}
}
