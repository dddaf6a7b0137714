/*
 * Converts between WMS coordinate-system identifiers and numeric EPSG codes, and holds a named
 * envelope for one bounding box. parseCode and toCodes turn "EPSG:n" or "CRS:n" strings into
 * numbers. toCrsString goes the other way by choosing a name from a server's advertised list.
 * isEpsgInVersionRange tests a code against a fixed range table, and swapAxes exchanges an
 * envelope's x and y extents. Instances carry only an envelope and a name, which the layer parser
 * fills in.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * CRS info
 * 
 * Not intended to be used directly in client code.
 * 
 */

public class CrsInfo {
	
	public static String crs84 = "CRS:84", 
			epsg4326 = "EPSG:4326",
			epsg102100 = "EPSG:102100", epsg3857 = "EPSG:3857" ;
	
	/**
	 * Trims the identifier and matches its prefix in any case, then returns the EPSG number. Null,
	 * an unknown prefix, a non-integer suffix or a CRS number absent from crsEpsgPairs gives -1.
	 * Example: " epsg:900913 " becomes 3857, "CRS:84" becomes 4326, and "CRS:1" gives -1.
	 */
	public static int parseCode(String crsCode) {
		if (crsCode != null) {
			crsCode = crsCode.trim();
			if (crsCode.toUpperCase(Locale.ENGLISH).startsWith("EPSG:")) {
				try {
					int code = Integer.parseInt(crsCode.substring(5));
					// 900913 is returned as 3857, so callers see one number for both spellings.
					if (code == 900913)
						return 3857;
					return code;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (crsCode.toUpperCase(Locale.ENGLISH).startsWith("CRS:")) {
				try {
					int code = Integer.valueOf(crsCode.substring(4));
					// Pairs are scanned two entries at a time: the even index holds the CRS number
					// and the next odd index holds its EPSG code.
					for (int i = 0; i < crsEpsgPairs.length / 2; i++) {
						if (code == crsEpsgPairs[i * 2])
							return crsEpsgPairs[i * 2 + 1];
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	
		return -1;
	}
	
	/**
	 * Inclusive low-high pairs checked by isEpsgInVersionRange. The scan is linear and stops at
	 * the first hit, so entry order, such as the last pair sitting out of sequence, does not
	 * change the result.
	 */
	private static int [][] epsgCodeRanges = {
			{4001,4999}, {2044,2045}, {2081,2083}, {2085,2086}, 
			{2093,2093}, {2096,2098}, {2105,2132}, {2169,2170}, 
			{2176,2180}, {2193,2193}, {2200,2200}, {2206,2212}, 
			{2319,2319}, {2320,2462}, {2523,2549}, {2551,2735}, 
			{2738,2758}, {2935,2941}, {2953,2953}, {3006,3030}, 
			{3034,3035}, {3058,3059}, {3068,3068}, {3114,3118}, 
			{3126,3138}, {3300,3301}, {3328,3335}, {3346,3346}, 
			{3350,3352}, {3366,3366}, {3416,3416}, {20004,20032}, 
			{20064,20092}, {21413,21423}, {21473,21483}, {21896,21899},
			{22171,22177}, {22181,22187}, {22191,22197}, {25884,25884},
			{27205,27232}, {27391,27398}, {27492,27492}, {28402,28432},
			{28462,28492}, {30161,30179}, {30800,30800}, {31251,31259},
			{31275,31279}, {31281,31290}, {31466,31700}, {3038,3051}
			};
	
	// CRS code followed by its EPSG code
	private static int [] crsEpsgPairs = {84, 4326, 83, 4269, 27, 4267};
	
	
	// True for an EPSG code within the listed ranges when the version is 1.3.0
	public static boolean isEpsgInVersionRange(String version, String crsCode) {
		// The version must equal "1.3.0" exactly; any other string, including null, returns false.
		if (!"1.3.0".equals(version))
			return false;
		// The length test runs before trimming, so strings of four characters or fewer are
		// rejected without parsing.
		if (crsCode == null || crsCode.length() <= 4)
			return false;
		crsCode = crsCode.trim();
		if (crsCode.toUpperCase(Locale.ENGLISH).startsWith("CRS:"))
			return false;
		if (crsCode.toUpperCase(Locale.ENGLISH).startsWith("EPSG:")) {
			try {
				// Example: "EPSG:4326" gives 4326, which falls inside 4001 to 4999, so the result
				// is true. "EPSG:3857" matches no pair and falls through to false. A non-integer
				// suffix is swallowed silently here, unlike in parseCode.
				int code = Integer.valueOf(crsCode.toUpperCase(Locale.ENGLISH).substring(5));
				
				for (int i = 0; i < epsgCodeRanges.length; i++) {
					if (code >= epsgCodeRanges[i][0] && code <= epsgCodeRanges[i][1])
						return true;
				}
			} catch (NumberFormatException e) {
			}
		}
		return false;
	}
	
	/**
	 * Null or empty input yields null rather than an empty array. Codes follow the set's iteration
	 * order, and entries parseCode cannot read appear as -1.
	 */
	public static int[] toCodes(Set<String> crsNames) {
		if (crsNames == null || crsNames.size() <= 0)
			return null;
		int codes[] = new int[crsNames.size()];
		int index = 0;
		for (String crsName: crsNames) {
			codes[index++] = parseCode(crsName);
		}
	
		return codes;
	}
	
	/**
	 * Picks the identifier to send for a spatial reference, preferring a name listed in crsNames.
	 * Latest ID 3857 tries EPSG:3857, EPSG:3785 and EPSG:102100 in that order, and falls back to
	 * EPSG:102113 whether or not it is listed. IDs 4326, 4269 and 4267 prefer CRS:84, CRS:83 and
	 * CRS:27. Other IDs, and every ID when the list is null, become "EPSG:" plus getID().
	 */
	public static String toCrsString(SpatialReference spatialRef, List<String> crsNames) {
		if (spatialRef == null)
			return null;
		if (crsNames == null)
			return "EPSG:" + spatialRef.getID();
		
		String crsName = null;
	
		// Only this branch tests getLatestID; the later branches test getID.
		if (spatialRef.getLatestID() == 3857)
		{
			if (crsNames.contains("EPSG:3857"))
				crsName = "EPSG:3857";
			else if (crsNames.contains("EPSG:3785"))
				crsName = "EPSG:3785";
			else if (crsNames.contains("EPSG:102100"))
				crsName = "EPSG:102100";
			else
				crsName = "EPSG:102113";
		}
		else if (spatialRef.getID() == 4326)
		{
			if (crsNames.contains("CRS:84"))
				crsName = "CRS:84";
			else
				crsName = "EPSG:4326";
		}
		else if (spatialRef.getID() == 4269)
		{
			if (crsNames.contains("CRS:83"))
				crsName = "CRS:83";
			else
				crsName = "EPSG:4269";
		}
		else if (spatialRef.getID() == 4267)
		{
			if (crsNames.contains("CRS:27"))
				crsName = "CRS:27";
			else
				crsName = "EPSG:4267";
		}
		else {
			crsName = "EPSG:" + spatialRef.getID();
		}
		
		return crsName;
	}
	
	/**
	 * Returns a new envelope with x and y exchanged, leaving the input untouched; null gives null.
	 * Example: x -180..180 and y -90..90 become x -90..90 and y -180..180.
	 */
	public static Envelope swapAxes(Envelope env) {
		if (env == null)
			return null;
		
		Envelope newEnv = new Envelope();
		newEnv.setXMax(env.getYMax());
		newEnv.setYMax(env.getXMax());
		newEnv.setXMin(env.getYMin());
		newEnv.setYMin(env.getXMin());
		return newEnv;
	}
	
	/**
	 * Package-private; WmsLayer sets the name from a BoundingBox element's SRS or CRS attribute
	 * and the envelope from its coordinate attributes.
	 */
	Envelope envelope;
	String name;
	
	public Envelope getEnvelope() {
		return envelope;
	}

	public String getName() {
		return name;
	}

	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
