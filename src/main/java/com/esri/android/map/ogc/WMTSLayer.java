package com.esri.android.map.ogc;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.wms.CrsInfo;
import com.esri.core.internal.tasks.wmts.TileImageTask;
import com.esri.core.internal.tasks.wmts.TileInput;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.ogc.OwsDescription;
import com.esri.core.ogc.ResourceUrlInfo;
import com.esri.core.ogc.wmts.WMTSLayerInfo;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.ogc.wmts.WMTSServiceMode;
import com.esri.core.ogc.wmts.WMTSStyle;
import com.esri.core.ogc.wmts.WMTSTileMatrix;
import com.esri.core.ogc.wmts.WMTSTileMatrixLimits;
import com.esri.core.ogc.wmts.WMTSTileMatrixSet;
import com.esri.core.ogc.wmts.WMTSTileMatrixSetLink;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Tiled layer over a WMTS service. Initialization resolves the service info, layer, tile matrix
 * set, style, format and extent, in that order. Tiles are then requested by level, row and column.
 */
public class WMTSLayer extends TiledServiceLayer {
	private WMTSServiceMode serviceMode = WMTSServiceMode.REST;
	private String layerId;
	private String style;
	private String format;
	private String tileMatrixSetId;
	private SpatialReference spatialReference;

	private WMTSTileMatrixSet tileMatrixSet;
	private WMTSTileMatrixSetLink tileMatrixSetLink;
	private String resourceTemplate;
	private boolean preferTemplate;
	private Envelope extent;

	// cached values which need to be initialized.
	private WMTSServiceInfo serviceInfo;
	private WMTSLayerInfo layerInfo;

	/**
	 * Used with DEFAULT_DPI to turn a scale denominator into map units per pixel; see
	 * toResolution.
	 */
	private static final double INCHES_PER_METER = 39.37;
	private static final double DEFAULT_DPI = 90.71446714322002;
	private static final double METERS_PER_DEGREE = 111319.491;

	/**
	 * Constructs a WMTSLayer for the service at the given URL and starts its
	 * initialization.
	 * 
	 * @param url
	 *            Indicates the URL that is used to create a WMTS service
	 */
	public WMTSLayer(String url) {
		this(url, null, true);
	}

	/**
	 * Indicate whether the tile with the provided tile coordinates are within
	 * the valid ranges.
	 * 
	 * @param level
	 *            The tile matrix identifier or the level
	 * @param row
	 *            The index of the row for the tile
	 * @param col
	 *            The index of the column for the tile
	 * @return True if the tile with the given tile coordinates exists, false
	 *         otherwise
	 */
	private boolean isTileInRange(String level, int row, int col) {
		// A matrix with no limits in the link accepts every row and column. Since && binds tighter
		// than ||, a null limit returns true.
		WMTSTileMatrixLimits ml = tileMatrixSetLink
				.getTileMatrixLimitsById(level);

		return null == ml || col >= ml.getMinTileCol()
				&& col <= ml.getMaxTileCol() && row >= ml.getMinTileRow()
				&& row <= ml.getMaxTileRow();
	}

	// Picks the default style of the layer or validates the requested one.
	private void applyStyle(WMTSLayerInfo layerInfo) {
		// An empty style takes the layer default. When the layer has no default, the style stays
		// empty. A requested style the layer does not list throws, and initLayer turns that into
		// an error status.
		if (StringUtil.isNullOrEmpty(style)) {
			WMTSStyle layerStyle = layerInfo.getDefaultStyle();
			if (layerStyle != null) {
				style = layerStyle.getIdentifier();
			}
		} else {
			if (!layerInfo.getStyleIds().contains(style)) {
				throw new IllegalStateException("Requested style " + style
						+ " is invalid");
			}
		}
	}

	/**
	 * Resolves the layer info once and caches it. A requested id must exist. Without an id, the
	 * first layer of the service is used, and an empty layer list makes get(0) throw.
	 */
	private WMTSLayerInfo createMainHandler() {

		if (layerInfo == null && serviceInfo != null) {
			if (layerId != null) {
				layerInfo = serviceInfo.getLayerInfo(layerId);

				if (layerInfo == null) {
					throw new IllegalStateException("Requested layer "
							+ layerId + " is invalid");
				}
			} else {
				layerInfo = serviceInfo.getLayerInfos().get(0);
			}
		}

		// Reached when neither a layer info was given nor the service info has been resolved yet.
		if (layerInfo == null) {
			throw new IllegalStateException("Unable to get layer information");
		}

		return layerInfo;
	}

	/**
	 * Resolved once. A layer built from a layer info reuses that info's service, with no request.
	 * Otherwise the capabilities are fetched with the current credentials and service mode, so
	 * those must be set before initialization.
	 */
	private WMTSServiceInfo resolveServiceInfo() throws Exception,
			ParserConfigurationException, SAXException {

		// When constructed through a layer info the service info is already
		// parsed.
		if (null == serviceInfo) {
			if (layerInfo != null) {
				serviceInfo = layerInfo.getServiceInfo();
			} else {
				serviceInfo = WMTSServiceInfo.fetch(this.getUrl(),
						this.getCredentials(), this.serviceMode);
			}
		}

		return serviceInfo;
	}

	// Chooses the tile matrix set by spatial reference, by the requested
	// identifier or else the first one of the layer.
	private WMTSTileMatrixSet resolveTileMatrixSet() {
		// Cached until setTileMatrixSet clears it. A spatial reference takes priority over
		// tileMatrixSetId.
		if (tileMatrixSet == null) {
			WMTSLayerInfo layerInfo = createMainHandler();
			WMTSServiceInfo serviceInfo = getWmtsServiceInfo();
			WMTSTileMatrixSetLink tms = null;

			if (spatialReference != null) {
				List<WMTSTileMatrixSetLink> tmsLinks = layerInfo
						.getTileMatrixSetLinks();

				for (WMTSTileMatrixSetLink link : tmsLinks) {
					WMTSTileMatrixSet set = serviceInfo
							.getTileMatrixSet(link.getTileMatrixSetIdentifier());

					// Links whose set the service does not describe are skipped. The first set
					// whose CRS equals the requested reference wins.
					if (set != null
							&& spatialReference.equals(set.getSupportedCRS())) {
						tms = link;
						break;
					}
				}

				if (tms == null) {
					throw new IllegalStateException(
							"Given spatial reference: "
									+ spatialReference.getID()
									+ ", is not supported");
				}
			} else {
				if (tileMatrixSetId != null && !tileMatrixSetId.isEmpty()) {
					// An unknown id gives a null link, and tileMatrixSet then stays null.
					tms = layerInfo.getTileMatrixSetLinkById(tileMatrixSetId);
				} else { // Use the first available tile matrix set.
					tms = layerInfo.getTileMatrixSetLinks().get(0);
				}
			}

			if (tms != null) {
				tileMatrixSet = serviceInfo.getTileMatrixSet(tms
						.getTileMatrixSetIdentifier());

				validateTileMatrices(tileMatrixSet);
				// The link is stored only after the matrices pass validation.
				tileMatrixSetLink = tms;
			}
		}

		return tileMatrixSet;
	}

	/**
	 * One level per tile matrix, in list order, so a level index from getTile picks the same
	 * matrix. Origin and tile size come from the first matrix, which validateTileMatrices makes
	 * valid for all. Resolutions read the default spatial reference, so it must be set first.
	 * DEFAULT_DPI is truncated to 90 here.
	 */
	private void setupTileInfo() {
		WMTSTileMatrixSet tileMatrixSet = resolveTileMatrixSet();

		if (tileMatrixSet != null) {
			List<WMTSTileMatrix> tileMatrices = tileMatrixSet.getTileMatrices();

			if (tileMatrices != null) {
				int numLevel = tileMatrices.size();
				double[] scales = new double[numLevel];
				double[] resolutions = new double[numLevel];
				int tmIndex = 0;

				for (WMTSTileMatrix tileMatrix : tileMatrices) {
					scales[tmIndex] = tileMatrix.getScaleDenominator();
					resolutions[tmIndex] = toResolution(scales[tmIndex],
							getDefaultSpatialReference());
					++tmIndex;
				}

				WMTSTileMatrix topMatrix = tileMatrices.get(0);
				Point origin = topMatrix.getTopLeftCorner();
				setTileInfo(new TileInfo(origin, scales, resolutions, numLevel,
						(int) DEFAULT_DPI, topMatrix.getTileWidth(),
						topMatrix.getTileHeight()));
			}
		}
	}

	/**
	 * Get the MIME format used to retrieve this layer.
	 * 
	 * @return The MIME type
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Get the layer identifier
	 * 
	 * @return The layer identifier
	 */
	public String getLayerId() {
		// Filled lazily from the layer info. Failures are swallowed, so this can still return null
		// before initialization.
		if (layerId == null || layerId.isEmpty()) {
			try {
				WMTSLayerInfo wmtsLayerInfo = createMainHandler();

				if (wmtsLayerInfo != null) {
					layerId = wmtsLayerInfo.getIdentifier();
				}
			} catch (Exception e) {
				// Do nothing as we are looking for any chance to find the
				// identifier and this is not a critical operation.
			}
		}

		return layerId;
	}

	/**
	 * Get the layer name.
	 * 
	 * @return The layer name
	 */
	@Override
	public String getName() {
		// Falls back to the layer title and stores it as the name.
		String name = super.getName();

		if (StringUtil.isNullOrEmpty(name)) {
			try {
				OwsDescription wmtsLayerInfo = createMainHandler();

				if (wmtsLayerInfo != null) {
					name = wmtsLayerInfo.getTitle();
					setName(name);
				}
			} catch (Exception e) {
				// Do nothing as we are looking for any chance to find the name
				// and this is not a critical operation.
			}
		}

		return name;
	}

	/**
	 * Get the fetch/interaction mode of the WMTS service
	 * 
	 * @return The fetch/interaction mode of the WMTS service
	 */
	public WMTSServiceMode getServiceMode() {
		return serviceMode;
	}

	/**
	 * Get the used style for the WMTS layer
	 * 
	 * @return The style
	 */
	public String getStyle() {
		return style;
	}

	@Override
	protected byte[] getTile(int level, int col, int row) {
		// The level indexes the tile matrix list. Tiles outside the link's limits return null
		// without a request.
		final WMTSTileMatrix tileMatrix = tileMatrixSet.getTileMatrices().get(
				level);
		String tileMatrixId = tileMatrix.getIdentifier();

		if (!isTileInRange(tileMatrixId, row, col)) {
			return null;
		}

		byte[] data = null;
		TileInput input = null;

		// KVP names the layer and format directly. REST fills the resource template. Any other
		// mode leaves input null.
		switch (serviceMode) {
		case KVP: {
			input = new TileInput(layerInfo.getIdentifier(), style, format,
					tileMatrixSet.getIdentifier(), tileMatrixId, row, col);
		}
			break;
		case REST: {
			input = new TileInput(resourceTemplate, style,
					tileMatrixSet.getIdentifier(), tileMatrixId, row, col);
			// Only the template constructor sets preferTemplate.
			input.setRestMode(this.preferTemplate);
		}
			break;
		default:
			break;
		}

		TileImageTask tie = new TileImageTask(input, getUrl(),
				getCredentials());

		data = tie.fetchTile();

		return data;
	}

	/**
	 * Get the title of this WMTS layer
	 * 
	 * @return The title
	 */
	@Override
	public String getTitle() {
		String t = super.getTitle();

		// The service title is used only once the service info has been resolved.
		if (StringUtil.isNullOrEmpty(t) && serviceInfo != null) {
			t = serviceInfo.getTitle();
		}

		return t;
	}

	/**
	 * Get the WMTS service information
	 * 
	 * @return service information
	 */
	public WMTSServiceInfo getWmtsServiceInfo() {
		return serviceInfo;
	}

	/**
	 * Initializes the layer from the WMTS service description
	 */
	@Override
	protected void initLayer() {
		// The native handle is created once. Zero means creation failed, which is reported as a
		// status without fetching anything.
		if (this.getID() == 0) {
			// Call the native create method
			this.nativeHandle = create();
		}

		if (this.getID() == 0) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e("ArcGIS", "url =" + this.getUrl());
			return;
		}

		try {
			resolveServiceInfo();

			WMTSLayerInfo layerInfo = createMainHandler();
			WMTSTileMatrixSet tileMatrixSet = resolveTileMatrixSet();

			// Style and format are checked against the layer only after the tile matrix set has
			// been chosen.
			applyStyle(layerInfo);
			applyFormat(layerInfo);

			// The layer takes the reference of the chosen tile matrix set, which can differ from
			// one given in the constructor only by the equals check above.
			SpatialReference spatialReference = tileMatrixSet
					.getSupportedCRS();
			Envelope envelope = resolveExtent(layerInfo, tileMatrixSet,
					spatialReference);

			setInitialExtent(envelope);
			setFullExtent(envelope);
			setDefaultSpatialReference(spatialReference);
			// Must follow setDefaultSpatialReference, because resolutions are computed in the
			// default spatial reference.
			setupTileInfo();

			super.initLayer();
		} catch (Exception e) {
			Log.e("ArcGIS", "url =" + this.getUrl(), e);

			// Security failures keep their own code, so listeners can tell them apart from generic
			// failures.
			if (e instanceof EsriSecurityException) {
				EsriSecurityException ese = (EsriSecurityException) e;
				changeStatus(OnStatusChangedListener.STATUS.fromInt(ese.getCode()));
			} else {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			}
		}
	}

	/**
	 * Initialization runs on the service executor. A rejected submit is reported as a failed
	 * status instead of being thrown.
	 */
	public void layerInitialise() {
		try {
			getServiceExecutor().submit(new Runnable() {
				@Override
				public void run() {
					initLayer();
				}
			});
		} catch (RejectedExecutionException re) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
		}
	}

	/**
	 * Set the MIME format to retrieve maps from this layer
	 * 
	 * @param format
	 *            The MIME type
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Set the identifier of the layer
	 * 
	 * @param layerId
	 *            The layer identifier
	 */
	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	/**
	 * Set the fetch/interaction mode of the WMTS service
	 * 
	 * @param sm
	 *            The WMTS service mode
	 */
	public void setServiceMode(WMTSServiceMode sm) {
		this.serviceMode = sm;
	}

	/**
	 * Set the style used to render this layer
	 * 
	 * @param style
	 *            The style of this layer
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Set the identifier of the tile matrix set to be used to get the layer
	 * 
	 * @param tileMatrixSetId
	 *            The tile matrix set identifier
	 */
	public void setTileMatrixSet(String tileMatrixSetId) {
		// Clears the cached set and link so the next resolution uses the new id. It has no effect
		// on which set is chosen while a spatial reference is set.
		tileMatrixSet = null;
		tileMatrixSetLink = null;
		this.tileMatrixSetId = tileMatrixSetId;
	}

	/**
	 * Constructs a WMTSLayer for the service at the given URL and starts its
	 * initialization.
	 * 
	 * @param url
	 *            URL of the service to create a layer against.
	 * @param credentials
	 *            Credentials to access resource
	 */
	public WMTSLayer(String url, UserCredentials credentials) {
		this(url, credentials, true);
	}

	/**
	 * Constructs a WMTSLayer for the service at the given URL.
	 * 
	 * @param url
	 *            URL of the service to create a layer against.
	 * @param credentials
	 *            Credentials to access resource
	 * @param initialize
	 *            Whether to start the initialization right away
	 */
	public WMTSLayer(String url, UserCredentials credentials, boolean initialize) {
		super(url);
		this.credentials = credentials;

		if (initialize) {
			this.layerInitialise();
		}
	}

	/**
	 * An empty format takes the first format the layer lists. A requested format must be listed.
	 */
	private void applyFormat(WMTSLayerInfo layerInfo) {
		if (StringUtil.isNullOrEmpty(format)) {
			List<String> layerFormats = layerInfo.getFormats();
			format = layerFormats.get(0);
		} else {
			if (!layerInfo.getFormats().contains(format)) {
				throw new IllegalStateException("Requested format " + format
						+ " is unsupported");
			}
		}

		// A tile resource for the format replaces resourceTemplate, including one passed to the
		// constructor. Without one, the existing template is kept.
		ResourceUrlInfo ruri = this.layerInfo.getResourceUrlByTypeAndFormat(
				"tile", format);

		if (ruri != null) {
			resourceTemplate = ruri.getTemplate();
		}
	}

	/**
	 * Constructs a WMTSLayer with a full description layer info object.
	 * 
	 * @param layerInfo
	 *            Describes the layer
	 * @param spatialReference
	 *            Spatial reference used to choose the tile matrix set
	 */
	public WMTSLayer(WMTSLayerInfo layerInfo, SpatialReference spatialReference) {
		// Does not start initialization. The URL is taken from the layer's service info.
		super(false);

		if (layerInfo == null) {
			throw new IllegalArgumentException(
					"Parameter layerInfo must not be null");
		}

		this.layerInfo = layerInfo;
		this.spatialReference = spatialReference;

		setUrl(layerInfo.getServiceInfo().getServiceUrl());
	}

	/**
	 * Cached once computed. The order of preference is the layer's extent for the set's wkid, then
	 * the set's own extent, then an extent derived from the first matrix.
	 */
	private Envelope resolveExtent(WMTSLayerInfo layerInfo,
			WMTSTileMatrixSet tileMatrixSet, SpatialReference spatialReference) {
		if (extent == null) {
			extent = new Envelope();

			// Use the layer info extent if found using the wkid of the tile
			// matrix set.
			CrsInfo crsInfo = layerInfo.getExtentByWkid(tileMatrixSet
					.getSupportedCRS().getID());

			if (crsInfo != null) {
				extent = crsInfo.getEnvelope();
			} else {
				extent = tileMatrixSet.getExtent();
			}

			if (extent == null || extent.isEmpty()) {
				// Compute the full extent from the first tile matrix
				WMTSTileMatrix tileMatrix = tileMatrixSet.getTileMatrices()
						.get(0);
				// Example: top-left (0, 1000), 256-pixel tiles, a 2 by 1 matrix and resolution 1
				// give xMax 512 and yMin 744.
				double resolution = toResolution(
						tileMatrix.getScaleDenominator(), spatialReference);
				Point topLeft = tileMatrix.getTopLeftCorner();

				double xMin = topLeft.getX();
				double yMax = topLeft.getY();
				double xMax = xMin + tileMatrix.getTileWidth()
						* tileMatrix.getMatrixWidth() * resolution;
				double yMin = yMax - tileMatrix.getTileHeight()
						* tileMatrix.getMatrixHeight() * resolution;

				extent = new Envelope(xMin, yMin, xMax, yMax);
			}
		}

		return extent;
	}

	/**
	 * Constructs a WMTSLayer from a layer description that fetches its tiles
	 * through the given resource template.
	 * 
	 * @param layerInfo
	 *            Describes the layer
	 * @param spatialReference
	 *            Spatial reference used to choose the tile matrix set
	 * @param resourceTemplate
	 *            Template of the tile resource url
	 */
	public WMTSLayer(WMTSLayerInfo layerInfo, SpatialReference spatialReference,
			String resourceTemplate) {
		// Requires a spatial reference, because the tile matrix set is chosen by it.
		super(true);

		if (layerInfo == null) {
			throw new IllegalArgumentException(
					"Parameter layerInfo must not be null");
		}

		if (spatialReference == null) {
			throw new IllegalArgumentException(
					"Parameter spatialReference must not be null");
		}

		this.layerInfo = layerInfo;
		this.spatialReference = spatialReference;
		this.resourceTemplate = resourceTemplate;
		this.preferTemplate = true;
	}

	// All tile matrices must share origin and tile size.
	private void validateTileMatrices(WMTSTileMatrixSet tMatrixSet) {
		List<WMTSTileMatrix> matrices = tMatrixSet.getTileMatrices();
		int tileMatricesCount = matrices == null ? 0 : matrices.size();

		if (tileMatricesCount > 1) {
			WMTSTileMatrix firstTm = matrices.get(0);

			for (int i = 1; i < tileMatricesCount; i++) {
				WMTSTileMatrix tm = matrices.get(i);

				if (!firstTm.getTopLeftCorner().equals(tm.getTopLeftCorner())
						|| firstTm.getTileHeight() != tm.getTileHeight()
						|| firstTm.getTileWidth() != tm.getTileWidth()) {
					throw new IllegalStateException(
							"Unsupported WMTS tile matrix");
				}
			}
		}
	}

	/**
	 * Map units per pixel. Example: with a meter unit, one unit spans 39.37 × 90.714 ≈ 3571.4
	 * pixels, so scale 1,000,000 gives about 280 m per pixel. The result is NaN for a null
	 * reference or a unit that is neither angular nor linear.
	 */
	private static double toResolution(double scale, SpatialReference wkt) {
		return scale / computeScale(wkt, 1.0d, DEFAULT_DPI);
	}

	/**
	 * Pixels covered by `scale` map units at the given dpi. For a linear unit, this is scale ×
	 * meters per unit × INCHES_PER_METER × dpi.
	 */
	private static double computeScale(SpatialReference wkt, double scale,
			double dpi) {
		if (wkt != null) {
			Unit unit = wkt.getUnit();
			Unit.UnitType unitType = unit.getUnitType();

			if (unitType == Unit.UnitType.ANGULAR || unitType == Unit.UnitType.LINEAR) {
				double toMeters = METERS_PER_DEGREE;

				if (unitType == Unit.UnitType.ANGULAR) {
					// 9102 is the well-known id of the degree unit
					toMeters = Unit.convertUnits(1, unit, Unit.create(9102))
							* METERS_PER_DEGREE;
				} else if (unitType == Unit.UnitType.LINEAR) {
					toMeters = ((LinearUnit) unit).convertToMeters(1);
				}
				return (scale * toMeters) * INCHES_PER_METER * dpi;
			}
		}

		return Double.NaN;
	}
}
