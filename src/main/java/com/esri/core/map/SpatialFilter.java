package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.tasks.SpatialRelationship;

import java.io.Serializable;

/**
 * This class defines a spatial filter made of a geometry and a spatial
 * relationship.
 */
public class SpatialFilter implements Serializable {
	private static final long serialVersionUID = 1L;
	private Geometry geometry;
	private SpatialRelationship spatialRelationship;

	/**
	 * Constructor of spatial filter
	 * 
	 * @param g
	 *            Geometry used to constrain on.
	 * @param sr
	 *            Spatial relationship applied on the given geometry.
	 */
	public SpatialFilter(Geometry g, SpatialRelationship sr) {
		// Both references are stored as given, so later changes to the geometry object show
		// through this filter.
		this.geometry = g;
		this.spatialRelationship = sr;
	}

	/**
	 * Get the filter geometry
	 * 
	 * @return the filter geometry
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * Get the spatial relationship
	 * 
	 * @return the spatial relationship of this filter
	 */
	public SpatialRelationship getSpatialRelationship() {
		return spatialRelationship;
	}

	/**
	 * Set the filter geometry
	 * 
	 * @param geometry
	 *            The filter geometry to be updated.
	 */
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * Set the spatial relationship of this filter
	 * 
	 * @param spatialRelationship
	 *            The spatial relationship to be updated.
	 */
	public void setSpatialRelationship(
			SpatialRelationship spatialRelationship) {
		this.spatialRelationship = spatialRelationship;
	}
	
	/**
	 * Return a String representation of the Spatial filter. Basic 
	 * informations about the spatial filter are returned in this string
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// geometry must be non-null here because getType is called on it. A null relationship
		// prints as "null".
		String tmp = "Spatial Filter: [Geometry Type: " + this.geometry.getType() + ", " +
				"Spatial Relationship: " + this.spatialRelationship + "]";
		return tmp;
	}
}
