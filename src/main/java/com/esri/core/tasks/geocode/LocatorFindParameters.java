package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.geocode.FindParams;

import java.util.HashMap;
import java.util.List;

/**
 * The geocode parameters of the single 'free format' address field.
 * <p>
 * The structure of the text string is based on the locator service used for
 * geocoding and can vary from a simple to a complex value, for example from a
 * city and state to a full address with house number, street, city and state.
 * </p>
 */
public class LocatorFindParameters {

	private static final String TEXT_KEY = "text";
	private static final String MAX_LOCATION_KEY = "maxLocations";

	private static final String SOURCE_COUNTRY_KEY = "sourceCountry";
	private static final String BBOX_KEY = "bbox";
	private static final String LOCATION_KEY = "location";

	private static final String DISTANCE_KEY = "distance";

	private static final String MAGIC_KEY_KEY = "magicKey";

	private String text = null;
	/**
	 * Only values above zero are sent, so 0 or less leaves the candidate count to the service.
	 */
	private int maxLocations = 10;

	private String sourceCountry;

	private Envelope searchExtent;

	/**
	 * Shared by setLocation and setSearchExtent: whichever is called last sets the reference
	 * returned by getInSR. The bbox and the location each keep their own reference.
	 */
	private SpatialReference inSR;

	private SpatialReference extentSR;

	private SpatialReference locationSR;

	private Point location;

	private double distance;

	private SpatialReference outSR;

	private List<String> outFields;

	private String magicKey = null;

	/**
	 * Initializes a new FindParameters for the specified text.
	 * 
	 * @param text
	 *            the text to parse.
	 */
	public LocatorFindParameters(String text) {
		this.text = text;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		Class<?> classType = obj.getClass();
		// Exact class comparison, so an instance of a subclass is never equal to an instance of
		// this class.
		if (LocatorFindParameters.class != classType)
			return false;
		LocatorFindParameters other = (LocatorFindParameters) obj;
		if (inSR == null) {
			if (other.inSR != null)
				return false;
		} else if (!inSR.equals(other.inSR))
			return false;
		if (maxLocations != other.maxLocations)
			return false;
		if (outFields == null) {
			if (other.outFields != null)
				return false;
		} else if (!outFields.equals(other.outFields))
			return false;
		if (outSR == null) {
			if (other.outSR != null)
				return false;
		} else if (!outSR.equals(other.outSR))
			return false;
		if (searchExtent == null) {
			if (other.searchExtent != null)
				return false;
		} else if (!searchExtent.equals(other.searchExtent))
			return false;
		if (sourceCountry == null) {
			if (other.sourceCountry != null)
				return false;
		} else if (!sourceCountry.equals(other.sourceCountry))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (distance != other.distance)
			return false;
		return true;
	}

	/**
	 * Get the proximity distance.
	 * 
	 * @return The proximity distance.
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * Get the spatia reference of the geometries in the request.
	 * 
	 * @return The spatial reference of the request geometries.
	 */
	public SpatialReference getInSR() {
		return inSR;
	}

	/**
	 * Gets the spatial reference given with the search extent.
	 */
	SpatialReference getExtentSR() {
		return extentSR;
	}

	/**
	 * Get the proximity point.
	 * 
	 * @return The proximity point.
	 */
	public Point getLocation() {
		return location;
	}

	/**
	 * The maximum number of geocode results to return.
	 * 
	 * @return The maximum number of geocode results.
	 */
	public int getMaxLocations() {
		return maxLocations;
	}

	/**
	 * Lists of output fields.
	 * 
	 * @return The output fields
	 */
	public List<String> getOutFields() {
		return outFields;
	}

	/**
	 * The spatial reference of the geocode result coordinates.
	 * 
	 * @return The spatial reference of the gecode results
	 */
	public SpatialReference getOutSR() {
		return outSR;
	}

	/**
	 * Gets the parameters for the find operation.
	 * 
	 * @return The parameters.
	 */
	FindParams getParams() {
		// Builds the request map. Optional keys are added only when they carry a value; the text
		// is always put, even when null.
		FindParams param = new FindParams();
		param.extraParams = new HashMap<String, String>();
		param.extraParams.put(TEXT_KEY, getText());
		Envelope searchExtent = getSearchExtent();
		// The bbox is sent only for a non-empty extent with a spatial reference. An extent set
		// with a null reference is left out.
		if (searchExtent != null && !searchExtent.isEmpty()) {
			if (extentSR != null) {
				String nativeString = GeometryEngine.geometryToJson(extentSR,
						searchExtent);
				param.extraParams.put(BBOX_KEY, nativeString);
			}
		}
		if (maxLocations > 0) {
			param.extraParams.put(MAX_LOCATION_KEY, String.valueOf(maxLocations));
		}
		if (sourceCountry != null && sourceCountry.length() > 0) {
			param.extraParams.put(SOURCE_COUNTRY_KEY, getSourceCountry());
		}

		if (location != null) {
			// Encoded with the reference given to setLocation.
			String nativeString = GeometryEngine.geometryToJson(locationSR,
					location);
			param.extraParams.put(LOCATION_KEY, nativeString);
			// Distance is sent only together with a location and only when above zero, so the
			// default of 0 sends none.
			if (distance > 0) {
				param.extraParams.put(DISTANCE_KEY, String.valueOf(distance));
			}
		}

		// Set only through setMagicKey, which is package-private.
		if (magicKey != null) {
			param.extraParams.put(MAGIC_KEY_KEY, magicKey);
		}

		// The same list and reference objects, not copies; later changes to this object's list
		// reach the built params.
		param.outFields = getOutFields();
		param.outSR = getOutSR();
		return param;
	}

	/**
	 * The search extent of the geocode request.
	 * 
	 * @return The search extent.
	 */
	public Envelope getSearchExtent() {
		return searchExtent;
	}

	/**
	 * Get the comma-separated list of ISO countries or a singular comma
	 * delimited country code.
	 * 
	 * @return The country code.
	 */
	public String getSourceCountry() {
		return sourceCountry;
	}

	/**
	 * Gets the free format text string.
	 * 
	 * @return The text string.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Distance is not hashed. That still agrees with equals, because equal objects share every
	 * hashed field.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((inSR == null) ? 0 : inSR.hashCode());
		result = prime * result + maxLocations;
		result = prime * result
				+ ((outFields == null) ? 0 : outFields.hashCode());
		result = prime * result + ((outSR == null) ? 0 : outSR.hashCode());
		result = prime * result
				+ ((searchExtent == null) ? 0 : searchExtent.hashCode());
		result = prime
				* result
				+ ((sourceCountry == null) ? 0 : sourceCountry.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		return result;
	}

	/**
	 * Sets the proximity distance around the location to search in.
	 * 
	 * @param distance
	 *            The proxmity distance.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Set a proxmity point to be used by the geocoder to search near.
	 * 
	 * @param location
	 *            The proxmity point.
	 * @param spatialReference
	 *            The spatial reference of the point.
	 */
	public void setLocation(Point location, SpatialReference spatialReference) {
		this.location = location;
		this.locationSR = spatialReference;
		// Replaces any reference given with setSearchExtent.
		this.inSR = spatialReference;
	}

	/**
	 * Sets the magic key to send with the find request.
	 */
	void setMagicKey(String magicKey) {
		this.magicKey = magicKey;
	}

	/**
	 * Sets the maximum number of geocode results to return.
	 * 
	 * @param maxLocations
	 *            The maximum number of geocode results.
	 */
	public void setMaxLocations(int maxLocations) {
		// Not checked here; see getParams for how values of 0 or less are handled.
		this.maxLocations = maxLocations;
	}

	/**
	 * List of output fields.
	 * 
	 * @param outFields
	 *            The output fields.
	 */
	public void setOutFields(List<String> outFields) {
		this.outFields = outFields;
	}

	/**
	 * Sets the spatial reference of the geocode result coordinates.
	 * 
	 * @param outSR
	 *            The spatial reference of the gecode results
	 */
	public void setOutSR(SpatialReference outSR) {
		this.outSR = outSR;
	}

	/**
	 * The search extent of the geocode request.
	 * 
	 * @param envelope
	 *            The search extent.
	 * @param spatialReference
	 *            The spatial reference of the extent.
	 */
	public void setSearchExtent(Envelope envelope, SpatialReference spatialReference) {
		this.searchExtent = envelope;
		this.extentSR = spatialReference;
		// Replaces any reference given with setLocation.
		this.inSR = spatialReference;
	}

	/**
	 * Set the country field.
	 * 
	 * @param sourceCountry
	 *            The comma-separated list of ISO countries or a singular comma
	 *            delimited country code.
	 */
	public void setSourceCountry(String sourceCountry) {
		this.sourceCountry = sourceCountry;
	}

	/**
	 * Sets the free format text string.
	 * 
	 * @param text
	 *            The text string.
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "LocatorFindParameters [text=" + text + ", maxLocations=" + maxLocations
				+ ", sourceCountry=" + sourceCountry + ", searchExtent=" + searchExtent
				+ ", inSR=" + inSR + ", location=" + location + ", distance="
				+ distance + ", outSR=" + outSR + ", outFields=" + outFields + "]";
	}

}
