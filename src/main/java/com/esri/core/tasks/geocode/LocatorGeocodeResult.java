/*
 * Holds one geocode match: address text, location point, optional extent, integer score and string
 * attributes. It is built either from a JSON object by fromJson or through the package-private
 * setters, which take flat key/value arrays and Esri shape bytes. fromJson walks the parser token
 * by token and accepts two layouts: a flat one with location, score and attributes at the top
 * level, and a nested "feature" object that carries geometry and attributes. It skips every other
 * top-level member. The location and spatial reference fields live in LocatorResult. equals and
 * hashCode use the same four fields (address, attributes, location and score), so extent and
 * spatial reference play no part in either.
 */
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Contains a single geocode.
 */
public class LocatorGeocodeResult extends LocatorResult {

	/**
	 * Set from either the "address" or the "name" member; whichever appears later in the JSON
	 * wins.
	 */
	private String address;
	private Envelope extent;
	/**
	 * Package-private and filled in place by fromJson and setAttributes; getAttributes hands out
	 * this same map, so edits by callers change the result and its hash code.
	 */
	HashMap<String, String> attributes = new HashMap<String, String>();
	private int score;

	/**
	 * The parser must sit on the result object's opening brace; the loop below reads member by
	 * member until that object's END_OBJECT.
	 */
	public static LocatorGeocodeResult fromJson(JsonParser jp) throws IOException {

		if (!GeometryJsonUtils.isStartObject(jp)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		LocatorGeocodeResult result = new LocatorGeocodeResult();

		// go over the object
		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String currentName = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
			if ("address".equals(currentName)) {
				// address value
				result.address = jp.getText();
			} else if ("name".equals(currentName)) {
				result.address = jp.getText();
			} else if ("extent".equals(currentName)) {
				// readMapGeometry may return null, in which case extent stays unset.
				MapGeometry geo = GeometryJsonUtils.readMapGeometry(jp);
				if (geo != null) {
					result.extent = (Envelope) geo.getGeometry();
				}
			} else if ("feature".equals(currentName)) {

				// go over the feature object
				while (jp.nextToken() != JsonToken.END_OBJECT) {

					String currentFeatureName = jp.getCurrentName();
					jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
					if ("geometry".equals(currentFeatureName)) {
						MapGeometry geo = GeometryEngine.jsonToGeometry(jp);
						result.location = geo != null ? (Point) geo.getGeometry() : null;
					} else if ("attributes".equals(currentFeatureName)) {

						// go over the attributes object
						while (jp.nextToken() != JsonToken.END_OBJECT) {
							String currentAttName = jp.getCurrentName();
							jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
							result.attributes.put(currentAttName, jp.getText());
						}

						// Inside a feature the score arrives as a string attribute, e.g. " 87 " is
						// trimmed and parsed to 87; a value that fails to parse is ignored and the
						// score keeps its earlier value, 0 by default.
						String score = result.attributes.get("Score");
						if (score != null) {
							try {
								result.score = Integer.parseInt(score.trim());
							} catch (Exception ex) {
							}
						}
					}
				}
			} else if ("location".equals(currentName)) {
				MapGeometry geo = GeometryEngine.jsonToGeometry(jp);
				result.location = geo != null ? (Point) geo.getGeometry() : null;
			} else if ("score".equals(currentName)) {
				// A top-level numeric score; if both this and a feature Score attribute occur, the
				// one read later overwrites the other.
				result.score = jp.getIntValue();
			} else if ("attributes".equals(currentName)) {
				// go over the attributes object
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String currentAttName = jp.getCurrentName();
					jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
					result.attributes.put(currentAttName, jp.getText());
				}
			} else
				jp.skipChildren();
		}

		// The score has already been copied into its own field, so it is dropped from the map; a
		// result from fromJson never holds a Score key.
		result.attributes.remove("Score");

		return result;

	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.core.tasks.geocode.LocatorResult#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so instances of a subclass never compare equal to this type.
		if (LocatorGeocodeResult.class != obj.getClass())
			return false;
		LocatorGeocodeResult other = (LocatorGeocodeResult) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (score != other.score)
			return false;
		return true;
	}

	/**
	 * Returns the address information of this candidate
	 * 
	 * @return The address information of this candidate
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Returns the address attributes of this result
	 * 
	 * @return The address attributes of this result
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Returns the extent of this candidate
	 * 
	 * @return The extent of this candidate
	 */
	public Envelope getExtent() {
		return extent;
	}

	/**
	 * Returns the score of this candidate.
	 * 
	 * @return The score of this candidate.
	 */
	public int getScore() {
		return score;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.core.tasks.geocode.LocatorResult#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result
				+ ((attributes == null) ? 0 : attributes.hashCode());
		result = prime * result
				+ ((location == null) ? 0 : location.hashCode());
		result = prime * result + score;
		return result;
	}

	void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Takes a flat key/value array: attributes[0] is the first key, attributes[1] its value, and
	 * so on. For a length of 5, pairs (0,1) and (2,3) are added and index 4 is ignored. Entries
	 * are merged into the existing map, and null leaves it unchanged.
	 */
	void setAttributes(String[] attributes) {
		if (attributes != null) {
			for (int i = 0; i < attributes.length - 1; i = i + 2) {
				this.attributes.put(attributes[i], attributes[i + 1]);
			}
		}
	}

	/**
	 * Decodes Esri shape bytes as an Envelope; null clears the extent.
	 */
	void setExtent(byte[] esriShapeExtent) {
		this.extent = (Envelope) (esriShapeExtent == null ? null : GeometryEngine.geometryFromEsriShape(
				esriShapeExtent, Geometry.Type.Envelope));
	}

	/**
	 * Decodes Esri shape bytes as a Point; null clears the location.
	 */
	void setPoint(byte[] esriShapePoint) {
		this.location = (Point) (esriShapePoint == null ? null : GeometryEngine.geometryFromEsriShape(esriShapePoint,
				Geometry.Type.Point));
	}

	void setScore(int score) {
		this.score = score;
	}

	void setSpatialReference(String wkid) {
		this.spatialreference = SpatialReference.create(wkid);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GeocodeResult [address=");
		builder.append(address);
		builder.append(", location=[");
		if (location != null) {

			// The location prints as "x, y"; a null location leaves empty brackets.
			builder.append(location.getX() + ", " + location.getY());
		}
		builder.append("], score=");
		builder.append(score);
		builder.append(", attributes=");
		builder.append(attributes);
		builder.append(", spatialReference=");
		builder.append("[");
		// Prints as "id,text" inside brackets, or "[]" when no spatial reference is set.
		if (spatialreference != null) {
			builder.append(spatialreference.getID());
			builder.append(",");
			builder.append(spatialreference.getText());
		}
		builder.append("]");
		builder.append("]");
		return builder.toString();
	}

}
