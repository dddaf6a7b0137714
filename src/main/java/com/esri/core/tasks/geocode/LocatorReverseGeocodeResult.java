/*
 * Holds a reverse geocode result: a map of named address parts and the matched point. It is built
 * from a JSON object by fromJson or through package-private setters that take flat key/value
 * arrays and Esri shape bytes. fromJson copies each member of the "address" object as text into
 * addressFields, reads "location" as geometry, and skips all other members. equals and hashCode
 * combine the location check from LocatorResult with addressFields.
 */
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Contains the results of a reverse geocode operation.
 */
public class LocatorReverseGeocodeResult extends LocatorResult {
	

	/**
	 * Keys are whatever names appear inside the "address" object; values are stored as text, so a
	 * number arrives in its string form.
	 */
	HashMap<String, String> addressFields = new HashMap<String, String>();
	

	/**
	 * A parser that is already closed yields an empty result rather than an exception; otherwise
	 * the parser must sit on the object's opening brace.
	 */
	public static LocatorReverseGeocodeResult fromJson(JsonParser jp) throws IOException {
		
		LocatorReverseGeocodeResult result = new LocatorReverseGeocodeResult();
		if (jp.isClosed()){
		    return result;
		}
		if (!GeometryJsonUtils.isStartObject(jp)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}
		
		
		while (jp.nextToken() != JsonToken.END_OBJECT) // go over the object
		{

			String currentName = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
			if ("address".equals(currentName)) { // address value
				// Flattens the nested address object one level deep into addressFields.
				while (jp.nextToken() != JsonToken.END_OBJECT) // go over the object
				{
					String currentAddressName = jp.getCurrentName();
					jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
					result.addressFields.put(currentAddressName, jp.getText());
				}
			} else if ("location".equals(currentName)) {

				MapGeometry geo = GeometryEngine.jsonToGeometry(jp);
				result.location = (Point)geo.getGeometry();

			} else
				jp.skipChildren();
		}
		
		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see com.esri.core.tasks.geocode.LocatorResult#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The base check covers null, exact class and location, so only addressFields remains to
		// compare.
		if (!super.equals(obj)) {
			return false;
		}
		if (LocatorReverseGeocodeResult.class != obj.getClass()) {
			return false;
		}
		LocatorReverseGeocodeResult other = (LocatorReverseGeocodeResult) obj;
		if (addressFields == null) {
			if (other.addressFields != null) {
				return false;
			}
		} else if (!addressFields.equals(other.addressFields)) {
			return false;
		}
		return true;
	}

	
	/**
	 * Returns a map containing address information such as city, street, etc. which is 
	 * identified by a string.
	 * @return a map containing address information.
	 */
	public Map<String, String> getAddressFields() {
	    return addressFields;
    }

	
	/* (non-Javadoc)
	 * @see com.esri.core.tasks.geocode.LocatorResult#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base hash of location, so results that are equal also hash alike.
		int result = super.hashCode();
		result = prime * result + ((addressFields == null) ? 0 : addressFields.hashCode());
		return result;
	}
	    
	
	/**
	 * Pairs consecutive entries as key and value, e.g. length 5 gives pairs (0,1) and (2,3) and
	 * drops index 4. The array must be non-null, and entries merge into the existing map.
	 */
	void setAddressFields(String[] addressFields) {
		for (int i =0 ; i < addressFields.length-1; i = i + 2) {
			this.addressFields.put(addressFields[i], addressFields[i+1]);
		}
	}

	void setPoint(byte[] esriShapePoint) {
		// Decoded with an unknown geometry type, then cast to Point.
		this.location = (Point) GeometryEngine.geometryFromEsriShape(esriShapePoint, Geometry.Type.Unknown);
	}

	void setSpatialReference(String wkid) {
		this.spatialreference = SpatialReference.create(wkid);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocatorReverseGeocodeResult [addressFields=");
		builder.append(addressFields);
		builder.append(", location=[");
		if (location != null) {

			builder.append(location.getX() + ", " + location.getY());
		}
		// The spatial reference is not included in the text.
		builder.append("]");
		builder.append("]");
		return builder.toString();
	}
	
	
}
