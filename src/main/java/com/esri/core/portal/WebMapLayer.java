package com.esri.core.portal;

import com.esri.core.ags.TileInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.tasks.ags.FetchServerInfo;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.value.ServerInfo;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.MosaicRule;
import com.esri.core.map.RasterFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A layer of a web map, read from its JSON description.
 */
public class WebMapLayer {

    /**
     * Layer rendering modes for feature layers or service layers with feature
     * access enabled.
     */
    public static enum Mode {
        /**
         * Snapshot mode (JSON value 0).
         */
        SNAPSHOT,

        /**
         * On-demand mode (JSON value 1).
         */
        ONDEMAND,

        /**
         * Selection mode (any other JSON value).
         */
        SELECTION
    }

    /**
     * Layer types in web maps.
     */
    public static enum Type {
        /**
         * A feature layer or map service layer hosted by ArcGIS Server
         */
        ARCGIS,
        /**
         * A layer from OpenStreetMap
         */
        OPEN_STREET_MAP,
        /**
         * A layer from Bing Maps, displayed using aerial imagery
         */
        BING_MAPS_AERIAL,
        /**
         * A layer from Bing Maps, displayed using road maps
         */
        BING_MAPS_ROAD,
        /**
         * A layer from Bing Maps, displayed using aerial imagery with labels
         */
        BING_MAPS_AERIAL_WITH_LABELS,
        /**
         * A CSV layer
         */
        CSV,
        /**
         * A WMS layer
         */
        WMS,
        /**
         * A KML layer
         */
        KML,
        /**
         * A feature collection layer
         */
        FEATURE_COLLECTION,
        /**
         * A WMTS layer
         */
        WMTS
    }

    // common
    String title;
    String url;

    boolean visible = true;
    float opacity = 1;
    String id;
    boolean reference;
    String itemId;
    String copyright;
    String format;

    Type type = Type.ARCGIS;

    Mode mode = Mode.ONDEMAND;
    /**
     * NaN marks a scale absent from the JSON. Comparisons with NaN are always false, so test with
     * Double.isNaN.
     */
    double minScale = Double.NaN;
    double maxScale = Double.NaN;
    String layerDefinitionOverride = null;
    String capabilitiesOverride = null;

    ArrayList<String> layerDefinitions = new ArrayList<String>();

    WebMapPopupInfo popupInfo = null;
    List<WebMapSubLayer> layers = null;
    boolean showLegend = true;

    List<Integer> visibleLayers;
    List<String> wmsVisibleLayers;
    List<Integer> invisibleLegendLayers;
    List<Integer> displayLevels;

    String locationType = null;
    String latitudeFieldName = null;
    String longitudeFieldName = null;
    String columnDelimiter = null;
    List<Integer> visibleFolders = null;
    List<SpatialReference> spatialRefs;
    String portalUrl = null;

    /**
     * Together with federationChecked, this holds the owning system URL. After a check, null means
     * the lookup failed.
     */
    String cachedServiceInfoUrl = null;
    boolean federationChecked = false;

    // WMS layer specific
    String wmsVersion;
    Envelope extent;
    String mapUrl;
    List<Integer> bandIds;

    // feature collection layer
    FeatureCollection featureCollection = null;

    boolean disablePopup = false;

    // Image service specific
    RasterFunction renderingRule;
    MosaicRule mosaicRule;
    ImageServiceParameters.IMAGE_FORMAT imageFormat;
    int imageCompressionQuality = -1;
    String imageNoDataPixelValue;
    ImageServiceParameters.NoDataInterpretation imageNoDataInterpretation;
    ImageServiceParameters.RSP imageInterpolation;

    // WMTS layer specific
    String wmtsTemplateUrl;
    String wmtsLayerId;
    String wmtsTileMatrixSetId;
    TileInfo tileInfo;

    public boolean mIsBaseLayer;

    /**
     * Leaves the defaults: visible, opacity 1, type ARCGIS, mode ONDEMAND, NaN scales and
     * compression quality -1.
     */
    protected WebMapLayer() {
    }

    // Small cache of server info by info URL; keeps the 5 most recently added entries.
    static final Map<String, ServerInfo> infoCache = new LinkedHashMap<String, ServerInfo>() {
        private static final long serialVersionUID = 1L;

        private static final int MAX_ENTRIES = 5;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ServerInfo> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * Returns the owning system URL of the server hosting this layer. Returns null when the URL is
     * null, when "rest/" occurs nowhere after position 0, when the fetch throws, or when the
     * fetched info is null.
     */
    private String resolveServiceName() {
        String serviceName = getUrl();
        if (serviceName == null) {
            return null;
        }
        // The last "rest/" is used. Because the check is i > 0, a URL that begins with "rest/"
        // gets no lookup.
        int i = serviceName.lastIndexOf("rest/");
        ServerInfo si = null;
        if (i > 0) {
            // rest/info appends to the portion of the URL up to and including
            // 'rest/'.
            i += 5;
            String infoUrl = serviceName.substring(0, i) + "info";

            FetchServerInfo fs;
            try {
                // The fetch runs while the lock is held, so layers on the same server wait for one
                // request instead of each fetching. A null result is cached as well, because
                // containsKey finds it, and is not retried until it is evicted. An exception
                // leaves nothing cached.
                synchronized (infoCache) {
                    if (!infoCache.containsKey(infoUrl)) {
                        fs = new FetchServerInfo(infoUrl, null);
                        si = fs.fetchServerInfo();
                        infoCache.put(infoUrl, si);
                    } else {
                        si = infoCache.get(infoUrl);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return si != null ? si.getOwningSystemUrl() : null;
    }

    /**
     * Whether or not the service for this layer is federated with the given
     * server. The owning system URL of this layer's server is looked up once
     * and then reused.
     * 
     * @param serviceName
     *            A service URL.
     * @return Returns true if the service is federated, false if not. Returns
     *         false if the owning system URL could not be found.
     */
    public boolean isFederated(String serviceName) {
        // Resolved at most once per instance, even when the result is null, so a failed lookup is
        // not retried. The result depends only on this layer's URL, never on serviceName. These
        // flags are not synchronized.
        if (!federationChecked) {
            cachedServiceInfoUrl = resolveServiceName();
            federationChecked = true;
        }
        // An empty owning system URL counts as not federated, the same as null.
        if (cachedServiceInfoUrl == null || cachedServiceInfoUrl.length() < 1) {
            return false;
        }
        return CredentialStore.isSameHost(cachedServiceInfoUrl, serviceName);
    }

    /**
     * The parser must already be on the layer's START_OBJECT; otherwise null is returned and
     * nothing is consumed. On success the parser is left on the matching END_OBJECT. Every
     * failure, including a malformed extent, surfaces as PortalException.
     */
    protected static WebMapLayer fromJson(JsonParser parser) throws PortalException {
        try {
            if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                return null;
            }
            WebMapLayer obj = new WebMapLayer();
            String popupInfoLayerUrl = null;
            List<WebMapPopupInfo> relativeLayerUrlPopupInfos = new ArrayList<WebMapPopupInfo>();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String name = parser.getCurrentName();
                // Each branch below must consume its whole value, or skip it, so that the next
                // nextToken lands on the following field name. A nested value left half-read
                // throws the loop out of step.
                parser.nextToken();// move to value
                if ("url".equals(name)) {
                    obj.url = parser.getText();
                } else if ("layers".equals(name)) { // if layers property
                                                    // exists.
                    if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                        obj.layers = new ArrayList<WebMapSubLayer>();
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            WebMapSubLayer layer = WebMapSubLayer.fromJson(parser);
                            obj.layers.add(layer);
                            // Sub-layers with id -1 or with no popup get no popup URL. JSON key
                            // order is free, so "layers" may come before "url". In that case a
                            // relative "/id" is stored and completed after the loop.
                            if (layer.getLayerId() != -1 && layer.getWebMapPopupInfo() != null) {
                                if (layer.getLayerURL() != null && layer.getLayerURL().trim().length() > 0) {
                                    // the sub layer has its own URL.
                                    layer.getWebMapPopupInfo().setLayerUrl(layer.getLayerURL());
                                } else { // if layer url is absent, then we need
                                         // to check service url.
                                    if (obj.getUrl() == null) {
                                        // no service URL yet: use "/" + layer
                                        // id and prefix the service URL after
                                        // parsing.
                                        layer.getWebMapPopupInfo().setLayerUrl("/" + layer.getLayerId());
                                        relativeLayerUrlPopupInfos.add(layer.getWebMapPopupInfo());
                                    } else {// service URL followed by the layer
                                            // id
                                        layer.getWebMapPopupInfo().setLayerUrl(obj.getUrl() + "/" + layer.getLayerId());
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-array "layers" value leaves layers null, so no legend list is
                        // derived after the loop.
                        parser.skipChildren();
                    }
                } else if ("popupInfo".equals(name) && !obj.disablePopup) {
                    obj.popupInfo = WebMapPopupInfo.fromJson(parser);
                    if (popupInfoLayerUrl != null && obj.popupInfo != null) {
                        obj.popupInfo.setLayerUrl(popupInfoLayerUrl);
                    }
                } else if ("popupInfoLayerUrl".equals(name)) {
                    // popupInfoLayerUrl may come before or after popupInfo; both orders end with
                    // the same layer URL on the popup.
                    if (obj.popupInfo != null) {
                        obj.popupInfo.setLayerUrl(parser.getText());
                    } else {
                        popupInfoLayerUrl = parser.getText();
                    }
                } else if ("showLegend".equals(name)) {
                    obj.showLegend = parser.getBooleanValue();
                } else if ("layerDefinition".equals(name)) {

                    // readTree consumes the whole layerDefinition subtree, which is kept as its
                    // JSON text.
                    obj.layerDefinitionOverride = new ObjectMapper().readTree(parser)
                            .toString();
                } else if ("capabilities".equals(name)) {
                    obj.capabilitiesOverride = parser.getText();
                } else if ("visibility".equals(name)) {
                    obj.visible = parser.getBooleanValue();
                } else if ("opacity".equals(name)) {
                    obj.opacity = parser.getFloatValue();
                } else if ("isReference".equals(name)) {
                    obj.reference = parser.getBooleanValue();
                } else if ("title".equals(name)) {
                    obj.title = parser.getText();
                } else if ("itemId".equals(name)) {
                    obj.itemId = parser.getText();
                } else if ("copyright".equals(name)) {
                    obj.copyright = parser.getText();
                } else if ("format".equals(name)) {
                    obj.format = parser.getText();
                    // The raw string backs the deprecated getFormat; the parsed form backs
                    // getImageFormat.
                    obj.imageFormat = ImageServiceParameters.IMAGE_FORMAT.fromString(obj.format);
                } else if ("type".equals(name)) {
                    // OpenStreetMap and Bing types also overwrite url with a fixed name, and a
                    // "url" key later in the object replaces it again. "BingMapsHybrid" maps to
                    // the url name "BingMapsAerialWithLabels". Any text not listed gives ARCGIS.
                    String value = parser.getText();
                    if (value == null) {
                        // nothing
                    } else if (value.equals("OpenStreetMap")) {
                        obj.type = Type.OPEN_STREET_MAP;
                        obj.url = "OpenStreetMap";
                    } else if (value.equals("BingMapsAerial")) {
                        obj.type = Type.BING_MAPS_AERIAL;
                        obj.url = "BingMapsAerial";
                    } else if (value.equals("BingMapsRoad")) {
                        obj.type = Type.BING_MAPS_ROAD;
                        obj.url = "BingMapsRoad";
                    } else if (value.equals("BingMapsHybrid")) {
                        obj.type = Type.BING_MAPS_AERIAL_WITH_LABELS;
                        obj.url = "BingMapsAerialWithLabels";
                    } else if (value.equals("CSV")) {
                        obj.type = Type.CSV;
                    } else if (value.equals("WMS")) {
                        obj.type = Type.WMS;
                    } else if (value.equals("KML")) {
                        obj.type = Type.KML;
                    } else if (value.equals("Feature Collection")) {
                        obj.type = Type.FEATURE_COLLECTION;
                    } else if (value.equals("WebTiledLayer")) {
                        obj.type = Type.WMTS;
                    } else {
                        obj.type = Type.ARCGIS;
                    }
                } else if ("mode".equals(name)) {
                    // Only 0 and 1 are distinct. Every other integer, including 2 and negatives,
                    // gives SELECTION.
                    int val = parser.getIntValue();
                    if (val == 0) {
                        obj.mode = Mode.SNAPSHOT;
                    } else if (val == 1) {
                        obj.mode = Mode.ONDEMAND;
                    } else {
                        obj.mode = Mode.SELECTION;
                    }
                } else if ("displayLevels".equals(name)) {
                    // The value is assumed to be an array. Entries that throw
                    // NumberFormatException are dropped, and the rest keep their order.
                    obj.displayLevels = new ArrayList<Integer>();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        try {
                            obj.displayLevels.add(new Integer(parser.getIntValue()));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                    }
                } else if ("version".equals(name)) {
                    obj.wmsVersion = parser.getText();
                } else if ("mapUrl".equals(name)) {
                    obj.mapUrl = parser.getText();
                } else if ("visibleLayers".equals(name)) {
                    // Every entry's text goes to wmsVisibleLayers; only entries whose text parses
                    // as an int also go to visibleLayers. Example: ["0","roads",2] gives
                    // wmsVisibleLayers ["0","roads","2"] and visibleLayers [0,2]. MIN_VALUE is
                    // never added, because it survives only when parsing failed.
                    obj.visibleLayers = new ArrayList<Integer>();
                    obj.wmsVisibleLayers = new ArrayList<String>();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        boolean isInt = true;
                        int i = Integer.MIN_VALUE;
                        try {
                            obj.wmsVisibleLayers.add(parser.getText());
                            i = Integer.parseInt(parser.getText());
                        } catch (Exception e) {
                            isInt = false;
                        }
                        if (isInt) {
                            obj.visibleLayers.add(new Integer(i));
                        }
                    }
                } else if ("visibleFolders".equals(name)) {
                    obj.visibleFolders = new ArrayList<Integer>();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        JsonToken currentToken = parser.getCurrentToken();
                        // Non-numeric entries such as strings, nulls or booleans are skipped.
                        if (currentToken.isNumeric()) {
                            obj.visibleFolders.add(new Integer(parser.getIntValue()));
                        }
                    }
                } else if ("spatialReferences".equals(name)) {
                    obj.spatialRefs = new ArrayList<SpatialReference>();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        try {
                            // Each entry is read as an int id. Entries that fail to read, or fail
                            // to create a spatial reference, are skipped.
                            SpatialReference sr = SpatialReference.create(parser.getIntValue());
                            obj.spatialRefs.add(sr);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                } else if ("extent".equals(name)) {
                    // form is [[xmin, ymin], [xmax, ymax]]
                    obj.extent = new Envelope();
                    if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
                        throw new Exception("Unable to parse wms layer extent.");
                    }
                    if (parser.nextToken() != JsonToken.START_ARRAY) {
                        throw new Exception("Unable to parse wms layer extent.");
                    }
                    // The coordinate tokens themselves are not checked; getDoubleValue decides
                    // whether they are accepted.
                    parser.nextToken();
                    obj.extent.setXMin(parser.getDoubleValue());
                    parser.nextToken();
                    obj.extent.setYMin(parser.getDoubleValue());
                    if (parser.nextToken() != JsonToken.END_ARRAY) {
                        throw new Exception("Unable to parse wms layer extent.");
                    }
                    if (parser.nextToken() != JsonToken.START_ARRAY) {
                        throw new Exception("Unable to parse wms layer extent.");
                    }
                    parser.nextToken();
                    obj.extent.setXMax(parser.getDoubleValue());
                    parser.nextToken();
                    obj.extent.setYMax(parser.getDoubleValue());
                    if (parser.nextToken() != JsonToken.END_ARRAY) {
                        throw new Exception("Unable to parse wms layer extent.");
                    }
                    if (parser.nextToken() != JsonToken.END_ARRAY) {
                        throw new Exception("Unable to parse wms layer extent.");
                    }
                } else if ("bandIds".equals(name)) {
                    obj.bandIds = new ArrayList<Integer>();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        try {
                            obj.bandIds.add(new Integer(parser.getIntValue()));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                    }
                } else if ("id".equals(name)) {
                    obj.id = parser.getText();
                } else if ("locationInfo".equals(name)) {
                    // Only locationType and the two field names are read; other entries are
                    // skipped whole.
                    if (GeometryJsonUtils.isStartObject(parser)) {
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            name = parser.getCurrentName();
                            parser.nextToken();// move to value, or
                                               // START_OBJECT/START_ARRAY
                            if (name.equals("locationType")) {
                                obj.locationType = parser.getText();
                            } else if (name.equals("latitudeFieldName")) {
                                obj.latitudeFieldName = parser.getText();
                            } else if (name.equals("longitudeFieldName")) {
                                obj.longitudeFieldName = parser.getText();
                            } else {
                                parser.skipChildren();
                            }
                        }
                    }
                } else if ("columnDelimiter".equals(name)) {
                    obj.columnDelimiter = parser.getText();
                } else if ("featureCollection".equals(name)) {
                    obj.featureCollection = FeatureCollection.fromJson(parser);
                } else if ("minScale".equals(name)) {
                    obj.minScale = parser.getDoubleValue();
                } else if ("maxScale".equals(name)) {
                    obj.maxScale = parser.getDoubleValue();
                } else if ("portalUrl".equals(name)) {
                    obj.portalUrl = parser.getText();
                } else if ("disablePopup".equals(name)) {
                    obj.disablePopup = parser.getBooleanValue();
                } else if ("invisibleLegendLayers".equals(name)) {
                    obj.invisibleLegendLayers = new ArrayList<Integer>();
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        try {
                            obj.invisibleLegendLayers.add(new Integer(parser.getIntValue()));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                    }
                } else if ("renderingRule".equals(name)) {
                    obj.renderingRule = RasterFunction.fromJson(parser);
                } else if ("mosaicRule".equals(name)) {
                    obj.mosaicRule = MosaicRule.fromJson(parser);
                } else if ("compressionQuality".equals(name)) {
                    obj.imageCompressionQuality = parser.getIntValue();
                } else if ("interpolation".equals(name)) {
                    obj.imageInterpolation = ImageServiceParameters.RSP.fromString(parser.getText());
                } else if ("noData".equals(name)) {
                    obj.imageNoDataPixelValue = parser.getText();
                } else if ("noDataInterpretation".equals(name)) {
                    obj.imageNoDataInterpretation = ImageServiceParameters.NoDataInterpretation.fromString(parser.getText());
                } else if ("tileInfo".equals(name)) {
                    obj.tileInfo = TileInfo.fromJson(parser);
                } else if ("wmtsInfo".equals(name)) {
                    // The url inside wmtsInfo replaces the top-level url. If a top-level "url" key
                    // comes later, it wins instead.
                    if (GeometryJsonUtils.isStartObject(parser)) {
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            name = parser.getCurrentName();
                            parser.nextToken();
                            if (name.equals("url")) {
                                obj.url = parser.getText();
                            } else if (name.equals("layerIdentifier")) {
                                obj.wmtsLayerId = parser.getText();
                            } else if (name.equals("tileMatrixSet")) {
                                obj.wmtsTileMatrixSetId = parser.getText();
                            } else {
                                parser.skipChildren();
                            }
                        }
                    }
                } else if ("fullExtent".equals(name)) {
                    // Coordinates missing from the object keep the values of the new Envelope.
                    if (GeometryJsonUtils.isStartObject(parser)) {
                        obj.extent = new Envelope();
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            name = parser.getCurrentName();
                            parser.nextToken();
                            if (name.equals("xmin")) {
                                obj.extent.setXMin(parser.getDoubleValue());
                            } else if (name.equals("ymin")) {
                                obj.extent.setYMin(parser.getDoubleValue());
                            } else if (name.equals("xmax")) {
                                obj.extent.setXMax(parser.getDoubleValue());
                            } else if (name.equals("ymax")) {
                                obj.extent.setYMax(parser.getDoubleValue());
                            } else {
                                parser.skipChildren();
                            }
                        }
                    }
                } else if ("templateUrl".equals(name)) {
                    obj.wmtsTemplateUrl = parser.getText();
                } else {
                    // Unknown keys are skipped together with any nested object or array.
                    parser.skipChildren();
                }
            }

            if (!relativeLayerUrlPopupInfos.isEmpty()) { // prefix relative
                                                         // layer URLs with
                                                         // the service URL
                for (WebMapPopupInfo webMapPopupInfo : relativeLayerUrlPopupInfos) {
                    webMapPopupInfo.setLayerUrl(obj.getUrl() + webMapPopupInfo.getLayerUrl());
                }

            }
            // This applies only when sub-layers exist and the JSON gave no list. An explicit list,
            // even an empty one, skips it and leaves the sub-layers untouched. Sub-layers without
            // their own showLegend take the layer's value, and their field is rewritten. Example:
            // layer showLegend false with sub-layers 0 and 1 unset gives [0,1].
            if (obj.layers != null && obj.invisibleLegendLayers == null) {// no
                                                                          // "invisibleLegendLayers"
                                                                          // element
                                                                          // defined:
                                                                          // derive
                                                                          // it
                                                                          // from
                                                                          // the
                                                                          // sub
                                                                          // layers.
                obj.invisibleLegendLayers = new ArrayList<Integer>();
                for (WebMapSubLayer subLayer : obj.layers) {
                    if (!subLayer.isShowLegendSet()) {
                        subLayer.showLegend = obj.isShowLegend();
                    }
                    if (subLayer.layerId != -1 && !subLayer.isShowLegend()) {
                        obj.invisibleLegendLayers.add(subLayer.getLayerId());
                    }
                }
            }
            return obj;
        } catch (Exception e) {
            throw new PortalException("Unable to construct a WebMapLayer.", e);
        }
    }

    /**
     * Return an array of band ids of this layer.
     * 
     * @return Returns an array of band ids, or null if none were given.
     */
    public int[] getBandIds() {
        // Returns null when absent, whereas getDisplayLevels returns an empty array.
        if (bandIds == null)
            return null;

        // Returns a new array; changing it does not affect this layer.
        java.lang.Integer[] arr = bandIds.toArray(new Integer[] {});
        int[] ret = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            ret[i] = arr[i].intValue();
        }
        return ret;
    }

    /**
     * Return capabilities override of this layer to be used when adding to the map
     * 
     * @return capabilities override of this layer
     */
    public String getCapabilitiesOverride() {
        return capabilitiesOverride;
    }

    /**
     * Only valid for CSV layer type. Return the column delimiter from layers
     * metadata.
     * 
     * @return Column delimiter.
     */
    public String getColumnDelimiter() {
        return columnDelimiter;
    }

    /**
     * Return copyright for this layer
     * 
     * @return copyright for this layer
     */
    public String getCopyright() {
        return copyright;
    }

    /**
     * Return an array of display levels used for a tile layer; Only valid for
     * ArcGIS type.
     * 
     * @return Array of display levels used for a tile layer
     */
    public int[] getDisplayLevels() {
        // Never null: absent or empty gives a zero-length array.
        if (displayLevels == null || displayLevels.size() == 0)
            return new int[0];

        int[] ret = new int[displayLevels.size()];
        int i = 0;
        Iterator<Integer> iterator = displayLevels.iterator();
        while (iterator.hasNext()) {
            ret[i++] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * Return the full extent of the layer.
     * 
     * @return full extent of the layer
     */
    public Envelope getExtent() {
        return extent;
    }

    /**
     * Return feature collection instance that defines the feature collection layer.
     * 
     * @return feature collection
     */
    public FeatureCollection getFeatureCollection() {
        return featureCollection;
    }

    /**
     * Return the preferred image format for this layer
     * 
     * @return preferred image format for this layer
     */
    @Deprecated
    public String getFormat() {
        return format;
    }

    /**
     * Return the reference id for some layers in a web map application;
     * 
     * @return Reference ID
     */
    public String getID() {
        return id;
    }

    /**
     * Return the image compression quality of this layer, or -1 if not set.
     * This method should be used for image layers only
     *
     * @return image compression quality of this layer
     */
    public int getImageCompressionQuality() {
        return imageCompressionQuality;
    }

    /**
     * Return the image format of this layer. This method should be used for image layers only
     * 
     * @return image format of this layer
     */
    public ImageServiceParameters.IMAGE_FORMAT getImageFormat() {
        return imageFormat;
    }

    /**
     * Returns the raster interpolation used for this layer. This method should be used for image layers only
     * 
     * @return  raster interpolation used for this layer
     */
    public ImageServiceParameters.RSP getImageInterpolation() {
        return imageInterpolation;
    }

    /**
     * Return the no data interpretation for this layer. For image layers only
     * 
     * @return no data interpretation for this layer
     */
    public ImageServiceParameters.NoDataInterpretation getImageNoDataInterpretation() {
        return imageNoDataInterpretation;
    }

    /**
     * Return the no data for this layer. For image layers only
     * 
     * @return no data for this layer
     */
    public String getImageNoDataPixelValue() {
        return imageNoDataPixelValue;
    }

    /**
     * Only valid for ArcGIS or WMS type. Return an array of legend id that
     * don't need to be shown.
     * 
     * @return Legend id not to to be shown
     */
    public int[] getInvisibleLegendLayers() {
        // Never null. When derived during parsing, it holds the ids of sub-layers whose legend is
        // hidden.
        if (invisibleLegendLayers == null || invisibleLegendLayers.size() == 0)
            return new int[0];

        int[] ret = new int[invisibleLegendLayers.size()];
        int i = 0;
        Iterator<Integer> iterator = invisibleLegendLayers.iterator();
        while (iterator.hasNext()) {
            ret[i++] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * Return item ID for this layer
     * 
     * @return item ID for this layer
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Only valid for CSV layer type. Return the latitude field name.
     * 
     * @return The latitude field name.
     */
    public String getLatitudeFieldName() {
        return latitudeFieldName;
    }

    /**
     * Return layer definition override for this layer, which is used to apply filter on the layer.
     * 
     * @return layer definition override for this layer
     */
    public String getLayerDefinitionOverride() {
        return layerDefinitionOverride;
    }

    /**
     * Return layer definitions for this layer.
     * 
     * @return layer definitions for this layer
     */
    public ArrayList<String> getLayerDefinitions() {
        return layerDefinitions;
    }

    /**
     * Only valid for ArcGIS type. Return layer array of WebMapSubLayer.
     * 
     * @return layer array of WebMapSubLayer
     */
    public List<WebMapSubLayer> getLayers() {
        return layers;
    }

    /**
     * Only valid for CSV layer type. Return the location type.
     * 
     * @return The location type.
     */
    public String getLocationType() {
        return locationType;
    }

    /**
     * Only valid for CSV layer type. Return the longitude field name.
     * 
     * @return The longitude field name.
     */
    public String getLongitudeFieldName() {
        return longitudeFieldName;
    }

    /**
     * Return the map-image URL used for an image layer; Only valid for WMS
     * type. Note: may be different from URL.
     * 
     * @return map-image URL used for an image layer.
     */
    public String getMapUrl() {
        return mapUrl;
    }

    /**
     * Return the maximum scale of this layer.
     * 
     * @return maximum scale of this layer
     */
    public double getMaxScale() {
        return maxScale;
    }

    /**
     * Return the minimum scale of this layer.
     * 
     * @return minimum scale of this layer
     */
    public double getMinScale() {
        return minScale;
    }

    /**
     * Only valid for FeatureLayer or an ArcGIS Service Layer with feature access
     * type. Return the layer rendering mode.
     * 
     * @return layer rendering mode.
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Returns the mosaic rule of the layer. This method should be used for image layers only
     *
     * @return the mosaic rule of this layer
     */
    public MosaicRule getMosaicRule() {
        return mosaicRule;
    }

    /**
     * Return the opacity of the layer.
     * 
     * @return opacity of the layer
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * Return portal url from layers metadata.
     * 
     * @return Portal Url.
     */
    public String getPortalUrl() {
        return portalUrl;
    }

    /**
     * Returns the raster function that renders this layer. This method should be used for image layers only
     * 
     * @return raster function that renders this layer
     */
    public RasterFunction getRenderingRule() {
        return renderingRule;
    }

    /**
     * Return spatial references of the layer. Only valid for WMS type.
     * 
     * @return spatial references of the layer
     */
    public List<SpatialReference> getSpatialRefs() {
        return spatialRefs;
    }

    /**
     * Return the tile info of the layer.
     * 
     * @return tile info of the layer
     */
    public TileInfo getTileInfo() {
        return tileInfo;

    }

    /**
     * Return the title of this layer. If none was given, it is derived from
     * the part of the URL after "services/".
     * 
     * @return title of this layer
     */
    public String getTitle() {
        try {
            // Derives the title once and stores it. Example: ".../rest/services/Roads/MapServer"
            // gives "Roads_MapServer". With several "services/", only the text between the first
            // and second is used. A null url, or one without "services/", throws; the url is then
            // returned and nothing is stored.
            if (title == null) {
                String[] strs = url.split("services/");
                title = strs[1].replace("/", "_");
            }
        } catch (Exception e) {
            return url;
        }
        return title;
    }

    /**
     * Return layer type.
     * 
     * @return layer type.
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the URL for dynamic map service layer or feature service layers;
     * Return layer URL for KML.
     * 
     * @return URL for layer
     */
    public String getUrl() {
        return url;
    }

    /**
     * Only valid for ArcGIS or WMS type. Return an array of layer display
     * folders.
     * 
     * @return Layer display folder id, or null if none were given
     */
    public int[] getVisibleFolders() {
        // Unlike the other int[] getters, this returns null for both an absent and an empty list.
        int[] ret = null;
        if (visibleFolders != null && visibleFolders.size() > 0) {
            ret = new int[visibleFolders.size()];
            int i = 0;
            Iterator<Integer> iterator = visibleFolders.iterator();
            while (iterator.hasNext()) {
                ret[i++] = iterator.next().intValue();
            }
        }
        return ret;
    }

    /**
     * Return an array of layer ID for the visible layer items in the sub
     * layers. Only the entries that are integers are returned.
     * 
     * @return Layer ID:
     */
    public int[] getVisibleLayers() {
        // Holds only entries that parsed as ints; getWmsVisibleLayers has every entry as text.
        if (visibleLayers == null || visibleLayers.size() == 0)
            return new int[0];
        int[] ret = new int[visibleLayers.size()];
        int i = 0;
        Iterator<Integer> iterator = visibleLayers.iterator();
        while (iterator.hasNext()) {
            ret[i++] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * Return WebMapPopupInfo, which defines the popup; null if the popup is
     * disabled.
     * 
     * @return WebMapPopupInfo
     */
    public WebMapPopupInfo getWebMapPopupInfo() {
        // Checked here as well, because disablePopup may follow popupInfo in the JSON.
        if (disablePopup)
            return null;
        return popupInfo;
    }

    /**
     * Return the version of the WMS service.
     * 
     * @return Version of WMS service.
     */
    public String getWmsVersion() {
        return wmsVersion;
    }

    /**
     * Only valid for WMS type. Return the list of layer ID to show.
     * 
     * @return Layer ID to show
     */
    public List<String> getWmsVisibleLayers() {
        return wmsVisibleLayers;
    }

    /**
     * Return WMTS layer identifier.
     * 
     * @return WMTS layer identifier.
     */
    public String getWmtsLayerId() {
        return wmtsLayerId;
    }

    /**
     * Return WMTS template URL.
     * 
     * @return WMTS template URL.
     */
    public String getWmtsTemplateUrl() {
        return wmtsTemplateUrl;
    }

    /**
     * Return WMTS tile matrix set identifier.
     * 
     * @return WMTS tile matrix set identifier.
     */
    public String getWmtsTileMatrixSetId() {
        return wmtsTileMatrixSetId;
    }

    /**
     * Whether or not the popup has been disabled.
     * 
     * @return Return whether or not the popup has been disabled.
     */
    public boolean isDisablePopup() {
        return disablePopup;
    }

    /**
     * Whether or not this layer is a reference layer.
     * 
     * @return true if it is a reference layer
     */
    public boolean isReference() {
        return reference;
    }

    /**
     * Return whether or not to show the legend of this layer.
     * 
     * @return true if the layer can show the legend
     */
    public boolean isShowLegend() {
        return showLegend;
    }

    /**
     * Whether or not initial visibility is on.
     * 
     * @return true if the layers initial visibility is on
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets only title and url; every other field keeps its default.
     */
    protected WebMapLayer(String layerTitle, String layerUrl) {
        title = layerTitle;
        url = layerUrl;
    }

}
