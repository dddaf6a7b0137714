/*
 * Turns the layer descriptions of a web map into ready map layers for a MapView, choosing a layer
 * type from each layer's URL pattern or declared type. loadLayers drives the work in a fixed
 * order: checkLayerAccess loads federated credentials and marks layers to skip, buildLayerMap
 * builds local layers at once and submits service-info requests to the MapView's primary pool, and
 * the loop then waits on those futures in input order and turns each result into a tiled, dynamic
 * or feature layer. Each create method ends in applyLayerSettings, which copies title, visibility,
 * popups, query URLs, scales and opacity before starting initialization. When a service request
 * fails for lack of access, CredentialRetryListener looks up stored credentials in a shared
 * URL-keyed map or asks the user listener, and hands them back for a retry.
 */
package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISImageServiceLayer;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.android.map.ogc.KMLLayer;
import com.esri.android.map.ogc.WMSLayer;
import com.esri.android.map.ogc.WMTSLayer;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.ags.MapServiceInfo;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.map.LayerDefinition;
import com.esri.core.internal.tasks.ags.LayerServiceInfoTask;
import com.esri.core.internal.tasks.ags.MapServiceInfoTask;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.wms.CrsInfo;
import com.esri.core.internal.tasks.wms.WmsLayer;
import com.esri.core.internal.tasks.wms.WmsServiceInfo;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.DynamicLayerInfo;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.GraphicsUtil;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.LayerMapSource;
import com.esri.core.map.LayerSource;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.portal.FeatureCollection;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;
import com.esri.core.portal.WebMapPopupInfo;
import com.esri.core.portal.WebMapSubLayer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateful per web map load: it caches parsed sublayer definitions and the base map's spatial
 * reference across calls, and passes itself to each layer through setWebMapLayer so the layer can
 * report back through invokeOnWebMapLoadListener and loadServiceInfo.
 */
class WebMapLayerBuilder implements WebMapLayerLoader {
    
    /**
     * A load listener that forwards events to the user listener and retries loading
     * with the credentials it supplies.
     */
    private class CredentialRetryListener implements OnWebMapLoadListener {
        /**
         * Sticky: once any failing layer is found to be federated with the web map's portal, every
         * later error through this instance is forwarded to the user listener unchanged, with no
         * stored-credential lookup.
         */
        boolean federated = false;
        /**
         * Identity of the credentials handed out last; a stored entry identical to it is not
         * returned again, so a retry that fails with the same credentials falls through to asking
         * the user instead of looping on them.
         */
        UserCredentials lastCredentials = null;
        
        @Override
        public void onWebMapLayerAdd(MapView mapView, WebMap webMap,
                WebMapLayer webMapLayer, Layer mapLayer,
                UserCredentials userCredentials) {
            if (loadListener != null) {
                loadListener.onWebMapLayerAdd(mapView, webMap, webMapLayer, mapLayer, userCredentials);
            }
        }

        @Override
        public MapLoadAction<UserCredentials> onWebMapLoadError(
                MapView mapView, WebMap webMap, WebMapLayer webMapLayer,
                Layer mapLayer, Throwable error,
                UserCredentials credentials) {
            
            // first check if this is federated service
            try {
                // Failure to read the portal URL is only logged, leaving federated as it was, so
                // the error still takes the non-federated path below.
                String selfUrl = webMap.getInfo().getPortal().getUrl();
                if (webMapLayer.isFederated(selfUrl))
                    federated = true;
            }
            catch (Exception e) {
                Log.e("ArcGIS", "Failed to check the service owning system URL", e);
            }
            
            if (loadListener != null) {
                if (federated)
                    loadListener.onWebMapLoadError(mapView, webMap, webMapLayer, mapLayer, error, credentials);
                else {
                    String url = webMapLayer.getUrl();
                    StringBuilder sb = new StringBuilder();
                    int idx = url.indexOf("MapServer");
                    if (idx > 0) {
                        url = sb.append(url.substring(0, idx)).append("MapServer").toString();
                    } else {
                        idx = url.indexOf("FeatureServer");
                        if (idx > 0) {
                            url = sb.append(url.substring(0, idx)).append("FeatureServer").toString();
                        } else {
                            idx = url.indexOf("ImageServer");
                            if (idx > 0) {
                                url = sb.append(url.substring(0, idx)).append("ImageServer").toString();
                            }
                        }
                    }
                    if (url != null) {
                        // first check if we've already the same credentials
                        synchronized (ServiceCredentials.CREDENTIALS_BY_URL) {
                            UserCredentials newCredentials = ServiceCredentials.CREDENTIALS_BY_URL.get(url);
                            if (newCredentials != null && newCredentials != lastCredentials) {
                                lastCredentials = newCredentials;
                                return new MapLoadAction<>(MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER, newCredentials);
                            }
                            
                            String parent = null;
                            
                            Pattern pattern = Pattern.compile("^https?://.+?/.+?/"); //$NON-NLS-1$
                            Matcher m = pattern.matcher(url);
                            if (m.find()) {
                                parent = m.group();
                                newCredentials = ServiceCredentials.CREDENTIALS_BY_URL.get(parent);
                                if (newCredentials != null && newCredentials != lastCredentials) {
                                    lastCredentials = newCredentials;
                                    return new MapLoadAction<>(MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER, newCredentials);
                                }
                            }
                        
                            MapLoadAction<UserCredentials> action = null;
                            
                            // Asks the user until it gets credentials that
                            // ServiceCredentials.create accepts; a rejected set makes it ask
                            // again. After a successful store the next pass finds the URL entry
                            // and exits, returning the user's action. A null action or any action
                            // other than continuing ends the loop at once and that action is
                            // returned.
                            while (true) {
                                UserCredentials existing = ServiceCredentials.CREDENTIALS_BY_URL.get(url);
                                if (existing != null)
                                    break; // credentials exist, don't overwrite
                                
                                action = loadListener.onWebMapLoadError(mapView, webMap, webMapLayer, mapLayer, error, credentials);
                                if (action == null || action.getAction() != MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER)
                                    break;
                                
                                UserCredentials uc = action.getParameter();
                                
                                try {
                                    ServiceCredentials.create(url, uc);
                                } catch (Exception e) {
                                    continue;
                                }
                                lastCredentials = uc;
                                // Stored under both the service root and the parent so later
                                // layers of this service, or of sibling services on the same site,
                                // pick them up in the lookups above without a prompt.
                                ServiceCredentials.CREDENTIALS_BY_URL.put(url, uc);
                                if (parent != null)
                                    ServiceCredentials.CREDENTIALS_BY_URL.put(parent, uc);
                            }
                            
                            return action;
                        }
                    }                
                        
                }
            }
            
            // Reached only when there is no user listener, so the error is neither reported nor
            // retried.
            return null;            
        }
    }

    /**
     * Supplies credentials per layer URL; checkLayerAccess loads federated portal credentials into
     * it before any layer is built.
     */
    private final CredentialStore credentialHelper = new CredentialStore();
    private final boolean useStatusCallback; // use MapView message handler to send status codes for errors (otherwise use the error listener callback)
    private final MapView mapView;
    private final WebMap webMap;
    private final Portal portal;
    private final OnWebMapLoadListener loadListener;
    /**
     * Filled by checkLayerAccess with layers whose credential check was interrupted; buildLayerMap
     * leaves them out, so it must run after checkLayerAccess. Null until the first such layer.
     */
    private Set<WebMapLayer> skippedLayers;
    /**
     * Cache of parsed sublayer definitions keyed by the web-map sublayer id, filled lazily by
     * loadLayerDefinition and read by getServerLayerId.
     */
    private Map<Integer, LayerDefinition> layerDefinitions;
    
    /**
     * Spatial reference of the first base-map map service seen by loadLayers; it decides tiled
     * versus dynamic for later map services and the default reference of KML layers. It persists
     * across loadLayers calls on the same builder.
     */
    private SpatialReference spatialReference = null;
    
    /**
     * Only stores its arguments; nothing is fetched until loadLayers.
     */
    public WebMapLayerBuilder(WebMap webMap, MapView mapView, Portal portal, boolean useStatusCallback, OnWebMapLoadListener loadListener) {
        this.webMap = webMap;
        this.mapView = mapView;
        this.portal = portal;
        this.useStatusCallback = useStatusCallback;
        this.loadListener = loadListener;
    }
    
    /**
     * Returns an insertion-ordered map whose values are a finished Layer, a Future of a
     * WebMapLoadResult, or null when a layer could not be built, so loadLayers can keep the web
     * map's layer order while requests run in parallel. Branch order matters: a URL ending in
     * MapServer, with an optional slash, is a map service, while MapServer followed by a number,
     * for example .../MapServer/2, is treated as a feature layer like any FeatureServer URL.
     */
    private Map<WebMapLayer, Object> buildLayerMap(List<WebMapLayer> layers) {
        Map<WebMapLayer, Object> layerMap = new LinkedHashMap<>();
        for (WebMapLayer webMapLayer : layers) {
            if (webMapLayer == null)
                continue;
            // check if we have to skip this layer
            if (skippedLayers != null && skippedLayers.contains(webMapLayer)) {
                continue;
            }
            
            String url = webMapLayer.getUrl();
            if (url == null) {

                // A URL-less layer is built only as a feature collection; otherwise it gets no
                // entry at all.
                if (webMapLayer.getFeatureCollection() != null
                        || webMapLayer.getType() == WebMapLayer.Type.FEATURE_COLLECTION) {
                    // this is a feature collection layer
                    GroupLayer layer = createFeatureCollectionLayer(webMapLayer);
                    layerMap.put(webMapLayer, layer);
                }
            } else if (url.matches(".+/MapServer/?$")) { 
                try {
                    UserCredentials uc = credentialHelper.getCredentials(url);
                    // Only the service info request is submitted here; the tiled or dynamic layer
                    // is created in loadLayers once the future completes, with a fresh retry
                    // listener per layer.
                    layerMap.put(webMapLayer, mapView.mapSurface.taskExecutor.primaryPool.submit(new WebMapLoadTask<MapServiceInfo>(new MapServiceInfoTask(url, uc), webMap, mapView, webMapLayer, new CredentialRetryListener())));
                }             
                catch (Exception e) {
                    Log.e("ArcGIS", "Failed to load a map layer!", e);
                    // A layer that cannot be submitted gets no map entry, so loadLayers never sees
                    // it.
                    continue;
                }       
            } else if (url.contains("/FeatureServer") || url.matches(".+/MapServer/\\d+.*")) {
                try {
                    Layer l = createFeatureLayerDefault(webMapLayer);
                    layerMap.put(webMapLayer, l);
                } catch (Exception e) {
                    Log.e("ArcGIS", "Failed to load a feature layer!", e);
                }
            } else if (url.contains("/ImageServer")) {
                try {
                    Layer layer = createImageLayer(webMapLayer);
                    layerMap.put(webMapLayer, layer);
                } catch (Exception e1) {
                    Log.e("ArcGIS", "Failed to load an image layer!", e1);
                }
            } else if (url.startsWith("BingMaps")) {
                Layer layer = createBingLayer(webMapLayer);
                layerMap.put(webMapLayer, layer);
            } else if (url.startsWith("OpenStreetMap")) {
                Layer layer = createOpenStreetMapLayer(webMapLayer);
                layerMap.put(webMapLayer, layer);
            } else if (webMapLayer.getType() == WebMapLayer.Type.CSV) {
                Layer layer = createCsvLayer(webMapLayer);
                layerMap.put(webMapLayer, layer);
            } else if (webMapLayer.getType() == WebMapLayer.Type.WMS) {
                Layer layer = createWmsLayer(webMapLayer);
                layerMap.put(webMapLayer, layer);
            } else if (webMapLayer.getType() == WebMapLayer.Type.WMTS) {
                Layer layer = createWmtsLayer(webMapLayer);
                layerMap.put(webMapLayer, layer);
            } else if (webMapLayer.getType() == WebMapLayer.Type.KML) {
                Layer layer = createKmlLayer(webMapLayer);
                layerMap.put(webMapLayer, layer);
            } else {
                // Any other URL is probed for its service info; loadLayers keeps the result only
                // if the service reports a type of Feature Layer.
                try {
                    // we check the server for capabilities
                    UserCredentials uc = credentialHelper.getCredentials(url);
                    LayerServiceInfoTask task = new LayerServiceInfoTask(url, uc);
                    Future<?> layerInfoTask = mapView.mapSurface.taskExecutor.primaryPool.submit(new WebMapLoadTask<LayerServiceInfo>(task, webMap, mapView, webMapLayer, new CredentialRetryListener()));
                    layerMap.put(webMapLayer, layerInfoTask);
                } catch (Exception e1) {
                    // A failure is reported as a status message for an operational layer, but as a
                    // web map load failure when the layer belongs to the base map.
                    if (!webMapLayer.mIsBaseLayer) {
                        mapView.sendStatusMessage(OnStatusChangedListener.STATUS.fromInt(-3002));
                    } else
                        mapView.notifyWebMapLoadFailed(new UnsupportedOperationException("WebMap.Layer: " + url));
                }
            }
        }
        return layerMap;
    }

    /**
     * Returns a group with one feature layer per sublayer of the collection, or null when the
     * collection has no sublayers or its data could not be fetched or parsed, in which case
     * loadLayers skips the entry.
     */
    private GroupLayer createFeatureCollectionLayer(WebMapLayer webMapLayer) {
        FeatureCollection fc = null;
        // A non-empty item id means the collection lives in a separate portal item, fetched from
        // the web map item's portal; otherwise the collection embedded in the web map is used.
        if (webMapLayer.getItemId() != null && webMapLayer.getItemId().length()>0) {
            // Feature collection is stored as an item. Get item data.
            JsonParser jsonParser = null;
            try {
                PortalItem item = webMap.getInfo();
                if (item != null) {
                    PortalItem webMapLayerItem = PortalItem.fetchItem(item.getPortal(), webMapLayer.getItemId());
                    jsonParser = GeometryJsonUtils.createParser(webMapLayerItem.fetchData());
                    // Advances to the first token so FeatureCollection.fromJson starts on the root
                    // object.
                    jsonParser.nextToken();
                    fc = FeatureCollection.fromJson(jsonParser);
                }
            } catch (Exception e) {
 
                // Errors are printed and fc stays null, so the layer is dropped rather than
                // failing the whole web map.
                e.printStackTrace();
            } finally {
                if (jsonParser != null) {
                    try {
                        jsonParser.close();
                    } catch (IOException e) {
 
                        e.printStackTrace();
                    }
                }
            }
        } else {
            fc = webMapLayer.getFeatureCollection();
        }
 
        GroupLayer owml = null;
        if (fc != null && fc.getLayers() != null && fc.getLayers().size() > 0) {
 
            owml = new GroupLayer();
            owml.setTitle(webMapLayer.getTitle());
            owml.setWebMapLayer(this, webMapLayer);
            owml.setVisible(webMapLayer.isVisible());

            for (int layerIndex = 0; layerIndex < fc.getLayers().size(); layerIndex++) {
                WebMapSubLayer webMapSubLayer = fc.getLayers().get(layerIndex);
                String layerDefinition = webMapSubLayer.getLayerDefinition();
 
                FeatureSet featureSet = webMapSubLayer.getFeatureSet();
                // Runs before the feature set is handed to the layer, so text symbols show their
                // text when the layer is drawn.
                GraphicsUtil.updateTextSymbolsText(featureSet);

                ArcGISFeatureLayer arcGISFeatureLayer = new ArcGISFeatureLayer(
                        layerDefinition, null, featureSet, null, false);

                if (webMap != null) {
                    arcGISFeatureLayer.setInitialExtent(webMap.getInitExtent());
                }
                // Each sublayer is hidden along with the group, as the group's visibility alone is
                // set on the group.
                if (!webMapLayer.isVisible()) {
                    arcGISFeatureLayer.setVisible(false);
                }

                ArcGISPopupInfo popupInfo = null;
                if (webMapSubLayer.getWebMapPopupInfo() != null) {
                    popupInfo = new ArcGISPopupInfo(
                            webMapSubLayer.getWebMapPopupInfo());
                    applyScaleRange(popupInfo, webMapLayer);
                    popupInfo.setWebMapFeatureCollection(true);
                }
                // Each sublayer is a layer of its own, so its popup is stored under key 0; the
                // value is null when the sublayer has no popup.
                HashMap<Integer, ArcGISPopupInfo> popupInfoMap = new HashMap<>();
                popupInfoMap.put(0, popupInfo);
                arcGISFeatureLayer.setPopupInfos(popupInfoMap);
                arcGISFeatureLayer.setOpacity(webMapLayer.getOpacity());
                arcGISFeatureLayer.setWebMapBaselayer(webMapLayer.mIsBaseLayer);
                // Sublayers skip applyLayerSettings, so initialization is started here after all
                // settings are applied.
                arcGISFeatureLayer.startInitialization();
                owml.addLayer(arcGISFeatureLayer);
            }
            owml.setShowLegend(fc.isShowLegend());
        }
        return owml;
    }
    
    /**
     * Copies the web map's image service settings into the request parameters and uses credentials
     * looked up by the layer URL.
     */
    private Layer createImageLayer(WebMapLayer webLayer) throws InterruptedException, ExecutionException {
        ImageServiceParameters imageServiceParameters = new ImageServiceParameters();
        imageServiceParameters.setBandIds(webLayer.getBandIds());
        imageServiceParameters.setRenderingRule(webLayer.getRenderingRule());
        imageServiceParameters.setMosaicRule(webLayer.getMosaicRule());
        imageServiceParameters.setFormat(webLayer.getImageFormat());
        imageServiceParameters.setCompressionQuality(webLayer.getImageCompressionQuality());
        imageServiceParameters.setInterpolation(webLayer.getImageInterpolation());
        imageServiceParameters.setNoData(webLayer.getImageNoDataPixelValue());
        imageServiceParameters.setNoDataInterpretation(webLayer.getImageNoDataInterpretation());
        ArcGISImageServiceLayer imgLayer = new ArcGISImageServiceLayer(webLayer.getUrl(), imageServiceParameters,
                credentialHelper.getCredentials(webLayer.getUrl()), false);
        imgLayer.setLayerDefinitionOverride(webLayer.getLayerDefinitionOverride());
        
        return applyLayerSettings(webLayer, imgLayer);
    }
    
    /**
     * Returns null when no Bing key can be found, after reporting a missing-appId status;
     * buildLayerMap then stores null and loadLayers skips the layer.
     */
    private Layer createBingLayer(WebMapLayer webLayer) {

        String bingKey = mapView.appId;

        // If the MapView appId is not set, get the bingKey from the portal we're loading from.
        if (bingKey == null || bingKey.trim().equals("")) { //$NON-NLS-1$
            try {
                String urlString = webLayer.getPortalUrl();
                if (urlString != null) {
                    // strip out the '/sharing' part
                    if (urlString.contains("/sharing"))
                        urlString = urlString.substring(0, urlString.indexOf("/sharing"));
                    UserCredentials uc = null;
                    // The web map's credentials are sent only to the portal the web map came from;
                    // any other portal is queried anonymously.
                    if (isSameHost(urlString, webMap != null ? webMap.getInfo().getPortal().getUrl() : null))
                        uc  = webMap.getCredentials();
                    Portal p = new Portal(urlString, uc);
                    bingKey = p.fetchPortalInfo().getBingKey();
                }
            } catch (Exception e) {
                Log.e("ArcGIS", "", e);
            }
            if (bingKey == null || bingKey.trim().equals("")) { //$NON-NLS-1$
                UnsupportedOperationException e = new UnsupportedOperationException("A Bing Maps layer cannot be created if no appID is provided. Please provide a valid appID.");
                Log.e("ArcGIS", "Missing AppId:", e);
                // The missing-key error goes through the MapView status handler when
                // useStatusCallback is set, otherwise to the load listener with a null layer.
                if (useStatusCallback)
                    mapView.sendStatusMessage(OnStatusChangedListener.STATUS.fromInt(-1005));
                else if (loadListener != null)
                    loadListener.onWebMapLoadError(mapView, webMap, webLayer, null, new OnStatusChangedListener.EsriStatusException(-1005), null);
                return null;
            }
        }

        // The style is the URL text after the BingMaps prefix; for example a URL of BingMapsRoad
        // yields the style named Road.
        BingMapsLayer.MapStyle mapStyle = BingMapsLayer.MapStyle.fromString(webLayer.getUrl().replaceFirst("BingMaps", "")); //$NON-NLS-1$ //$NON-NLS-2$
        BingMapsLayer bingLayer = new BingMapsLayer(bingKey, mapStyle, false);
        return applyLayerSettings(webLayer, bingLayer);
    }
    
    private Layer createOpenStreetMapLayer(WebMapLayer webLayer) {
        OpenStreetMapLayer layer = new OpenStreetMapLayer(false);
        return applyLayerSettings(webLayer, layer);
    }
    
    /**
     * Built without applyLayerSettings and without starting initialization, because the default
     * spatial reference is set later in loadLayers or invokeOnWebMapLoadListener, and
     * initialization starts only then.
     */
    private Layer createKmlLayer(WebMapLayer webLayer) {
        String url = webLayer.getUrl();
        KMLLayer layer = new KMLLayer(url, SpatialReference.create(SpatialReference.WKID_WGS84), false);
        layer.setTitle(webLayer.getTitle());
        layer.setWebMapLayer(this, webLayer);
        int[] visibleFolders = webLayer.getVisibleFolders();
        // The visible folder ids from the web map are passed on as the layer's service info.
        if (visibleFolders != null && visibleFolders.length > 0) {
            List<Integer> visibleList = new ArrayList<>();
            for (int f : visibleFolders) {
                visibleList.add(Integer.valueOf(f));
            }
            layer.setServiceInfo(visibleList);
        }
        layer.setOpacity(webLayer.getOpacity());
        layer.setVisible(webLayer.isVisible());
        layer.setMinScale(webLayer.getMinScale());
        layer.setMaxScale(webLayer.getMaxScale());
        return layer;
    }
    
    private Layer createCsvLayer(WebMapLayer webLayer) {
        String layerDefinitionOverride = webLayer.getLayerDefinitionOverride();
        CSVLayer.CSVConfig csvConfig = new CSVLayer.CSVConfig();
        csvConfig.columnDelimiter = webLayer.getColumnDelimiter();
        csvConfig.url = webLayer.getUrl();
        csvConfig.latitudeField=webLayer.getLatitudeFieldName();
        csvConfig.longitudeField=webLayer.getLongitudeFieldName();
        CSVLayer layer = new CSVLayer(layerDefinitionOverride, csvConfig, false);
        return applyLayerSettings(webLayer , layer);
    }
    
    /**
     * Builds the WMS service description from the web map itself, so layer creation needs no
     * capabilities request.
     */
    private Layer createWmsLayer(WebMapLayer webLayer) {
        Layer mapLayer;
        WmsServiceInfo serviceInfo = new WmsServiceInfo();
        serviceInfo.setVersion(webLayer.getWmsVersion());
        serviceInfo.setServiceUrl(webLayer.getMapUrl());
        CrsInfo crsInfo = new CrsInfo();
        // Version 1.3.0 gets the CRS84 name and any other version the EPSG 4326 name for the same
        // geographic extent.
        if (webLayer.getWmsVersion().equals("1.3.0"))
            crsInfo.setName(CrsInfo.crs84);
        else
            crsInfo.setName(CrsInfo.epsg4326);
        crsInfo.setEnvelope(webLayer.getExtent());
        serviceInfo.setCrsInfo(crsInfo);
        if (webLayer.getSpatialRefs() != null && webLayer.getSpatialRefs().size() > 0) {
            List<String> crsNames = new ArrayList<>();
            for (Object sr : webLayer.getSpatialRefs()) {
                // Each reference becomes an EPSG code string; a reference with WKID 3857 yields
                // EPSG:3857.
                crsNames.add("EPSG:" + ((SpatialReference) sr).getID());
            }
            serviceInfo.setCrsNames(crsNames);
        }
        if (webLayer.getLayers() != null && webLayer.getLayers().size() >0) {
            List<WmsLayer> childLayers = new ArrayList<>();
            for (WebMapSubLayer subLayer : webLayer.getLayers()) {
                WmsLayer wmsLayer = new WmsLayer();
                wmsLayer.setName(subLayer.getName());
                wmsLayer.setTitle(subLayer.getTitle());
                wmsLayer.setLegendUrl(subLayer.getLegendURL());
                childLayers.add(wmsLayer);
            }
            serviceInfo.setChildLayers(childLayers);
        }
        mapLayer = new WMSLayer(webLayer.getUrl(), null, true, webLayer.getWmsVisibleLayers() != null ? webLayer.getWmsVisibleLayers().toArray(new String[0]) : null, null, false);
        mapLayer.setServiceInfo(serviceInfo);
        return applyLayerSettings(webLayer, mapLayer);
    }
    
    private Layer createWmtsLayer(WebMapLayer webLayer) {
        WMTSServiceInfo wmtsServiceInfo = new WMTSServiceInfo(webLayer);
        // Only the first layer info of the WMTS description is used, with the tile spatial
        // reference and URL template from the web map.
        return applyLayerSettings(webLayer, new WMTSLayer(wmtsServiceInfo.getLayerInfos().get(0), webLayer.getTileInfo().getSpatialReference(), webLayer.getWmtsTemplateUrl()));
    }

    @Override
    public void invokeOnWebMapLoadListener(WebMapLayer webMapLayer, Layer layer, UserCredentials uc) {
        // final initialization of the layer with the spatial reference from the mapView
        if (layer instanceof KMLLayer && layer!=mapView.getLayer(0)) {
            layer.setDefaultSpatialReference(mapView.getSpatialReference());
            layer.startInitialization();
        }
        if (loadListener != null) {
            loadListener.onWebMapLayerAdd(mapView, webMap, webMapLayer, layer, uc);
        }
    }

    @Override
    public <T> WebMapLoadTask.WebMapLoadResult<T> loadServiceInfo(ServiceTask<T> task, Layer layer,
            WebMapLayer webMapLayer) {
        // A synchronous load on the calling thread, with its own retry listener so credential
        // prompts work as they do for the pooled requests.
        return new WebMapLoadTask<T>(task, webMap, mapView, webMapLayer, new CredentialRetryListener()).load();
    }
    
    /**
     * Returns layers in the order of layerList, leaving out any that could not be built; blocks
     * until every submitted service request has completed. An empty or null list returns an empty
     * list with no requests made.
     */
    public List<Layer> loadLayers(List<WebMapLayer> layerList) throws InterruptedException, ExecutionException {
        List<Layer> layers = new ArrayList<>();
        if (layerList == null || layerList.isEmpty()) {
            return layers;
        }
        // first fetch credentials
        checkLayerAccess(layerList, portal);

        // then need to execute metadata tasks in parallels

        Map<WebMapLayer, Object> backgroundTasks = buildLayerMap(layerList);

        // now create the layers from the results
        for (Map.Entry<WebMapLayer, Object> entry : backgroundTasks.entrySet()) {
            Object layerInit = entry.getValue();
            if (layerInit == null) // the layer could not be created
                continue;

            Layer layer = null;
            WebMapLayer wml = entry.getKey();
            if (layerInit instanceof Future) {
                // service info task
                Object obj = ((Future<?>) layerInit).get();
                if (obj == null) // no service info was loaded
                    continue;

                WebMapLoadTask.WebMapLoadResult<?> res = (WebMapLoadTask.WebMapLoadResult<?>) obj;                               
                if (res != null && res.value instanceof MapServiceInfo) { // map layer
                    MapServiceInfo msi = (MapServiceInfo)res.value;
                    // Only the first base-map map service sets the reference, and only layers
                    // later in the list see it.
                    if (spatialReference == null && msi != null && wml != null && wml.mIsBaseLayer) {
                        spatialReference = msi.getSpatialReference();
                    }
                    layer = createMapServiceLayer(wml, (WebMapLoadTask.WebMapLoadResult<MapServiceInfo>) res, spatialReference);
                }
                else if (res != null && res.value != null && res.value instanceof LayerServiceInfo) { // feature layer
                    LayerServiceInfo lsi = (LayerServiceInfo)res.value;
                    // Service infos of other types are dropped, so the layer is left out.
                    if ("Feature Layer".equals(lsi.getType()))
                        layer = createFeatureLayer(wml, lsi);
                }
            } else if (layerInit instanceof KMLLayer) { // KML Layer
                // A KML layer gets the base map's reference unless that is WGS84, the reference it
                // was created with; initialization starts only after this choice.
                if (spatialReference != null && spatialReference.getID() != SpatialReference.WKID_WGS84)
                    ((KMLLayer)layerInit).setDefaultSpatialReference(SpatialReference.create(spatialReference.getID()));
                layer = (Layer)layerInit;
                layer.startInitialization();
            } else {
                layer = (Layer) layerInit;
            }
            if (layer != null)
                layers.add(layer);
        }

        return layers;
    }

    /**
     * Does nothing without a portal or portal credentials. A missing token triggers a portal info
     * fetch first; if that fails no federated credentials are loaded and every layer is still
     * built.
     */
    private void checkLayerAccess(List<WebMapLayer> layers, Portal portal) {
        if (portal == null || portal.getCredentials() == null)
            return;
        
        // check the token first
        if (portal.getCredentials().getToken() == null) {
            try {
                portal.fetchPortalInfo();
            }
            catch (Exception e) {
                return;
            }
        }

        for (WebMapLayer layer : layers) {
            try {
                credentialHelper.loadFederatedCredentials(portal, layer);
            }
            catch (Exception e) {
                // Only an interrupted request marks the layer as skipped; other errors are ignored
                // and the layer is built with whatever credentials are already known.
                if (e instanceof InterruptedIOException) {
                    if (skippedLayers == null)
                        skippedLayers = new HashSet<>();
                    skippedLayers.add(layer);
                }
            }
        }
    }
    
    /**
     * Used when no service info has been fetched, so only a capabilities override, if any, reaches
     * the layer.
     */
    private Layer createFeatureLayerDefault(WebMapLayer webLayer) throws InterruptedException, ExecutionException {
        return createFeatureLayer(webLayer, (LayerServiceInfo)null);
    }
    
    private Layer createMapServiceLayer(WebMapLayer webLayer, WebMapLoadTask.WebMapLoadResult<MapServiceInfo> res, SpatialReference sr) {
        Layer mapLayer;
        
        MapServiceInfo serviceInfo = res.value;
        UserCredentials uc = res.credentials;
        
        // A cached service is drawn as tiles only when no base reference is known yet or its own
        // reference matches it; for example a cached service in a different reference than the
        // base map becomes a dynamic layer instead.
        if (serviceInfo.getTileInfo() != null && (sr == null || GeometryJsonUtils.isSameSpatialReference(sr, serviceInfo.getSpatialReference()))) { // tiled
            mapLayer = new ArcGISTiledMapServiceLayer(webLayer.getUrl(), uc, false);
        } else { // dynamic
            int[] visibleLayerIds = getVisibleLayerIds(webLayer);
            ArcGISDynamicMapServiceLayer arcGISLayer = new ArcGISDynamicMapServiceLayer(webLayer.getUrl(), visibleLayerIds, webLayer.getInvisibleLegendLayers(), uc, false);
            
            mapLayer = arcGISLayer;
            if (webLayer.getLayers() != null && webLayer.getLayers().size() > 0) {
                // collect definition expressions and dynamic layer infos of the sub layers
                Map<Integer, String> layerDefs = new HashMap<>();
                List<DynamicLayerInfo> layerInfos = new ArrayList<>();

                for (WebMapSubLayer subLayer : webLayer.getLayers()) {
                    // Parsing the definition first fills the cache that getServerLayerId reads on
                    // the next line, so this order must be kept.
                    LayerDefinition ld = loadLayerDefinition(subLayer.getLayerId(), subLayer.getLayerDefinition());
                    int layerId = getServerLayerId(subLayer);
                    if (ld != null) {
                        String exp = ld.getDefinitionExpression();
                        if (exp != null) {
                            // Definition expressions and dynamic layer infos are keyed by the
                            // server layer id, which differs from the web-map id when the
                            // definition's source points at another map layer.
                            layerDefs.put(layerId, exp);
                        }
                        DynamicLayerInfo info = new DynamicLayerInfo(layerId, ld.getDrawingInfo(), ld.getSource());
                        layerInfos.add(info);
                    }
                }
                arcGISLayer.setLayerDefinitions(layerDefs);
                arcGISLayer.setDynamicLayerInfos(layerInfos);
            }
        }
        
        // The already fetched service info is attached before initialization so the layer does not
        // need to request it again.
        mapLayer.setServiceInfo(serviceInfo);
        
        return applyLayerSettings(webLayer, mapLayer);
    }
    
    /**
     * Rewrites web-map sublayer ids in the visible list to the server layer ids their definitions
     * point at; for example visible [0, 2] with sublayer 2 sourced from map layer 5 becomes [0,
     * 5]. Only the first matching entry per sublayer is changed.
     */
    private int[] getVisibleLayerIds(WebMapLayer layer) {
        // adjust layer ids for visible layers in case of dynamic service where sublayer definitions define layer source with different ids
        int[] visibleLayerIds = layer.getVisibleLayers();
        if (layer.getLayers() != null && !layer.getLayers().isEmpty()) {
            for (WebMapSubLayer subLayer : layer.getLayers()) {
                LayerDefinition ld = loadLayerDefinition(subLayer.getLayerId(), subLayer.getLayerDefinition());
                if (ld != null && ld.getSource() != null && ld.getSource().getType() == LayerSource.LayerType.MAPLAYER) {
                    for (int i=0; i<visibleLayerIds.length; i++) {
                        if (visibleLayerIds[i] == subLayer.getLayerId()) {
                            visibleLayerIds[i] = ((LayerMapSource)ld.getSource()).getLayerId();
                            break;
                        }
                    }
                }
            }
        }
        return visibleLayerIds;
    }
    
    private Layer createFeatureLayer(WebMapLayer webLayer, LayerServiceInfo serviceInfo) throws InterruptedException, ExecutionException {
        Layer layer = null;
        String layerDefinitionOverride = webLayer.getLayerDefinitionOverride();
        
        // The web map's mode is mapped to the feature layer mode of the same name; null leaves the
        // mode unset.
        ArcGISFeatureLayer.MODE mode = webLayer.getMode() == null ? null : ArcGISFeatureLayer.MODE.valueOf(webLayer.getMode().toString());

        layer = new ArcGISFeatureLayer(webLayer.getUrl(), layerDefinitionOverride, mode, false, credentialHelper.getCredentials(webLayer.getUrl()));
        String capabilitiesOverride = webLayer.getCapabilitiesOverride();
 
        if (serviceInfo != null) {
            layer.setServiceInfo(serviceInfo);
            // The capabilities override replaces the fetched capabilities; without a fetched
            // service info the override text itself is set as the layer's service info.
            if (capabilitiesOverride != null && capabilitiesOverride.length() > 0) {
                serviceInfo.setCapabilities(capabilitiesOverride);
            } 
        } else {
            if (capabilitiesOverride != null && capabilitiesOverride.length() > 0) {
                layer.setServiceInfo(capabilitiesOverride);                    
            }
        }

        return applyLayerSettings(webLayer, layer);
    }
    
    /**
     * Parses a sublayer definition once and caches it by web-map id. Returns null when the text is
     * null, is not a JSON object or fails to parse; failures are logged and not cached, so a later
     * call parses again.
     */
    private LayerDefinition loadLayerDefinition(int layerId, String layerDefinition) {
        LayerDefinition ld = null;
        if (layerDefinitions == null)
            layerDefinitions = new HashMap<>();
        else
            ld = layerDefinitions.get(layerId);
        if (ld == null && layerDefinition != null) {
            try {
                JsonParser jsonParser = GeometryJsonUtils.createParser(layerDefinition);
                if (jsonParser != null) {
                    jsonParser.nextToken();
                    // Only an object is parsed; any other first token leaves ld null.
                    if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                        ld = LayerDefinition.fromJson(jsonParser);
                        layerDefinitions.put(layerId, ld);
                    }
                }
            }
            catch (Exception e) {
                Log.i("ArcGIS", "Failed to parse the layer definition for layer :" + layerId, e);
            }
        }
        return ld;
    }
    
    /**
     * Returns the server layer id the cached definition's map source points at, else the web-map
     * sublayer id, or -1 for a null sublayer. It relies on loadLayerDefinition having run for that
     * sublayer, otherwise the web-map id is returned.
     */
    private int getServerLayerId(WebMapSubLayer subLayer) {
        if (subLayer == null)
            return -1;
        
        if (layerDefinitions != null && !layerDefinitions.isEmpty()) {
            LayerDefinition ld = layerDefinitions.get(subLayer.getLayerId());
            if (ld != null) {
                LayerSource source = ld.getSource();
                if (source != null && source instanceof LayerMapSource) {
                    return ((LayerMapSource)source).getLayerId();
                }
            }
        }
        return subLayer.getLayerId();
    }
    
    /**
     * Applies the web map's per-layer settings and then starts initialization, so every setting is
     * in place before the layer loads; a null webLayer skips the settings but still sets extent
     * and starts the layer.
     */
    private Layer applyLayerSettings(WebMapLayer webLayer, Layer layer) {
        if (webLayer != null) {
            layer.setTitle(webLayer.getTitle());
            if (!webLayer.isVisible()) {
                layer.setVisible(false);
            }
            
            Map<Integer, ArcGISPopupInfo> popupInfos = null;
            Map<Integer, String> layerQueryUrls = null;    
            
            // set the popup info
            if (webLayer.getLayers() == null) {                
                WebMapPopupInfo pi = webLayer.getWebMapPopupInfo();
                if (pi != null) {
                    popupInfos = new HashMap<>();
                    layerQueryUrls = new HashMap<>();
                    ArcGISPopupInfo apopupInfo = new ArcGISPopupInfo(pi);
                    applyScaleRange(apopupInfo, webLayer);
                    popupInfos.put(0, apopupInfo);
                    if (pi.getLayerUrl() != null && pi.getLayerUrl().trim().length() > 0) {
                        layerQueryUrls.put(0, pi.getLayerUrl());
                    } else {
                        layerQueryUrls.put(0,webLayer.getUrl());
                    }
                }
            } else if (!webLayer.getLayers().isEmpty()) {
                popupInfos = new HashMap<>();
                layerQueryUrls = new HashMap<>();
                
                
                for (WebMapSubLayer subLayer : webLayer.getLayers()) {
                    // determine the server layer id for this sublayer
                    int layerId = getServerLayerId(subLayer);

                    WebMapPopupInfo pi = subLayer.getWebMapPopupInfo();
                    if (pi != null) {
                        updatePopupLayerUrl(pi, webLayer, layerId);
                        ArcGISPopupInfo apopupInfo = new ArcGISPopupInfo(pi);
                        applyScaleRange(apopupInfo, webLayer);
                        popupInfos.put(layerId, apopupInfo);
                    }
                    String slayerURL =  subLayer.getLayerURL();
                    if (slayerURL == null) {
                        // A sublayer without its own URL queries the layer URL plus its id; for
                        // example .../MapServer with id 3 gives .../MapServer/3.
                        StringBuilder sb = new StringBuilder();
                        sb.append(webLayer.getUrl()).append("/").append(String.valueOf(layerId)); //$NON-NLS-1$
                        slayerURL= sb.toString();                    
                    }
                    if (slayerURL != null) {
                        layerQueryUrls.put(layerId, slayerURL);
                    }
                }
                
            }
            
            // Disabling popups keeps the popup infos off the layer but still sets the query URLs.
            if (!webLayer.isDisablePopup()) {
                layer.setPopupInfos(popupInfos);
            }
            layer.setQueryUrls(layerQueryUrls);
            layer.setMinScale(webLayer.getMinScale());
            layer.setMaxScale(webLayer.getMaxScale());
            layer.setOpacity(webLayer.getOpacity());
            layer.setWebMapBaselayer(webLayer.mIsBaseLayer);
            layer.setShowLegend(webLayer.isShowLegend());
        }
        
        // set the initial extent
        if (webMap != null) {
            layer.setInitialExtent(webMap.getInitExtent());
        }

        layer.setWebMapLayer(this, webLayer);            
        layer.startInitialization();
        return layer;
    }

    private void applyScaleRange(PopupInfo popupInfo, WebMapLayer webLayer) {
        popupInfo.setMinScale(webLayer.getMinScale());
        popupInfo.setMaxScale(webLayer.getMaxScale());
    }

    /**
     * Changes the popup info passed in; for example a popup URL ending in /2 for server layer 5 is
     * rewritten to the layer URL plus /5, so the popup queries the layer the dynamic source points
     * at.
     */
    private void updatePopupLayerUrl(WebMapPopupInfo pi, WebMapLayer webLayer, int layerId) {
        // update popup layer url in case of a dynamic layer id
        if (pi.getLayerUrl() == null || !pi.getLayerUrl().endsWith("/" + layerId)) {
            pi.setLayerUrl(webLayer.getUrl() + "/" + layerId); //$NON-NLS-1$                                        
        }
    }
    
    /**
     * Compares the whole text after the scheme, path included, ignoring case, so http and https
     * forms of the same portal URL are equal; a null second URL compares as unequal.
     */
    private boolean isSameHost(String url1, String url2) {
        return stripScheme(url1).equalsIgnoreCase(stripScheme(url2));
    }
    
    /**
     * Null is returned unchanged; the https prefix is recognised first, and any other URL has the
     * length of the http prefix removed.
     */
    private String stripScheme(String url) {
        // strip the scheme
        if (url != null) {
            if (url.startsWith("https://")) //$NON-NLS-1$
                url = url.substring(7);
            else
                url = url.substring(6);
        }
        return url;
    }
}
