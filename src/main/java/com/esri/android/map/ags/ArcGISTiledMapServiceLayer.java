/*
 * A tiled map layer that downloads cached image tiles from a map service and describes its
 * sublayers, popups and legend. Construction can queue initLayer on the service executor;
 * initLayer fetches or reuses the map service description, copies its name, capabilities, extents,
 * scale range, sublayer list and tiling scheme into the layer, then runs the superclass setup and
 * probes the no-data tile for its ETag. getTile downloads each tile through a TileTask whose
 * etagListener compares the response ETag with that stored value. Per-sublayer descriptions go
 * into one synchronized cache that the popup and layer-info methods share; those methods run on a
 * shared fixed executor and report to optional listeners.
 */
package com.esri.android.map.ags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.ags.LOD;
import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.ags.MapServiceCapabilities;
import com.esri.core.ags.MapServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.internal.tasks.ags.LayerServiceInfoTask;
import com.esri.core.internal.tasks.ags.MapServiceInfoTask;
import com.esri.core.internal.tasks.ags.TileKey;
import com.esri.core.internal.tasks.ags.TileTask;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Field;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * A layer that displays cached map images stored on an ArcGIS Server.
 * <p>
 * The cached images can be fetched from the server and displayed.
 */
public class ArcGISTiledMapServiceLayer extends TiledServiceLayer {

  /**
   * Sublayers that buildLayerInfos reports as visible; allLayers below holds every sublayer it
   * built.
   */
  private ArcGISLayerInfo[] layers = null;
  private ArcGISLayerInfo[] allLayers = null;
  private MapServiceCapabilities capabilities = null;
  /**
   * Written by retrieveNoDataTileETag during initialization and read by etagListener for every
   * tile response; null means no usable no-data ETag is known.
   */
  String noDataTileETag = "";
  private boolean exportTilesAllowed = false;
  /**
   * Sublayer descriptions keyed by layer id. They are filled only by the asynchronous popup and
   * layer-info methods and read by getLayerServiceInfo. The map is synchronized because those
   * methods run on executor threads.
   */
  private Map<Integer, LayerServiceInfo> layerServiceInfoCache = Collections.synchronizedMap(new HashMap<Integer, LayerServiceInfo>());
  /**
   * Set once a legend fetch succeeds, so retrieveLegendInfo does not request the legend again.
   */
  private boolean legendLoaded;

  /**
   * Constructs a new ArcGISTiledMapServiceLayer from the given url
   *
   * @param url
   *          The URL to the ArcGIS service, which should contain the service
   *          endpoint. ie, http://server/arcgis/rest/services/service_name/MapServer
   */
  public ArcGISTiledMapServiceLayer(String url) {
    // Credentials are null and initialization is queued at once.
    this(url, null, true);
  }

  /**
   * Construct a new ArcGISTiledMapServiceLayer from the given url
   *
   * @param url
   *          The URL to the ArcGIS service, which should contain the service
   *          endpoint. ie, http://server/arcgis/rest/services/service_name/MapServer
   * @param credentials
   *          Credentials to use for authentication.
   */
  public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
    this(url, credentials, true);
  }

  /**
   * Constructs a new ArcGISTiledMapServiceLayer from the given url and
   * credentials
   *
   * @param url
   *          The URL to the ArcGIS service, which should contain the service
   *          endpoint. ie, http://server/arcgis/rest/services/service_name/MapServer
   * @param credentials
   *          Credentials to use for authentication.
   * @param initialize
   *          Whether to initialize the layer.
   */
  public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials,
      boolean initialize) {
    super(url);
    this.credentials = credentials;

    // When initialization is requested, it runs off the calling thread. If the executor refuses
    // the task, the exception is swallowed and the layer stays uninitialized with no status
    // change.
    if (initialize == true) {
      try {
        getServiceExecutor().submit(new Runnable() {
          public void run() {
            ArcGISTiledMapServiceLayer.this.initLayer();
          }
        });
      } catch (RejectedExecutionException e) {
        // ignore
      }
    }

  }

  /**
   * Called from initLayer with the service's sublayer list. A null list leaves layers empty but
   * does not touch allLayers, which then keeps its earlier value.
   */
  void setLayerInfos(LayerServiceInfo[] layerInfos) {
    if (layerInfos != null) {
      ArrayList<ArcGISLayerInfo> visibleLayers = new ArrayList<ArcGISLayerInfo>();

      // buildLayerInfos returns every sublayer and adds the visible ones to visibleLayers as a
      // side effect.
      allLayers = ArcGISDynamicMapServiceLayer.buildLayerInfos(layerInfos,
          visibleLayers, null, null);
      layers = visibleLayers.toArray(new ArcGISLayerInfo[0]);
    } else {
      layers = new ArcGISLayerInfo[0];
    }
   }

  @Deprecated
  public ArcGISPopupInfo createPopupInfo(int layerId) {
    // This resolves to the overridden getPopupInfo below, which may itself block on a layer-info
    // fetch.
    ArcGISPopupInfo info = getPopupInfo(layerId);
    if (info == null) {
      // No popup is defined for this id, so one is built on the calling thread from the sublayer's
      // field list, with each alias as the label. Any failure is only logged, so the caller may
      // get an info without field infos.
      info = new ArcGISPopupInfo(new PopupInfo());
      try {
        info.fetchLayerInfo(getUrl() + "/" + layerId, credentials);
        LinkedHashMap<String, PopupFieldInfo> fieldInfoMap = new LinkedHashMap<String, PopupFieldInfo>();
        for (final Field f : info.layerServiceInfo.getFields()) {
          PopupFieldInfo fieldInfo = new PopupFieldInfo();
          fieldInfo.setFieldName(f.getName());
          fieldInfo.setLabel(f.getAlias());
          fieldInfoMap.put(f.getName(), fieldInfo);
        }
        info.setFieldInfos(fieldInfoMap);
      } catch (Exception e) {
        Log.e("ArcGIS", "url =" + getUrl(), e);
      }
    }
    return info;
  }

  /**
   * This is the non-blocking form of createPopupInfo. Its result reaches both the returned Future
   * and the listener.
   */
  public Future<ArcGISPopupInfo> createPopupInfo(final int layerId, final CallbackListener<ArcGISPopupInfo> listener) {
    Callable<ArcGISPopupInfo> callable = new Callable<ArcGISPopupInfo>() {
      public ArcGISPopupInfo call() throws Exception,
          ClassNotFoundException, IllegalAccessException,
          InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {

        // This calls super directly rather than the overridden getPopupInfo, so no blocking fetch
        // happens here. Any fetch below uses the shared cache instead.
        ArcGISPopupInfo popupInfo = ArcGISTiledMapServiceLayer.super.getPopupInfo(layerId);

        try {
          // A cancel that interrupted the worker before any network work ends the task, and the
          // listener sees it as an error.
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          // A new popup info gets field infos from the layer info, whether it is fetched here or
          // comes from the cache. A popup info that already exists keeps its own.
          if (popupInfo == null) {
            popupInfo = new ArcGISPopupInfo(new PopupInfo());
            popupInfo.layerServiceInfo = layerServiceInfoCache.get(layerId);
            if (popupInfo.layerServiceInfo == null) {
              popupInfo.layerServiceInfo = new LayerServiceInfoTask(getUrl() + "/" + layerId, credentials)
                .fetchLayerServiceInfo();
              // If the fetch returns null, null is cached. Later gets then return null again, so
              // the next request fetches again.
              layerServiceInfoCache.put(layerId, popupInfo.layerServiceInfo);
            }
            if (popupInfo.layerServiceInfo != null) {
              // The insertion-ordered map keeps the fields in server order, keyed by field name.
              // For example, fields OBJECTID (alias "ID") and NAME (alias "Name") become two
              // entries with those labels, in that order.
              LinkedHashMap<String, PopupFieldInfo> fieldInfoMap = new LinkedHashMap<String, PopupFieldInfo>();
              for (final Field f : popupInfo.layerServiceInfo.getFields()) {
                PopupFieldInfo fieldInfo = new PopupFieldInfo();
                fieldInfo.setFieldName(f.getName());
                fieldInfo.setLabel(f.getAlias());
                fieldInfoMap.put(f.getName(), fieldInfo);
              }
              popupInfo.setFieldInfos(fieldInfoMap);
            }
          } else if (!(popupInfo.layerServiceInfo != null)) {
            popupInfo.layerServiceInfo = layerServiceInfoCache.get(layerId);
            if (!(popupInfo.layerServiceInfo != null)) {
              popupInfo.layerServiceInfo = new LayerServiceInfoTask(getUrl() + "/" + layerId, credentials)
                  .fetchLayerServiceInfo();
              layerServiceInfoCache.put(layerId, popupInfo.layerServiceInfo);
            }
          }
        } catch (Exception e) {
          // On failure the listener receives onError and then, from the finally block, onCallback
          // with null. The rethrow also makes Future.get throw.
          popupInfo = null;
          if (listener != null) {
            listener.onError(e);
          }
          throw e;
        } finally {
          if (listener != null) {
            listener.onCallback(popupInfo);
          }
        }

        return popupInfo;
      }

    };
    return SharedExecutors.fixedExecutor.submit(callable);
  }

  public ArcGISLayerInfo[] getLayers() {
    return layers;
  }

  public ArcGISLayerInfo[] getAllLayers() {
    return allLayers;
  }

  /**
   * Only returns what an earlier asynchronous fetch cached; this never contacts the server. It
   * gives null for ids not fetched yet.
   */
  public LayerServiceInfo getLayerServiceInfo(int id) {
    if (layerServiceInfoCache == null) {
      return null;
    }
    return layerServiceInfoCache.get(id);
  }

  /**
   * Looks in the shared cache first and goes to the network only on a miss, so repeated calls for
   * the same id cost one request. The listener gets onCallback with the result on success, or
   * onError and then onCallback(null) on failure.
   */
  public Future<LayerServiceInfo> fetchLayerServiceInfo(final int layerId,
      final CallbackListener<LayerServiceInfo> listener) {
    Callable<LayerServiceInfo> callable = new Callable<LayerServiceInfo>() {
      public LayerServiceInfo call() throws Exception,
          ClassNotFoundException, IllegalAccessException,
          InstantiationException, InterruptedException, NoSuchMethodException,
          InvocationTargetException {
        LayerServiceInfo layerServiceInfo = null;
        try {
          layerServiceInfo = layerServiceInfoCache
            .get(layerId);
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          if (layerServiceInfo == null) {
            layerServiceInfo = new LayerServiceInfoTask(getUrl() + "/" + layerId,
                credentials).fetchLayerServiceInfo();
            layerServiceInfoCache.put(layerId, layerServiceInfo);
          }
        } catch (Exception e) {
          layerServiceInfo = null;
          if (listener != null) {
            listener.onError(e);
          }
          throw e;
        } finally {
          if (listener != null) {
            listener.onCallback(layerServiceInfo);
          }
        }
        return layerServiceInfo;
      }
    };
    return SharedExecutors.fixedExecutor.submit(callable);
  }

  /**
   * Unlike createPopupInfo, this builds nothing: if no popup is defined for layerId, the result is
   * null. An existing popup only gets its missing layer description, filled from the cache or the
   * network.
   */
  public Future<ArcGISPopupInfo> fetchPopupInfo(final int layerId,
      final CallbackListener<ArcGISPopupInfo> listener) {
    Callable<ArcGISPopupInfo> callable = new Callable<ArcGISPopupInfo>() {
      public ArcGISPopupInfo call() throws Exception,
          ClassNotFoundException, IllegalAccessException,
          InstantiationException, InterruptedException, NoSuchMethodException,
          InvocationTargetException {
        ArcGISPopupInfo popupInfo = ArcGISTiledMapServiceLayer.super.getPopupInfo(layerId);
        try {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          if (popupInfo != null && popupInfo.layerServiceInfo == null) {
            popupInfo.layerServiceInfo = layerServiceInfoCache.get(layerId);
            if (popupInfo.layerServiceInfo == null) {
              popupInfo.layerServiceInfo = new LayerServiceInfoTask(getUrl() + "/" + layerId,
                  credentials).fetchLayerServiceInfo();
              layerServiceInfoCache.put(layerId, popupInfo.layerServiceInfo);
            }
          }
        } catch (Exception e) {
          popupInfo = null;
          if (listener != null) {
            listener.onError(e);
          }
          throw e;
        } finally {
          if (listener != null) {
            listener.onCallback(popupInfo);
          }
        }
        return popupInfo;
      }
    };
    return SharedExecutors.fixedExecutor.submit(callable);
  }

  /**
   * Gets the capabilities of this layer or null if the layer is not initialized
   *
   * @return capabilities of this layer
   *
   */
  public MapServiceCapabilities getCapabilities() {
    return this.capabilities;
  }

  /**
   * Gets the information of this layer or null if the layer is not
   * initialized.<br/>
   *
   * @return mapServiceInfo of this layer
   */
  public MapServiceInfo getMapServiceInfo() {
    // serviceInfo is inherited and may hold another type; anything that is not a MapServiceInfo is
    // reported as null.
    if (this.serviceInfo instanceof MapServiceInfo) {
      return (MapServiceInfo) this.serviceInfo;
    }
    return null;
  }

  /**
   * Gets PopupInfo which was previously defined using createPopupInfo
   *
   * @param layerId
   *          Id of Popup Layer.
   */
  @Override
  @Deprecated
  public ArcGISPopupInfo getPopupInfo(int layerId) {

    // A defined popup without a layer description gets one fetched synchronously from its own
    // layerUrl. A failed fetch is logged and the popup is still returned.
    ArcGISPopupInfo popupInfo = super.getPopupInfo(layerId);

    if (popupInfo != null && popupInfo.layerServiceInfo == null) {
      try {
        popupInfo.fetchLayerInfo(popupInfo.layerUrl, credentials);
      } catch (Exception e) {
        Log.e("ArcGIS", "url =" + getUrl(), e);
      }
    }
    return popupInfo;
  }

  @Override
  public final String getQueryUrl(int layerId) {
    // A query URL known to the superclass takes precedence; the service description is consulted
    // only when that is null.
    String ret = super.getQueryUrl(layerId);
    if (null != ret) {
      return ret;
    }
    MapServiceInfo mapServiceInfo = this.getMapServiceInfo();
    if (mapServiceInfo == null) {
      return null;
    }
    LayerServiceInfo[] lsis = mapServiceInfo
        .getMapServiceLayerInfos();
    if (lsis == null) {
      return ret;
    }

    // Only a leaf layer gets a URL. For example, layer 3 with a null or empty sublayer list yields
    // the service URL plus "/3", while a group layer or an unknown id leaves the result null.
    for (LayerServiceInfo lsi : lsis) {
      // return URL only for layers without sublayers
      if (lsi.getId() == layerId
          && (lsi.getSubLayerIds() == null || (lsi.getSubLayerIds() != null && lsi
              .getSubLayerIds().size() == 0))) {
        ret = this.getUrl() + "/" + layerId;
        break;
      }
    }
    return ret;
  }

  @Override
  protected byte[] getTile(int level, int col, int row) {
    // A new task per call, keyed by level, column and row, carries this layer's credentials. The
    // bytes it downloads are the tile image returned to the superclass.
    TileTask tt = new TileTask(new TileKey(level, col, row),
        this.getUrl(), credentials);
    tt.setResponseListener(etagListener);
    return tt.downloadTile();
  }

  /**
   * Only the first ETag header is compared. The listener returns true just when that value equals
   * the known no-data ETag, and false when there is no header or no stored ETag.
   */
  ResponseListener etagListener = new ResponseListener() {

    public boolean onResponseInterception(HttpResponse response) {
      Header[] headers = response.getHeaders("etag");
      boolean tileIsValid = false;
      if (headers != null && headers.length > 0) {
        if (noDataTileETag != null && noDataTileETag.equals(headers[0].getValue())) {
          // Tile contains no map data
          tileIsValid = true;
        }
      }

      return tileIsValid;
    }
  };

  @Override
  protected void initLayer() {
    MapServiceInfo mapServiceInfo = null;
    // A zero id means no native layer exists yet, so one is created. If the id is still zero
    // afterward, the status is set from -1000 and nothing else is initialized.
    if (this.getID() == 0) {
      nativeHandle = create();
    }

    if (this.getID() == 0) {
      this.changeStatus(OnStatusChangedListener.STATUS
          .fromInt(-1000));
      Log.e("ArcGIS", "url =" + getUrl());
    } else {
      try {
        // A description set beforehand is reused; otherwise it is fetched once and stored. A
        // stored object that is not a MapServiceInfo fails the cast and lands in the catch below.
        if(this.serviceInfo != null) {
          mapServiceInfo = (MapServiceInfo) this.serviceInfo;
        } else {
          mapServiceInfo = new MapServiceInfoTask(getUrl(), credentials).fetchMapServiceInfo();
        }
        if(this.serviceInfo == null) {
          this.serviceInfo = mapServiceInfo;
        }
        if (mapServiceInfo == null) {
          throw new Exception(
              "layer initialization failed due to invalid URL or credential");
        }

        // A name the caller already gave the layer wins over the service's map name.
        if (this.getName() == null || this.getName().length() < 1) {
          this.setName(mapServiceInfo.getMapName());
        }
        this.capabilities = mapServiceInfo.getCapabilities();
        this.exportTilesAllowed = mapServiceInfo.isExportTilesAllowed();

        this.setFullExtent(mapServiceInfo.getFullExtent());
        // The default spatial reference must be set before the initial-extent projection below,
        // which uses it as the target.
        this.setDefaultSpatialReference(mapServiceInfo.getSpatialReference());

        this.initializeMinMaxScale(mapServiceInfo.getMinScale(),
            mapServiceInfo.getMaxScale());

        // initialize layer definitions
        this.setLayerInfos(mapServiceInfo.getMapServiceLayerInfos());

        // The scale and resolution arrays share the LOD index order. For example, a service with 3
        // LODs yields two arrays of length 3, where entry i describes level i.
        com.esri.core.ags.TileInfo agsTileInfo = mapServiceInfo.getTileInfo();
        if (agsTileInfo != null) {
          List<LOD> lods = agsTileInfo.getLODs();
          int numLods = lods.size();
          double[] scale = new double[numLods];
          double[] resolution = new double[numLods];
          for (int i = 0; i < lods.size(); i++) {
            scale[i] = lods.get(i).getScale();
            resolution[i] = lods.get(i).getResolution();
          }
          TileInfo tileInfo = new TileInfo(
              agsTileInfo.getOrigin(), scale, resolution, numLods,
              agsTileInfo.getDPI(), agsTileInfo.getCols(),
              agsTileInfo.getRows());
          this.setTileInfo(tileInfo);
        }

        // A non-empty initial extent set before initialization is taken to be in WGS84 and
        // projected into the service's spatial reference. Without one, the service's own initial
        // extent is used.
        Envelope initialExtent = getInitialExtent();
        if (initialExtent != null && !initialExtent.isEmpty()) {
          this.setInitialExtent((Envelope) GeometryEngine.project(
              this.getInitialExtent(), SpatialReference.create(SpatialReference.WKID_WGS84),
              this.getDefaultSpatialReference()));
        } else {
          this.setInitialExtent(mapServiceInfo.getInitialExtent());
        }

        // The superclass setup runs only after the extents, scales and tile scheme are in place.
        super.initLayer();

        // Retrieve the ETag (noDataTileETag) of the No Tile Exists tile
        // so we can recognize No Data tiles when we get them
        retrieveNoDataTileETag();

      } catch (Exception e) {
        Log.e("ArcGIS", "url =" + getUrl(), e);
        // A security failure sets the status from its own code; any other failure, including the
        // missing-description exception above, sets the status from -1001.
        if (e instanceof EsriSecurityException) {
          changeStatus(OnStatusChangedListener.STATUS
              .fromInt(((EsriSecurityException) e).getCode()));
        } else {
          changeStatus(OnStatusChangedListener.STATUS
              .fromInt(-1001));
        }
      }
    }
  }

  /**
   * Indicates if this layer is configured to allow access to its tiles
   *
   * @return true if this layer is configured to allow access to the tiles
   */
  public boolean isExportTilesAllowed() {
    return this.exportTilesAllowed;
  }

  /**
   * Indicates if the legend information was requested and retrieved
   */
  public boolean retrieveLegendInfo() {
    // The legend is fetched only when the layer shows a legend and no earlier fetch has succeeded;
    // a failed fetch is tried again on the next call.
    if (!legendLoaded && isShowLegend()) {
      legendLoaded = ArcGISDynamicMapServiceLayer.fetchLegendInfo(
          (MapServiceInfo) serviceInfo, allLayers,getCredentials());
    }
    return legendLoaded;
  }

  /**
   * Requests the no-data tile from the server and stores its ETag, so that
   * tiles without map data can be recognized.
   */
  protected void retrieveNoDataTileETag() {
    // This listener returns true and stores the first ETag header of the probe tile's response, if
    // one is present.
    ResponseListener noDataListener = new ResponseListener() {

      public boolean onResponseInterception(HttpResponse response) {
        Header[] headers = response.getHeaders("etag");
        if (headers != null && headers.length > 0) {
          noDataTileETag = headers[0].getValue();
        }

        return true;
      }
    };

    // We retrieve a tile at level -1 and then check if
    // it is transparent
    TileTask tt = new TileTask(new TileKey(-1, 0, 0), this.getUrl(),
        credentials);
    tt.setResponseListener(noDataListener);

    try {
      // A failed first download clears the ETag, so etagListener then never reports a match.
      tt.downloadTile();
    } catch (EsriServiceException ex) {
      noDataTileETag = null;
      Log.i("ArcGIS", "No data tile ETag couldn't be retrieved");
    } catch (Exception ex) {
      noDataTileETag = null;
      Log.e("ArcGIS", "No data tile ETag couldn't be retrieved", ex);
    }

    try {
      // Get the tile and check if it is transparent
      tt.setResponseListener(null);
      byte[] data = tt.downloadTile();
      Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
      boolean allTransparent = true;
      // If any pixel is not fully transparent, noDataTileETag is kept
      for (int x = 0; x != b.getWidth(); x++) {
        for (int y = 0; y != b.getHeight(); y++) {
          // The mask keeps the alpha byte of the ARGB pixel, so any value other than zero means
          // the pixel is at least partly opaque.
          if ((b.getPixel(x, y) & 0xFF000000) != 0) {
            allTransparent = false;
            break;
          }
        }
      }
      b.recycle();
      // A probe tile that is fully transparent clears the ETag. A failure while decoding or
      // reading, for example a null bitmap, is logged and leaves the ETag unchanged.
      if (allTransparent) {
        noDataTileETag = null;
      }
    } catch (Exception ex) {
      Log.e("ArcGIS", "No data tile ETag couldn't be retrieved", ex);
    }

  }
}
