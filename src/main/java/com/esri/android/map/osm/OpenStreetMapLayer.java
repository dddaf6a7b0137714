package com.esri.android.map.osm;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.PortalRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Fetches 256x256 PNG tiles as level/col/row, cycling through the configured servers.
 */
public class OpenStreetMapLayer extends TiledServiceLayer {
	// OpenStreetMap tile layer information
	// tile sever URLs
	private static String[] TILE_SERVER_URLS = new String[] {
			"http://a.tile.openstreetmap.org",
			"http://b.tile.openstreetmap.org",
			"http://c.tile.openstreetmap.org" };
	private String[] tileServerUrls;
	private static final int TILE_WIDTH = 256;
	private static final int TILE_HEIGHT = 256;
	/**
	 * Square extent centred on 0; the tile origin is its top-left corner (XMIN, YMAX).
	 */
	public static final double XMIN = -20037508.34278;
	public static final double YMIN = -20037508.34278;
	public static final double XMAX = 20037508.34278;
	public static final double YMAX = 20037508.34278;
	// level of details
	private static final double[] RESOLUTIONS = { 156543.0339279998, 78271.5169639999, 39135.7584820001, 19567.8792409999,
			9783.93962049996, 4891.96981024998, 2445.98490512499, 1222.99245256249, 611.49622628138, 305.748113140558,
			152.874056570411, 76.4370282850732, 38.2185141425366, 19.1092570712683, 9.55462853563415, 4.77731426794937,
			2.38865713397468, 1.19432856685505, .597164283559817, .298582141647617, .149291070823808, 0.074645535411904,
			0.037322767705952, 0.018661383985268 };
	/**
	 * Both tables have 24 entries and halve at each level, e.g. 156543.03 to 78271.52. Level 0
	 * resolution times 256 pixels, 156543.0339 * 256 = 40075016.69, equals XMAX - XMIN.
	 */
	private static final double[] SCALES = { 591657527.591555, 295828763.795777, 147914381.897889, 73957190.948944,
			36978595.474472, 18489297.737236, 9244648.868618, 4622324.434309, 2311162.217155, 1155581.108577,
			577790.554289, 288895.277144, 144447.638572, 72223.819286, 36111.909643, 18055.954822, 9027.977411,
			4513.988705, 2256.994353, 1128.497176, 564.248588, 282.124294, 141.062147, 70.531074 };

	private int minZoom;
	private int maxZoom;
	private String attributionText;

	/**
	 * Round-robin position into tileServerUrls.
	 */
	private int serverIndex = 0;

	private static String ATTRIBUTION_HTML = "<a href=\"http://www.openstreetmap.org/\">Map tiles from OpenStreetMap</a>";

	/**
	 * Constructs an OpenStreetMap layer that can be added into a MapView
	 * through MapView.addLayer(Layer).
	 */
	public OpenStreetMapLayer() {
		this(true);
	}

	/**
	 * Constructs an OpenStreetMap layer.
	 * 
	 * @param configure
	 *            - set whether to initialize this layer when constructing it.
	 */
	public OpenStreetMapLayer(boolean configure) {
		// Defaults to zoom levels 0 through 18 on the three public servers.
		this(TILE_SERVER_URLS, 0, 18, ATTRIBUTION_HTML, configure);
	}

	public OpenStreetMapLayer(String[] tileServerUrls, int minZoomLevel,
			int maxZoomLevel, String attributionText,
			final boolean configure) {
		super(configure);
		this.configure(tileServerUrls, minZoomLevel, maxZoomLevel,
				attributionText, configure);
	}

	// validates and stores the settings, then optionally initializes the layer in the background
	private void configure(String[] tileServerUrls, int minZoomLevel,
			int maxZoomLevel, String attributionText,
			final boolean configure) {
		if (tileServerUrls == null || tileServerUrls.length == 0) {
			throw new IllegalArgumentException(
					"Tile server URLs cannot be null or empty");
		}

		// Rule enforced: 0 <= minZoomLevel <= maxZoomLevel <= 24, the table length.
		if (minZoomLevel < 0 || minZoomLevel > maxZoomLevel
				|| maxZoomLevel > RESOLUTIONS.length) {
			throw new IllegalArgumentException(
					"minimum or maximum zoom levels are not set correctly");
		}
		this.tileServerUrls = new String[tileServerUrls.length];
		// Copied so later changes to the caller's array do not reach this layer.
		System.arraycopy(tileServerUrls, 0, this.tileServerUrls, 0, tileServerUrls.length);
		this.minZoom = minZoomLevel;
		this.maxZoom = maxZoomLevel;
		this.attributionText = attributionText;
		serverIndex = 0;
		if (configure) {
			try {
				// Initialization runs on the service executor, so the constructor returns before
				// the layer is ready. If the executor rejects the task, the failure is only logged
				// and the layer stays uninitialized.
				getServiceExecutor().submit(new Runnable() {
					@Override
					public void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException rjee) {
				Log.e("ArcGIS", "initialization of the layer failed.", rjee);
			}
		}
	}

	/**
	 * Returns the layer's attribution text.
	 * 
	 * @return the attribution html.
	 */
	public String getAttributionText() {
		return this.attributionText;
	}

	/**
	 * Returns the maximum zoom-level (or LOD) of the map.
	 * 
	 * @return maximum zoom-level supported by this layer.
	 */
	public int getMaxZoomLevel() {
		return this.maxZoom;
	}

	/**
	 * Returns the minimum zoom-level (or LOD) of the map.
	 * 
	 * @return the minimum zoom-level supported by this layer
	 * 
	 */
	public int getMinZoomLevel() {
		return minZoom;
	}

	/**
	 * Downloads OpenStreetMap tile. This method is used internally only.
	 */
	@Override
	protected byte[] getTile(final int level, final int col, final int row) throws IOException {
		// Levels outside the range return an empty array without any network request.
		if (level < minZoom || level > maxZoom) {
			// return blank tile
			return new byte[]{};
		}

		// rotate through the tile servers
		String baseTileUrl = tileServerUrls[serverIndex];
		// Wraps to 0; with three servers the order is 0, 1, 2, 0.
		serverIndex = serverIndex + 1 < tileServerUrls.length ? serverIndex + 1 : 0;
		// For example level 3, column 2, row 5 gives "<server>/3/2/5.png".
		String tileUrlStr = baseTileUrl + "/" + level + "/" + col + "/" + row + ".png";
		return PortalRequestHandler.fetchBytes(tileUrlStr, (Map) null);
	}
	
	/**
	 * Gets the tile URLs used by this Layer.
	 * 
	 * @return URLs used by this layer
	 */
	public String[] getTileServerURLs() {
		return this.tileServerUrls;
	}
	
	/**
	 * initialize the OpenStreetMap layer from the TiledServiceLayer base class.
	 */
	@Override
	protected void initLayer() {

		if (getID() == 0L) {
			nativeHandle = create();
		}

		// Checked again because create can leave the id at 0.
		if (getID() == 0L) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e("ArcGIS", "name =" + getName());
		} else {
			try {
				// get OpenStreetMap full extent
				Envelope fullEnv = new Envelope(XMIN, YMIN, XMAX, YMAX);
				Point origin = new Point(XMIN, YMAX);
				
				// Only the first maxZoom + 1 table entries are used; maxZoom 18 copies indices 0 to
				// 18.
				int numLevels = Math.min(maxZoom + 1, RESOLUTIONS.length);
				double[] resolutions = new double[numLevels];
				double[] scales = new double[numLevels];

				System.arraycopy(RESOLUTIONS, 0, resolutions, 0, numLevels);
				System.arraycopy(SCALES, 0, scales, 0, numLevels);
				
				// set OSM to have WKID of 102100 as default
				setDefaultSpatialReference(SpatialReference.create(102100));
				
				// create the OpenStreetMap specific tiling scheme
				// with a DPI of 96 and 256x256 tiles
				TileInfo tileInfo = new TileInfo(origin, scales, resolutions, numLevels, 96 , TILE_WIDTH,
						TILE_HEIGHT);

				// reinitialize the layer properties
				setFullExtent(fullEnv);
				setTileInfo(tileInfo);

				// Base initialization runs last, after the extent and tiling scheme are set.
				super.initLayer();

			} catch (Exception e) {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1007));
				Log.e("ArcGIS", "OSM map name =" + getName(), e);
			}
		}
	}

	/**
	 * Replaces the {KEY} placeholder in the tile server URLs with the given API key.
	 * 
	 * @param key the API key
	 */
	public void setKey(String key) {
		// A null key does nothing.
		if (key == null || tileServerUrls == null){
			return;
		}

		List<String> finalTileServeUrls = new ArrayList<String>(tileServerUrls.length);
		
		for (String tileServerUrl : tileServerUrls) {
			// The key is used as a regex replacement string, so '$' and '\' in it have special
			// meaning.
			tileServerUrl = tileServerUrl.replaceAll("\\{KEY\\}", key);
			finalTileServeUrls.add(tileServerUrl);
		}
		// A new array replaces the old one, so arrays returned earlier by getTileServerURLs keep
		// the placeholder. Once replaced, the placeholder is gone, so later calls find nothing to
		// substitute.
		tileServerUrls = finalTileServeUrls.toArray(new String[0]);
	}
}
