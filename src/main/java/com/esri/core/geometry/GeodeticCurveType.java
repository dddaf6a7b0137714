package com.esri.core.geometry;

/**
 * Codes of the curve types used by geodetic operations.
 */
interface GeodeticCurveType {
	int Geodesic = 0;
	/**
	 * Each code is the previous one plus one, giving 0 to 4. Inserting a constant shifts every
	 * later code.
	 */
	int Loxodrome = Geodesic + 1;
	int GreatElliptic = Loxodrome + 1;
	int NormalSection = GreatElliptic + 1;
	int ShapePreserving = NormalSection + 1;
}
