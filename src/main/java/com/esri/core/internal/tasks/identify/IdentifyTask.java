/*
 * Sends identify parameters to a map service and reads the reply into an array of IdentifyResult.
 * The constructor rejects null input and runs validate, which throws on bad parameters.
 * fetchResults requests serviceURL plus "/identify", reads each element of the top-level "results"
 * array and skips every other field.
 */
package com.esri.core.internal.tasks.identify;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.identify.IdentifyResult;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * A task helper class for fetching results from the IdentifyTask.  
 */

public class IdentifyTask extends ServiceTask<IdentifyResult[]> {
	private static final long serialVersionUID = 1L;

	public IdentifyTask(IdentifyParameters actionInput, String mapServiceURL, UserCredentials credentials, TaskListener<IdentifyResult[]> listener) {
		super(actionInput, mapServiceURL, credentials, listener);
		
		// Checked before validate so a missing input gets its own message.
		if (actionInput == null)
			throw new EsriServiceException("The identify task requires input parameters");
		
		// The boolean result is ignored; validate signals problems by throwing.
		actionInput.validate();
		this.setActionInput(actionInput);
	}
	
	public IdentifyTask(IdentifyParameters actionInput, String mapServiceURL, UserCredentials credentials) {
		this(actionInput, mapServiceURL, credentials, null);
	}
	
	/**
	 * Retrieve results from the IdentifyTask.
	 * @return An array of IdentifyResults
	 * @throws JsonParseException if the response cannot be parsed
	 */
	public IdentifyResult[] fetchResults() throws Exception {
		ArrayList<IdentifyResult> identifyResults = new ArrayList<IdentifyResult>();

  		JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(serviceURL + "/identify", actionInput.generateRequestParams(), this.getServiceCredentials());
  		try {
  		boolean isStart = GeometryJsonUtils.isStartObject(jp);
        
        if (!isStart)
        {
        	throw new EsriServiceException("Unable to parse the Identify result Response.");
        }

        // Walks the top-level fields: nextToken lands on each field name, and the next call moves
        // to its value.
        while (jp.nextToken() != JsonToken.END_OBJECT)
		{
			String key = jp.getCurrentName();
			jp.nextToken();
			if ("results".equals(key)) {
				while (jp.nextToken()!=JsonToken.END_ARRAY) 
				{
					// Each nextToken here lands on the start of one result, so the loop relies on
					// fromJson consuming that element completely.
					identifyResults.add(IdentifyResult.fromJson(jp));
				}
			} else {
				// Skips the nested content of other fields; on a scalar value this does nothing,
				// since the parser already sits on it.
				jp.skipChildren();
			}
		}
		
		} finally {
			jp.close();
		}

		// With no "results" field the method returns an empty array, not null.
		return identifyResults.toArray(new IdentifyResult[0]);
	}

	@Override
	public IdentifyResult[] execute() throws Exception {
		return fetchResults();
	}

}
