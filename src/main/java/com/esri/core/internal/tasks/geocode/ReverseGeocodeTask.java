/*
 * Sends the location, distance and optional output spatial reference from a ReverseGeocodeParams
 * input to the service's reverseGeocode endpoint and parses the reply into one
 * LocatorReverseGeocodeResult; execute runs the same request.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geocode.LocatorReverseGeocodeResult;
import java.io.IOException;

/**
 * An internal class that retrieves resources from a geocoding service
 * (geocoder) based on a given location.
 * 
 */
public class ReverseGeocodeTask extends ServiceTask {

	private static final long serialVersionUID = 1L;

	public ReverseGeocodeTask(ReverseGeocodeParams actionInput,
			String geocodeServiceTask, UserCredentials creds) {
		// Passes a null listener on to the full constructor.
		this(actionInput, geocodeServiceTask, creds, null);
	}

	public LocatorReverseGeocodeResult reverseGeocode() throws Exception {

		// Fetch and parse failures are not caught, so they reach the caller of reverseGeocode or
		// execute.
		return LocatorReverseGeocodeResult.fromJson(JsonRequestHandler
				.fetchJsonWithCredentials(getServiceURL() + "/reverseGeocode",
						actionInput.generateRequestParams(), getServiceCredentials()));

	}

	@Override
	public Object execute() throws Exception {
		return reverseGeocode();
	}

	public ReverseGeocodeTask(ReverseGeocodeParams actionInput,
			String geocodeServiceTask, UserCredentials creds,
			TaskListener<LocatorReverseGeocodeResult> listener) {
		super(actionInput, geocodeServiceTask, creds, listener);

	}

}
