package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.Symbol;

import java.util.Map;

/**
 * Describes a geographic feature.
 */
public interface Feature {

	/**
	 * Returns an object reference that represents an attribute value for a
	 * Feature.
	 * 
	 * @param attributeName
	 *            a attribute name
	 * @return attribute value.
	 */
	public Object getAttributeValue(String attributeName);

	/**
	 * Returns the attribute fields for a Feature.
	 * 
	 * @return map of attributes
	 */
	public Map<String, Object> getAttributes();

	/**
	 * Returns a Feature geometry.
	 * 
	 * @return geometry
	 */
	public Geometry getGeometry();

	/**
	 * Returns the feature ID.
	 * 
	 * @return ID
	 */
	public long getId();

	/**
	 * Returns the spatial reference of feature geometry.
	 * 
	 * @return spatial reference
	 */
	public SpatialReference getSpatialReference();

	/**
	 * Returns symbol.
	 * 
	 * @return symbol
	 */
	public Symbol getSymbol();

}
