package com.esri.android.map.bing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.bing.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonParser;

/**
 * This layer draws maps from the Bing website. A valid application ID is
 * required.
 */
public class BingMapsLayer extends TiledServiceLayer {

	/**
	 * the map style types available when displaying a map from Bing.
	 *
	 */
	public static enum MapStyle {
		/**
		 * The label is both what toString and fromString use and the last path segment of the
		 * metadata request URL.
		 */
		AERIAL("Aerial"), AERIAL_WITH_LABELS("AerialWithLabels"), ROAD("Road");
		String label;
		private MapStyle(String label) {
			this.label = label;
		}
		/**
		 * Matching is exact and case-sensitive on the label, such as "AerialWithLabels", not the
		 * constant name; unknown or null input returns null.
		 */
		public static MapStyle fromString(String style) {
			if (AERIAL.toString().equals(style)) {
				return AERIAL;
			}
			
			if (AERIAL_WITH_LABELS.toString().equals(style)) {
				return AERIAL_WITH_LABELS;
			}
			
			if (ROAD.toString().equals(style)) {
				return ROAD;
			}
			
			return null;
		}

		public String toString() {
			return label;
		}
	}

	/**
	 * Each resolution halves the previous one. At level 0, 2 × 20037508.34 / 78271.517 ≈ 512
	 * pixels, so the full extent is two 256-pixel tiles across.
	 */
	private static final double[] resolutions = { 
		78271.5169639999,
        39135.7584820001,
        19567.8792409999,
        9783.93962049996,
        4891.96981024998,
        2445.98490512499,
        1222.99245256249,
        611.49622628138,
        305.748113140558,
        152.874056570411,
        76.4370282850732,
        38.2185141425366,
        19.1092570712683,
        9.55462853563415,
        4.77731426794937,
        2.38865713397468,
        1.19432856685505,
        0.597164283559817,
        0.298582141647617,
        0.149291070823808,
        0.074645535411904,
        0.037322767705952,
        0.018661383985268 };

	/**
	 * Must stay the same length as resolutions, because scales.length is passed to TileInfo as the
	 * level count (23).
	 */
	private static final double[] scales = { 295828763.795777, 147914381.897889,
			73957190.948944, 36978595.474472, 18489297.737236,
			9244648.868618, 4622324.434309, 2311162.217155,
			1155581.108577, 577790.554289, 288895.277144,
			144447.638572, 72223.819286, 36111.909643,
			18055.954822, 9027.977411, 4513.988705,
			2256.994353, 1128.497176, 564.248588,
			282.124294, 141.062147, 70.531074 };
	private MapStyle mapStyle = MapStyle.ROAD;
	private String mapVersion = "v1";
	private String culture = "en-US";
	private String appId = null;
	private URL logoUrl;

	/**
	 * These are static, so every BingMapsLayer shares one logo, and the last layer to load
	 * metadata replaces the stream.
	 */
	private static Bitmap logoBitmap;
	private static ByteArrayInputStream logoStream;

	public static final double BING_MAPS_XMIN = -20037508.34278;
	public static final double BING_MAPS_YMIN = -20037508.34278;
	public static final double BING_MAPS_XMAX = 20037508.34278;
	public static final double BING_MAPS_YMAX =  20037508.342787;

	private static String apiVersion = "V1";

	private static String metadataBaseUrl = "https://dev.virtualearth.net/REST/"
			+ apiVersion + "/Imagery/Metadata/";

	private BingMapsResult metadataResult;

	/**
	 * Constructs an instance of BingMapsLayer and automatically initialize it
	 * to download and display the map.
	 * 
	 * @param appId
	 *            the bing maps application ID
	 * @param mapStyle
	 *            the type of map to return.
	 */
	public BingMapsLayer(String appId, MapStyle mapStyle) {
		this(appId, mapStyle, true);
	}

	/**
	 * Constructs an instance of BingMapsLayer.
	 * 
	 * @param appId
	 *            the bing maps application ID
	 * @param mapStyle
	 *            the type of map to return.
	 * @param initialize
	 *            if should auto-initialize the layer and display the map.
	 */
	public BingMapsLayer(String appId, MapStyle mapStyle, boolean initialize) {
		super(metadataBaseUrl);
		this.appId = appId;
		this.mapStyle = mapStyle;
		// Builds the culture from the default locale, so "en_US" becomes "en-US"; this replaces
		// the field's initial value.
		culture = Locale.getDefault().toString().replace('_', '-');
		isBingMap = true;
		// init the layer if requested
		if (initialize) {
			// Initialization runs on the service executor. If the executor rejects the task, the
			// failure is only logged and the layer stays uninitialized.
			try {
				this.getServiceExecutor().submit(new Runnable() {
					public void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException e) {
				Log.e("ArcGIS",
						"initialization of the layer failed.", e);
			}
		}
	}

	/**
	 * Throws when the app ID is null or blank, which makes metadata fetching and so layer
	 * initialization fail.
	 */
	private Map<String, String> buildQueryParams() throws Exception {
		if (appId == null || appId.trim().length() == 0) {
			throw new Exception(
					"No Bing Maps application ID defined, unable to create the layer.");
		}
		// LinkedHashMap keeps the parameters in insertion order in the request.
		Map<String, String> queryParams = new LinkedHashMap<String, String>();
		queryParams.put("mv", mapVersion);
		queryParams.put("key", appId);
		queryParams.put("uriScheme", "https");
		return queryParams;
	}

	// Loads the Bing logo data into memory.
	private void loadLogo() {
		// Reads the whole logo into memory in 1024-byte chunks so it can be decoded later without
		// reopening the URL. Errors are logged, not thrown, so a missing logo never blocks the
		// layer.
		InputStream inputStream = null;
		try {
			if (getLogoUrl() != null) {
				inputStream = getLogoUrl().openStream();
				// Reading data.
				final int bufferSize = 1024;
				final byte[] buffer = new byte[bufferSize];
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				while (true) {
					int ln = inputStream.read(buffer);
					if (ln == -1) {
						break;
					}
					out.write(buffer, 0, ln);
				}
				logoStream = new ByteArrayInputStream(out.toByteArray());
			}
		} catch (IOException e) {
			Log.e("ArcGIS",
					"Error while trying to load the Bing logo.", e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Log.e("ArcGIS",
						"Error while trying to load the Bing logo.", e);
			}
		}
	}

	/**
	 * Retrieves the service information from the server.
	 * 
	 * @throws Exception
	 *             if no service information can be retrieved from the server.
	 */
	void createMainHandler() throws Exception {
		
		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(metadataBaseUrl + mapStyle.toString(),
						buildQueryParams(), null);
		Response response = new Response(BingMapsResult.class);
		response.fromJson(jsonParser);
		if (response.getResults() == null || response.getResults().isEmpty()) {
			throw new Exception(
					"No Bing Maps information retrieved, unable to create the layer.");
		}
		// Only the first result is used. Its imageUrl is a template with {culture}, {subdomain}
		// and {quadkey} placeholders that getTile fills in.
		metadataResult = (BingMapsResult) response.getResults().get(0);
		setUrl(metadataResult.getImageUrl());
		logoUrl = response.getBrandLogoUri();
		loadLogo();
	}

	/**
	 * Returns the Bing Maps application ID assigned to this layer.
	 * 
	 * @return the Bing Maps application ID.
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * Returns the Bing Maps logo. It is decoded once, on the first call with a
	 * width and height greater than 1.
	 * 
	 * @param width
	 *            the Bing logo's width
	 * @param height
	 *            the Bing logo's height
	 * @return the Bing logo as a Bitmap.
	 */
	public Bitmap getBingLogo(int width, int height) {
		// Calls with width or height of 1 or less return null until a first successful call
		// decodes the logo.
		if (logoBitmap == null && logoStream != null) {
			if (width > 1 && height > 1) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.outHeight = height;
				options.outWidth = width;
				options.inPurgeable = true;
				Bitmap decoded = BitmapFactory.decodeStream(logoStream, null,
						options);
				logoBitmap = decoded != null ? Bitmap.createScaledBitmap(decoded,
						width, height, true) : null;
				try {
					logoStream.close();
				} catch (IOException e) {
					Log.e("ArcGIS", "Error while trying to close.", e);
				}
				// Clearing the stream makes the decode happen only once; later calls return the
				// cached bitmap.
				logoStream = null;
			}
		}
		return logoBitmap;
	}

	/**
	 * Returns the culture assigned to this layer.
	 * 
	 * @return the culture assigned to this layer.
	 */
	public String getCulture() {
		return culture;
	}

	/**
	 * Returns the URL of the logo.
	 * 
	 * @return the URL of the logo.
	 */
	public URL getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Returns the map style for this layer.
	 * 
	 * @return the map style for this layer.
	 */
	public MapStyle getMapStyle() {
		return mapStyle;
	}

	/**
	 * Returns the mapVersion parameter assigned to this layer.
	 * 
	 * @return the mapVersion parameter assigned to this layer.
	 */
	public String getMapVersion() {
		return mapVersion;
	}

	
	@Override
	protected byte[] getTile(int level, int col, int row) throws Exception {
		String tileURL = metadataResult.getImageUrl().replaceFirst(
				"\\{culture\\}", culture);
		if (metadataResult.getImageUrlSubdomains() == null
				|| metadataResult.getImageUrlSubdomains().length == 0) {
			throw new Exception(
					"No subdomains have been retrieved: the tile URL cannot be constituted!");
		}
		// Spreads tile requests over the subdomains by row. With 4 subdomains, row 6 uses index 2.
		int subDomainIndex = row % metadataResult.getImageUrlSubdomains().length;
		String subdomain = metadataResult.getImageUrlSubdomains()[subDomainIndex];
		tileURL = tileURL.replaceFirst("\\{subdomain\\}", subdomain);
		
		// Bing quadkey: one base-4 digit per level, column bit + 2 * row bit
		String quadKey = "";
		// Level 0 yields one digit, so level n yields n + 1 digits, most significant bit first.
		// For example, level 1, col 3, row 1 gives "13".
		for (int i = level + 1; i > 0; i--) {
			char digit = '0';
			int mask = 1 << (i - 1);
			if ((col & mask) != 0) {
				digit++;
			}
			if ((row & mask) != 0) {
				digit++;
				digit++;
			}
			quadKey += digit;
		}
		tileURL = tileURL.replaceFirst("\\{quadkey\\}", quadKey);
		
		return PortalRequestHandler.fetchBytesIntercepted(tileURL, null, null, responseInterceptor);
	}
	
	ResponseListener responseInterceptor = new ResponseListener() {

		@Override
		public boolean onResponseInterception(HttpResponse response) {
			// Returns true only when the first X-VE-Tile-Info header equals "no-tile", ignoring
			// case; a missing header gives false.
			Header[] headers = response.getHeaders("X-VE-Tile-Info");
			if (headers != null && headers.length > 0){
				return "no-tile".equalsIgnoreCase(headers[0].getValue());
			}
			return false;
		}
	};

	@Override
	protected void initLayer() {
		// The native handle is created once; if the ID is still 0 afterwards, the layer reports
		// status -1000 and stops.
		if (this.getID() == 0) {
			// need to create the native handle
			this.nativeHandle = create();
		}
		if (this.getID() == 0) {
			this.changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e("ArcGIS", "url =" + getUrl());
		} else {
			try {
				// synchronous metadata request
				createMainHandler();
				setDefaultSpatialReference(SpatialReference.create(WEB_MERCATOR_SPATIAL_REFERENCE_WKID));
				setFullExtent(new Envelope(BING_MAPS_XMIN, BING_MAPS_YMIN,
						BING_MAPS_XMAX, BING_MAPS_YMAX));
				// The tile origin is the top-left corner of the extent (XMIN, YMAX).
				setTileInfo(new TileInfo(new Point(BING_MAPS_XMIN,
						BING_MAPS_YMAX), scales, resolutions, scales.length, 96,
						metadataResult.getImageWidth(), metadataResult.getImageHeight()));
				
				// Called last, after spatial reference, extent and tile info are set. Any
				// exception above reports status -1005 instead.
				super.initLayer();

			} catch (Exception e) {
				this.changeStatus(OnStatusChangedListener.STATUS
						.fromInt(-1005));
				Log.e("ArcGIS", "Bing map url =" + getUrl(), e);
			}
		}
	}

	/**
	 * Re-downloads and redisplays the map.
	 */
	public void refresh() {
		try {
			this.getServiceExecutor().submit(new Runnable() {
				public void run() {
					// Refetching metadata picks up changes to app ID, style or map version; cached
					// tiles are cleared only if that succeeds.
					if (isInitialized()) {
						try {
							createMainHandler();
							clearTiles();
						} catch (Exception e) {
							Log.e("ArcGIS", "Re-initialization of the layer failed.",
									e);
						}
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// ignored
		}
	}

	/**
	 * The credentials overload is a no-op, so the app ID overload below is the way to
	 * reinitialize.
	 */
	@Override
	public void reinitializeLayer(UserCredentials credentials) {
		// do nothing
	}

	/**
	 * Re-downloads and redisplays the map using a new application ID
	 * 
	 * @param appId
	 *            the new application ID.
	 */
	public void reinitializeLayer(String appId) {
		this.appId = appId;
		super.reinitializeLayer(null);
	}

	/**
	 * Set the bing maps application ID
	 * 
	 * @param appId
	 *            the application ID.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Sets the culture parameter.
	 * 
	 * @param culture
	 *            the culture parameter.
	 */
	public void setCulture(String culture) {
		// Null or single-character values are ignored and the current culture is kept.
		if (culture != null && culture.length() > 1) {
			this.culture = culture;
		}
	}

	/**
	 * Sets the map style.
	 * 
	 * @param mapStyle
	 *            the map style.
	 */
	public void setMapStyle(MapStyle mapStyle) {
		// Like setAppId and setMapVersion, this only takes effect at the next metadata fetch, on
		// initialization or refresh().
		this.mapStyle = mapStyle;
	}

	/**
	 * Sets the mapVersion parameter.
	 * 
	 * @param mapVersion
	 *            the mapVersion parameter.
	 */
	public void setMapVersion(String mapVersion) {
		this.mapVersion = mapVersion;
	}

}
