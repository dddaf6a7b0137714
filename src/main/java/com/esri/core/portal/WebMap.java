package com.esri.core.portal;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Bookmark;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.WebMapQuery;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.RejectedExecutionException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Web map defined in an ArcGIS portal.
 * <p>This class holds the base map, operational layers, bookmarks and
 * predefined queries read from the JSON definition of a web map portal item.</p>
 */

public class WebMap {
  /**
   * Null until a "baseMap" key is parsed or a basemap is passed to the factory.
   */
  BaseMap baseMap;

  // The list of operational layers that are defined in the web map.
  List<WebMapLayer> operationalLayers;

  // The list of bookmarks that are defined in the web map.
  List<Bookmark> bookmarks;

  // The list of sublayers names and definitions. They are used internally to
  // help populate certain properties of WebMapLayer.
  List<WebMapSubLayer> subLayers;

  // The list of predefined queries that are defined in the web map.
  List<WebMapQuery> predefinedQueries;

  // The version number if specified in the web map.
  String version;

  // The options for time and scale.
  MapOptions mapOptions;

  /**
   * The "applicationProperties" subtree as JSON text, or null when absent.
   */
  String applicationPropertiesJson;

  WebMap() {
  }

  private final class MapOptions {
    double[] timeValues;
    double utcOffset;
    double minScale;
    double maxScale;

    private double getMinScale() {
      return minScale;
    }

    private double getMaxScale() {
      return maxScale;
    }

    /**
     * Get Time data.
     * 
     * @return The time values read from the "time" array of the map options.
     */
    public double[] getTimeValues() {
      return timeValues;
    }

    /**
     * Get UTC offset;
     * 
     * @return The UTC offset read from the map options.
     */
    public double getUtcOffset() {
      return utcOffset;
    }
  }

  private MapOptions getMapOptions() {
    return mapOptions;
  }

  // The PortalItem associated with this web map.
  PortalItem portalItem;
  /**
   * Only read at the end of parseJson, to decide whether a non-web-map item is accepted.
   */
  private boolean allowAnyType;

  /**
   * Gets application properties json string.
   * 
   * @return The application properties json string.
   */
  public String getApplicationPropertiesJson() {
    return applicationPropertiesJson;
  }

  /**
   * Returns the base map for this web map.
   * 
   * @return the base map of this web map.
   */
  public BaseMap getBaseMap() {
    return baseMap;
  }

  /**
   * Returns the bookmarks of this web map. Bookmarks are predefined
   * extents and are sometimes captured as part of the web map definition.
   * <p>
   * 
   * @return the list of bookmarks stored in this web map.
   */
  public List<Bookmark> getBookmarks() {
    return bookmarks;
  }

  /**
   * Returns the credentials, if any, of the portal used to open this web map.
   * The credentials will include tokens extracted from the URL if available.
   * 
   * @return the user credentials of the portal, or null
   */
  public UserCredentials getCredentials() {
    // Null when the web map was not opened through a portal.
    if (portalItem != null && portalItem.portal != null) {
      return portalItem.portal.getCredentials();
    } else
      return null;
  }

  /**
   * Returns the Portal item associated with this web map.
   * <p>
   * 
   * @return the PortalItem that provides the portal item information about
   *         this web map.
   */
  public PortalItem getInfo() {
    return portalItem;
  }

  /**
   * Returns the suggested initial extent for this web map.
   * <p>
   * 
   * @return the initial extent for this web map, taken from the portal item.
   */
  public Envelope getInitExtent() {
    // For the factory-built maps this is the extent after projection to 4326.
    return portalItem == null ? null : portalItem.getExtent();
  }

  /**
   * Returns the operational layers of this web map.
   * <p>
   * 
   * @return the list of operational layers in this web map.
   */
  public List<WebMapLayer> getOperationalLayers() {
    return operationalLayers;
  }

  /**
   * Returns the predefined queries of this web map.
   * <p>
   * 
   * @return the list of predefined queries in this web map.
   */
  public List<WebMapQuery> getPredefinedQueries() {
    return predefinedQueries;
  }

  /**
   * Returns the version of this web map.
   * <p>
   * 
   * @return the version number of this web map.
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param jsonParser
   *          The parser positioned on the web map JSON.
   * @param item
   *          The portal item of the web map.
   * @exclude
   */
  protected WebMap(JsonParser jsonParser, PortalItem item) throws PortalException, IOException {
    // allowAnyType stays false here, so the item must already be of type WEBMAP or parsing throws.
    this.portalItem = item;
    parseJson(jsonParser);
  }

  /**
   * Returns the value of the query parameter whose text contains id, or null when the URL has no
   * "?" or more than one "?". An encoded "%26" is treated as "&". With several parameters the last
   * match wins, e.g. "a?webmap=abc&token=xyz" with "token=" gives "xyz". With a single parameter
   * its value is returned whatever its name, and a parameter without "=" is returned whole.
   */
  static String extractQueryParam(String url, String id) {
    StringTokenizer urlTokens = new StringTokenizer(url, "?");
    String eid = null;
    if (urlTokens.countTokens() == 2) {
      urlTokens.nextToken(); // skip the part before the query
      String param = urlTokens.nextToken();
      if (param.contains("%26"))
        param = param.replace("%26", "&");
      if (param.contains("&")) {
        StringTokenizer pt = new StringTokenizer(param, "&");
        while (pt.hasMoreTokens()) {
          String nt = pt.nextToken();
          if (nt.contains(id))
            eid = nt.substring(nt.indexOf("=") + 1, nt.length());
        }
      } else {
        eid = param.substring(param.indexOf("=") + 1, param.length());
      }

    }
    return eid;
  }

  /**
   * Opens a web map from a website URL using the given credentials. A token
   * found in the URL is set on the credentials.
   *
   * @param url          to the website. The portal item id is expected to be part of the URL.
   * @param credentials  the user credentials
   * @param callback     for returning the instance of the WebMap
   */
public static void newInstance(final URL url, final UserCredentials credentials, final CallbackListener<WebMap> callback) {
	  try {
		  SharedExecutors.sizedExecutor.execute(new Runnable() {
			  @Override
			  public void run() {
				  try {
					  String decodedUrl = decodeUrl(url);
					  //special handling for urls with tokens
					  String token = null;
					  if (decodedUrl.contains("token="))
						  token = extractQueryParam(decodedUrl, "token=");

					  UserCredentials creds = credentials;
					  if (token != null) {
						  String referer = extractQueryParam(decodedUrl, "referer=");
						  if (creds == null)
							  creds = new UserCredentials();
						  creds.setUserToken(token, referer);
					  }

					  PortalItem item = fetchItemFromUrl(decodedUrl, creds);

					  if (callback != null)
						  callback.onCallback(item == null ? null : new WebMap(item));
				  } catch (Throwable ex) {
					  // report the error
					  if (callback != null)
						  callback.onError(ex);
				  }
			  }
		});
      } catch (RejectedExecutionException ex) {
        // A rejected task is ignored.
      }
    }


  /**
   * Opens a web map using credentials.  The returned map will have the basemap
   * set.
   *
   * @param url        to the website.  The portal item id is expected to be part of the URL eg:
   *                   .../home/webmap/viewer.html?webmap=&lt;item id&gt;
   * @param username   to the user account
   * @param password   to the account
   * @param callback   for returning the instance of the WebMap
   */
  public static void newInstance(final URL url, final String username, final String password, final CallbackListener<WebMap> callback) {
    try {
      SharedExecutors.sizedExecutor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String decodedUrl = decodeUrl(url);
            //special handling for urls with tokens
            String token = null;
            if (decodedUrl.contains("token="))
              token = extractQueryParam(decodedUrl, "token=");

            UserCredentials credentials = null;
            if (token != null) {
              credentials = new UserCredentials();
              credentials.setUserToken(token, extractQueryParam(decodedUrl, "referer="));
            } else {
              if (username != null && !username.equals("") &&
                      password != null && !password.equals("")) {
                credentials = new UserCredentials();
                credentials.setUserAccount(username, password);
              }
            }

            PortalItem item = fetchItemFromUrl(decodedUrl, credentials);
            if (callback != null)
            	callback.onCallback(item == null ? null : new WebMap(item));
          			} catch (Throwable ex) {
            // report the error
            if(callback != null)
            	callback.onError(ex);
          }
        }
      });
    } catch (RejectedExecutionException ex) {
      // A rejected task is ignored.
    }
  }

  /**
   * Open a web map by specifying the portal item id.
   * 
   * @param webMapId
   *          The id of the web map to be loaded.
   * @param portal
   *          The portal containing the web map.
   * @param callback
   *          for returning the instance of the WebMap
   */
  public static void newInstance(final String webMapId, final Portal portal, final CallbackListener<WebMap> callback) {
    try {
      SharedExecutors.sizedExecutor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            PortalItem item = PortalItem.fetchItem(portal, webMapId);
            if (callback != null)
              callback.onCallback(item == null ? null : new WebMap(item));
          } catch (Throwable ex) {
            // report the error
            if(callback != null)
              callback.onError(ex);
          }
        }
      });
    } catch (RejectedExecutionException ex) {
      // A rejected task is ignored.
    }
  }

  /**
   * Open a web map by specifying the portal item id.
   * 
   * @param webMapId
   *          The id of the web map to be loaded.
   * @param portal
   *          The portal containing the web map.
   * @return A web map instance, or null if no item was found.
   * @throws PortalException
   *           The portal encountered an exception while servicing the
   *           request.
   */
  public static WebMap newInstance(String webMapId, Portal portal) throws PortalException, Exception {
    PortalItem item = PortalItem.fetchItem(portal, webMapId);
    return newInstance(item);
  }

  /**
   * @param item
   *          The web map portal item.
   * @throws PortalException
   *           The portal encountered an exception while servicing the
   *           request.
   * @exclude
   */
  protected WebMap(PortalItem item) throws PortalException, Exception {
    this(item, false);
  }

  /**
   * @param item
   *          The web map portal item.
   * @param allowAnyType
   *          If true, the item is not required to be of the web map type.
   * @throws PortalException
   *           The portal encountered an exception while servicing the
   *           request.
   * @exclude
   */
  protected WebMap(PortalItem item, boolean allowAnyType) throws PortalException, Exception {
    portalItem = item;

    JsonParser jsonParser = null;
    try {
      // nextToken() moves onto the opening brace, which parseJson expects. The parser is closed
      // even when parsing throws.
      jsonParser = GeometryJsonUtils.createParser(item.fetchData());
      jsonParser.nextToken();
      // Must be set before parseJson, which checks it at the end.
      this.allowAnyType = allowAnyType;
      this.parseJson(jsonParser);
    } finally {
      if (jsonParser != null)
        jsonParser.close();
    }
  }

  /**
   * Creates a WebMap from a PortalItem.
   * <p>
   * In order to create a WebMap instance, the PortalItem instance must be
   * created from a valid web map portal item.
   * 
   * @param item
   *          PortalItem representing a web map and its associated JSON
   *          String.
   * @return Returns a new instance of WebMap initialized with the given
   *         PortalItem, or null if the item is null.
   * @throws InvalidPortalItemIdException
   *           When the provided PortalItem is not a web map.
   * @throws com.esri.core.portal.PortalException
   *           When the operation fails due a web-service exception.
   * @throws java.io.IOException
   *           When the operation fails due to disconnectivity or web
   *           request error.
   */
  public static WebMap newInstance(PortalItem item) throws PortalException, Exception {
    // A null item gives null rather than an exception.
    return item == null ? null : new WebMap(item);
  }

  /**
   * @param jsonParser
   *        The web map json from which to create a WebMap instance.
   * @param mapExtent
   *        The map extent to use.
   * @param sr
   *        The spatial reference of the map extent.
   * @return The resulting webmap instance, or null if the parser is null.
   * @throws com.esri.core.portal.PortalException
   *         When the operation fails due a web-service exception.
   */
  public static WebMap newInstance(JsonParser jsonParser, Envelope mapExtent, SpatialReference sr)
      throws PortalException, IOException {
    if (jsonParser == null)
      return null;
    PortalItem item = new PortalItem(null);
    // Marks the synthetic item as a web map so the type check at the end of parseJson passes.
    item.type = PortalItemType.WEBMAP;
    // A missing extent or spatial reference, or one already in WGS 84 (4326), is stored as given;
    // any other extent is projected to 4326.
    if (mapExtent != null && sr != null && sr.getID() != 4326) {
      mapExtent = (Envelope) GeometryEngine.project(mapExtent, sr, SpatialReference.create(4326));
    }
    item.extent = mapExtent;
    return new WebMap(jsonParser, item);
  }

  /**
   * Create a WebMap object using the basemap and envelope.
   *
   * @param baseMap
   *        The basemap of the web map.
   * @param mapExtent
   *        The map extent to use.
   * @param sr
   *        The spatial reference of the map extent.
   * @return The resulting webmap instance, or null if the basemap is null.
   */
  public static WebMap newInstance(BaseMap baseMap, Envelope mapExtent, SpatialReference sr) {
    if (baseMap == null)
      return null;
    // Nothing is parsed here, so layers, bookmarks, queries and options stay null.
    WebMap newWebMap = new WebMap();
    newWebMap.baseMap = baseMap;

    // Unlike the parser-based factory, an empty extent is also stored unprojected.
    if (mapExtent != null && !mapExtent.isEmpty() && sr != null && sr.getID() != 4326) {
      mapExtent = (Envelope) GeometryEngine.project(mapExtent, sr, SpatialReference.create(4326));
    }

    PortalItem item = new PortalItem(null);
    item.extent = mapExtent;
    newWebMap.portalItem = item;

    return newWebMap;
  }

  /**
   * Reads one web map object and fills the fields from its top-level keys; unknown keys are
   * skipped whole. The parser's current token must be the opening brace, so the first nextToken()
   * lands on a field name. Lists stay null when their key is absent and are empty when the value
   * is not an array. After the layer completion step, this throws InvalidPortalItemIdException
   * unless the item type is WEBMAP or allowAnyType is set, so portalItem must be non-null before
   * this is called.
   */
  private void parseJson(JsonParser jsonParser) throws PortalException,
      IOException {
    if(jsonParser == null)
      return;

    // Will work with special characters
    jsonParser.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);

    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldname = jsonParser.getCurrentName();
      jsonParser.nextToken();

      // Null name can cause an infinite loop
      if (fieldname == null || fieldname.trim().length() == 0)
        break;

      // The whole subtree is read and kept as JSON text, which also moves the parser past it.
      if ("applicationProperties".equals(fieldname)) {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(jsonParser);
        applicationPropertiesJson = root.toString();

      } else if ("operationalLayers".equals(fieldname)) {
        operationalLayers = new ArrayList<WebMapLayer>();
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            operationalLayers.add(WebMapLayer.fromJson(jsonParser));
          }
        }
      } else if ("layers".equals(fieldname)) {
        // These top-level sublayers are what a referring web map reads during its own completion
        // step.
        subLayers = new ArrayList<WebMapSubLayer>();
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            subLayers.add(WebMapSubLayer.fromJson(jsonParser));
          }
        }
      } else if ("baseMap".equals(fieldname)) {
        baseMap = BaseMap.fromJson(jsonParser);
      } else if ("version".equals(fieldname)) {
        version = jsonParser.getText();
      } else if ("tasks".equals(fieldname)) {
        // We are looking for the QueryTask info inside "tasks"
        if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
          // Inside "tasks" only the "queryTasks" array is read into predefined queries.
          while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            if ("queryTasks".equals(jsonParser.getCurrentName())) {
              predefinedQueries = new ArrayList<WebMapQuery>();
              if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                  predefinedQueries.add(WebMapQuery.fromJson(jsonParser));
                }
              }
            }
          }
        }
      } else if ("bookmarks".equals(fieldname)) {
        bookmarks = new ArrayList<Bookmark>();
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            bookmarks.add(Bookmark.fromJson(jsonParser));
          }
        }
      } else if ("mapOptions".equals(fieldname)) {
        mapOptions = new MapOptions();

        // Fields absent from the options keep their defaults: 0 for numbers and null for the time
        // values.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          fieldname = jsonParser.getCurrentName();
          jsonParser.nextToken();
          if ("time".equals(fieldname)) {
            List<Double> timevalues = new ArrayList<Double>();
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
              while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                timevalues.add(jsonParser.getDoubleValue());
              }
            }
            // Copies the boxed values into a primitive array, which is empty when "time" is not an
            // array.
            mapOptions.timeValues = new double[timevalues.size()];
            for (int i = 0; i < timevalues.size(); i++)
              mapOptions.timeValues[i] = timevalues.get(i);

            continue;
          } else if ("utcOffset".equals(fieldname)) {
            mapOptions.utcOffset = jsonParser.getDoubleValue();
            continue;
          } else if ("minScale".equals(fieldname)) {
            mapOptions.minScale = jsonParser.getDoubleValue();
            continue;
          } else if ("maxScale".equals(fieldname)) {
            mapOptions.maxScale = jsonParser.getDoubleValue();
            continue;
          }

          // Skips the value of an unknown option; for a scalar the parser stays in place.
          jsonParser.skipChildren();
        }
      } else
        jsonParser.skipChildren();
    }

    // For each operational layer, fetch the web map of its item if that
    // exists, and use its sublayers to complete the layer. This handles the
    // case where a layer inside the WebMapLayer contains multiple layers.
    Map<String, WebMap> savedWebMaps = null;
    // Completion step: for each operational layer that points at another portal item, that item is
    // opened as a web map (of any type) and its top-level "layers" are used to fill in sublayers,
    // layer definition and popup info. It runs only when the item has a portal to fetch from.
    if (operationalLayers != null && portalItem!= null && portalItem.portal != null) {

      for (WebMapLayer layer : operationalLayers) {
        // When this map has its own top-level "layers", or the layer already has popup info, no
        // fetch is done for that layer.
        if ((subLayers != null && !subLayers.isEmpty()) || layer.popupInfo != null) {
          continue;
        }
        // layers that already carry sublayers are skipped
        boolean isLegacy = (layer.layers != null && !layer.layers.isEmpty());
        if (!isLegacy && layer != null && layer.itemId != null && layer.getType() != WebMapLayer.Type.KML) {
          // KML layers are not checked for a web map.
          String lId = layer.itemId;
          if (lId.trim().length() > 0) {
            // Check if we haven't fetched the WebMap before.
            if (savedWebMaps != null && savedWebMaps.containsKey(lId)) {
              continue;
            }

            WebMap savedWebMap = null;
            try {
              // Fetch failures are printed and ignored, and the layer keeps what it was parsed
              // with. The fetched map runs this same completion step on its own layers.
              savedWebMap = WebMap.newInstance(layer.itemId, portalItem.portal, true);
            } catch (Exception e) {
              e.printStackTrace();
            }

            if (savedWebMap != null) {
              // Initialize the savedWebMaps if needed.
              if (savedWebMaps == null)
                savedWebMaps = new HashMap<String, WebMap>();

              // Update the map of saved WebMaps.
              savedWebMaps.put(layer.itemId, savedWebMap);
            }
          }
        }
      }
      if (savedWebMaps != null && !savedWebMaps.isEmpty()) {
        // Now do the per layer input processing
        for (WebMapLayer layer : operationalLayers) {
          if (layer.itemId == null || layer.itemId.trim().length() <= 0) {
            continue;
          }
          WebMap savedWebMap = savedWebMaps.get(layer.itemId);

          String lurl = null;
          if (savedWebMap == null)
            continue;

          lurl = layer.getUrl();

          if (savedWebMap.subLayers == null)
            continue;

          if (lurl != null) {
            // If the url has "/MapServer" and doesn't have the trailing number (layer id),
            // then we'll take the sublayers of the savedWebMap.
            if (lurl.contains("/MapServer") && !lurl.matches(".+/MapServer/\\d+.*")) {
              List<WebMapSubLayer> tempLayers = savedWebMap.subLayers;
              // The layer shares the saved map's list, so the popup URL changes below also apply
              // to the saved map's sublayer objects.
              layer.layers = tempLayers;

              if (layer.layers != null && layer.layers.size() > 0 && layer.popupInfo == null) {
                layer.invisibleLegendLayers = new ArrayList<Integer>();
                for (WebMapSubLayer sublayer : layer.layers) {
                  if (sublayer.getLayerId() > -1) {
                    if (sublayer.getWebMapPopupInfo() != null) {
                      if (sublayer.getLayerURL() != null && sublayer.getLayerURL().trim().length() > 0) {
                        sublayer.getWebMapPopupInfo().setLayerUrl(sublayer.getLayerURL());
                      } else {
                        // With no sublayer URL, the popup URL is the layer URL plus the sublayer
                        // id, e.g. ".../MapServer" with id 3 gives ".../MapServer/3".
                        sublayer.getWebMapPopupInfo().setLayerUrl(layer.getUrl() + "/" + sublayer.getLayerId());
                      }
                    }
                    if (!sublayer.isShowLegendSet()) {
                      // A sublayer with no legend flag of its own inherits the parent layer's
                      // flag.
                      sublayer.showLegend = layer.isShowLegend();
                    }
                    if (sublayer.layerId != -1 && !sublayer.isShowLegend()) {
                      layer.invisibleLegendLayers.add(sublayer.getLayerId());
                    }
                  }
                }
              }

              continue;
            }

            for (WebMapSubLayer sublayer : savedWebMap.subLayers) {
              if (sublayer == null || sublayer.layerId <= -1) {
                continue;
              }

              // the first sublayer whose id ends the layer url is used
              if (lurl.endsWith("/" + sublayer.layerId)) {
                // Only fills in values the layer does not already have, so values parsed on the
                // layer itself win.
                if (sublayer.layerDefinition != null && layer.layerDefinitionOverride == null)
                  layer.layerDefinitionOverride = sublayer.layerDefinition;

                if (sublayer.popupInfo != null && layer.popupInfo == null) {
                  layer.popupInfo = sublayer.popupInfo;
                  if (sublayer.getLayerURL() != null && sublayer.getLayerURL().trim().length() > 0) {
                    sublayer.getWebMapPopupInfo().setLayerUrl(sublayer.getLayerURL());
                  } else {
                    sublayer.getWebMapPopupInfo().setLayerUrl(layer.getUrl() + "/" + sublayer.getLayerId());
                  }
                }
                break;
              }
            }

          }
        }
      }
    }

    // the webmap expects the remote item to be of a WebMap type, unless the
    // allowAnyType is set to true.
    if (portalItem.getType() != PortalItemType.WEBMAP && !allowAnyType)
      throw new InvalidPortalItemIdException("Given portal item is not a web map");
  }

  /**
   * Open a webmap by specifying the portal item id.
   * 
   * @param webMapId
   *        The id of the web map to be loaded.
   * @param portal
   *        The portal containing the web map.
   * @param allowAnyType
   *        If true, we will try to open any portal item as web map else
   *        we will allow only web map.
   * @return A web map.
   * @throws PortalException
   *         The portal encountered an exception while servicing the
   *         request.
   * @exclude
   */
  protected static WebMap newInstance(String webMapId, Portal portal, boolean allowAnyType)
      throws PortalException, Exception {
    PortalItem item = PortalItem.fetchItem(portal, webMapId);
    // Unlike the public variant, this one lets a caller accept items of any type.
    return item == null ? null : new WebMap(item, allowAnyType);
  }

  /**
   * Only "=" and "?" are decoded, so the parameter search in extractQueryParam can find them. The
   * lowercase form is replaced only when no uppercase form is present.
   */
  static String decodeUrl(URL url) {
    String decodedUrl = null;

    decodedUrl = url.toString();
    //TODO can a url only have one occurance of "%3D" ?
    // Can we replace all iterations of the special characters ?
    if (decodedUrl.contains("%3D")) {
      decodedUrl = decodedUrl.replace("%3D", "=");
    } else if (decodedUrl.contains("%3d")) {
      decodedUrl = decodedUrl.replace("%3d", "=");
    }
    if (decodedUrl.contains("%3F")) {
      decodedUrl = decodedUrl.replace("%3F", "?");
    } else if (decodedUrl.contains("%3f")) {
      decodedUrl = decodedUrl.replace("%3f", "?");
    }
    return decodedUrl;
  }

  /**
   * The checks run in this order, so a query parameter id wins over an item path. The portal URL
   * is everything before the last "/home" or "/sharing", e.g. "/arcgis/home/item.html?id=abc"
   * gives portal "/arcgis" and id "abc". If that marker is absent, substring gets -1 and throws
   * StringIndexOutOfBoundsException. The item id stays null when no pattern matches.
   */
  static PortalItem fetchItemFromUrl(String decodedUrl, UserCredentials credentials) throws Exception {

    String eid = null;
    String home = "/home";

    if (decodedUrl.contains("?id=")) {
      eid = extractQueryParam(decodedUrl, "id=");
      home = "/home";

    } else if (decodedUrl.contains("?webmap=")) {
      eid = extractQueryParam(decodedUrl, "webmap=");
      home = "/home";
    } else if (decodedUrl.contains("?services=")) {
      eid = extractQueryParam(decodedUrl, "services=");
      home = "/home";

    } else if (decodedUrl.contains("/sharing/content/items/")) {
      // The id is everything after the items path up to the first "?".
      eid = decodedUrl.substring(decodedUrl.indexOf("/sharing/content/items/") + "/sharing/content/items/".length());
      home = "/sharing";
      if (eid != null && eid.contains("?")) {
        eid = eid.substring(0, eid.indexOf("?"));
      }

    } else if (decodedUrl.contains("/sharing/rest/content/items/")) {
      eid = decodedUrl.substring(decodedUrl.indexOf("/sharing/rest/content/items/")
          + "/sharing/rest/content/items/".length());
      home = "/sharing";
      if (eid != null && eid.contains("?")) {
        eid = eid.substring(0, eid.indexOf("?"));
      }

    }

    String portalUrl = decodedUrl.substring(0, decodedUrl.lastIndexOf(home));
    return PortalItem.fetchItem(new Portal(portalUrl, credentials), eid);
  }
}
