/*
 * Requests suggestions from the service's suggest endpoint using parameters from any ActionInput
 * and parses the reply into a list of LocatorSuggestionResult; execute runs the same request and
 * returns that list.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geocode.LocatorSuggestionResult;

import java.util.List;
import java.io.IOException;

/**
 * An Internal class to perform Geocode Suggest Task.
 */
public class SuggestTask extends ServiceTask {

	private static final long serialVersionUID = -8460458048146548887L;

	/**
	 * Appended to the service URL to form the endpoint address.
	 */
	private static final String SUGGEST_PATH = "/suggest";

	public SuggestTask(ActionInput actionInput,
			String geocodeServiceTask, UserCredentials creds) {
		this(actionInput, geocodeServiceTask, creds, null);
	}

	public List<LocatorSuggestionResult> suggest() throws Exception{

		// The reply goes directly to LocatorSuggestionResult.fromJson; failures while fetching or
		// parsing propagate unchanged.
		return LocatorSuggestionResult.fromJson(JsonRequestHandler
				.fetchJsonWithCredentials(getServiceURL() + SUGGEST_PATH, actionInput.generateRequestParams(), getServiceCredentials()));

	}

	@Override
	public Object execute() throws Exception { 
		return suggest();
	}

	public SuggestTask(ActionInput actionInput,
			String geocodeServiceTask, UserCredentials creds,
			TaskListener listener) {
		super(actionInput, geocodeServiceTask, creds, listener);

	}

}
