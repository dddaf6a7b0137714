package com.esri.core.internal.tasks.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An internal class that implements an action input, or parameters for geocode
 * operations.
 * 
 */
public class ReverseGeocodeParams extends ActionInput {

	private static final long serialVersionUID = 1L;

	/**
	 * The location to reverse geocode.
	 * 
	 */
	public Point location;
	/**
	 * The locator attempts to find an address within this distance from the
	 * specified location.
	 */
	public double distance;
	/**
	 * The spatial reference of the input geometry. When null, the location is
	 * sent as plain x,y coordinates.
	 */
	public SpatialReference inSR;
	/**
	 * The spatial reference of the output geometries.
	 */
	public SpatialReference outSR;

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (inSR == null) {
			// location must not be null. The coordinates are joined as doubles, e.g. x=1.5, y=2
			// gives "1.5,2.0".
			params.put("location", location.getX() + "," + location.getY());
		} else {
			params.put("location",
					GeometryEngine.geometryToJson(inSR, location));
		}

		// Always sent; an unset distance is sent as "0.0".
		params.put("distance", String.valueOf(distance));
		if (outSR != null) {
			params.put("outSR", String.valueOf(outSR.getID()));
		}
		return params;
	}

	@Override
	public boolean validate() {
		return true;
	}
}
