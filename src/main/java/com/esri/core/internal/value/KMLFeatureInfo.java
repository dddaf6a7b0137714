/*
 * Identifies one KML feature by an integer id and a type. Instances are read from a small JSON
 * object by parse or built directly with the public constructor, and the type text is mapped to
 * the FEATURETYPE enum through each constant's label.
 */
package com.esri.core.internal.value;

import java.util.EnumSet;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class KMLFeatureInfo {
	
	/**
	 * The labels mix KML element names with geometry type names. fromString matches the label, not
	 * the constant name.
	 */
	public enum FEATURETYPE {
		FOLDER("Folder"),
		GROUND_OVERLAY("GroundOverlay"),
		LINE("esriGeometryPolyline"),
		NETWORK_LINK("NetworkLink"),
		POINT("esriGeometryPoint"),
		POLYGON("esriGeometryPolygon"),
		SCREEN_OVERLAY("ScreenOverlay");
		private String label;
		FEATURETYPE(String aLabel) {
			label = aLabel;
		}
		/**
		 * Scans the constants with case-sensitive equals and returns null when no label matches,
		 * including when text is null.
		 */
		public static FEATURETYPE fromString(String text) {
		    for (FEATURETYPE featureType : EnumSet.allOf(FEATURETYPE.class))
		      if (featureType.label.equals(text))
		        return featureType;
		    return null;
		}
	}
	
	
	/**
	 * -1 stays when the JSON has no "id" key.
	 */
	int featureId = -1;
	FEATURETYPE featureType;
	
	private KMLFeatureInfo() {		
	}
	
	public int getFeatureId() {
		return featureId;
	}
	
	public FEATURETYPE getFeatureType() {
		return featureType;
	}
	
	static public KMLFeatureInfo parse(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;
		KMLFeatureInfo info = new KMLFeatureInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();

			if ("id".equals(fieldName)) {
				info.featureId = parser.getIntValue();
			} 
			else if ("type".equals(fieldName)) {
				// Unknown type text leaves featureType null instead of making the parse fail.
				info.featureType = FEATURETYPE.fromString(parser.getText());
			}
			else {
				parser.skipChildren();
			}
		}
		return info;
	}
	
	public KMLFeatureInfo(FEATURETYPE featureType, int featureId) {
		this.featureType = featureType;
		this.featureId = featureId;
	}

}
