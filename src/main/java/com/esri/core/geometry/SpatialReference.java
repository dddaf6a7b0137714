package com.esri.core.geometry;

import com.esri.core.internal.geometry.ConversionType;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents the spatial reference of geometries.
 * <p>
 * WKID describes a specific spatial reference. It is a well-known identifier
 * for a coordinate system and datum.
 * </p>
 * <p>
 * WKT describes a spatial reference well-known text.
 * </p>
 */
public class SpatialReference implements Serializable {
	private static final long serialVersionUID = 1L;

	static {
		// The engine is initialized before the constants below are assigned.
		GeometryEngine.initializeEngine();
	}

	/**
	 * WGS 1984 Spatial Reference ID
	 */
	public static int WKID_WGS84 = 4326;

	/**
	 * Web Mercator Spatial Reference ID
	 */
	public static int WKID_WGS84_WEB_MERCATOR = 102113;

	/**
	 * Spatial Reference ID
	 */
	public static int WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE = 102100;

	public static int WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE_10 = 3857;

	/**
	 * Named constants to specify the supported coordinate system types.
	 * @see SpatialReference.
	 */
	public enum Type {
		/**
		 * The coordinate system was neither projected nor geographic, or the
		 * coordinate system type is not supported for this application.
		 */
		LOCAL(0),
		/**
		 * The spatial reference is a geographic coordinate system.
		 */
		GEOGRAPHIC(1),
		/**
		 * The spatial reference is a projected coordinate system.
		 */
		PROJECTED(2);

		private int code;

		Type(int code) {
			this.code = code;
		}

		/**
		 * Any unrecognised code maps to LOCAL rather than failing.
		 */
		public static Type fromCode(int code) {
			switch (code) {
			case 0:
				return LOCAL;
			case 1:
				return GEOGRAPHIC;
			case 2:
				return PROJECTED;
			default:
				return LOCAL;
			}
		}

		public static int toCode(Type e) {
			return e.code;
		}
	}

	protected SpatialReference() {
	}

	protected SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	private SpatialReference(String wkt) {
		this.wkt = wkt;
	}

	/**
	 * Creates a new spatial reference instance with well-known ID
	 * (<tt>WKID</tt>).
	 * 
	 * @param wkid
	 *            The well-known ID of the spatial reference.
	 * @return A spatial reference with the specified <tt>WKID</tt>.
	 */
	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	/**
	 * Creates a new spatial reference instance using well-known text
	 * description.
	 * 
	 * @param wkt
	 *            The string spatial reference defined by well-known text.
	 * 
	 * @return A spatial reference with the specified well-known text
	 *         description.
	 */
	public static SpatialReference create(String wkt) {
		SpatialReference sr = new SpatialReference(wkt);
		// The text is kept exactly as given, and the ID is whatever the engine reports for it.
		sr.wkid = nativeGetWKID(wkt);
		return sr;
	}

	/**
	 * Creates a new SpatialReference instance with local spatial reference.
	 * 
	 * @return a new SpatialReference instance with local spatial reference
	 */
	public static SpatialReference createLocal() {
		// The ID stays at its default of -1, so getText returns null and ID-based lookups return
		// -1.
		return new SpatialReference();
	}

	/**
	 * Creates a new SpatialReference instance with local spatial reference.
	 * 
	 * @param unit
	 *            one of enumerated types that specifies the unit used in the
	 *            local spatial reference.
	 * 
	 * @return a new SpatialReference instance with local spatial reference.
	 * @see Unit
	 * @see #getUnit()
	 */
	public static SpatialReference createLocal(Unit unit) {
		SpatialReference sr = new SpatialReference();
		sr.unit = unit;
		return sr;
	}

	public static SpatialReference fromJson(JsonParser jp)
			throws IOException {
		if (!GeometryJsonUtils.isStartObject(jp))
			return null;

		int wkid = 0;
		String wkt = null;

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken(); // move to the value
			JsonToken tok = jp.getCurrentToken();
			// A JSON null leaves the field at its default. Unknown fields are skipped, including
			// nested objects and arrays.
			if (tok == JsonToken.VALUE_NULL)
				continue;

			if ("wkid".equals(name)) {
				wkid = jp.getIntValue();
			} else if ("wkt".equals(name)) {
				wkt = jp.getText();
			} else {
				jp.skipChildren();
			}
		}

		return fromIdOrText(wkid, wkt);
	}

	/**
	 * The geometry library's JSON import reads a "spatialReference" object through its own reader;
	 * the keys and the choice between ID and text are those of fromJson(JsonParser).
	 */
	static SpatialReference fromJson(JsonReader jr) throws Exception {
		JsonToken start = jr.currentToken() == null ? jr.nextToken() : jr.currentToken();
		if (start != JsonToken.START_OBJECT)
			return null;

		int wkid = 0;
		String wkt = null;
		while (jr.nextToken() != JsonToken.END_OBJECT) {
			String name = jr.currentString();
			if (jr.nextToken() == JsonToken.VALUE_NULL)
				continue;
			if ("wkid".equals(name)) {
				wkid = jr.currentIntValue();
			} else if ("wkt".equals(name)) {
				wkt = jr.currentString();
			} else {
				jr.skipChildren();
			}
		}
		return fromIdOrText(wkid, wkt);
	}

	private static SpatialReference fromIdOrText(int wkid, String wkt) {
		// An ID of zero or less is ignored. If building from the ID throws
		// IllegalArgumentException, the text is used instead when present; without text the
		// exception propagates.
		if (wkid > 0) {
			try {
				return SpatialReference.create(wkid);
			} catch (IllegalArgumentException e) {
				if (wkt == null || wkt.length() == 0) {
					throw e;
				}
			}
		}

		// Returns null when the input holds neither a positive ID nor non-empty text.
		if (wkt == null || wkt.length() == 0) {
			return null;
		}

		return SpatialReference.create(wkt);
	}

	private int wkid = -1;

	private String wkt = null;

	private Unit unit = null;

	private double tolerance = Double.NaN;

	private SpatialReference gcs = null;

	double getTolerance(int scaleCode) {
		return nativeGetTolerance(wkid, scaleCode);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SpatialReference))
			return false;

		SpatialReference asr = (SpatialReference) obj;
		int id_a = asr.getID();
		if (getID() == id_a)
			return true;

		// When at least one side has a positive ID, any two of the three Web Mercator IDs count as
		// equal.
		if (getID() > 0 || id_a > 0) {
			if (this.isAnyWebMercator() && asr.isAnyWebMercator())
				return true;

			if (this.getID() > 0 && id_a > 0)
				return false;
		}

		// Text is compared case-insensitively. Calling getText here can fetch the text from the
		// engine and cache it on both objects.
		String wkt = asr.getText();
		if (wkt != null && this.getText() != null)
			return this.getText().toLowerCase().equals(wkt.toLowerCase());

		return false;
	}

	@Override
	public int hashCode() {
		// Equality can link references by ID, by Web Mercator ID or by text, so one shared value
		// keeps the hash consistent with equals.
		return 0;
	}

	/**
	 * Returns convergence angle for a given point.
	 * @return convergence angle for a given point.
	 */
	public double getConvergenceAngle(Point pt) {
		return nativeGetConvergenceAngle(pt.getX(), pt.getY(), wkid);
	}

	/**
	 * Returns coordinate system type (geographic or projected) for the spatial
	 * reference of the operator.
	 * 
	 * @see Type
	 */
	public Type getCoordinateSystemType() {
		// An ID of 0 means the reference is described only by its text, so the engine is asked
		// about the text rather than an ID.
		if (wkid == 0) {
			return Type.fromCode(nativeGetCoordinateSystemTypeFromWKT(wkt));
		} else {
			return Type.fromCode(nativeGetCoordinateSystemType(wkid));
		}
	}

	/**
	 * A local reference (createLocal) has neither an ID nor a text; the geometry library asks
	 * this before it relates or imports geometries.
	 */
	boolean isLocal() {
		return wkid == -1 && wkt == null;
	}

	/**
	 * Returns the geographic coordinate system of this spatial reference.
	 * 
	 * @return geographic coordinate system
	 */
	public SpatialReference getGCS() {
		// Computed once and cached. The result is built from the bare ID without any text or unit.
		if (gcs == null) {
			int gcsID = nativeGetGCS(wkid);
			gcs = new SpatialReference(gcsID);
		}
		return gcs;
	}

	/**
	 * Returns the <tt>WKID</tt> of the spatial reference.
	 * 
	 * @return the <tt>WKID</tt> of the spatial reference instance. Note, the
	 *         value of <tt>-1</tt> is returned in case <tt>WKID</tt> is not
	 *         created.
	 */
	public int getID() {
		return wkid;
	}

	/**
	 * Returns the most recent ID of the spatial reference or "latest-WKID".
	 * 
	 * @return the most recent ID of the spatial reference. It returns -1 if
	 *         <tt>WKID</tt> is not set.
	 */
	public int getLatestID() {
		// 0 routes the lookup to the text form, -1 means no ID was set, and any other ID is looked
		// up directly.
		if (wkid == 0) {
			return nativeGetLatestIDFromWKT(wkt);
		} else if (wkid != -1) {
			return nativeGetLatestID(wkid);
		}
		return -1;
	}

	/**
	 * Returns an old style ID of the spatial reference.
	 * 
	 * @return old style ID of the spatial reference It returns -1 if
	 *         <tt>WKID</tt> is not set.
	 */
	public int getOldID() {
		if (wkid == 0) {
			return nativeGetOldIDFromWKT(wkt);
		} else if (wkid != -1) {
			return nativeGetOldID(wkid);
		}
		return -1;
	}

	/**
	 * Returns the pannable extent of the spatial reference.
	 * 
	 * @return the pannable extent, or null if it is not available.
	 */
	public Envelope getPannableExtent() {
		if (wkid != -1) {
			double[] mbr = nativeGetPannableExtent(wkid);
			// An extent is built only when the engine returns exactly four values, passed to
			// Envelope in array order.
			if (mbr != null && mbr.length == 4) {
				return new Envelope(mbr[0], mbr[1], mbr[2], mbr[3]);
			}
		}
		return null;
	}

	/**
	 * Returns the well-known text that describes the spatial reference.
	 * 
	 * @return well-known text that describes the spatial reference.
	 */
	public String getText() {
		if (wkt == null && wkid == -1)
			return null;

		// The text is fetched from the engine once and cached. After this, wkt is non-null for
		// this instance.
		if (wkt == null) {
			wkt = nativeGetWKT(wkid);
		}

		return wkt;
	}

	/**
	 * Returns the tolerance for spatial reference.
	 * 
	 * @return tolerance of the spatial reference
	 */
	public double getTolerance() {
		// NaN marks "not yet computed". If the engine returns NaN, the lookup repeats on every
		// call. Scale code 0 is used.
		if (Double.isNaN(tolerance))
			tolerance = getTolerance(0);

		return tolerance;
	}

	/**
	 * Returns the <tt>Unit</tt> instance of the spatial reference.
	 * 
	 * @return the <tt>Unit</tt> instance of the spatial reference.
	 */
	public Unit getUnit() {
		// A positive ID takes priority over text. A local reference without text keeps the unit
		// passed to createLocal, or null.
		if (unit == null) {
			if (wkid > 0)
				unit = Unit.create(nativeGetUnit(wkid));
			else if (wkt != null)
				unit = Unit.fromWkt(wkt);
		}
		return unit;
	}

	/**
	 * Says if the particular spatial reference is one of the WKIDs of web
	 * mercator: 102100, 102113 or 3857.
	 */
	public boolean isAnyWebMercator() {
		return (wkid == WKID_WGS84_WEB_MERCATOR)
				|| (wkid == WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE)
				|| (wkid == WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE_10);
	}

	public boolean isWGS84() {
		return (wkid == WKID_WGS84);
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		// Only a positive ID is written, so a reference known only by its text serializes as {}.
		if (wkid > 0) {
			sb.append("\"wkid\":" + wkid);
		}

		sb.append("}");

		return sb.toString();
	}

	@Override
	public String toString() {
		return "SpatialReference [mWKID=" + wkid + ", mWKT=" + wkt + ", mUnit="
				+ unit + ", mTolerance=" + tolerance + ", mGCS=" + gcs + "]";
	}

	/**
	 * Java serialization writes a SpatialReferenceSerializer in place of this object, so these
	 * fields are never serialized directly.
	 */
	Object writeReplace() throws ObjectStreamException {
		SpatialReferenceSerializer ret = new SpatialReferenceSerializer();
		ret.setSpatialReferenceByValue(this);
		return ret;
	}

	static List<Point> parseToPoints(List<String> strings,
			SpatialReference sr, ConversionType conversionType,
			int resolution12) {
		// A null conversionType is not checked here and fails when its code is read.
		if ((strings == null) || (sr == null))
			throw new RuntimeException(
					"Conversion of coordinates failed. Input coordinates and/or spatial reference is null.");

		String[] pointStrings = strings.toArray(new String[0]);
		double[][] coordinates = nativeToPoints(pointStrings, sr.getID(),
				sr.getText(), conversionType.getCode(), resolution12);

		return toPointList(coordinates);
	}

	static List<String> pointsToStrings(List<Point> points,
			SpatialReference sr, ConversionType conversionType,
			int resolution12, int mPrecision, boolean trimExtraZeros,
			boolean multiPointToMultiark) {
		if ((points == null) || (sr == null))
			throw new RuntimeException(
					"Conversion of points failed. Input points and/or spatial reference is null.");

		String[] pointStrings = nativeFromPoints(toCoordinateArray(points),
				sr.getID(), sr.getText(), conversionType.getCode(),
				resolution12, mPrecision, trimExtraZeros,
				multiPointToMultiark);

		// The returned list is backed by the engine's array and has a fixed size, so add and
		// remove throw.
		return Arrays.asList(pointStrings);
	}

	private static List<Point> toPointList(double[][] coordinates) {
		if (coordinates == null)
			return null;

		List<Point> ret = new LinkedList<Point>();
		// Each row must hold at least two values. Only x and y are used, so a row [3.0, 4.0]
		// becomes Point(3.0, 4.0).
		for (int i = 0; i < coordinates.length; i++) {
			Point pt = new Point(coordinates[i][0], coordinates[i][1]);
			ret.add(pt);
		}

		return ret;
	}

	private static double[][] toCoordinateArray(List<Point> points) {
		if (points == null)
			return null;

		int count = points.size();
		double[][] ret = new double[count][2];

		int index = 0;
		// Rows follow the list's iteration order, each as [x, y]. A null point aborts the whole
		// conversion.
		for (Point pt : points) {
			if (pt == null)
				throw new RuntimeException(
						"Conversion of one or more points failed. One of the input points is null.");

			ret[index][0] = pt.getX();
			ret[index][1] = pt.getY();
			index++;
		}

		return ret;
	}

	static native String[] nativeFromPoints(double[][] points_xy, int wkid,
			String wkt, int convType, int resolution12, int mPrecision,
			boolean trimExtraZeros, boolean multiPointToMultiArk);

	static native double nativeGetConvergenceAngle(double x, double y, int sr);

	static native int nativeGetCoordinateSystemType(int sr);

	static native int nativeGetCoordinateSystemTypeFromWKT(String wkt);

	static native int nativeGetGCS(int sr);

	static native int nativeGetLatestID(int sr);

	static native int nativeGetLatestIDFromWKT(String wkt);

	static native int nativeGetOldID(int sr);

	static native int nativeGetOldIDFromWKT(String wkt);

	static native double[] nativeGetPannableExtent(int sr);

	static native double nativeGetTolerance(int sr, int scaleCode);

	static native int nativeGetUnit(int sr);

	static native int nativeGetWKID(String wkt);

	static native String nativeGetWKT(int sr);

	static native double[][] nativeToPoints(String[] pointStrings, int wkid,
			String wkt, int convType, int resolution12);
}
