package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.esri.android.map.LocationDisplayManager.AutoPanMode;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnBaseMapSwitchListener;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnMapEventListener;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.android.map.ogc.KMLLayer;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.RuntimeHelper;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.Portal;
import com.esri.core.portal.WebMap;
import com.esri.core.symbol.Symbol;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * A custom view for displaying a map. It provides methods for locating map by
 * extent, centering at certain point and other common map navigation
 * operations. It also provides optional basemap created from "MapType" and
 * custom basemap(s) supplied by {@link TiledServiceLayer}s.
 * 
 * @see Layer
 */
@SuppressWarnings("deprecation")
public class MapView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
	private static final String WEBMAP_NULL_MESSAGE = "WebMap argument cannot be null.";

	private static final String MAP_NOT_INITIALIZED_MESSAGE = "The MapView has to be initialized before switching the basemap.";

	/**
	 * Values of mapSurface.initState. The handler can move the state from PENDING to READY or to
	 * FAILED. Once it is READY, matchInitLayer never moves it again.
	 */
	private static final int STATE_PENDING = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_FAILED = -1;

	/**
	 * Null when the view is created in edit mode (see createMapSurface), which is why most methods
	 * test it before use.
	 */
	final MapSurface mapSurface;
	/**
	 * Number formatter that represents decimal in English numbers.
	 */
	static NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
	/**
	 * This indicates whether the map should be allowed to rotate when the user
	 * uses pinch. The default value is false.
	 */
	private boolean allowRotationByPinch = false;
	/**
	 * This indicates whether the map should respond to one finger zoom. The
	 * default value is true.
	 */
	private boolean allowOneFingerZoom = true;
	/**
	 * X component of the last location pinch or double-tap occurs.
	 */
	private float pinchCenterX, pinchCenterY,
			/**
			 * X component of the zoom actions that is delayed by pending map
			 * animations.
			 */
			pendingZoomX,
			/**
			 * Y component of the zoom actions that is delayed by pending map
			 * animations.
			 */
			pendingZoomY;
	/**
	 * Scale applied to the pending zoom actions.
	 */
	private double pendingZoomScale;
	/**
	 * Future used to cancel a previous call to
	 * {@link #switchBaseMap(BaseMap, Portal, OnBaseMapSwitchListener)} method.
	 */
	private Future<Boolean> switchBaseMapFuture;
	/**
	 * Rotation angle last set on the MapView.
	 */
	double rotationAngle = 0;
	/**
	 * Initial extent taken from the opened WebMap.
	 */
	Envelope initExtent = null;
	int centerX, // center x and y position of MapView window
			centerY, viewWidth, // width the MapView window
			viewHeight; // height of the MapView window

	/**
	 * Manager for GPS.
	 */
	LocationDisplayManager locationDisplayManager;

	/**
	 * Drawable used to render the "my location" place holder on the screen.
	 */
	Drawable gpsSymbol;

	/**
	 * Indicates whether to start "my location" when initial content of map is
	 * ready.
	 */
	boolean startLocationOnInit = false;

	/**
	 * A view holder for the Callout that is created the first time when
	 * {@link #getCallout()} is invoked.
	 */
	Callout callout = null;
	/**
	 * Callout style resource ID from R.java.
	 */
	private int calloutStyle = -1;

	/**
	 * The Callout hidden state changed as a result of map animation. This is
	 * used to decide whether to unhide the Callout after animation finishes.
	 */
	private volatile boolean calloutHidden = false;
	/**
	 * ArcGIS online application ID given by developer.
	 * 
	 * @see #MapView(Context, String, UserCredentials, String,
	 *      OnMapEventListener)
	 * @see #MapView(Context, String, String, String, String)
	 * @see #MapView(Context, WebMap, String, OnMapEventListener)
	 * @see #MapView(Context, WebMap, BaseMap, String, OnMapEventListener)
	 * @see #MapView(Context, WebMap, List, List, String, OnMapEventListener)
	 */
	String appId = null;
	/**
	 * Logo view displaying Bing logo or ESRI logo.
	 */
	EsriLogoView esriLogoView = null;
	/**
	 * Grid of the map, created together with the MapView.
	 */
	private Grid grid = null;

	/**
	 * Whether the magnifier images have been loaded. Loading is deferred until
	 * a magnifier feature is enabled.
	 */
	boolean magnifierInitialized = false;
	/**
	 * Map options defining map type, center and zoom level.
	 */
	MapOptions mapOptions;
	/**
	 * Indicates whether the magnifier is allowed to be shown when long pressed
	 * on screen.
	 */
	boolean showMagnifierOnLongPress = false;
	/**
	 * Indicates whether the map is panable when the magnifier is shown.
	 */
	boolean allowMagnifierToPanMap = false;

	/**
	 * Handler dispatching status messages to the
	 * {@link OnStatusChangedListener}. It can also be used to place runnables
	 * on the thread the MapView was created on.
	 * 
	 * @see #sendStatusMessage(OnStatusChangedListener.STATUS)
	 */
	final transient Handler handler = new Handler(new Handler.Callback() {

		// Runs on the thread that created the MapView. Returns true only when a status listener
		// received the message.
		@Override
		public boolean handleMessage(Message msg) {
			// Messages still queued after recycle() are dropped here, so listeners never see a
			// status from a released surface.
			if (isRecycled())
				return false;
			boolean handled = false;
			Bundle data = msg.getData();
			// Every message carries its status in the "status" bundle key. msg.obj is either this
			// MapView or the Layer that changed state.
			int statusValue = data.getInt("status");
			OnStatusChangedListener.STATUS status = OnStatusChangedListener.STATUS
					.fromInt(statusValue);
			final MapView mapView = MapView.this;
			switch (status) {
			// Map-level initialization: the pending initial extent is applied first, then a
			// showing callout is repositioned, then location display starts if requested.
			case INITIALIZED:
				mapView.applyInitialExtent();
				if (callout != null && callout.isShowing()) {
					callout.show();
				}
				if (startLocationOnInit && locationDisplayManager != null) {
					locationDisplayManager.start();
				}
				handled = dispatchStatusChange(statusValue, mapView);
				break;
			case LAYER_LOADED: {
				final Object obj = msg.obj;
				Layer layer = (Layer) obj;
				showBingLogo(layer);
				// Only the first layer in the list decides map readiness. The extent is applied
				// again and INITIALIZED is re-sent, because the map only has a usable spatial
				// reference once that layer is ready.
				if (matchInitLayer(layer, STATE_READY)) {
					mapView.applyInitialExtent();
					// re-dispatch initialization status change after first
					// layer initialized
					OnStatusChangedListener listener = mapView.statusListener;
					if (listener != null) {
						listener.onStatusChanged(mapView,
								OnStatusChangedListener.STATUS.INITIALIZED);
					}
				}
				// When the loaded layer is the map-options basemap (the OSM layer, or any URL of
				// the map type), the options' center and zoom are applied. This can only happen
				// now, because tile levels are known only after the layer loads.
				if (mapOptions != null && obj instanceof TiledServiceLayer) {
					TiledServiceLayer l = (TiledServiceLayer) obj;
					MapOptions.MapType type = mapOptions.mapType;
					if (type == MapOptions.MapType.OSM) {
						centerOnLayerDefault(l);
					} else {
						String[] urls = type.getUrls();
						for (String url : urls) {
							if (l.getUrl().equals(url)) {
								centerOnLayerDefault(l);
							}
						}
					}
				}
				handled = dispatchStatusChange(statusValue, obj);
				break;
			}
			case INITIALIZATION_FAILED: {
				final Object obj = msg.obj;
				// sendStatusMessage sets obj to the MapView, so this branch covers map-level
				// failures such as a web map that could not be opened.
				if (obj == mapView) {
					// The compare-and-set leaves a READY state untouched. A late failure cannot
					// undo an initialized map.
					mapSurface.initState.compareAndSet(STATE_PENDING, STATE_FAILED);
					handled = dispatchStatusChange(statusValue, mapView);
				} else {
					// A layer failure is first reported for the layer itself. checkInitFailed then
					// also reports it for the map when that layer is the first one.
					handled = dispatchStatus(statusValue, obj);
					checkInitFailed((Layer) obj);
				}
				break;
			}
			case LAYER_LOADING_FAILED: {
				final Object obj = msg.obj;
				handled = dispatchStatus(statusValue, obj);
				checkInitFailed((Layer) obj);
				break;
			}
			default:
				break;
			}
			return handled;
		}

		// Reports INITIALIZATION_FAILED for the whole map, but only when the failing layer is the
		// first layer and the state really ended as FAILED.
		void checkInitFailed(Layer layer) {
			final MapView mapView = MapView.this;
			if (matchInitLayer(layer, STATE_FAILED)) {
				// dispatch initialization status change after failing to
				// initialize first layer
				OnStatusChangedListener listener = mapView.statusListener;
				if (listener != null && mapView.mapSurface.initState.get() == STATE_FAILED) {
					listener.onStatusChanged(mapView,
							OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
				}
			}
		}

		boolean dispatchStatusChange(int statusValue, final Object obj) {
			OnStatusChangedListener listener = statusListener;
			if (listener != null) {
				listener.onStatusChanged(obj,
						OnStatusChangedListener.STATUS.fromInt(statusValue));
				return true;
			}
			return false;
		}

		boolean dispatchStatus(int statusValue, final Object what) {
			OnStatusChangedListener listener = statusListener;
			if (listener != null) {
				listener.onStatusChanged(what,
						OnStatusChangedListener.STATUS.fromInt(statusValue));
				return true;
			}
			return false;
		}

		// Returns true when the layer is the first layer of the map and its state change was
		// applied. READY always wins. FAILED is set only from PENDING.
		private boolean matchInitLayer(Layer layer, int stateTo) {
			try {
				// The check and the set run under one lock, so a concurrent ready and failed
				// notification cannot both apply.
				synchronized (mapSurface.initState) {
					if (mapSurface.layers.get(0).getID() == layer.getID()
							&& mapSurface.initState.get() != STATE_READY) {
						if (stateTo == STATE_READY) {
							mapSurface.initState.set(STATE_READY);
							return true;
						}
						return mapSurface.initState.compareAndSet(STATE_PENDING, STATE_FAILED);
					}
				}
			} catch (IndexOutOfBoundsException e) {
				// ignore non-matching MapService case
			}
			// An empty layer list throws IndexOutOfBoundsException from get(0). It is treated as
			// "not the initializing layer".
			return false;
		}
	});

	/**
	 * Listener notified of zoom actions.
	 */
	OnZoomListener zoomListener = null;
	/**
	 * Listener notified of pan actions.
	 */
	OnPanListener panListener = null;

	/**
	 * Listener notified of long presses on the map.
	 */
	OnLongPressListener longPressListener = null;
	/**
	 * Listener notified of pinch actions.
	 */
	OnPinchListener pinchListener = null;
	/**
	 * Listener notified of single taps on the map.
	 */
	OnSingleTapListener singleTapListener = null;
	/**
	 * ArcGIS-specific callback delivered during MapView status changes.
	 */
	OnStatusChangedListener statusListener = null;

	/**
	 * Public constructor used by an inflation manager, such as LayoutInflater.
	 * 
	 * @param context
	 *            Context used to create the MapView.
	 * @param attrs
	 *            attributes from the inflated xml.
	 * @param defStyle
	 *            default style.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		// Order matters here. The surface must exist before the Grid that wraps it, and initView
		// adds the callout and logo views after the surface so that they draw above it.
		super(context, attrs, defStyle);
		mapSurface = createMapSurface(context);
		// create Grid view
		grid = new Grid(mapSurface);
		initView(context, attrs);
	}

	/**
	 * Updates MapView with {@link #rotationAngle} and {@link #initExtent}.
	 */

	private void updateExtent() {
		final MapSurface map = mapSurface;
		if (map == null) {
			return;
		}
		final double rotation = rotationAngle;
		// The angle is truncated before the test, so angles strictly between -1 and 1 degree are
		// not applied. For example, 0.6 casts to 0.
		if ((int) rotation != 0) {
			map.setOrientation(rotation, false);
		}

		if (initExtent != null && !initExtent.isEmpty()) {
			final Envelope initExtentLocal = initExtent;
			// necessary updates for initial extent and location display
			final SpatialReference srLocal = map.getSpatialReference();

			Envelope mapExtent = initExtentLocal;
			// initExtent is treated as WGS84 (wkid 4326). It is projected when the map uses any
			// other spatial reference.
			if (srLocal != null && srLocal.getID() != SpatialReference.WKID_WGS84) {
				mapExtent = (Envelope) GeometryEngine.project(mapExtent,
						SpatialReference.create(SpatialReference.WKID_WGS84), srLocal);
			}

			if (mapExtent != null && !mapExtent.isEmpty()) {
				final Point location = mapExtent.getCenter();
				// Fits the extent's width to the view's width. For example, an extent 2000 map
				// units wide in a 1000 px wide view gives 2 map units per pixel.
				double resolution = mapExtent.getWidth() / viewWidth;
				map.setAnchorAndResolution(location, resolution, false);
			}
		}
	}

	/**
	 * Loads the magnifier images, using the high-resolution ones on extra-high
	 * density screens.
	 */

	private void initMagnifier() {

		/*
		 * Initialize magnification symbols.
		 */
		try {
			// ARGB_8888 keeps the alpha channel that the mask image needs.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			final String esriPackage = "/com/esri/android/map/";
			final String resPath = esriPackage + "res/";

			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			String maskName = resPath + "MagnifierMask.png";
			String magnifierName = resPath + "Magnifier.png";
			// On extra-high density screens the @2x images replace the standard ones.
			if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
				maskName = resPath + "MagnifierMask@2x.png";
				magnifierName = resPath + "Magnifier@2x.png";
			}
			Bitmap defaultMagnifierBackgroundMask = decodeMagnifierResource(maskName, options);
			Bitmap defaultMagnifierBackground = decodeMagnifierResource(magnifierName, options);

			// Both bitmaps are required. A missing resource yields null from decodeStream, and the
			// magnifier is then left uninitialized with only a log entry.
			if (mapSurface != null && defaultMagnifierBackgroundMask != null && defaultMagnifierBackground != null)
				mapSurface.initMagnifier(defaultMagnifierBackgroundMask,
						defaultMagnifierBackground);
			else
				Log.e("ArcGIS", "fail to initialize Map magnifier.");
		} catch (Exception e) {
			Log.e("ArcGIS", "fail to initialize Map magnifier.");
		}
	}

	private Bitmap decodeMagnifierResource(String name, BitmapFactory.Options options)
			throws IOException {
		InputStream is = getClass().getResourceAsStream(name);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Pauses auto-pan if there is {@link LocationDisplayManager} and is pan
	 * mode is not turned off.
	 */
	private void pauseAutoPan() {
		// Any programmatic navigation turns auto-pan off. Otherwise the next location update would
		// move the map back.
		if (locationDisplayManager != null && locationDisplayManager.isStarted()) {
			AutoPanMode autoPanMode = locationDisplayManager.getAutoPanMode();
			if (autoPanMode != AutoPanMode.OFF) {
				locationDisplayManager.setAutoPanMode(AutoPanMode.OFF);
			}
		}
	}

	/**
	 * Adds the layer into the map. Layers are drawn on the map in the order
	 * they were added.
	 * 
	 * @param layer
	 *            the layer to be added to the map
	 */
	public int addLayer(Layer layer) {
		// An index of -1 is passed through to MapSurface.addLayer unchanged.
		return addLayer(layer, -1);
	}

	/**
	 * Adds the multiple layers into the map. Layers are drawn on the map in the
	 * order they were added.
	 * 
	 * @param layers
	 *          : a set of layers to be added to map
	 */
	public void addLayers(Layer[] layers) {
		if (layers != null) {
			for (Layer layer : layers) {
				addLayer(layer);
			}
		}
	}

	/**
	 * Centers map on the point at the specified level of the first tiled
	 * basemap layer. Without such a layer, the current resolution is multiplied
	 * by the level.
	 * 
	 * @param y
	 *            latitude of the point.
	 * @param x
	 *            longitude of the point.
	 * @param zoomLevel
	 *            the display level to use
	 */
	public void centerAndZoom(double y, double x, float zoomLevel) {
		final double resolution = getResolution();
		// A NaN resolution means the map is not loaded. That also guarantees mapSurface exists and
		// getLayers() is not null. A zoomLevel of 0 or less does nothing.
		if (zoomLevel > 0 && !Double.isNaN(resolution) && resolution > 0) {
			Layer[] layers = getLayers();
			for (Layer layer : layers) {
				if (layer.isWebMapBaselayer() && layer instanceof TiledServiceLayer) {
					TiledServiceLayer l = (TiledServiceLayer) layer;
					// The level is truncated and clamped to the last tile level. For example, 25.7
					// with 20 levels becomes 19. A tiled web-map basemap always takes precedence.
					int level = (int) zoomLevel > (l.getTileInfo()
							.getLevels() - 1) ? l.getTileInfo().getLevels() - 1
									: (int) zoomLevel;
					centerAndZoomLayer(l, y, x, level);
					return;
				}
			}
			// Without a tiled basemap, the current resolution is multiplied by zoomLevel. For
			// example, 10 with zoomLevel 2 gives 20, so values above 1 zoom out.
			centerAt(y, x, true);
			final double casedResolution = getResolution() * zoomLevel;
			setResolution(casedResolution);
		}
	}

	/**
	 * Centers map at the given point.
	 * 
	 * @param point
	 *            the map point to center map at
	 * @param animate
	 *            whether the panning is animated
	 */
	public void centerAt(Point point, boolean animate) {
		// The callout is hidden only when the surface reports that the anchor actually changed.
		if (mapSurface != null) {
			pauseAutoPan();
			if (mapSurface.setMapAnchor(point, animate)) {
				hideCalloutIfShowing();
			}
		}
	}

	/**
	 * Create a "swatch" image for the supplied Symbol and Graphic geometry.
	 * Useful for creating symbology images for use in Legends.
	 *
	 * @deprecated
	 */
	@Deprecated
	public Bitmap createSymbolImage(Symbol symbol, Geometry geom, int width, int height,
			int outline) {
		if (mapSurface == null) {
			throw new UnsupportedOperationException(
					"The method is only supported on layers added to MapView.");
		}
		return mapSurface.createSwatch(symbol, geom, width, height, outline);
	}

	/**
	 * Create a set of "symbolBitmap swatch" image for the supplied set of
	 * Symbols and geometries.
	 * 
	 * @return array of symbolBitmap images
	 *
	 * @deprecated
	 */
	@Deprecated
	public Bitmap[] createSymbolImages(Symbol[] symbols, Geometry[] geoms, int width,
			int height, int outline) {
		if (mapSurface == null) {
			throw new UnsupportedOperationException(
					"The method is only supported on layers added to MapView.");
		}
		return mapSurface.createSwatches(symbols, geoms, width, height, outline);
	}

	/**
	 * Indicates whether the map should wrap around at 180 degree longitude.
	 * 
	 * @param wrapAround
	 */
	public void enableWrapAround(boolean wrapAround) {
		MapSurface map = mapSurface;
		if (map != null) {
			map.setWrapAround(wrapAround);
		}
	}

	/**
	 * If recycle() was never called explicitly by the application when exits,
	 * then it will be called during GC.
	 */
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			recycle();
		}
	}

	/**
	 * Creates a new set of LayoutParams used to layout the next child view.
	 * 
	 * @param attrs
	 *            The attributes to create the layout params for.
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Gets a Callout object. There exists only one Callout object per MapView
	 * object.
	 */
	public Callout getCallout() {
		// Lazily creates the single callout. initView calls this at construction, so outside edit
		// mode the callout already exists.
		if (callout == null) {
			callout = new Callout(this);
			addView(callout.calloutView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return callout;
	}

	/**
	 * Returns the center of the current extent. Returns null if map is not
	 * initialized.
	 */
	public Point getCenter() {
		return isLoaded() ? mapSurface.getMapAnchor() : null;
	}

	/**
	 * Returns a valid bitmap used for cache based "drawing"
	 * 
	 * @param x
	 *            X component of the top-left corner
	 * @param y
	 *            Y component of the top-left corner
	 * @param w
	 *            width of screen area to cache
	 * @param h
	 *            height of screen area to cache
	 * @return the cropped map image, or null
	 */
	public Bitmap getDrawingMapCache(float x, float y, int w, int h) {
		// Negative origins and empty sizes give null without rendering anything.
		if (x < 0 || y < 0 || w <= 0 || h <= 0)
			return null;
		Bitmap mapBitmap = mapSurface.renderImage(0, 0, getWidth(), getHeight());
		if (mapBitmap != null) {
			// The request is clamped to the view bounds. For example, an 800 px wide view with x
			// 700 and w 200 gives w 100.
			w = w <= (getWidth() - x) ? w : (int) (getWidth() - x);
			h = h <= (getHeight() - y) ? h : (int) (getHeight() - y);
			if (w > 0 && h > 0)
				return Bitmap.createBitmap(mapBitmap, (int) x, (int) y, w, h);
		}
		return null;
	}

	/**
	 * Gets the current visible extent of the map. Returns null if the MapView
	 * is not initialized.
	 * 
	 * @return map extent in Polygon instance
	 */
	public Polygon getExtent() {
		MapSurface map = mapSurface;
		return map != null ? map.getExtentPolygon() : null;
	}

	public Grid getGrid() {
		return this.grid;
	}

	/**
	 * Gets the layer added to <code>MapView</code> based on its index. Indexes
	 * of layers are strictly sequential and follow the order of layer being
	 * added.
	 * 
	 * @param index
	 *            zero-based layer index used to retrieve layer
	 * @see #getLayerByID(long)
	 * @see #getLayerByURL(String)
	 */
	public Layer getLayer(int index) {
		final MapSurface map = mapSurface;
		return map == null ? null : map.layers.get(index);
	}

	/**
	 * Gets the layer with the given ID included in the MapView. Returns null if
	 * the layer can not be found.
	 * 
	 * @param id
	 *            long ID of the layer
	 */
	public Layer getLayerByID(long id) {
		final MapSurface map = mapSurface;
		// An ID of 0 never matches. Layers whose ID is 0 are skipped together with their
		// sublayers.
		if (map == null || id == 0) {
			return null;
		}
		for (Layer layer : getLayers()) {
			long xid = layer.getID();
			// Group layers are searched one level via GroupLayer.getLayerByID. The group itself is
			// checked first.
			if (xid != 0) {
				if (xid == id) {
					return layer;
				}
				if (layer instanceof GroupLayer) {
					Layer subLayer = ((GroupLayer) layer).getLayerByID(id);
					if (subLayer != null) {
						return subLayer;
					}
				}
			}

		}
		return null;
	}

	/**
	 * Gets the layer added to the <code>MapView</code> based on the string URL
	 * of its created service. Returns the first layer that matches the URL.
	 * 
	 * @param url
	 *            String URL of a map service cannot be null or empty string.
	 * @return {@link com.esri.android.map.Layer Layer}
	 */
	public Layer getLayerByURL(String url) {
		final MapSurface map = mapSurface;
		if (map != null) {
			// The first layer whose URL equals the argument is returned. A null url never matches.
			for (Layer layer : map.layers) {
				String xurl = layer.getUrl();
				if (xurl != null && xurl.equals(url)) {
					return layer;
				}
			}
		}
		return null;
	}

	/**
	 * Gets an array of layers added to MapView. Returns null when the map
	 * surface does not exist.
	 * 
	 * @return array of layers
	 */
	public Layer[] getLayers() {
		final MapSurface map = mapSurface;
		return map == null ? null : map.getLayers();
	}

	public LocationDisplayManager getLocationDisplayManager() {
		if (locationDisplayManager == null) {
			locationDisplayManager = new LocationDisplayManager(this);
		}
		return locationDisplayManager;
	}

	/**
	 * @deprecated Use {@link #getMaxExtent()} instead.
	 */
	@Deprecated
	public Envelope getMapBoundaryExtent() {
		MapSurface map = mapSurface;
		return map != null ? map.getMaxExtent() : null;
	}

	/**
	 * Read the map's maximum extent.
	 * 
	 * @return the maximum extent of the map
	 * 
	 */
	public Envelope getMaxExtent() {
		MapSurface map = mapSurface;
		return map != null ? map.getMaxExtent() : null;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public double getMaxResolution() {
		return mapSurface.getMaxResolution();
	}

	/**
	 * Read the map's maximum scale.
	 * 
	 * @return maximum scale
	 */
	public double getMaxScale() {
		MapSurface map = mapSurface;
		return map != null ? map.getMaxScale() : 0;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public double getMinResolution() {
		return mapSurface.getMinResolution();
	}

	/**
	 * Read the map's minimum scale.
	 * 
	 * @return minimum scale
	 */
	public double getMinScale() {
		MapSurface map = mapSurface;
		return map != null ? map.getMinScale() : 0;
	}

	public OnLongPressListener getOnLongPressListener() {
		return longPressListener;
	}

	public OnPanListener getOnPanListener() {
		return panListener;
	}

	public OnPinchListener getOnPinchListener() {
		return pinchListener;
	}

	public OnSingleTapListener getOnSingleTapListener() {
		return singleTapListener;
	}

	public OnStatusChangedListener getOnStatusChangedListener() {
		return statusListener;
	}

	public OnZoomListener getOnZoomListener() {
		return zoomListener;
	}

	/**
	 * Gets the geometric resolution in x-direction of the MapView in the units
	 * of the spatial reference Map units per pixel.
	 * 
	 * @return resolution
	 */
	public double getResolution() {
		return isLoaded() ? mapSurface.getResolution() : Double.NaN;
	}

	/**
	 * Gets the rotation angle of the map.
	 * 
	 * @return the rotation angle of the map
	 */
	public double getRotationAngle() {
		MapSurface map = mapSurface;
		return map == null ? 0 : map.getOrientation();
	}

	/**
	 * Gets the scale of the map. Returns 0 if the map surface does not exist.
	 * 
	 * @return Returns scale.
	 * @see #setScale(double, boolean)
	 * @see #setResolution(double)
	 * @see #getResolution()
	 */
	public double getScale() {
		MapSurface map = mapSurface;
		return map == null ? 0 : map.getScale();
	}

	public SpatialReference getSpatialReference() {
		return isLoaded() ? mapSurface.getSpatialReference() : null;
	}

	/**
	 * Indicates whether one finger zooming is enabled.
	 */
	public boolean isAllowOneFingerZoom() {
		return allowOneFingerZoom;
	}

	/**
	 * Indicates whether rotation is allowed in pinch.
	 */
	public boolean isAllowRotationByPinch() {
		return allowRotationByPinch;
	}

	/**
	 * Checks whether the map has been initialized.
	 */
	public boolean isLoaded() {
		return mapSurface == null ? false : mapSurface.isInitialized();
	}

	/**
	 * Checks whether the MapView is recycled.
	 */
	public boolean isRecycled() {
		try {
			// The view counts as recycled when there is no surface, when release has started, or
			// when checking throws.
			return !(mapSurface != null && !mapSurface.releaseStarted.get());
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Indicates whether the Magnifier is shown when long pressed on MapView.
	 */
	public boolean isShowMagnifierOnLongPress() {
		return showMagnifierOnLongPress;
	}

	/**
	 * Invoked when a new child is added to parent. Keeps the logo view in
	 * front.
	 * 
	 * @see ViewGroup.OnHierarchyChangeListener#onChildViewAdded(View, View)
	 */
	@Override
	public void onChildViewAdded(View arg0, View arg1) {
		// Keeps the logo above every child added later, such as callout or popup views.
		bringChildToFront(esriLogoView);
	}

	/**
	 * Invoked when a child is removed.
	 * 
	 * @see android.view.ViewGroup.OnHierarchyChangeListener#onChildViewRemoved(android
	 *      .view.View, android.view.View)
	 */
	@Override
	public void onChildViewRemoved(View arg0, View arg1) {
	}

	/**
	 * Called when this MapView is no longer in the view tree.
	 * 
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// stop GPS
		if (locationDisplayManager != null && locationDisplayManager.isStarted()) {
			locationDisplayManager.stop();
		}
		super.onDetachedFromWindow();
		// clear feature layers and hide KML layers
		if (mapSurface.isInitialized()) {
			// The iteration is guarded by the list's own lock, so code that locks the same list
			// cannot change it during the loop.
			synchronized (mapSurface.layers) {
				for (Layer layer : mapSurface.layers) {
					if (layer instanceof ArcGISFeatureLayer) {
						ArcGISFeatureLayer fl = ((ArcGISFeatureLayer) layer);
						fl.clear();
					}
					if (layer instanceof KMLLayer) {
						hideKmlLayersRecursive((KMLLayer) layer);
					}
				}
			}
		}
	}

	/**
	 * Called from layout when this view should assign a size and position to
	 * each of its children.
	 * 
	 * @param changed
	 *            This is a new size or position for this view
	 * @param left
	 *            Left position, relative to parent
	 * @param top
	 *            Top position, relative to parent
	 * @param right
	 *            Right position, relative to parent
	 * @param bottom
	 *            Bottom position, relative to parent
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every visible child is placed at the top-left padding corner at its measured size, so
		// children stack on top of each other.
		final int count = super.getChildCount();

		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() != View.GONE) {
				final int childLeft = this.getPaddingLeft();
				final int childTop = this.getPaddingTop();
				view.layout(childLeft, childTop, childLeft
						+ view.getMeasuredWidth(), childTop + view.getMeasuredHeight());
			}
		}
	}

	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height. This method is invoked by measure(int, int).
	 * 
	 * @param widthMeasureSpec
	 *            horizontal space requirements as imposed by the parent
	 * @param heightMeasureSpec
	 *            vertical space requirements as imposed by the parent
	 */

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		final int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}

		// The content size is only the padding. With exact or MATCH_PARENT specs the view takes
		// the spec size, but WRAP_CONTENT yields just the padding.
		int xpad = (getPaddingLeft() + getPaddingRight());
		int ypad = (getPaddingTop() + getPaddingBottom());

		int w = 0 + xpad;
		int h = 0 + ypad;

		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	/**
	 * Invoke when the size changes.
	 * 
	 * @param w
	 *            Current width of this view.
	 * @param h
	 *            Current height of this view.
	 * @param oldw
	 *            Old width of this view.
	 * @param oldh
	 *            Old height of this view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Integer halving. For example, a width of 1081 gives centerX 540.
		centerX = w / 2;
		centerY = h / 2;
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * Pause map rendering by turning off map update.
	 */
	public void pause() {
		// pause GPS
		if (locationDisplayManager != null && locationDisplayManager.isStarted()) {
			locationDisplayManager.pause();
		}
		if (mapSurface != null && mapSurface.isInitialized()) {
			mapSurface.pause(false);
		}
	}

	/**
	 * Recycles the resources held by the location display and the map
	 * surface.
	 */
	public void recycle() {
		// Also reached from finalize(), so it can run both explicitly and again during GC.
		if (locationDisplayManager != null) {
			locationDisplayManager.shutdown();
		}
		if (mapSurface != null) {
			mapSurface.finalize();
		}
	}

	/**
	 * Removes all layers.
	 */
	public void removeAll() {
		MapSurface map = mapSurface;
		if (map != null) {
			map.clearLayers();
			if (esriLogoView != null) {
				esriLogoView.setBingLogo(false, null);
			}
		}
	}

	/**
	 * Removes the layer from MapView.
	 * 
	 * @param layer
	 *            the layer to remove
	 * 
	 * @see #removeLayer(int)
	 */
	public void removeLayer(Layer layer) {
		MapSurface map = mapSurface;
		if (map != null) {
			// A layer that is not in the map throws. With no surface, the call does nothing.
			int i = map.layers.indexOf(layer);
			if (i >= 0) {
				mapSurface.removeLayer(i);
				updateLogoForLayers();
			} else {
				throw new RuntimeException("The layer is not a sub-layer of the current map.");
			}
		}
	}

	/**
	 * Removes the layer at the specified position.
	 * 
	 * @param index
	 *            position of layer to remove
	 * 
	 * @see #removeLayer(Layer)
	 */
	public void removeLayer(int index) {
		MapSurface map = mapSurface;
		if (map != null) {
			mapSurface.removeLayer(index);
			updateLogoForLayers();
		}
	}

	/**
	 * Initializes the map to the given state.
	 * 
	 * @param state
	 *            the state to restore the map to
	 * @see #retainState()
	 * @see #getCenter()
	 * @see #getResolution()
	 */
	public void restoreState(String state) {
		if (state != null && state.trim().length() > 0) {
			String[] params;
			params = state.split(" ");
			// Expected format: "x y resolution autoPanFlag autoPanMode", for example "-13046000.5
			// 4036000.2 19.1 1 2". Any other token count is ignored. Tokens that are not numbers
			// throw NumberFormatException.
			if (params != null && params.length == 5) {
				double x = Double.parseDouble(params[0]);
				double y = Double.parseDouble(params[1]);
				double resolution = Double.parseDouble(params[2]);
				// A flag of 1 restarts location display. The fifth token is used as an index into
				// AutoPanMode.values().
				boolean bAutoPan = Integer.parseInt(params[3]) == 1;
				boolean initialized = false;
				// create and start LocationDisplayManager
				if (bAutoPan) {
					if (locationDisplayManager != null) {
						locationDisplayManager.shutdown();
					}
					locationDisplayManager = new LocationDisplayManager(this);
					locationDisplayManager.setAutoPanMode(AutoPanMode.values()[Integer
							.parseInt(params[4])]);
					locationDisplayManager.start();
				}
				// retainState writes "NaN" for an unknown center or resolution. Double.parseDouble
				// reads that back, so those parts are skipped here.
				if (!Double.isNaN(x) && !Double.isNaN(y)) {
					centerAt(new Point(x, y), false);
					initialized = true;
				}
				if (mapSurface != null && !Double.isNaN(resolution)) {
					mapSurface.setResolution(resolution, false);
					initialized = true;
				}
				// keep only the map type of the current map options
				if (initialized && mapOptions != null) {
					mapOptions = new MapOptions(mapOptions.mapType);
				}
			}
		}
	}

	/**
	 * Saves the state of the map for use with restoreState.
	 * 
	 * @return a string representing the state of the map.
	 * 
	 * @see #restoreState(String)
	 */
	public String retainState() {

		// Returns an empty string before initialization. restoreState ignores blank input, so this
		// round-trips as "no state".
		if (!isLoaded()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		Point mapCenter = getCenter();
		if (mapCenter != null && !mapCenter.isEmpty()) {
			SpatialReference spatialReference;
			spatialReference = getSpatialReference();
			if (spatialReference != null) {
				// The center is normalized across the central meridian, so a wrapped-around x is
				// saved within the spatial reference's range.
				mapCenter = (Point) GeometryEngine.normalizeCentralMeridian(mapCenter,
						spatialReference);
			}
			builder.append(mapCenter.getX());
			builder.append(" ");
			builder.append(mapCenter.getY());
			builder.append(" ");
		} else {
			builder.append(Double.NaN);
			builder.append(" ");
			builder.append(Double.NaN);
			builder.append(" ");
		}

		double resolution = getResolution();
		// Resolutions of zero or less are saved as NaN, just like a missing resolution.
		if ((!Double.isNaN(resolution)) && !(resolution <= 0)) {
			builder.append(resolution);
			builder.append(" ");
		} else {
			builder.append(Double.NaN);
			builder.append(" ");
		}

		// The last two tokens describe location display: 1 and the auto-pan value when it is
		// started, otherwise 0 and OFF.
		if (locationDisplayManager != null && locationDisplayManager.isStarted()) {
			builder.append(1);
			builder.append(" ");
			builder.append(locationDisplayManager.getAutoPanMode().getValue());
		} else {
			builder.append(0);
			builder.append(" ");
			builder.append(AutoPanMode.OFF.getValue());
		}

		return builder.toString();
	}

	/**
	 * Sets the "allowMagnifierToPanMap" property. The default value is false.
	 * 
	 * @param allowMagnifierToPanMap
	 */
	public void setAllowMagnifierToPanMap(boolean allowMagnifierToPanMap) {
		// The images load once, on the first enable. The flag is set before loading, so a failed
		// load is not retried.
		if (!magnifierInitialized && allowMagnifierToPanMap) {
			magnifierInitialized = true;
			initMagnifier();
		}
		this.allowMagnifierToPanMap = allowMagnifierToPanMap;
	}

	/**
	 * Sets "allowOneFingerZoom" property to true or false. The default value is
	 * true.
	 * 
	 */
	public void setAllowOneFingerZoom(boolean allowOneFingerZoom) {
		this.allowOneFingerZoom = allowOneFingerZoom;
	}

	/**
	 * Sets "allowRotationByPinch" property to true or false. The default value
	 * is false.
	 * 
	 * @param allowRotationByPinch
	 */
	public void setAllowRotationByPinch(boolean allowRotationByPinch) {
		this.allowRotationByPinch = allowRotationByPinch;
	}

	/**
	 * Sets Esrilogo visibility.
	 * 
	 * @param visible
	 *            true shows the ESRI logo, false hides it
	 */
	public void setEsriLogoVisible(final boolean visible) {
		Handler handler = MapView.this.handler;
		if (handler != null) {
			// Posted so the logo view is changed on the thread that created the MapView, whatever
			// thread calls this.
			handler.post(new Runnable() {

				@Override
				public void run() {
					esriLogoView.setEsriLogo(visible);
				}
			});
		}
	}

	/**
	 * Sets the extent of map to the given geometry.
	 * 
	 * @param geometry
	 */
	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	/**
	 * Sets the extent of map to the given geometry. An integer can be used to
	 * specify the padding in pixels between the extent of the geometry and the
	 * edge of the map view.
	 * 
	 * @param geometry
	 * @param padding
	 *            pixels to pad
	 */
	public void setExtent(Geometry geometry, int padding) {
		setExtent(geometry, padding, true);
	}

	/**
	 * Sets the map's background.
	 */
	public void setMapBackground(int alpha, int fillColor, float outlineColor,
			float outlineWidth) {
		MapSurface map = mapSurface;
		if (map != null)
			map.setBackground(alpha, fillColor, outlineColor, outlineWidth);
	}

	/**
	 * Reset the map to the input map options. This removes the current
	 * basemap layers and adds the ones of the given map type. It only works
	 * when the map is loaded and uses the Web Mercator spatial reference.
	 * 
	 * @param options
	 *            the map options that defines the baselayer and center of
	 *            MapView.
	 * @return true if is successfully applied.
	 */

	public boolean setMapOptions(MapOptions options) {
		// Options can be applied only after initialization and only to Web Mercator auxiliary
		// sphere maps, because the basemap layers added are tiled in that reference.
		if (!isLoaded() || options == null || options.mapType == null) {
			return false;
		} else if (getSpatialReference().getID() != SpatialReference.WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE) {
			return false;
		} else {
			mapOptions = options;
			Layer[] layers = getLayers();
			// getLayers() returns an array, so removing layers while iterating over it is fine.
			// Every layer flagged as a web-map baselayer is replaced.
			for (Layer layer : layers) {
				if (layer.isWebMapBaselayer()) {
					removeLayer(layer);
				}
			}
			addBaseMapLayers();
			return true;
		}
	}

	/**
	 * Sets the maximum extent of the map to given geometry.
	 * 
	 * @param extent
	 */
	public void setMaxExtent(Envelope extent) {
		MapSurface map = mapSurface;
		if (map != null)
			map.setMaxExtent(extent);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setMaxResolution(double maxResolution) {
		mapSurface.setMaxResolution(maxResolution);
	}

	/**
	 * Sets the maximum scale of the map.
	 * 
	 * @param maxScale
	 *            A positive non-zero value is expected; other values are
	 *            ignored.
	 */
	public void setMaxScale(double maxScale) {
		MapSurface map = mapSurface;
		if (map != null) {
			// NaN is also ignored here, because NaN > 0 is false.
			if (maxScale > 0)
				map.setMaxScale(maxScale);
		}
	}

	/**
	 * @param minResolution
	 *            in map units per pixel at screen resolution.
	 * @deprecated
	 */
	@Deprecated
	public void setMinResolution(double minResolution) {
		mapSurface.setMinResolution(minResolution);
	}

	/**
	 * Sets the minimum scale of the map.
	 * 
	 * @param minScale
	 *            A positive non-zero value is expected; other values are
	 *            ignored.
	 */
	public void setMinScale(double minScale) {
		MapSurface map = mapSurface;
		if (map != null) {
			if (minScale > 0)
				map.setMinScale(minScale);
		}
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		longPressListener = listener;
	}

	public void setOnPanListener(OnPanListener listener) {
		this.panListener = listener;
	}

	public void setOnPinchListener(OnPinchListener listener) {
		this.pinchListener = listener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	/**
	 * Sets the listener which listens to the MapView status changes.
	 * 
	 * @param listener
	 */
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.statusListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		this.zoomListener = listener;
	}

	/**
	 * Sets the geometric resolution of the MapView in map units per pixel. Use
	 * this method if specifying a resolution is more convenient to specifying a
	 * scale.
	 * 
	 * @param resolution
	 */
	public void setResolution(double resolution) {
		if (!Double.isNaN(resolution) && mapSurface != null) {
			pauseAutoPan();
			if (mapSurface.setResolution(resolution, true)) {
				hideCalloutIfShowing();
			}
		}
	}

	/**
	 * Sets the rotation angle of the map, animated.
	 * 
	 * @param rotationAngle
	 *            the rotation angle of the map.
	 */
	public void setRotationAngle(double rotationAngle) {
		this.setRotationAngle(rotationAngle, true);
	}

	/**
	 * Sets the scale of the map, animated. This method has no effect on an
	 * invalid scale, such as double.NaN.
	 *
	 * @param scale
	 *            the new scale.
	 * @see #getResolution()
	 * @see #setResolution(double)
	 */
	public void setScale(double scale) {
		if (!Double.isNaN(scale) && mapSurface != null) {
			pauseAutoPan();
			if (mapSurface.setScale(scale, true)) {
				hideCalloutIfShowing();
			}
		}
	}

	/**
	 * Sets whether the magnifier will be used when long pressed.
	 * 
	 * @param showMagnifierOnLongPress
	 */
	public void setShowMagnifierOnLongPress(boolean showMagnifierOnLongPress) {
		if (!magnifierInitialized && showMagnifierOnLongPress) {
			magnifierInitialized = true;
			initMagnifier();
		}
		this.showMagnifierOnLongPress = showMagnifierOnLongPress;
	}

	/**
	 * Switches the current basemap with another one. The MapView has to be
	 * initialized before caller attempts to switch the basemap. A previous
	 * switch still in progress is cancelled.
	 * 
	 * @param base
	 * @param portal
	 * @param listener
	 * @return a Future that can be cancelled.
	 */
	public Future<Boolean> switchBaseMap(BaseMap base, Portal portal,
			OnBaseMapSwitchListener listener) {
		if (isLoaded()) {
			// Cancelling with interruption lets a running SwitchBaseMapTask stop at its next
			// interrupt check.
			Future<Boolean> previousFuture = switchBaseMapFuture;
			if (previousFuture != null) {
				previousFuture.cancel(true);
			}
			// The future is stored so that the next call can cancel it. Calling this before
			// initialization throws IllegalStateException.
			return switchBaseMapFuture = SharedExecutors.fixedExecutor.submit(new SwitchBaseMapTask(
					this, base, portal, listener));
		} else {
			throw new IllegalStateException(MAP_NOT_INITIALIZED_MESSAGE);
		}
	}

	/**
	 * Converts the location from screen coordinate space to map coordinate
	 * space.
	 * 
	 * @param screenPoint
	 *            location to convert
	 * @return the map point, or null
	 */
	public Point toMapPoint(Point screenPoint) {
		MapSurface map = mapSurface;
		return map != null && screenPoint != null ? map.toMapPoint(screenPoint) : null;
	}

	/**
	 * Converts the location from screen coordinate space to map coordinate
	 * space.
	 * 
	 * @param screen_x
	 *            X component of the screen location
	 * @param screen_y
	 *            Y component of the screen location
	 * @return the map point, or null
	 */
	public Point toMapPoint(float screen_x, float screen_y) {
		MapSurface map = mapSurface;
		return map == null ? null : map.screenToMap(screen_x, screen_y);
	}

	/**
	 * Converts the location from map coordinate space to screen coordinate
	 * space.
	 * 
	 * @param mapPoint
	 *            location to convert
	 * @return the screen point, or null
	 */
	public Point toScreenPoint(Point mapPoint) {
		MapSurface map = mapSurface;
		return map == null || mapPoint == null ? null : map.mapToScreen(mapPoint);
	}

	/**
	 * Resumes map rendering by turning on map update.
	 */
	public void unpause() {

		if (locationDisplayManager != null && locationDisplayManager.isStarted()) {
			locationDisplayManager.resume();
		}

		if (mapSurface != null && mapSurface.isInitialized()) {

			mapSurface.resume();
		}

	}

	/**
	 * Zooms in/out of the specified point by the given factor. The value should
	 * be positive.
	 * 
	 * @param mapPoint
	 *            the point to zoom to
	 * @param level
	 *            factor to zoom by
	 */
	public void zoomTo(Point mapPoint, float level) {
		pauseAutoPan();
		if (isLoaded()) {
			double resolution = getResolution();
			if (!Double.isNaN(resolution) && resolution > 0) {
				// Dividing the resolution by level zooms in when level > 1. For example, 10 with
				// level 2 gives 5, and level 0.5 gives 20.
				if (mapSurface.setAnchorAndResolution(mapPoint, resolution / level, true)) {
					hideCalloutIfShowing();
				}
			}
		} else {
			// Before initialization only the point is applied, as the new center.
			centerAt(mapPoint, false);
		}
	}

	public void zoomToResolution(Point point, double resolution) {
		// The animated pan starts first, then the resolution change is animated.
		centerAt(point, true);
		setResolution(resolution);
	}

	/**
	 * Zooms the map to the given scale at the given point.
	 * 
	 * @param scale
	 *            the new scale. NaN is ignored.
	 * @see #getResolution()
	 * @see #setResolution(double)
	 */
	public void zoomToScale(Point point, double scale) {
		if (!Double.isNaN(scale) && mapSurface != null) {
			pauseAutoPan();
			if (mapSurface.setScaleAt(scale, point)) {
				hideCalloutIfShowing();
			}
		}
	}

	public void zoomin() {
		zoomInAt(getWidth() / 2f, getHeight() / 2f, true);
	}

	public void zoomout() {
		zoomOutAt(getWidth() / 2f, getHeight() / 2f, true);
	}

	private void addBaseMapLayers() {
		MapOptions.MapType type = mapOptions.mapType;
		// Each layer goes to index 0. URLs A then B end up as B, A, then the existing layers. The
		// flag is set after adding, so setMapOptions and basemap switches can find these layers.
		if (type == MapOptions.MapType.OSM) {
			Layer layer = new OpenStreetMapLayer();
			addLayer(layer, 0);
			layer.setWebMapBaselayer(true);
		} else {
			final String[] urls = type.getUrls();
			for (String url : urls) {
				Layer layer = new ArcGISTiledMapServiceLayer(url);
				addLayer(layer, 0);
				layer.setWebMapBaselayer(true);
			}
		}

	}

	/**
	 * Only hide the callout if shown. Runs on the UI thread.
	 */
	private void hideCalloutIfShowing() {
		if (callout != null && callout.isShowing()) {
			// Callout views may only be touched on the main thread. Calls from animation or worker
			// threads are posted.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				hideCallout();
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						hideCallout();
					}
				});
			}
		}
	}

	private void hideCallout() {
		callout.hide();
		// Records that the callout was hidden by map movement, so the animation listener shows it
		// again when the movement finishes.
		calloutHidden = true;
	}

	/**
	 * Handles the hiding and showing of the logo view when the qualifing layer
	 * is removed.
	 */
	private void updateLogoForLayers() {
		Layer[] layers = getLayers();
		// If there are layers we need to check logos
		if (layers != null && layers.length > 0) {
			for (Layer layer : layers) {
				if (layer instanceof BingMapsLayer) {
					return;
				}
			}
			// If we did not find a layer that needs a logo remove it if there
			// is one.
			if (esriLogoView != null) {
				esriLogoView.setBingLogo(false, null);
			}
		}

	}

	/**
	 * Adds a layer into the map at a specified index. Layers are drawn on the
	 * map according to their order.
	 * 
	 * @param layer
	 *            the layer to be added to the map
	 * @param index
	 *            index where the layer will be added
	 */
	public int addLayer(Layer layer, int index) {
		int i = -1;
		if (mapSurface != null && layer != null) {
			// set cache file path
			if (layer instanceof TiledServiceLayer) {
				TiledServiceLayer l = (TiledServiceLayer) layer;
				String cachePath = buildTileCacheFilePath(getContext(), l,
						mapSurface.contextClientVersion, mapSurface.getLayers().length);
				l.setCachePath(cachePath);
			}
			i = mapSurface.addLayer(layer, index);
			showBingLogo(layer);
		}
		// Returns -1 when there is no surface or the layer is null.
		return i;
	}

	/**
	 * Uses display parameters to zoom out the map.
	 * 
	 * @param xPivot
	 *            X component of coordinate to zoom at
	 * @param yPivot
	 *            Y component of coordinate to zoom at
	 * @param animate
	 *            whether to animate in the zoom
	 */
	void zoomOutAt(float xPivot, float yPivot, boolean animate) {
		if (isLoaded()) {
			// Factor 0.5 goes to MapSurface.zoomAt. zoomInAt passes 2.
			zoomAtPivot(xPivot, yPivot, 0.5, animate);
		}
	}

	/**
	 * Sets the extent of the map to the given geometry. An integer can be used
	 * to specify the padding in pixels between the extent of the geometry and
	 * the edge of the map view.
	 * 
	 * @param geometry
	 * @param padding
	 *            pixels to pad
	 * @param animate
	 *            whether the panning is animated
	 */
	public void setExtent(Geometry geometry, int padding, boolean animate) {
		if (mapSurface != null) {
			pauseAutoPan();
			if (mapSurface.zoomToGeometry(geometry, padding, animate)) {
				hideCalloutIfShowing();
			}
		}
	}

	/**
	 * Computes a tile cache file path based on the layer URL hash, the given
	 * version and the layer rank.
	 * 
	 * @param l
	 *            reference layer
	 * @return path of the cache file, or null without a context
	 */
	private static final String buildTileCacheFilePath(Context context,
			TiledServiceLayer l, long version, int rank) {
		String path = null;
		if (context != null) {
			File dir = RuntimeHelper.getExternalCacheDirectory(context);
			// Example: URL hash 12345, version 2 and rank 3 give "esritiles12345.2.3.db" in the
			// external cache directory.
			File f = new File(dir, "esritiles" + l.getUrlHashCode() + "." + version
					+ "." + rank + ".db");
			path = f.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Force to stop map animation if it is in progress.
	 */
	void stopMapAnimation() {
		final MapSurface mapsurface = mapSurface;
		if (mapsurface != null) {
			mapsurface.pause(false);
		}
	}

	/**
	 * Pans the map by the given velocity in x-direction and y-direction.
	 * 
	 * @param velocityX
	 *            velocity in x-direction to pan by
	 * @param velocityY
	 *            velocity in y-direction to pan by
	 */
	void dragPan(MotionEvent e1, MotionEvent e2, final float velocityX,
			final float velocityY, boolean animate) {

		// The distance is velocity times the time between the two events. For example, 1200 px/s
		// over 250 ms gives 300 px.
		pauseAutoPan();

		// Average Velocity = (velocity in x-direction / 1000) * duration
		float dx = (velocityX / 1000) * (e2.getEventTime() - e1.getEventTime());
		float dy = (velocityY / 1000) * (e2.getEventTime() - e1.getEventTime());

		final MapSurface mapsurface = mapSurface;
		if (mapsurface != null && !isRecycled()) {
			boolean paned = false;
			if (panListener == null) {
				paned = mapsurface.pan(dx, dy, animate);
			} else {
				float x2 = dx + e1.getX();
				float y2 = dy + e1.getY();
				// The pan listener sees a complete move-then-up sequence around the single pan.
				// The end point is the first event's location plus the computed distance.
				panListener.prePointerMove(e1.getX(), e1.getY(), x2, y2);
				paned = mapsurface.pan(dx, dy, animate);
				panListener.postPointerMove(e1.getX(), e1.getY(), x2, y2);
				panListener.prePointerUp(e1.getX(), e1.getY(), x2, y2);
				panListener.postPointerUp(e1.getX(), e1.getY(), x2, y2);
			}
			if (paned) {
				hideCalloutIfShowing();
			}
		}
	}

	public void centerAt(double y, double x, boolean animate) {
		SpatialReference sr = getSpatialReference();
		if (sr == null) {
			// map is not initialized
			return;
		}
		Point mapPnt;
		// The arguments are latitude/longitude in WGS84, projected when the map uses another
		// reference.
		if (!sr.isWGS84()) {
			mapPnt = GeometryEngine.project(x, y, getSpatialReference());
		} else {
			mapPnt = new Point(x, y);
		}
		centerAt(mapPnt, animate);
	}

	/**
	 * Uses display parameters to zoom in the map.
	 * 
	 * @param xPivot
	 *            X component of coordinate to zoom at
	 * @param yPivot
	 *            Y component of coordinate to zoom at
	 * @param animate
	 *            whether to animate in the zoom
	 */
	void zoomInAt(float xPivot, float yPivot, boolean animate) {
		if (isLoaded()) {
			zoomAtPivot(xPivot, yPivot, 2, animate);
		}
	}

	/**
	 * Sets the rotation angle of the map.
	 * 
	 * @param angle
	 *            the rotation angle
	 * @param animate
	 *            whether the rotation is animated
	 */
	public void setRotationAngle(double angle, boolean animate) {
		rotationAngle = angle;
		MapSurface map = mapSurface;
		if (map != null && !isRecycled()) {
			if (map.setOrientation(angle, animate))
				hideCalloutIfShowing();
		}

	}

	/**
	 * Sets the rotation angle of the map and centers it at the given point.
	 * 
	 * @param angle
	 *            the rotation angle
	 * @param mapPnt
	 *            the point to center the map at
	 * @param animate
	 *            whether the change is animated
	 */
	public void setRotationAngle(double angle, Point mapPnt, boolean animate) {
		rotationAngle = angle;
		final MapSurface map = mapSurface;
		if (map != null) {
			double rotation = getRotationAngle();
			if (animate && isLoaded()) {
				// Angle differences of 0.01 degree or less only pan. Larger ones pan and then
				// rotate, both animated, but only when the map has a non-empty center.
				if (Math.abs(rotation - angle) > 0.01) {
					Point point = getCenter();
					boolean isPointEmpty = point == null ? true : point.isEmpty();
					if (!isPointEmpty && map != null && !isRecycled()) {
						centerAt(mapPnt, true);
						setRotationAngle(angle);
					}
				} else {
					centerAt(mapPnt, true);
				}
			} else {
				// Without animation, or before load, the center and angle are applied immediately.
				centerAt(mapPnt, false);
				setRotationAngle(angle, false);
			}
		}
	}

	/**
	 * Creates the map surface and adds it as a child view. Returns null in
	 * edit mode.
	 * 
	 * @param context
	 *            Context
	 */
	private MapSurface createMapSurface(Context context) {
		// In edit mode no native surface is created, so layout previews show an empty view.
		if (isInEditMode()) {
			return null;
		} else {
			// add map layer view
			final MapSurface mapSurface = new MapSurface(context, handler);
			// The animation listener is attached before the surface is added, so no animation
			// event is missed.
			mapSurface.setAnimationListener(animationListener);
			addView(mapSurface);
			// callback on map surface size changed to update callout position
			mapSurface.sizeListener = new MapSurface.SizeChangedListener() {

				@Override
				public void onMapSurfaceSizeChanged() {
					CalloutPopupWindow.refreshAll(MapView.this);
					if (callout != null && callout.isShowing()) {
						callout.show();
					}
				}
			};
			return mapSurface;
		}
	}

	/**
	 * @param webMap
	 */
	private void checkWebMapNotNull(WebMap webMap) {
		if (webMap == null)
			throw new IllegalArgumentException(WEBMAP_NULL_MESSAGE);
	}

	/**
	 * Utility method used in place of the default constructor. Sets up and
	 * configures the view. No-op in edit mode.
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            attributes from the inflated xml, may be null.
	 */
	private void initView(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}
		// The map draws itself, so a high quality drawing cache and animation cache would only
		// cost memory.
		setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		setAnimationCacheEnabled(false);
		// Touch gestures are turned into calls back to this view, such as panOnPointerMove,
		// pinchStart and zoomInAt.
		setOnTouchListener(new MapOnTouchListener(context, this));
		// track child changes
		setOnHierarchyChangeListener(this);
		setBackgroundColor(Color.DKGRAY);
		// read attributes from the xml
		readXmlAttributes(attrs);
		// get callout
		getCallout();

		// calloutStyle comes from readXmlAttributes, which must run before this.
		if (calloutStyle != -1) {
			callout.setStyle(calloutStyle);
		}

		// setup logo view
		esriLogoView = new EsriLogoView(getContext());
		// The logo view is added last so it starts on top. onChildViewAdded keeps it there
		// afterwards.
		addView(esriLogoView);

	}

	/**
	 * Called after initial content is ready. Applies the initial rotation
	 * angle and extent.
	 */
	void applyInitialExtent() {
		updateExtent();
	}

	/**
	 * Sets the rotation of the view for given angle around the given screen
	 * point.
	 *
	 * @param angle
	 *            the rotation angle
	 * @param xPivot
	 *            X component of the coordinate
	 * @param yPivot
	 *            Y component of the coordinate
	 */
	public void setRotationAngle(double angle, float xPivot, float yPivot) {
		rotationAngle = angle;
		MapSurface map = mapSurface;
		if (map != null) {
			if (map.setOrientationAt(angle, xPivot, yPivot, true))
				hideCalloutIfShowing();
		}
	}

	/**
	 * Reads in attributes specified in inflated xml resource.
	 * 
	 * @param attrs
	 *            AttributeSet from which MapView is inflated.
	 */
	private void readXmlAttributes(AttributeSet attrs) {
		if (attrs == null) {
			// nothing to do
			return;
		}

		int num = attrs.getAttributeCount();
		double centerX = Double.NaN;
		double centerY = Double.NaN;
		boolean loadedFromURL = false;
		String mapType = null;
		int zoomLevel = -1;
		for (int i = 0; i < num; i++) {
			String attrName = attrs.getAttributeName(i);
			if ("initExtent".compareToIgnoreCase(attrName) == 0) {
				String extent = attrs.getAttributeValue(i);
				if (extent != null && (extent = extent.trim()).length() > 0) {
					String[] envCoords = null;
					// The expected format is "left bottom right top", separated by spaces. The
					// English format makes "12.5" parse the same under any device locale.
					envCoords = extent.split(" ");
					try {
						double left = numberFormat.parse(envCoords[0]).doubleValue();
						double bottom = numberFormat.parse(envCoords[1]).doubleValue();
						double right = numberFormat.parse(envCoords[2]).doubleValue();
						double top = numberFormat.parse(envCoords[3]).doubleValue();
						Envelope env = new Envelope(left,bottom,right,top);
						env.normalize();
						setExtent(env,0);
					} catch (ParseException e) {
						Log.e("ArcGIS", "Can not parse MapView.initExtent from xml", e);
					}
				}
			} else if ("gpsSymbol".equalsIgnoreCase(attrs.getAttributeName(i))) {
				int resId = attrs.getAttributeResourceValue(i, -1);
				if (resId != -1) {
					gpsSymbol = getContext().getResources().getDrawable(resId);
				}
			} else if ("calloutStyle".equalsIgnoreCase(attrs.getAttributeName(i))) {
				calloutStyle = attrs.getAttributeResourceValue(i, -1);
			} else if ("url".equalsIgnoreCase(attrs.getAttributeName(i))) {
				// open a WebMap from the given URL
				openWebMap(null, null, attrs.getAttributeValue(i), null);
				// A url attribute suppresses the mapoptions attributes after the loop, whatever
				// their order in the XML.
				loadedFromURL = true;
			} else if ("appId".equalsIgnoreCase(attrs.getAttributeName(i))) {
				appId = attrs.getAttributeValue(i);
			} else if ("mapoptions.maptype".equalsIgnoreCase(attrs.getAttributeName(i))) {
				mapType = attrs.getAttributeValue(i);
			} else if ("mapoptions.center".equalsIgnoreCase(attrs.getAttributeName(i))) {
				String center = attrs.getAttributeValue(i);
				if (center != null && (center = center.trim()).length() > 0) {
					String[] centerCoords = null;
					centerCoords = center.split(" ");
					try {
						centerX = numberFormat.parse(centerCoords[0]).doubleValue();
						centerY = numberFormat.parse(centerCoords[1]).doubleValue();
					} catch (ParseException e) {
						Log.e("ArcGIS", "Can not parse MapView.initExtent from xml", e);
					}
				}
			} else if ("mapoptions.zoomlevel".equalsIgnoreCase(attrs.getAttributeName(i))) {
				zoomLevel = attrs.getAttributeIntValue(i, -1);
			}
		}
		// The map options are built after the loop, so the center and zoom attributes may come
		// before or after the map type. A zoom level of -1 means it is not set.
		if (!loadedFromURL && !TextUtils.isEmpty(mapType)) {
			MapOptions mapOptions = new MapOptions(MapOptions.MapType.fromString(mapType));
			if (!Double.isNaN(centerX) && !Double.isNaN(centerY)) {
				mapOptions.setCenter(centerX, centerY);
			}
			if (zoomLevel != -1) {
				mapOptions.setZoom(zoomLevel);
			}
			this.mapOptions = mapOptions;
			addBaseMapLayers();
		}

	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mapSurface = createMapSurface(context);

		// create Grid view
		grid = new Grid(mapSurface);
		initView(context, attrs);
	}

	public MapView(Context context) {
		super(context);

		mapSurface = createMapSurface(context);

		// create Grid view
		grid = new Grid(mapSurface);
		initView(context, null);
	}

	/**
	 * Pans the map on a pointer move from the specified start location to the
	 * end location specified by x and y values.
	 * 
	 * @param from_x
	 *            X component of the starting location
	 * @param from_y
	 *            Y component of the starting location
	 * @param to_x
	 *            X component of the ending location
	 * @param to_y
	 *            Y component of the ending location
	 * @param animate
	 *            whether the motion should be animated
	 */
	void panOnPointerMove(float from_x, float from_y, float to_x, float to_y, boolean animate) {

		// The delta is from-minus-to, and panByPixels negates it again. For example, dragging from
		// x 100 to x 160 gives dx -60 and a surface pan of +60.
		float dx = from_x - to_x;
		float dy = from_y - to_y;
		if (isLoaded()) {
			if (panListener == null) {
				panByPixels(dx, dy, animate);
			} else {
				panListener.prePointerMove(from_x, from_y, to_x, to_y);
				panByPixels(dx, dy, animate);
				panListener.postPointerMove(from_x, from_y, to_x, to_y);
			}
		}
	}

	/**
	 * Pans the map by the given screen points in x-direction and y-direction.
	 * 
	 * @param dx
	 *            change in x coordinates to pan by
	 * @param dy
	 *            change in y coordinates to pan by
	 * @param animate
	 *            whether the panning is animated
	 */
	void panByPixels(float dx, float dy, boolean animate) {

		// Zero movement skips the pan, but the view is still invalidated.
		if (dx != 0 || dy != 0) {
			pauseAutoPan();
			CalloutPopupWindow.refreshAll(this);
			mapSurface.pan(-dx, -dy, animate);
			if (callout != null) {
				callout.calloutView.updateScreenPoint();
				callout.calloutView.refreshContent();
			}
		}
		postInvalidate();
	}

	/**
	 * Uses display parameters to zoom in or out of a point.
	 * 
	 * @param xPivot
	 *            X component of coordinate
	 * @param yPivot
	 *            Y component of coordinate
	 * @param scale
	 *            scale factor to multiply against the current resolution to
	 *            determine the new resolution
	 * @param animate
	 *            whether to animate in the zoom
	 */
	private void zoomAtPivot(float xPivot, float yPivot, double scale, boolean animate) {
		pauseAutoPan();
		// preAction fires now. The matching postAction is delivered by the animation listener
		// after the zoom animation finishes, using the values stored here.
		if (mapSurface.zoomAt(scale, xPivot, yPivot, animate)) {
			hideCalloutIfShowing();
		}
		if (zoomListener != null) {
			hasPendingZoom = true;
			pendingZoomX = xPivot;
			pendingZoomY = yPivot;
			pendingZoomScale = scale;
			zoomListener.preAction(xPivot, yPivot, scale);
		}
	}

	/**
	 * Creates a MapView with the given spatial reference and envelope.
	 * 
	 * @param context
	 * @param spatialReference
	 * @param envelope
	 */
	public MapView(Context context, SpatialReference spatialReference, Envelope envelope) {
		super(context);
		mapSurface = createMapSurface(context);

		// create Grid view
		grid = new Grid(mapSurface);
		initView(context, null);
		// The surface is given the reference only when both arguments are non-null. Otherwise the
		// map stays uninitialized until a layer supplies one.
		setSpatialExtent(spatialReference, envelope);
	}

	/**
	 * Open the webmap specified by the given web map url and UserCredentials,
	 * or using the given WebMap instance.
	 * 
	 * @param credential
	 *            user credential associated with a protected WebMap
	 * @param overridingBaseMap
	 *            layers overriding the basemap of the WebMap, may be null
	 * @param webMap
	 *            loaded WebMap object or String URL of the web map
	 * @param listener
	 *            listener notified of web map load errors
	 */
	@SuppressWarnings("unchecked")
	<V> void openWebMap(UserCredentials credential,
			WebMapLayersTask.MapLayerSet overridingBaseMap, V webMap,
			OnMapEventListener listener) {
		// webMap is either a WebMap or a String URL. Any other type fails the String cast below.
		final WebMapLayersTask task = new WebMapLayersTask(this, overridingBaseMap,
				(listener != null && listener instanceof OnWebMapLoadListener) ? (OnWebMapLoadListener) listener
						: null);
		if (mapSurface != null) {
			// using a WeakReference can prevent the MapSurface from leaking
			mapSurface.renderTaskRef = new WeakReference<WebMapLayersTask>(task);
		}
		if (webMap instanceof WebMap) {
			WebMap wmap = (WebMap) webMap;
			// initExtent must be set before the task runs, because applyInitialExtent reads it
			// once the map initializes.
			initExtent = wmap.getInitExtent();
			task.execute(new WebMap[] { wmap });
		} else {
			try {
				WebMap.newInstance(new URL((String) webMap), credential,
						new CallbackListener() {

							@Override
							public void onError(Throwable e) {
								if (listener != null
										&& listener instanceof OnWebMapLoadListener) {
									MapLoadAction<UserCredentials> action = ((OnWebMapLoadListener) listener)
											.onWebMapLoadError(MapView.this, null, null,
													null, e, credential);
									if (action != null && action.getAction() != null) {
										// The load listener can answer with new credentials. The
										// same URL is then opened again with them, and this can
										// repeat until it returns another action or null.
										switch (action.getAction()) {
										case CONTINUE_OPEN_WITH_THE_PARAMETER:
											Log.i(
													"ArcGIS",
													"WebMap Action: CONTINUE_OPEN_WITH_THE_PARAMETER");
											openWebMap(
													action.getParameter(),
													overridingBaseMap,
													webMap,
													listener);
											break;
										default: // cancel opening the map
											Log.i("ArcGIS", "WebMap Action: CANCEL_OPEN");
											break;
										}
									}
								} else {
									// Without an OnWebMapLoadListener, failures surface only as a
									// map-level status message.
									notifyWebMapLoadFailed(e);
								}
							}

							@Override
							public void onCallback(Object obj) {
								applyLoadedMap((WebMap) obj);
							}

							public void applyLoadedMap(WebMap wmap) {
								initExtent = wmap.getInitExtent();
								task.execute(new WebMap[] { wmap });
							}
						});
			} catch (MalformedURLException e) {
				notifyWebMapLoadFailed(e);
			}
		}
	}

	/**
	 * Sends the initialization failure status and logs the error.
	 * 
	 * @param th
	 */
	void notifyWebMapLoadFailed(Throwable th) {
		// After recycle the handler would drop the message anyway. Returning early also skips the
		// log entry.
		if (isRecycled()) {
			return;
		}
		// The status is built from -3000.
		sendStatusMessage(OnStatusChangedListener.STATUS.fromInt(-3000));
		Log.e("ArcGIS", "Can not init the MapView from the given WebMap", th);
	}

	void onPanGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
			boolean animate) {
		dragPan(e1, e2, velocityX, velocityY, animate);
	}

	/**
	 * Starts a finger pinch.
	 * 
	 * @param startX0
	 *            X component of the first initial pinch point
	 * @param startY0
	 *            Y component of the first initial pinch point
	 * @param startX1
	 *            X component of the second initial pinch point
	 * @param startY1
	 *            Y component of the second initial pinch point
	 */
	void pinchStart(float startX0, float startY0, float startX1, float startY1) {
		// The pinch center is the midpoint of the two fingers. For example, (100,200) and
		// (300,400) give (200,300).
		pinchCenterX = (startX0 + startX1) / 2;
		pinchCenterY = (startY0 + startY1) / 2;
		if (isLoaded()) {

			if (pinchListener == null) {
				noopPivotHook(pinchCenterX, pinchCenterY);
			} else {
				pinchListener.prePointersDown(startX0, startY0, startX1, startY1, 1);
				noopPivotHook(pinchCenterX, pinchCenterY);
				pinchListener.postPointersDown(startX0, startY0, startX1, startY1, 1);
			}

			if (zoomListener != null) {
				zoomListener.preAction(pinchCenterX, pinchCenterY, 1);
			}

		}
	}

	/**
	 * Hook called when a pinch starts; does nothing.
	 * 
	 * @param fromPivotX
	 * @param fromPivotY
	 */
	private void noopPivotHook(float fromPivotX, float fromPivotY) {
	}

	/**
	 * Open the webmap specified by the given URL, using the given user name
	 * and password.
	 * 
	 * @param url
	 *            path to the web map in the portal
	 * @param username
	 *            user name associated with a protected WebMap
	 * @param password
	 *            password associated with a protected WebMap
	 */
	public MapView(Context context, String url, String username, String password) {
		this(context, url, username, password, null);
	}

	/**
	 * Open the webmap specified by the given URL, using the given user name,
	 * password and AppId.
	 * 
	 * @param url
	 *            path to the web map in the portal
	 * @param username
	 *            user name associated with a protected WebMap
	 * @param password
	 *            password associated with a protected WebMap
	 * @param appId
	 *            {@link MapView#appId}
	 */
	public MapView(Context context, String url, String username, String password, String appId) {
		this(context, url, username, password, appId, null);
	}

	/**
	 * Moves a finger pinch, zooming and optionally rotating the map.
	 * 
	 * @param startX0
	 *            X component of the first pinch point
	 * @param startY0
	 *            Y component of the first pinch point
	 * @param startX1
	 *            X component of the second pinch point
	 * @param startY1
	 *            Y component of the second pinch point
	 * @param scale
	 *            zoom factor of the pinch
	 * @param radians
	 *            rotation of the pinch
	 * @param animate
	 *            whether rotation is applied
	 */
	void pinchMove(float startX0, float startY0, float startX1, float startY1, float scale,
			double radians, boolean animate) {
		if (mapSurface != null) {
			pinchCenterX = (startX0 + startX1) / 2;
			pinchCenterY = (startY0 + startY1) / 2;
		}
		if (isLoaded()) {

			if (pinchListener == null) {
				pinchZoomRotate(pinchCenterX, pinchCenterY, scale, radians, animate);
			} else {
				pinchListener.prePointersMove(startX0, startY0, startX1, startY1, scale);
				pinchZoomRotate(pinchCenterX, pinchCenterY, scale, radians, animate);
				pinchListener.postPointersMove(startX0, startY0, startX1, startY1, scale);
			}
		}
	}

	/**
	 * Zooms the map around the pinch center. Rotates the map with the angle by
	 * pinching fingers if it is enabled.
	 * 
	 * @param angleDegrees
	 *            rotation by the fingers pinch move
	 * @param scale
	 *            scale
	 */
	private void pinchZoomRotate(float fromPivotX, float fromPivotY, float scale,
			double angleDegrees, boolean animate) {
		pauseAutoPan();
		// Rotation is applied only when the caller passes animate and rotation by pinch is
		// enabled. The angle is added to the current orientation around the pinch center.
		if (animate && allowRotationByPinch) {
			mapSurface.zoomAt(scale, pinchCenterX, pinchCenterY, false);
			mapSurface.setOrientationAt(mapSurface.getOrientation() + angleDegrees,
					pinchCenterX, pinchCenterY, false);
		} else {
			mapSurface.zoomAt(scale, pinchCenterX, pinchCenterY, false);
		}
	}

	/**
	 * Zooms the map by the given factor around its center.
	 * 
	 * @param factor
	 */
	void rotateAroundCenter(float factor) {
		pauseAutoPan();
		// The map center is converted to screen space. A null center before load gives a null
		// point, and then nothing happens.
		Point point = toScreenPoint(getCenter());
		if (isLoaded() && point != null) {
			if (mapSurface.zoomAt(factor, (float) point.getX(), (float) point.getY(),
					false)) {
				hideCalloutIfShowing();
			}
		}
	}

	/**
	 * Ends a finger pinch.
	 * 
	 * @param startX0
	 *            X component of the first pinch point
	 * @param startY0
	 *            Y component of the first pinch point
	 * @param startX1
	 *            X component of the second pinch point
	 * @param startY1
	 *            Y component of the second pinch point
	 * @param scale
	 *            zoom factor of the pinch
	 */
	void pinchEnd(float startX0, float startY0, float startX1, float startY1, float scale) {
		if (isLoaded()) {
			if (pinchListener == null) {
				noopPinchHook(pinchCenterX, pinchCenterY, scale);
			} else {
				pinchListener.prePointersUp(startX0, startY0, startX1, startY1, scale);
				noopPinchHook(pinchCenterX, pinchCenterY, scale);
				pinchListener.postPointersUp(startX0, startY0, startX1, startY1, scale);
			}

			if (zoomListener != null) {
				zoomListener.postAction(pinchCenterX, pinchCenterY, scale);
			}
		}

		// The pinch center is reset, so a stale center is never reused by the next gesture.
		pinchCenterX = pinchCenterY = 0;

	}

	/**
	 * Hook called when a pinch ends; does nothing.
	 * 
	 * @param x
	 * @param y
	 * @param scale
	 */
	private void noopPinchHook(float x, float y, float scale) {
	}

	/**
	 * Open the webmap specified by the given URL, using the given user name,
	 * password, AppId and listener.
	 * 
	 * @param url
	 *            path to the web map in the portal
	 * @param username
	 *            user name associated with a protected WebMap
	 * @param password
	 *            password associated with a protected WebMap
	 * @param appId
	 *            {@link MapView#appId}
	 * @param listener
	 *            OnWebMapLoadListener object to listen to open Web Map status.
	 */
	public MapView(Context context, String url, String username, String password, String appId,
			OnMapEventListener listener) {
		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		initView(context, null);
		this.appId = appId;
		openWebMap(createCredentials(username, password), null, url, listener);
	}

	/**
	 * Open the webmap specified by the given URL and UserCredentials.
	 * 
	 * @param url
	 *            path to the web map in the portal
	 * @param credentials
	 *            credentials associated with a protected WebMap
	 * @param appId
	 *            {@link MapView#appId}
	 * @param listener
	 *            OnWebMapLoadListener object to listen to open Web Map status.
	 */
	public MapView(Context context, String url, UserCredentials credentials, String appId,
			OnMapEventListener listener) {
		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		initView(context, null);
		this.appId = appId;
		openWebMap(credentials, null, url, listener);
	}

	/**
	 * @param spatialReference
	 * @param envelope
	 * @return whether the spatial reference was applied
	 */
	private boolean setSpatialExtent(SpatialReference spatialReference, Envelope envelope) {
		if (mapSurface == null) {
			return false;
		} else if (spatialReference == null || envelope == null) {
			return false;
		} else {
			return mapSurface.setSpatialReference(spatialReference, envelope);
		}
	}

	/**
	 * Send message to caller UI thread.
	 * 
	 * @param status
	 *            status of an ArcGIS mapview.
	 */
	void sendStatusMessage(OnStatusChangedListener.STATUS status) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("status", status.getValue());
		msg.setData(data);
		// obj set to the MapView makes the handler treat the status as map-level rather than
		// layer-level.
		msg.obj = this;
		handler.sendMessage(msg);
	}

	/**
	 * Returns true if the map is not animating. If it is, the callout is
	 * marked to be shown again when the animation finishes.
	 */
	boolean isMapIdle() {
		MapSurface map = mapSurface;
		boolean animating;
		if (map == null) {
			animating = false;
		} else {
			animating = map.isMapChanged();
		}
		// A callout request during animation is deferred. onAnimationFinished shows it again once
		// movement stops.
		if (animating) {
			calloutHidden = true;
		}
		return !animating;
	}

	/**
	 * Hides the callout while the map animates and, once the animation
	 * finishes, shows it again and delivers a pending zoom notification.
	 */
	private MapAnimationListener animationListener = new MapAnimationListener() {

		@Override
		public void onAnimating(boolean isMoving) {
			if (isMoving) {
				hideCalloutIfShowing();
			}

		}

		@Override
		public void onAnimationFinished() {

			// The listener is called off the UI thread, so all view work is posted. calloutHidden
			// is volatile because it is written from both sides.
			if (calloutHidden || CalloutPopupWindow.getWindowCount() > 0 || hasPendingZoom) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if (CalloutPopupWindow.getWindowCount() > 0) {
							CalloutPopupWindow.refreshAll(MapView.this);
						}
						if (calloutHidden) {
							// The flag is cleared after reshowing, so each hide is matched by at
							// most one reshow.
							callout.reshow();
							calloutHidden = false;
						}
						if (hasPendingZoom) {
							hasPendingZoom = false;
							// The pending zoom is cleared before notifying, so a zoom started from
							// inside postAction is not lost.
							zoomListener.postAction(pendingZoomX, pendingZoomY, pendingZoomScale);
						}
					}
				};
				post(r);
			}
		}

	};

	/**
	 * Whether a zoom notification waits for the map animation to finish.
	 */
	private boolean hasPendingZoom = false;

	/**
	 * Applies the center and zoom level of the map options to the given
	 * basemap layer.
	 */
	private void centerOnLayerDefault(TiledServiceLayer layer) {
		MapOptions options = mapOptions;
		if (options != null && !options.ignoreCenterAndZoom) {
			// The zoom level is clamped to the last tile level. For example, 23 with 20 levels
			// becomes 19.
			int level = options.zoomLevel > layer.getTileInfo().getLevels() - 1 ? layer
					.getTileInfo().getLevels() - 1 : mapOptions.zoomLevel;
			MapOptions current = mapOptions;
			centerAndZoomLayer(layer, current.centerLatitude, current.centerLongitude, level);
		}
	}

	/**
	 * Centers the map at the given WGS84 location and sets the resolution of
	 * the given level of the layer.
	 */
	private void centerAndZoomLayer(TiledServiceLayer layer, double y, double x, int level) {
		// The arguments are WGS84 latitude and longitude, projected into the map's spatial
		// reference.
		centerAt((Point) GeometryEngine.project(new Point(x, y),
				SpatialReference.create(SpatialReference.WKID_WGS84), getSpatialReference()), false);
		// level must be a valid index into the layer's resolutions array. Callers clamp only the
		// upper bound.
		setResolution(layer.getTileInfo().getResolutions()[level]);
	}

	/**
	 * Hides the KML layer and all KML layers below it.
	 */
	private void hideKmlLayersRecursive(KMLLayer layer) {
		layer.setVisible(false);
		// Only KML sublayers are visited. Other sublayer types keep their visibility.
		if (layer.getLayers() != null && layer.getLayers().length > 0) {
			Layer[] subLayers = layer.getLayers();
			for (Layer subLayer : subLayers) {
				if (subLayer instanceof KMLLayer) {
					hideKmlLayersRecursive((KMLLayer) subLayer);
				}
			}
		}
	}

	/**
	 * Shows the Bing logo if the layer is a Bing Maps layer.
	 */
	void showBingLogo(final Layer layer) {
		// The logo is shown on the handler thread, so this can be called from layer-loading
		// threads.
		if (layer != null && layer instanceof BingMapsLayer) {
			Handler handler = this.handler;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						esriLogoView.setBingLogo(true, (BingMapsLayer) layer);
					}
				});
			}
		}
	}

	void setPivotPoint(float x, float y) {
		if (mapSurface != null)
			mapSurface.displayMagnifierAt(x, y);
	}

	/**
	 * Tells the map surface whether the user is interacting with it.
	 * 
	 * @param interacting
	 */
	void setLogoVisibility(boolean interacting) {
		if (mapSurface != null) {
			mapSurface.setInteracting(interacting);

		}

	}

	/**
	 * Open the webmap specified by the WebMap instance.
	 * 
	 * @param context
	 * @param webMap
	 *            loaded WebMap object.
	 * @param appId
	 *            {@link MapView#appId}
	 * @throws IllegalArgumentException
	 *             if webMap is null.
	 */
	public MapView(Context context, WebMap webMap, String appId, OnMapEventListener listener) {
		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		initView(context, null);
		this.appId = appId;
		checkWebMapNotNull(webMap);
		openWebMap(null, null, webMap, listener);
	}

	private UserCredentials createCredentials(String username, String password) {
		// A blank user name gives null credentials and opens the web map without them. The
		// password alone is ignored.
		if (!ArrayUtil.isBlank(username)) {
			UserCredentials userCredential = new UserCredentials();
			userCredential.setUserAccount(username, password);
			return userCredential;
		}
		return null;
	}

	/**
	 * Open the WebMap-based MapView with the given WebMap instance and the
	 * overriding BaseMap.
	 * 
	 * @param context
	 * @param webMap
	 *            loaded WebMap object.
	 * @param overridingBaseMap
	 *            basemap replacing the one of the WebMap
	 * @param appId
	 *            {@link MapView#appId}
	 * @throws IllegalArgumentException
	 *             if webMap is null.
	 */
	public MapView(Context context, WebMap webMap,
			com.esri.core.portal.BaseMap overridingBaseMap, String appId,
			OnMapEventListener listener) {
		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		initView(context, null);
		this.appId = appId;
		checkWebMapNotNull(webMap);
		openWebMap(null, new WebMapLayersTask.MapLayerSet(overridingBaseMap), webMap, listener);
	}

	/**
	 * Open the WebMap-based MapView with the given WebMap instance and the
	 * overriding basemap and reference layers.
	 * 
	 * @param context
	 * @param webMap
	 *            loaded WebMap object.
	 * @param overridingBasemap
	 *            layers replacing the basemap of the WebMap
	 * @param overridingReferenceLayer
	 *            reference layers of the overriding basemap
	 * @param appId
	 *            {@link MapView#appId}
	 * @throws IllegalArgumentException
	 *             if webMap is null.
	 */
	public MapView(Context context, WebMap webMap, List<Layer> overridingBasemap,
			List<Layer> overridingReferenceLayer, String appId, OnMapEventListener listener) {
		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		initView(context, null);
		this.appId = appId;
		checkWebMapNotNull(webMap);
		openWebMap(null, new WebMapLayersTask.MapLayerSet(overridingBasemap, overridingReferenceLayer),
				webMap, listener);
	}

	/**
	 * Construct a MapView from given MapOptions, or with the topographic
	 * basemap if none are given.
	 * 
	 * @param context
	 * @param mapOptions
	 */
	public MapView(Context context, MapOptions mapOptions) {
		this(context);
		if (mapOptions != null) {
			this.mapOptions = mapOptions;
			addBaseMapLayers();
		} else {
			// Without options the map gets a single layer, built from the first TOPO URL. It is
			// not flagged as a web-map baselayer.
			addLayer(new ArcGISTiledMapServiceLayer(MapOptions.MapType.TOPO.getUrls()[0]));
		}
	}

	/**
	 * The logo view at the bottom of the MapView.
	 *
	 */
	private static class EsriLogoView extends LinearLayout {

		/**
		 * The path of ESRI logo.
		 */
		static final String esriLogoResource = "res/G39405_Esri1.png";
		/**
		 * The checksum of ESRI logo bitmap for integrity check.
		 * 
		 * @see EsriLogoView#loadEsriLogoBitmap(int, int)
		 */
		final static double esriLogoChecksum = 8922649810L;

		/**
		 * Bing logo.
		 */
		ImageView bingLogoView = null;
		ImageView esriLogoView = null;

		public EsriLogoView(Context context) {
			super(context);
			int gravity = Gravity.BOTTOM;
			this.setGravity(gravity);
			LayoutParams lyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			setLayoutParams(lyParams);
			// The logos are gravity-bottom with a 5 px left and bottom padding.
			this.setPadding(5, 0, 0, 5);
		}

		/**
		 * Create logo bitmap based on screen density.
		 * 
		 * @param newLogo
		 *            indicates the creation of Bing logo if true and default
		 *            ESRI logo if false.
		 * @param bingMapLayer
		 * @return the logo bitmap or null
		 */
		private Bitmap createLogoBitmap(boolean newLogo, BingMapsLayer bingMapLayer) {
			Bitmap logo = null;
			Context context = getContext();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// Density is the geometric mean of x and y dpi, so anisotropic screens get one value.
			float density = (float) Math.sqrt(dm.xdpi * dm.ydpi);
			View mapView = (MapView) getParent();
			int w = mapView.getWidth();
			int h = mapView.getHeight();
			int wh = Math.min(w, h);
			// The shorter side of the map is converted to inches. For example, 720 px at 320 dpi
			// is 2.25 in, which gives cols 150 and rows 53. 1080 px gives 3.375 in, cols 192 and
			// rows 68.
			double mapScreenSize = wh / density;
			int cols = 90;
			// The two branches cover every number except NaN. Only a NaN size keeps the default of
			// 90 columns.
			if (mapScreenSize <= 2.70) {
				cols = (int) (density * 0.47);
			} else if (mapScreenSize > 2.70) {
				cols = (int) (density * 0.6);
			} 
			// The logo box keeps a 2.8:1 width-to-height ratio.
			int rows = (int) (cols / 2.8);
			if (newLogo) {
				logo = bingMapLayer.getBingLogo(cols, rows);
			} else {
				logo = loadEsriLogoBitmap(cols, rows);
			}
			return logo;
		}

		/**
		 * Set the visibility of the Esri logo.
		 * 
		 * @param visible
		 */
		void setEsriLogo(boolean visible) {
			// Hiding removes the view entirely. Showing again rebuilds and re-checks the bitmap.
			if (!visible) {
				if (esriLogoView != null) {
					removeView(esriLogoView);
					esriLogoView = null;
				}
				return;
			}
			if (esriLogoView == null) {
				Bitmap bm = createDefaultLogoBitmap();
				if (bm != null) {
					esriLogoView = new ImageView(getContext());
					esriLogoView.setBackgroundDrawable(null);
					esriLogoView.setClickable(false);
					esriLogoView.setImageBitmap(bm);
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.rightMargin = 8;
					lp.bottomMargin = 5;
					// The Esri logo goes to index 0, so in this horizontal layout it sits left of
					// the Bing logo.
					if (esriLogoView.getParent() == null) {
						addView(esriLogoView, 0, lp);
					}
				} else {
					Log.e("ArcGIS", "fails to add ESRI logo for invalid image supplied");
				}
			}
		}

		/**
		 * Shows or removes the Bing Logo on the MapView.
		 * 
		 * @param visible
		 * @param bingMapLayer
		 */
		void setBingLogo(boolean visible, BingMapsLayer bingMapLayer) {
			// Hiding with no Bing view present falls through. With a null layer nothing more
			// happens, which is how removeAll clears the logo.
			if (!visible) {
				if (bingLogoView != null) {
					removeView(bingLogoView);
					bingLogoView = null;
					return;
				}
			}
			// At most one Bing logo view exists. Further Bing layers do not add another.
			if (bingMapLayer != null && bingLogoView == null) {

				Bitmap bm = createBingLogoBitmap(bingMapLayer);

				if (bm != null) {
					bingLogoView = new ImageView(getContext());
					bingLogoView.setBackgroundDrawable(null);
					bingLogoView.setClickable(false);
					bingLogoView.setImageBitmap(bm);
					addView(bingLogoView);
				} else {
					Log.e("ArcGIS", "fail to add the Bing Map Logo.");
				}
			}
		}

		/**
		 * Create the default ESRI logo.
		 * 
		 * @return ESRI logo bitmap
		 */
		private Bitmap createDefaultLogoBitmap() {
			return createLogoBitmap(false, null);
		}

		/**
		 * Create the BingMapLayer logo.
		 * 
		 * @return Bing logo bitmap
		 */
		private Bitmap createBingLogoBitmap(BingMapsLayer bingMapLayer) {
			return createLogoBitmap(true, bingMapLayer);
		}

		/**
		 * Loads the bitmap and check its integrity.
		 * 
		 * @param targetWidth
		 * @param targetHeight
		 * @return the whole bitmap if it matches the checksum, null if not.
		 */
		private Bitmap loadEsriLogoBitmap(int targetWidth, int targetHeight) {
			InputStream is = EsriLogoView.class.getResourceAsStream(esriLogoResource);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outWidth = targetWidth;
			options.outHeight = targetHeight;
			options.inPurgeable = true;
			Bitmap whole;
			try {
				whole = BitmapFactory.decodeStream(is, null, options);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
			// The 3x3 check block starts at the bitmap's center.
			final int col = whole.getWidth() / 2, row = whole.getHeight() / 2;
			return isLogoMatch(whole, col, row, esriLogoChecksum) ? whole : null;
		}

		/**
		 * Verify logo bitmap.
		 * 
		 * @param bitmap
		 *            source bitmap
		 * @param i
		 *            x location
		 * @param j
		 *            y location
		 * @param checksum
		 *            checksum used to verify bitmap
		 * @return true if matches
		 */
		private boolean isLogoMatch(Bitmap bitmap, int i, int j, double checksum) {
			// The ARGB ints of the 3x3 block are summed and compared with the constant. A bitmap
			// that does not match is not shown.
			double sum = 0.0;
			for (int y = 0; y < 3; y++) {
				for (int x = 0; x < 3; x++) {
					sum += bitmap.getPixel(i + x, j + y);
				}
			}
			return checksum == sum;
		}

	}

}
