/*
 * Abstract map layer wrapping a native layer handle: subclasses supply create() and initLayer(),
 * and most getters and setters forward to native calls only while nativeHandle is nonzero,
 * otherwise falling back to Java fields. startInitialization runs initLayer on a service executor,
 * and subclasses report progress through changeStatus and updateSpatialReferenceStatus. These post
 * status messages to a main-looper handler that feeds the OnStatusChangedListener, and to an
 * optional statusHandler. Service info is loaded either directly or through a weakly referenced
 * web map loader, which may also replace the credentials. recycle releases the native handle once,
 * after which native-backed calls do nothing or return stored values.
 */
package com.esri.android.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.popup.Popup;
import com.esri.android.map.popup.PopupLayer;
import com.esri.android.map.popup.PopupLayoutInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.RuntimeHelper;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Feature;
import com.esri.core.portal.PortalException;
import com.esri.core.portal.WebMapLayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class Layer {
  static {
    // Runs once when the class loads, so the runtime is set up before any constructor calls
    // create() or any native method.
    RuntimeHelper.initialize();
  }

  /**
   * Zero means no native layer, either because none was created or because recycle released it;
   * every native call below is guarded by a nonzero check.
   */
  protected volatile long nativeHandle = 0;

  boolean visible = true;
  float opacity = 1f;

  Map<Integer, String> queryUrls = null;
  protected Map<Integer, ArcGISPopupInfo> popUpInfos;
  /**
   * NaN marks a scale that was never set, which initializeMinMaxScale uses to decide whether to
   * keep a stored value or take the supplied default.
   */
  private double minScale = Double.NaN;
  private double maxScale = Double.NaN;

  private volatile boolean recycled = false;

  MapSurface mapSurface = null;

  /**
   * Holds 0 until the first changeStatus call, then 1 if the layer initialized or -1 for any other
   * status; isInitialized is true only for 1.
   */
  private final AtomicInteger initState = new AtomicInteger(0);
  transient Handler statusHandler = null;
  final transient Handler mainHandler;
  protected UserCredentials credentials = null;
  private String webMapLayerID;
  private boolean webMapBaselayer = false;
  private boolean showLegend = true;
  private String title;
  protected Object serviceInfo = null;
  Layer parent = null;
  private Future<?> initTask;
  private boolean renderNativeResolution = false;
  /**
   * Cached DPI value, with a negative number meaning not yet read from the native layer.
   */
  float renderPixelsPerInch = -1.0f;
  /**
   * Last status given to applySpatialReferenceStatus; updateSpatialReferenceStatus applies it
   * again when it is positive.
   */
  private int pendingSpatialReferenceStatus = 0;

  private SpatialReference defaultSpatialReference;

  /**
   * Weak references, so the layer does not keep the loader or the web map layer alive; either may
   * be cleared, and callers treat a cleared one like an unset one.
   */
  private WeakReference<WebMapLayerLoader> webMapLayerLoaderRef;

  private WeakReference<WebMapLayer> webMapLayerRef;

  private Envelope fullExtent;

  String url;
  int urlHashCode;
  OnStatusChangedListener onStatusChangedListener;

  public Layer() {
    mainHandler = createMainHandler();
    nativeHandle = create();
  }

  /**
   * Handler bound to the main looper, so the listener always runs on the UI thread. It reads the
   * int under the "status" key that sendStatus writes, and reports the message as handled only
   * when a listener is set.
   */
  private Handler createMainHandler() {
    return new Handler(Looper.getMainLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(final Message msg) {
        boolean result = false;
        if (onStatusChangedListener != null) {
          Layer.this.onStatusChangedListener.onStatusChanged(Layer.this, OnStatusChangedListener.STATUS.fromInt(msg
              .getData().getInt("status")));
          result = true;
        }
        return result;
      }
    });
  }

  /**
   * The native layer is created only when the argument is true; otherwise nativeHandle stays 0 and
   * every native-backed setter just stores its value or does nothing.
   */
  protected Layer(final boolean notInitialize) {
    mainHandler = createMainHandler();
    if (notInitialize) {
      nativeHandle = create();
    }
  }

  protected abstract long create();

  /**
   * Adopts an existing native handle instead of calling create().
   */
  protected Layer(final long layerID) {
    mainHandler = createMainHandler();
    nativeHandle = layerID;
  }

  protected void setServiceInfo(final Object serviceInfo) {
    this.serviceInfo = serviceInfo;
  }

  /**
   * Submits initLayer to the service executor and keeps its Future for waitForInitialized. If the
   * executor rejects the task, the exception is dropped, initLayer does not run and initTask keeps
   * its earlier value.
   */
  protected void startInitialization() {
    try {
      initTask = getServiceExecutor().submit(new Runnable() {
        @Override
        public void run() {
          initLayer();
        }
      });
    } catch (final RejectedExecutionException ex) {

    }
  }

  protected abstract void initLayer();

  /**
   * Any status other than INITIALIZED sets initState to -1. It also sends LAYER_LOADING_FAILED,
   * carrying the original status's error, to statusHandler, while the listener receives the
   * original status.
   */
  protected void changeStatus(final OnStatusChangedListener.STATUS status) {
    setInitState(status == OnStatusChangedListener.STATUS.INITIALIZED);
    sendStatus(mainHandler, status);
    if (status != OnStatusChangedListener.STATUS.INITIALIZED) {
      sendStatus(statusHandler, OnStatusChangedListener.STATUS.fromInt(
          OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED.getValue(), status.getError()));
    }
  }

  /**
   * Creates instance of <code>Popup</code>.
   * 
   * @param mapView
   *          MapView
   * @param index
   *          Index
   * @param feature
   *          Feature
   * @return Popup object, null will be returned if popupInfo is not available
   *         for the given index
   */
  public Popup createPopup(final MapView mapView, final int index, final Feature feature) {
    return createPopup(mapView, index, feature, null, true);
  }

  @Override
  protected void finalize() {
    recycle();
  }

  public UserCredentials getCredentials() {
    // Returns a copy, so callers cannot change the credentials the layer holds.
    return credentials == null ? null : credentials.getCopy();
  }

  public SpatialReference getDefaultSpatialReference() {
    return defaultSpatialReference;
  }

  /**
   * With native resolution, uses the map surface DPI, or 0 when the layer is not attached.
   * Otherwise it reads the native value once and caches it; setRenderPixelsPerInch resets the
   * cache to -1 so the next call reads it again.
   */
  protected float getDpi() {
    if (renderNativeResolution) {
      return mapSurface != null ? mapSurface.getDpi() : 0.0f;
    } else {
      if (renderPixelsPerInch < 0) {      
          renderPixelsPerInch = nativeGetRenderPixelsPerInch(nativeHandle);
        
      }
      return renderPixelsPerInch;
    }
  }

  public Polygon getExtent() {
    if (mapSurface != null) {
      return mapSurface.getExtentPolygon();
    }
    return null;
  }

  /**
   * A non-empty stored extent wins over the native one. A native array is used only when it has
   * exactly four values, passed in order to the Envelope constructor; null or any other length
   * gives null.
   */
  public Envelope getFullExtent() {
    if (fullExtent != null && !fullExtent.isEmpty()) {
      return fullExtent;
    } else if (nativeHandle != 0) {
      final double[] extent = nativeGetFullExtent(nativeHandle);
      if (extent != null && extent.length == 4) {
        return new Envelope(extent[0], extent[1], extent[2], extent[3]);
      }
    }
    return null;
  }

  public int getHeight() {
    return mapSurface == null ? 0 : mapSurface.getHeight();
  }

  public long getID() {
    return nativeHandle;
  }

  protected Envelope getInitialExtent() {
    Envelope result = null;
    if (nativeHandle != 0) {
      final double[] extent = navtiveGetInitialExtent(nativeHandle);
      if (extent != null && extent.length == 4) {
        result = new Envelope(extent[0], extent[1], extent[2], extent[3]);
      }
    }
    return result;
  }

  /**
   * While a native layer exists, its scale is returned rather than the stored field, so a value
   * the native layer rejected (non-positive) is not reported back.
   */
  public double getMaxScale() {
    return nativeHandle == 0 ? maxScale : nativeGetMaxScale(nativeHandle);
  }

  public double getMinScale() {
    return nativeHandle == 0 ? minScale : nativeGetMinScale(nativeHandle);
  }

  public String getName() {
    return name;
  }

  public float getOpacity() {
    return opacity;
  }

  public Layer getParent() {
    return parent;
  }

  /**
   * Uses the attached map's primary pool, or a shared fixed executor before the layer is added to
   * a map.
   */
  protected ExecutorService getPoolExecutor() {
    return mapSurface != null ? mapSurface.taskExecutor.primaryPool : SharedExecutors.fixedExecutor;
  }

  public ArcGISPopupInfo getPopupInfo(final int layerID) {
    return popUpInfos == null ? null : popUpInfos.get(layerID);
  }

  public Map<Integer, ArcGISPopupInfo> getPopupInfos() {
    return popUpInfos;
  }

  public String getQueryUrl(final int layer_id) {
    return queryUrls == null ? null : queryUrls.get(layer_id);
  }

  public double getResolution() {
    return mapSurface == null ? Double.NaN : mapSurface.getResolution();
  }

  /**
   * Uses the attached map's secondary pool, or a shared sized executor when the layer is detached.
   */
  protected ExecutorService getServiceExecutor() {
    return mapSurface != null ? mapSurface.taskExecutor.secondaryPool : SharedExecutors.sizedExecutor;
  }

  public SpatialReference getSpatialReference() {
    return mapSurface == null ? null : mapSurface.getSpatialReference();
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public int getUrlHashCode() {
    return urlHashCode;
  }

  public String getWebMapLayerID() {
    return webMapLayerID;
  }

  public int getWidth() {
    return mapSurface == null ? 0 : mapSurface.getWidth();
  }

  /**
   * @param minScale
   *          minScale to initialize with, this is only used if no min scale
   *          has been set on the layer before
   * @param maxScale
   *          maxScale to initialize with, this is only used if no max scale
   *          has been set on the layer before
   */
  protected void initializeMinMaxScale(final double minScale, final double maxScale) {
    // A value stored earlier takes priority and is pushed to the native layer again. For example,
    // with minScale still NaN and an argument of 5000, setMinScale(5000) runs; after an earlier
    // setMinScale(10000), 10000 is reapplied and 5000 is ignored.
    if (!Double.isNaN(this.minScale)) {
      setMinScale(this.minScale);
    } else if (!Double.isNaN(minScale)) {
      setMinScale(minScale);
    }
    if (!Double.isNaN(this.maxScale)) {
      setMaxScale(this.maxScale);
    } else if (!Double.isNaN(maxScale)) {
      setMaxScale(maxScale);
    }
  }

  public boolean isInitialized() {
    return initState.get() == 1;
  }

  public boolean isRecycled() {
    return recycled;
  }

  /**
   * 
   * @return whether the layer will be rendered at native resolution
   */
  public boolean isRenderNativeResolution() {
    return renderNativeResolution;
  }

  /**
   * 
   * @return whether the layer legend should be shown.
   */
  public boolean isShowLegend() {

    // With a parent, the legend shows only if this layer's flag and the flag of the topmost
    // ancestor are both true.
    if (parent != null) {
      return showLegend && isLegendShownInHierarchy(parent);
    }
    return showLegend;
  }

  public boolean isVisible() {
    return visible;
  }

  /**
   * 
   * @return whether the layer is a baselayer specified in WebMap.
   */
  public boolean isWebMapBaselayer() {
    return webMapBaselayer;
  }

  /**
   * If either weak reference is unset or cleared, the task runs directly; otherwise the loader
   * runs it and its credentials replace this layer's own. The task must be a ServiceTask, or the
   * cast throws.
   */
  protected <T> T loadServiceInfo(final Callable<T> task) throws PortalException, Exception, ClassNotFoundException,
      IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
      URISyntaxException, NoSuchAlgorithmException, ParserConfigurationException, SAXException {
    final WebMapLayer webMapLayer = webMapLayerRef == null ? null : webMapLayerRef.get();
    final WebMapLayerLoader webMapLayerLoader = webMapLayerLoaderRef == null ? null : webMapLayerLoaderRef.get();
    if (webMapLayer == null || webMapLayerLoader == null) {
      return (T) ((ServiceTask) task).execute();
    }
    final WebMapLoadTask.WebMapLoadResult webMapLoadResult = webMapLayerLoader.loadServiceInfo((ServiceTask) task,
        this, webMapLayer);
    // The loader's null result passes straight through as a null service info.
    if (webMapLoadResult == null) {
      return null;
    }
    this.credentials = webMapLoadResult.credentials;
    return (T) webMapLoadResult.value;
  }

  /**
   * Synchronized with recycle, so the handle cannot be released between the zero check and
   * nativeLock; returns 0 when there is no native layer.
   */
  protected synchronized long lock() {
    long nref = 0;
    if (nativeHandle != 0) {
      nref = nativeLock(nativeHandle);
    }
    return nref;
  }

  /**
   * Releases the native layer.
   */
  public void recycle() {
    // Clearing nativeHandle before nativeRelease makes a second call, including the one from
    // finalize, see 0 and do nothing, so the handle is released only once.
    synchronized (this) {
      final long handle = nativeHandle;
      if (handle != 0) {
        this.nativeHandle = 0;
        nativeRelease(handle);
        this.recycled = true;
      }
    }
  }

  native double[] navtiveGetInitialExtent(long nptr);

  native void nativeSetInitialExtent(long nptr, double min_x, double min_y, double max_x,
      double max_y);

  native void nativeRelease(long hndlLayer);

  native long nativeUnlock(long hndlPackage);

  native long nativeLock(long hndlLayer);

  native double nativeGetMinScale(long hndlLayer);

  native double nativeGetMaxScale(long hndlLayer);

  native float nativeGetRenderPixelsPerInch(long hndlLayer);

  native void nativeSetVisible(long hndlLayer, boolean isVisible);

  native void nativeSetOpacity(long hndlLayer, float opacity);

  native void nativeSetMinScale(long hndlLayer, double scale);

  native void nativeSetMaxScale(long hndlLayer, double scale);

  native void nativeSetName(long l, String name);

  native void nativeSetRenderPixelsPerInch(long hndlLayer, float dpi);

  native double[] nativeGetFullExtent(long hndlLayer);

  protected boolean verifyCredentials() {
    return false;
  }

  /**
   * Credentials are set first and serviceInfo is cleared so that the new initLayer run reloads
   * service info using them.
   */
  public void reinitializeLayer(final UserCredentials credentials_) {
    setCredentials(credentials_);
    serviceInfo = null;
    startInitialization();
  }

  protected void setCredentials(final UserCredentials credentials_) {
    // Stores a copy, so later changes to the caller's object do not reach the layer.
    this.credentials = credentials_ == null ? null : credentials_.getCopy();
  }

  protected void setDefaultSpatialReference(final SpatialReference defaultSpatialReference) {
    this.defaultSpatialReference = defaultSpatialReference;
  }

  /**
   * Sets the full extent for the layer.
   * 
   * @param extent
   *          Envelope
   */
  protected void setFullExtent(final Envelope extent) {
    this.fullExtent = extent;
  }

  /**
   * Changes the initial extent for the layer. It should be significant area of
   * interest in most cases (i.e. the extent you want the map display to be at
   * (or around) when the map loads.
   * 
   * @param envelope
   *          Envelope
   */
  protected void setInitialExtent(final Envelope envelope) {
    if (nativeHandle != 0 && envelope != null) {
      nativeSetInitialExtent(nativeHandle, envelope.getXMin(), envelope.getYMin(), envelope.getXMax(),
          envelope.getYMax());
    }
  }

  /**
   * Maximum scale of the layer
   * 
   * @param maxScale
   *          the maximum scale, only passed on to the native layer if greater
   *          than 0
   */
  public void setMaxScale(final double maxScale) {
    // The value is stored even when it is not positive or there is no native layer, so
    // initializeMinMaxScale can push it later.
    if (nativeHandle != 0 && maxScale > 0.0) {
      nativeSetMaxScale(nativeHandle, maxScale);
    }
    this.maxScale = maxScale;
  }

  /**
   * Minimum scale of the layer
   * 
   * @param minScale
   *          the minimum scale, only passed on to the native layer if greater
   *          than 0
   */
  public void setMinScale(final double minScale) {
    if (nativeHandle != 0 && minScale > 0.0) {
      nativeSetMinScale(nativeHandle, minScale);
    }
    this.minScale = minScale;
  }

  private String name;

  public void setName(final String name_) {
    name = name_;
    // The field always takes the new name, but only a non-empty name reaches the native layer.
    if (nativeHandle != 0 && name_ != null && name_.length() > 0) {
      nativeSetName(nativeHandle, name_);
    }
  }

  /**
   * Sets status listener
   * 
   * @param listener
   *          The listener, null can be used to clear the pre-existing listener
   *          if necessary.
   */
  public void setOnStatusChangedListener(final OnStatusChangedListener listener) {
    onStatusChangedListener = listener;
  }

  /**
   * Sets opacity value for this layer
   * 
   * @param opacity
   *          0..1 smaller value means more transparent
   */
  public void setOpacity(final float opacity) {
    // Without a native layer the call changes nothing, so getOpacity keeps returning the previous
    // value.
    if (nativeHandle != 0) {
      nativeSetOpacity(nativeHandle, opacity);
      this.opacity = opacity;
    }
  }

  public void setPopupInfos(final Map<Integer, ArcGISPopupInfo> popUpInfos) {
    this.popUpInfos = popUpInfos;
  }

  public void setQueryUrls(final Map<Integer, String> queryUrls) {
    this.queryUrls = queryUrls;
  }

  protected void setRenderNativeResolution(final boolean renderNativeResolution) {
    this.renderNativeResolution = renderNativeResolution;
  }

  protected void setRenderPixelsPerInch(final float dpi) {
    if (nativeHandle != 0) {
      nativeSetRenderPixelsPerInch(nativeHandle, dpi);
    }
    // Invalidates the cached DPI so getDpi reads the native value on its next call.
    renderPixelsPerInch = -1.0f;
  }

  protected void setUrl(final String url) {
    // A null URL is ignored, keeping the previous URL and its hash.
    if (url != null) {
      this.url = url;
      urlHashCode = url.hashCode();
    }

  }

  /**
   * Set the visibility on or off
   * 
   * @param visiblity
   *          visibility of the layer
   */
  public void setVisible(final boolean visiblity) {
    // As with opacity, the visible field changes only while a native layer exists.
    if (nativeHandle != 0) {
      nativeSetVisible(nativeHandle, visiblity);
      this.visible = visiblity;
    }

  }

  /**
   * A zero reference, as returned by lock without a native layer, is ignored.
   */
  protected void unlock(final long ptr) {
    if (ptr != 0) {
      nativeUnlock(ptr);
    }
  }

  /**
   * The web map loader's listener is notified first, even when the web map layer reference is
   * cleared. The sign of status then selects the message: positive sends LAYER_LOADED, zero sends
   * the status with value -4010, and negative sends LAYER_LOADING_FAILED.
   */
  protected void updateSpatialReferenceStatus(final int status) {
    final WebMapLayer webMapLayer = webMapLayerRef == null ? null : webMapLayerRef.get();
    final WebMapLayerLoader webMapLayerLoader = webMapLayerLoaderRef == null ? null : webMapLayerLoaderRef.get();
    if (webMapLayerLoader != null) {
      webMapLayerLoader.invokeOnWebMapLoadListener(webMapLayer, this, credentials);
    }
    if (status > 0) {
      sendStatus(statusHandler, OnStatusChangedListener.STATUS.LAYER_LOADED);
    } else if (status == 0) {
      sendStatus(statusHandler, OnStatusChangedListener.STATUS.fromInt(-4010));
    } else {
      sendStatus(statusHandler, OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED);
    }
    if (pendingSpatialReferenceStatus > 0) {
      applySpatialReferenceStatus(pendingSpatialReferenceStatus);
    }
  }

  /**
   * Blocks until the submitted initLayer run finishes and rethrows its failure as
   * ExecutionException; returns at once if no task was ever submitted.
   */
  protected void waitForInitialized() throws InterruptedException, ExecutionException {
    final Future<?> task = initTask;
    if (task != null) {
      task.get();
    }
  }

  private void setInitState(final boolean init) {
    initState.set(init ? 1 : -1);
  }

  Object getServiceInfo() {
    return serviceInfo;
  }

  /**
   * The status is stored even when no map is attached, so a later updateSpatialReferenceStatus can
   * apply it once the layer has a map surface.
   */
  void applySpatialReferenceStatus(final int status) {
    this.pendingSpatialReferenceStatus = status;
    if (mapSurface != null && status > 0) {
      mapSurface.setSelectionColorWidth(status);
    }
  }

  /**
   * Creates instance of <code>Popup</code>
   * 
   * @param mapView
   *          Reference to <code> MapView </code>
   * @param layerId
   *          id of feature layer on the map
   * @param feature
   *          Instance of {@link Feature} which is the base for the popup
   * 
   * @param popupLayoutInfo
   *          <code>Map<key=field_name, value=field_layout_info></code>
   * @param loadLayerInfo
   *          boolean to indicate whether field layout info should be loaded
   * 
   * @return Popup
   */
  public Popup createPopup(final MapView mapView, final int layerId, final Feature feature,
      final PopupLayoutInfo popupLayoutInfo, final boolean loadLayerInfo) {
    // Returns null when no popup info is registered for this id, including when no popup infos are
    // set at all.
    final ArcGISPopupInfo popupInfo = getPopupInfo(layerId);
    if (popupInfo == null) {
      return null;
    }
    final Popup p = new Popup(mapView, popupInfo, feature, popupLayoutInfo, loadLayerInfo, getCredentials());
    // Edit, delete and geometry-update permissions come from the PopupLayer methods when this
    // layer implements that interface; for any other layer all three stay false.
    p.setEditable(this instanceof PopupLayer ? ((PopupLayer) this).isPopupEditable(feature) : false);
    p.setDeletable(this instanceof PopupLayer ? ((PopupLayer) this).isPopupDeletable(feature) : false);
    p.setAllowGeometryUpdate(this instanceof PopupLayer ? ((PopupLayer) this).isPopupAllowGeometryUpdate(feature)
        : false);
    return p;
  }

  protected void setWebMapLayer(final WebMapLayerLoader webMapLayerLoader, final WebMapLayer webMapLayer) {
      this.webMapLayerLoaderRef = new WeakReference<WebMapLayerLoader>(webMapLayerLoader);
      this.webMapLayerRef = new WeakReference<WebMapLayer>(webMapLayer);
      // A null web map layer leaves the previously stored ID in place.
      if (webMapLayer != null) {
      this.webMapLayerID = webMapLayer.getID();
    }
  }

  void setShowLegend(final boolean showLegend) {
    this.showLegend = showLegend;
  }



  /**
   * A null handler, such as an unset statusHandler, makes this a no-op. The "status" key must
   * match the one read in createMainHandler.
   */
  private void sendStatus(final Handler handler, OnStatusChangedListener.STATUS status) {

    if (handler != null) {
      Message msg = handler.obtainMessage();
      Bundle data = new Bundle();
      data.putInt("status", status.getValue());
      msg.setData(data);
      msg.obj = this;
      handler.sendMessage(msg);
    }
  }

  protected void setTitle(final String title) {
    this.title = title;
  }

  protected void setWebMapBaselayer(final boolean webMapBaselayer) {
    this.webMapBaselayer = webMapBaselayer;
  }

  /**
   * Follows getParent up the chain and returns showLegend of the ancestor that has no parent.
   */
  private boolean isLegendShownInHierarchy(final Layer $parent) {
    if ($parent.getParent() != null) {
      return isLegendShownInHierarchy($parent.getParent());
    } else {
      return $parent.showLegend;
    }

  }
}
