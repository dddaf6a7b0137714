package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for FeatureSet
 * 
 */
public class FeatureUtil {

	/**
	 * Utility to get the graphics of a FeatureSet into a mapping keyed by an
	 * Integer.
	 * 
	 * @param featureSet
	 *            to be transformed
	 * @param names
	 *            name of the Integer attribute used as key; if null, a
	 *            running index is used as key
	 * @return a map of the graphics by key
	 */
	public static final Map<Integer, Graphic> getGraphicMap(
			FeatureSet featureSet, String names) {
		Map<Integer, Graphic> retVal = new HashMap<Integer, Graphic>();
		if (featureSet != null) {
			Graphic[] gs = featureSet.getGraphics();

			if (gs != null) {
				// Running index when no key attribute is named; with a name it is overwritten by
				// each graphic's attribute.
				Integer itr = 0;
				for (Graphic g : gs) {
					if (g != null) {
						if (names != null) {
							// A non-Integer value throws ClassCastException, a missing one gives a
							// null key, and a repeated key keeps only the later graphic.
							itr = (Integer) g.getAttributeValue(names);
							retVal.put(itr, g);
						} else {
							// The index counts only non-null graphics, so keys run 0, 1, 2 without
							// gaps.
							retVal.put(itr++, g);
						}
					}
				}
			}

		}
		return retVal;
	}

	 /**
     * Creates a new Graphic with the given id, geometry, symbol and attributes.
     */
	 public static final Graphic newGraphic(int id, Geometry geometry, Symbol d, Map<String, Object> attributes){
		 return new Graphic(id, geometry, d, attributes);		 
	 }

	 /**
	     * Sets the geometry type of the given FeatureSet, if it is not null.
	     */
	    public static final void updateFeatureSetGeometryType(FeatureSet fs, Geometry.Type type) {
	        // Does nothing for a null set.
	        if (fs != null)
	            fs.setGeometryType(type);
	    }
	    
	    
	    /**
	     * Creates a new Graphic with the given id, geometry, symbol, attributes
	     * and index.
	     */
	     public static final Graphic newGraphic(int id, Geometry geometry, Symbol d, Map<String, Object> attributes, int index){
	    	 return new Graphic(id, geometry, d, attributes, index);	    	 
	     }
}
