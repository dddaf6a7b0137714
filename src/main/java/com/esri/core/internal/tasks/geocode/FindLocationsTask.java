/*
 * Sends a FindParams request to the service's find endpoint and reads the locations array of the
 * JSON reply into LocatorGeocodeResult objects. The reply's spatialReference is given to every
 * result whether it appears before or after the array, and all other fields are passed over.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geocode.LocatorGeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * An internal class that retrieves locations from a geocoding service
 * (geocoder) based on an input search text.
 * 
 */
public class FindLocationsTask extends ServiceTask {

	private static final long serialVersionUID = 1L;

	public FindLocationsTask(FindParams actionInput,
			String geocodeServiceTask, UserCredentials creds) {
		this(actionInput, geocodeServiceTask, creds, null);
	}

	public List<LocatorGeocodeResult> findLocations() throws Exception {
		JsonParser p = JsonRequestHandler.fetchJsonWithCredentials(
				getServiceURL() + "/find", actionInput.generateRequestParams(),
				getServiceCredentials());

		// Only a reply whose top level is a JSON object can be walked below; anything else throws.
		if (!GeometryJsonUtils.isStartObject(p)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		ArrayList<LocatorGeocodeResult> candidates = new ArrayList<LocatorGeocodeResult>();
		SpatialReference sr = null;
		// Field name first, then one token forward to the value, so each branch starts on that
		// value.
		while ((p.nextToken()) != JsonToken.END_OBJECT) {
			String currName = p.getCurrentName();
			p.nextToken();
			if ("locations".equals(currName)) {
				while (p.nextToken() != JsonToken.END_ARRAY) {
					LocatorGeocodeResult result = LocatorGeocodeResult
							.fromJson(p);
					// Reference already known, as when spatialReference precedes locations: set it
					// on each result as it is parsed.
					if (sr != null) {
						result.setSpatialreference(sr);
					}
					candidates.add(result);
				}
				continue;
			} else if ("spatialReference".equals(currName)) {
				sr = SpatialReference.fromJson(p);
				// Reference arriving after the array: go back over all results gathered so far,
				// e.g. both entries of locations:[a,b].
				if (!candidates.isEmpty()) {
					for (LocatorGeocodeResult candidate : candidates) {
						candidate.setSpatialreference(sr);
					}
				}
				continue;
			} else {
				// Unrecognised fields are skipped whole, nested objects and arrays included,
				// without leaving the loop out of step.
				p.skipChildren();
			}
		}
		// Empty when the reply has no locations or an empty array.
		return candidates;
	}

	@Override
	public Object execute() throws Exception {
		return findLocations();
	}

	public FindLocationsTask(FindParams actionInput,
			String geocodeServiceTask, UserCredentials creds,
			TaskListener<List<LocatorGeocodeResult>> listener) {
		super(actionInput, geocodeServiceTask, creds, listener);

	}

}
