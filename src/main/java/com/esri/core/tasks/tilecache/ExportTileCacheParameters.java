package com.esri.core.tasks.tilecache;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This class defines the {@code ExportTileCacheParameters} object, which you
 * can use to pass parameters to the {@link ExportTileCacheTask}. The
 * {@link ExportTileCacheParameters} has properties specific to the
 * operation, such as a specific area of interest to export and the format.
 */
public class ExportTileCacheParameters extends ActionInput {

	/**
	 * Property name for the {@code tilePackage} input in a {@code Map} of
	 * parameters for {@link ExportTileCacheTask}. The type of the associated
	 * value is the string representation of a boolean.
	 */
	private static final String TILE_PACKAGE_FIELD = "tilePackage";

	/**
	 * Property name for the {@code createItem} input in a {@code Map} of
	 * parameters for {@link ExportTileCacheTask}. The type of the associated
	 * value is the string representation of a boolean.
	 */
	private static final String CREATE_ITEM_FIELD = "createItem";

	/**
	 * Property name for the {@code optimizeTilesForSize} input in a {@code Map}
	 * of parameters for {@link ExportTileCacheTask}. The type of the associated
	 * value is the string representation of a boolean.
	 */
	private static final String RECOMPRESS_FIELD = "optimizeTilesForSize";

	/**
	 * Property name for the {@code compressionQuality} input in a {@code Map} of
	 * parameters for {@link ExportTileCacheTask}. The type of the associated
	 * value is the string representation of an int.
	 */
	private static final String RECOMPRESSION_QUALITY_FIELD = "compressionQuality";

	/**
	 * Property name for the {@code levels} input in a {@code Map} of parameters
	 * for {@link ExportTileCacheTask}. The associated value is either a
	 * comma-separated list of levels or a "min-max" range.
	 */
	private static final String LEVELS_FIELD = "levels";

	/**
	 * Property name for the {@code exportBy} input in a {@code Map} of
	 * parameters for {@link ExportTileCacheTask}. The type of the associated
	 * value is a {@code String}.
	 */
	private static final String EXPORT_BY_FIELD = "exportBy";

	/**
	 * Property name for the {@code areaOfInterest} input in a {@code Map} of
	 * parameters for {@link ExportTileCacheTask}. The type of the associated
	 * value is a JSON representation of a {@code FeatureSet}.
	 */
	private static final String AREA_OF_INTEREST_FIELD = "areaOfInterest";

	/**
	 * Property name for the {@code exportExtent} input in a {@code Map} of
	 * parameters for {@link ExportTileCacheTask}. The type of the associated
	 * value is a JSON respresentation of an {@code Envelope}.
	 */
	private static final String EXPORT_EXTENT_FIELD = "exportExtent";

	/**
	 * Defines the field or attribute of the tile cache that is used when
	 * determining which levels and scales to export.
	 */
	public enum ExportBy {
		/**
		 * The unique identifier of the level.
		 */
		ID("levelId");

		private String _value;

		private ExportBy(String value) {
			_value = value;
		}

		/**
		 * Converts a String to an {@code ExportBy}.
		 * 
		 * @param value the string value corresponding to the export type
		 * @return the corresponding {@code ExportBy} value
		 */
		public static ExportBy fromString(String value) {
			if ("levelId".equals(value)) {
				return ID;
			}
			return null;
		}

		/**
		 * Returns the {@code String} representation of the {@code ExportBy}
		 * recognized by the REST API.
		 * 
		 * @return the {@code String} representation of the {@code ExportBy}
		 */
		public String getValue() {
			return _value;
		}

		@Override
		public String toString() {
			return _value;
		}

	}

	private static final long serialVersionUID = 1L;

	private Geometry mAreaOfInterest;
	private SpatialReference mAreaOfInterestSR;
	private double[] mLevels;
	private boolean mRecompressTileCache;
	private int mRecompressionQuality;
	private boolean mCreateAsTilePackage;
	private ExportBy mExportBy = ExportBy.ID;
	private boolean mUsingRange = false;
	private double mMinRange = Double.NaN;
	private double mMaxRange = Double.NaN;
	private boolean mCreateItem = false;

	/**
	 * Constructs an {@code ExportTileCacheParameters} from details about
	 * how the resulting export should be structured.
	 * 
	 * @param createAsTilePackage indicates whether to create the truncated
	 *            tile cache as a Tile Package (true) or as a compact/exploded
	 *            cache (false)
	 * @param levels the levels to generate
	 * @param exportBy the way to use levels for determining which levels to
	 *            export/copy
	 * @param aoi the area to use for export
	 * @param spatialReference the spatial reference of the area of interest
	 *            geometry
	 */
	public ExportTileCacheParameters(boolean createAsTilePackage,
			double[] levels, ExportBy exportBy, Geometry aoi,
			SpatialReference spatialReference) {
		// List mode: mUsingRange stays false and the range ends stay NaN.
		mCreateAsTilePackage = createAsTilePackage;
		mLevels = levels;
		mExportBy = exportBy;
		mAreaOfInterest = aoi;
		mAreaOfInterestSR = spatialReference;
	}

	/**
	 * Constructs an {@code ExportTileCacheParameters} from details about
	 * how the resulting export should be structured.
	 * 
	 * @param createAsTilePackage indicates whether to create the truncated
	 *            tile cache as a Tile Package (true) or as a compact/exploded
	 *            cache (false)
	 * @param minLevel minimum zoom level for export
	 * @param maxLevel maximum zoom level for export
	 * @param aoi the area to use for export
	 * @param spatialReference the spatial reference of the area of interest
	 *            geometry
	 */
	public ExportTileCacheParameters(boolean createAsTilePackage, int minLevel,
			int maxLevel, Geometry aoi, SpatialReference spatialReference) {
		// Range mode: mLevels stays null. Export is always by level ID here.
		mCreateAsTilePackage = createAsTilePackage;
		mMinRange = minLevel;
		mMaxRange = maxLevel;
		mUsingRange = true;
		mExportBy = ExportBy.ID;
		mAreaOfInterest = aoi;
		mAreaOfInterestSR = spatialReference;
	}

	/**
	 * Sets the zoom level to stop export at.
	 * 
	 * @param maxLevelOfDetail the zoom level
	 */
	public void setMaxLevelOfDetail(int maxLevelOfDetail) {
		mExportBy = ExportBy.ID;
		mUsingRange = true;
		mMaxRange = maxLevelOfDetail;
	}

	/**
	 * Sets the zoom level to start export at.
	 * 
	 * @param minLevelOfDetail the zoom level
	 */
	public void setMinLevelOfDetail(int minLevelOfDetail) {
		mExportBy = ExportBy.ID;
		mUsingRange = true;
		mMinRange = minLevelOfDetail;
	}

	/**
	 * Defines the levels to generate, represented as an array of doubles.
	 * 
	 * @param levels the levels to generate, represented as an array of doubles
	 */
	public void setLevels(double[] levels) {
		// Switches back to list mode. The old min and max stay stored and still take part in
		// equals and hashCode.
		mUsingRange = false;
		mLevels = levels;
	}

	/**
	 * Properties exposed with a {@code getter}<br>
	 * 
	 * Returns the list of levels to be exported.
	 * 
	 * @return The list of levels to be exported.
	 */
	public double[] getLevels() {
		return mLevels;
	}

	/**
	 * Properties exposed with a {@code getter}<br>
	 * 
	 * Returns the last level to be exported.
	 * 
	 * @return The last level to be exported.
	 */
	public int getMaxLevelOfDetail() {
		// A range that was never set is NaN; Math.ceil keeps NaN and the int cast turns it into 0.
		// A stored 2.3 is reported as 3.
		return (int) Math.ceil(mMaxRange);
	}

	/**
	 * Properties exposed with a {@code getter}<br>
	 * 
	 * Returns the first level to be exported.
	 * 
	 * @return The first level to be exported.
	 */
	public int getMinLevelOfDetail() {
		// Same rounding as the maximum: NaN gives 0, and 2.3 gives 3.
		return (int) Math.ceil(mMinRange);
	}

	/**
	 * Defines whether the cache should be recompressed (True) or not (False).
	 * 
	 * @param recompressTileCache Whether the cache should be recompressed (True)
	 *            or not (False)
	 */
	public void setRecompressTileCache(boolean recompressTileCache) {
		mRecompressTileCache = recompressTileCache;
	}

	/**
	 * Properties exposed with a {@code getter}<br>
	 * 
	 * Returns whether the cache should be recompressed or not.
	 * 
	 * @return Whether the cache should be recompressed or not.
	 */
	public boolean getRecompressTileCache() {
		return mRecompressTileCache;
	}

	/**
	 * Sets the quality of the recompressed tile cache, defined as an integer
	 * representing the percentage.
	 * 
	 * @param recompressionQuality the quality of the recompressed tile cache
	 *            which must be in the range 0-100
	 */
	public void setRecompressionQuality(int recompressionQuality) {
		if (recompressionQuality < 0 || recompressionQuality > 100) {
			throw new IllegalArgumentException(
					"Recompression quality must be in range 0-100");
		}
		mRecompressionQuality = recompressionQuality;
	}

	/**
	 * Properties exposed with a {@code getter}<br>
	 * 
	 * Returns the quality of the recompressed tile cache, defined as an integer
	 * representing the percentage.
	 * 
	 * @return The quality of the recompressed tile cache.
	 */
	public int getRecompressionQuality() {
		return mRecompressionQuality;
	}

	/**
	 * Sets whether the exported tile cache should be placed in the user's
	 * GeoWarehouse. Defaults to {@code false}.
	 * 
	 * @param createItem The value indicating if the tile cache should be
	 *            exported to the user's GeoWarehouse.
	 */
	public void setOutputToGeoWarehouse(boolean createItem)
	{
		mCreateItem = createItem;
	}
	
	/**
	 * Returns the value indicating if the tile cache should be exported to the
	 * user's GeoWarehouse. Defaults to {@code false}.
	 * 
	 * @return The value indicating if the tile cache should be exported to the
	 *         user's GeoWarehouse.
	 */
	public boolean isOutputToGeoWarehouse()
	{
		return mCreateItem;
	}

	/**
	 * Returns a {@code String} representation of the {@code ExportTileCacheParameters}
	 * object to be used in a REST API call.
	 * 
	 * @return JSON representation
	 */
	public String toJson() throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator jsonGen = GeometryJsonUtils.createGenerator(writer);

		jsonGen.writeStartObject();

		jsonGen.writeBooleanField(TILE_PACKAGE_FIELD, mCreateAsTilePackage);
		jsonGen.writeStringField(LEVELS_FIELD, generateLevels());
		jsonGen.writeStringField(EXPORT_BY_FIELD, mExportBy.getValue());
		jsonGen.writeStringField(AREA_OF_INTEREST_FIELD, GeometryEngine.geometryToJson(mAreaOfInterestSR, mAreaOfInterest));
		jsonGen.writeBooleanField(RECOMPRESS_FIELD, mRecompressTileCache);
		jsonGen.writeNumberField(RECOMPRESSION_QUALITY_FIELD,
				mRecompressionQuality);
		jsonGen.writeBooleanField(CREATE_ITEM_FIELD, mCreateItem);

		jsonGen.writeEndObject();

		jsonGen.close();

		return writer.toString();
	}

	/**
	 * Creates an {@code ExportTileCacheParameters} instance from a input JSON
	 * representation.
	 * 
	 * @param parser the JSON parser to generate an {@code ExportTileCacheParameters}
	 * @return an {@code ExportTileCacheParameters}, or {@code null} if the
	 *         parser is not positioned at a JSON object
	 * @throws JsonParseException if the JSON cannot be parsed
	 */
	public static ExportTileCacheParameters fromJson(JsonParser parser)
			throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser)) {
			return null;
		}

		// Fields missing from the JSON keep their defaults: list mode, null levels, NaN range
		// ends, ExportBy.ID, no area of interest.
		ExportTileCacheParameters parameters = new ExportTileCacheParameters();
		// Each pass starts on a field name. nextToken then steps to its value, and skipChildren
		// steps over nested values of unknown fields.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String currentName = parser.getCurrentName();
			parser.nextToken(); // move to value
			if (currentName.equals(TILE_PACKAGE_FIELD)) {
				parameters.mCreateAsTilePackage = parser.getBooleanValue();
			} else if (currentName.equals(LEVELS_FIELD)) {
				parameters.getLevelsFromJSON(parser.getText());
			} else if (currentName.equals(EXPORT_BY_FIELD)) {
				// An unrecognized exportBy string stores null here.
				parameters.mExportBy = ExportBy.fromString(parser.getText());
			} else if (currentName.equals(AREA_OF_INTEREST_FIELD)) {
				// The value is geometry JSON held inside a string, so it needs its own parser.
				JsonParser polygonParser = GeometryJsonUtils.createParser(parser
						.getText());
				MapGeometry extent = GeometryEngine
						.jsonToGeometry(polygonParser);
				if (extent != null) {
					parameters.mAreaOfInterest = extent.getGeometry();
					parameters.mAreaOfInterestSR = extent
							.getSpatialReference();
				}
			} else if (currentName.equals(RECOMPRESS_FIELD)) {
				parameters.mRecompressTileCache = parser.getBooleanValue();
			} else if (currentName.equals(RECOMPRESSION_QUALITY_FIELD)) {
				parameters.mRecompressionQuality = parser.getIntValue();
			} else if (currentName.equals(CREATE_ITEM_FIELD))
			{
				parameters.mCreateItem = parser.getBooleanValue();
			} else {
				parser.skipChildren();
			}
		}

		return parameters;
	}

	@Override
	public boolean validate() {
		return Geometry.isArea(mAreaOfInterest.getType().value());
	}

	/**
	 * Used only by fromJson, which fills the fields directly.
	 */
	private ExportTileCacheParameters() {
	}

	/**
	 * Builds the form parameters for the request. compressionQuality is sent only when
	 * recompression is on. The area of interest adds parameters only for Envelope and Polygon; any
	 * other geometry type adds neither exportExtent nor areaOfInterest.
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> requestParams = new HashMap<String, String>();

		requestParams.put(TILE_PACKAGE_FIELD, mCreateAsTilePackage ? "true"
				: "false");
		requestParams.put(LEVELS_FIELD, generateLevels());
		requestParams.put(EXPORT_BY_FIELD, mExportBy.getValue());
		requestParams.put(RECOMPRESS_FIELD, mRecompressTileCache ? "true"
				: "false");
		requestParams.put(CREATE_ITEM_FIELD, mCreateItem ? "true"
				: "false");
		if (mRecompressTileCache) {
			requestParams.put(RECOMPRESSION_QUALITY_FIELD,
					Integer.toString(mRecompressionQuality));
		}
		// An envelope is sent as exportExtent only, in its own spatial reference, with no
		// areaOfInterest.
		if (mAreaOfInterest instanceof Envelope) {
			requestParams.put(EXPORT_EXTENT_FIELD,
					GeometryEngine.geometryToJson(mAreaOfInterestSR,
							mAreaOfInterest));
		} else if (mAreaOfInterest instanceof Polygon) {
			// A polygon is sent twice: its bounding envelope as exportExtent in the original
			// spatial reference, and the shape itself as areaOfInterest.
			Envelope e = new Envelope();
			mAreaOfInterest.queryEnvelope(e);
			requestParams.put(EXPORT_EXTENT_FIELD,
					GeometryEngine.geometryToJson(mAreaOfInterestSR, e));
			// areaOfInterest needs WGS84
			SpatialReference wgs84 = SpatialReference
					.create(4326);
			// Projects to WGS84 (wkid 4326) before serializing. The result is cast back to Polygon
			// because a projected polygon stays a polygon.
			Polygon poly = (Polygon) GeometryEngine.project(mAreaOfInterest,
					mAreaOfInterestSR, wgs84);
			String polyJson = GeometryEngine.geometryToJson(wgs84, poly);
			// Wraps the polygon as a feature set holding one feature that has only a geometry.
			requestParams.put(AREA_OF_INTEREST_FIELD,
	        String.format("{ \"features\": [{\"geometry\":%s}]}", polyJson));
		}

		return requestParams;
	}

	/**
	 * Builds the "levels" value. In range mode it rounds both ends up, so 2.3 and 5.0 give
	 * "2-5"... more exactly "3-5". In list mode with ExportBy.ID each entry is cast to int, which
	 * truncates toward zero, so {0, 1.7, 3} gives "0,1,3". An empty array gives "".
	 */
	private String generateLevels() {

		if (mUsingRange) { // min-max
			return String.format("%d-%d", (int) Math.ceil(mMinRange),
					(int) Math.ceil(mMaxRange));
		} else { // comma-separated list
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (double d : mLevels) {
				sb.append(i > 0 ? "," : "");
				if (mExportBy == ExportBy.ID) {
					sb.append(((Integer) (int) d).toString());
				} else {
					sb.append(((Double) d).toString());
				}
				i++;
			}
			return sb.toString();
		}
	}

	/**
	 * Inverse of generateLevels. "3-7" sets range mode with min 3 and max 7. "1,4,9" fills mLevels
	 * with {1, 4, 9}. Any text containing "-" is read as a range, so "1-2-3" throws. The list
	 * branch leaves mUsingRange as it is.
	 */
	private void getLevelsFromJSON(String levelIds) {
		if (levelIds.contains("-")) { // min-max
			String[] split = levelIds.split("-");
			if (split.length != 2) {
				throw new IllegalArgumentException(
						"Currently only support a single range for tile cache levels");
			}
			mUsingRange = true;
			mMinRange = Double.valueOf(split[0]);
			mMaxRange = Double.valueOf(split[1]);
		} else { // comma-separated list
			String[] split = levelIds.split(",");
			mLevels = new double[split.length];
			for (int i = 0; i < split.length; i++) {
				mLevels[i] = Double.valueOf(split[i]);
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime 
				* result
				+ ((mAreaOfInterest == null) ? 0 : generateGeometryHashcode(mAreaOfInterest));
		result = prime
				* result
				+ ((mAreaOfInterestSR == null) ? 0 : mAreaOfInterestSR.getID());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result
				+ (mCreateAsTilePackage ? 1231 : 1237);
		result = prime * result
				+ ((mLevels == null) ? 0 : Arrays.hashCode(mLevels));
		result = prime * result
				+ ((mExportBy == null) ? 0 : mExportBy.hashCode());
		result = prime * result
				+ (mRecompressTileCache ? 1231 : 1237);
		result = prime * result
				+ mRecompressionQuality;
		result = prime * result
				+ Double.valueOf(mMinRange).hashCode();
		result = prime * result
				+ Double.valueOf(mMaxRange).hashCode();
		result = prime * result 
				+ (mCreateItem ? 1231 : 1237);
		return result;
	}

	/**
	 * Hashes the vertices in order. pathIndex counts vertices across all paths, not paths. A null
	 * geometry hashes to 1.
	 */
	private int generateGeometryHashcode(Geometry geometry) {
		int hashCode = 1;

		if (geometry != null) {
			if (geometry instanceof MultiPath) {
				MultiPath multiPath = (MultiPath) geometry;
				for (int pathIndex = 0; pathIndex < multiPath.getPointCount(); pathIndex++) {
					hashCode = generatePointHashCode(31, hashCode,
							multiPath.getPoint(pathIndex));
				}
			} else if (geometry instanceof MultiPoint) {
				MultiPoint multiPoint = (MultiPoint) geometry;
				for (int pointIndex = 0; pointIndex < multiPoint.getPointCount(); pointIndex++) {
					hashCode = generatePointHashCode(31, hashCode,
							multiPoint.getPoint(pointIndex));
				}
			} else if (geometry instanceof Envelope) {
				Envelope envelope = (Envelope) geometry;
				// Mixes the corners in a fixed order: upper-left, upper-right, lower-left,
				// lower-right. The prime factor makes the order matter.
				hashCode = generatePointHashCode(
						31,
						generatePointHashCode(
								31,
								generatePointHashCode(31, generatePointHashCode(31, hashCode, envelope.getUpperLeft()), envelope.getUpperRight()),
								envelope.getLowerLeft()), envelope.getLowerRight());
			} else {
				// Any geometry that is not a multipath, multipoint or envelope must be a Point to
				// reach this cast.
				hashCode = generatePointHashCode(31, hashCode, (Point) geometry);
			}
		}

		return hashCode;
	}

	/**
	 * X and Y are added, so (1, 2) and (2, 1) contribute the same value.
	 */
	private int generatePointHashCode(final int prime, int result, Point point) {
		return prime * result
				+ Double.valueOf(point.getX()).hashCode() + Double.valueOf(point.getY()).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact class, so an instance of a subclass is never equal to one of this
		// class.
		if (ExportTileCacheParameters.class != obj.getClass())
			return false;
		ExportTileCacheParameters other = (ExportTileCacheParameters) obj;
		if (mAreaOfInterest == null) {
			if (other.mAreaOfInterest != null)
				return false;
		} else if (!GeometryEngine.equals(mAreaOfInterest, other.mAreaOfInterest, mAreaOfInterestSR)) {
			return false;
		}
		if (mAreaOfInterestSR == null) {
			if (other.mAreaOfInterestSR != null)
				return false;
		} else if (other.mAreaOfInterestSR == null
				|| mAreaOfInterestSR.getID() != other.mAreaOfInterestSR.getID()) {
			return false;
		}
		if (mCreateAsTilePackage != other.mCreateAsTilePackage)
			return false;
		if (mLevels == null) {
			if (other.mLevels != null)
				return false;
		} else if (!Arrays.equals(mLevels, other.mLevels))
			return false;
		if (mExportBy == null) {
			if (other.mExportBy != null)
				return false;
		} else if (!mExportBy.equals(other.mExportBy))
			return false;
		if (mRecompressTileCache != other.mRecompressTileCache)
			return false;
		if (mRecompressionQuality != other.mRecompressionQuality)
			return false;
		if (Double.compare(mMinRange, other.mMinRange) != 0)
			return false;
		if (Double.compare(mMaxRange, other.mMaxRange) != 0)
			return false;
		if (mCreateItem != other.mCreateItem)
			return false;
		return true;
	}

}
