package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.geocode.FindParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters required to perform a geocode request.
 * 
 */
public class LocatorGeocodeParameters {

	/**
	 * Every getter reads this object, so the map and list returned are the ones the request will
	 * use.
	 */
	final FindParams internalParams = new FindParams();

	public LocatorGeocodeParameters() {
	}

	/**
	 * The addressFields. The address fields of the geocode request.
	 * 
	 * @return The addressFields of the geocode request.
	 */
	public Map<String, String> getAddressFields() {
		// Returns the stored map itself, so edits through it change the request.
		return this.internalParams.extraParams;
	}

	/**
	 * The inSR field. The inSR field of the geocode request.
	 * 
	 * @return The inSR field of the geocode request.
	 */
	public SpatialReference getInSR() {
		return this.internalParams.geometrySR;
	}

	/**
	 * The output fields.
	 * 
	 * @return The output fields of the geocode request.
	 */
	public List<String> getOutFields() {
		return this.internalParams.outFields;
	}

	/**
	 * The outSR field of the geocode request.
	 * 
	 * @return The outSR field of the geocode request.
	 */
	public SpatialReference getOutSR() {
		return this.internalParams.outSR;
	}

	/**
	 * The search extent of the geocode request, if any.
	 * 
	 * @return The search extent of the geocode request, if any.
	 */
	public Envelope getSearchExtent() {
		return this.internalParams.searchExtent;
	}

	/**
	 * Sets the addressFields. The address fields of the geocode request.
	 * 
	 * @param addressFields
	 *            The addressFields of the geocode request.
	 */
	public void setAddressFields(Map<String, String> addressFields) {
		// Copied into a LinkedHashMap, so later changes to the caller's map do not reach the
		// request, and its iteration order is kept. Null clears the fields.
		this.internalParams.extraParams = addressFields == null ? null
				: new LinkedHashMap<String, String>(addressFields);
	}

	/**
	 * Sets the output fields.
	 * 
	 * @param outFields
	 *            The output fields of the geocode request.
	 */
	public void setOutFields(List<String> outFields) {
		// Copied for the same reason; null clears the output fields.
		this.internalParams.outFields = outFields == null ? null
				: new ArrayList<String>(outFields);
	}

	/**
	 * Sets the outSR field of the geocode request.
	 * 
	 * @param outSR
	 *            The outSR field of the geocode request.
	 */
	public void setOutSR(SpatialReference outSR) {
		this.internalParams.outSR = outSR;
	}

	/**
	 * Sets the search extent of the geocode request, if any.
	 * 
	 * @param searchExtent
	 *            The search extent of the geocode request, if any.
	 * @param sr
	 *            The {@link SpatialReference} of the search extent object.
	 */
	public void setSearchExtent(Envelope searchExtent, SpatialReference sr) {
		this.internalParams.searchExtent = searchExtent;
		// Stored as geometrySR, which is what getInSR returns; there is no separate inSR setter.
		this.internalParams.geometrySR = sr;
	}

}
