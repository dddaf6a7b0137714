/*
 * Sends a batch of addresses to the service's geocodeAddresses endpoint and turns the JSON reply
 * into a BatchGeocodeResult. The request parameters come from the ActionInput the task was built
 * with, such as BatchGeocodeParams with its addresses and outSR entries, and execute runs the same
 * request as geocode.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geocode.BatchGeocodeResult;

import org.codehaus.jackson.JsonParseException;
import java.io.IOException;

/**
 * An internal class that retrieves resources from a service, specifically
 * geocoded locations, associated with input address fields.
 * 
 */
public class BatchGeocodeTask extends ServiceTask {

	private static final long serialVersionUID = 1L;

	public BatchGeocodeTask(ActionInput actionInput, String geocodeServiceTask,
			UserCredentials creds) {
		// Delegates to the four-argument constructor with a null listener.
		this(actionInput, geocodeServiceTask, creds, null);
	}

	public BatchGeocodeResult geocode() throws Exception {

		// The reply parser goes straight to BatchGeocodeResult.fromJson, and no failure is caught
		// here, so fetch or parse errors reach the caller.
		return BatchGeocodeResult.fromJson(JsonRequestHandler
				.fetchJsonWithCredentials(getServiceURL() + "/geocodeAddresses",
						actionInput.generateRequestParams(),
						getServiceCredentials()));
	}

	@Override
	public Object execute() throws Exception {
		return geocode();
	}

	public BatchGeocodeTask(ActionInput actionInput,
			String geocodeServiceTask, UserCredentials creds,
			TaskListener listener) {
		super(actionInput, geocodeServiceTask, creds, listener);

	}
}
