package com.esri.core.geometry;

/**
 * Abstract class that forms a cursor designed to enumerate geometries.
 */
abstract class GeometryCursor {

	/**
	 * Returns the next geometry on each invocation.
	 * @return
	 * The next geometry of the cursor.
	 */
	public abstract Geometry next();
	
	/**
	 * Returns the associated geometry id for an input geometry in order to track the origin of the result geometry.
	 * @return An integer which the id of the associated input geometry.
	 */
	public  abstract int getGeometryID();
	
	
}
