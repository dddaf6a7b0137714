/*
 * Requests a JSON document from the service URL with the action input's request parameters and the
 * task's credentials, and returns the text of its top-level "currentVersion" member. The scan
 * stops at that key, and every earlier value is skipped whole. execute returns the same string.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Fetches information about a Portal's version.
 * 
 */

public class FetchCurrentVersion extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchCurrentVersion(PortalActionInput actionInput,
			String serviceRequestUrl, UserCredentials credentials) {
		super(actionInput, serviceRequestUrl, credentials);
	}

	public FetchCurrentVersion(PortalActionInput actionInput,
			String serviceRequestUrl, UserCredentials credentials,
			TaskListener<String> taskListener) {
		super(actionInput, serviceRequestUrl, credentials, taskListener);
	}

	public String fetchCurrentVersion() throws Exception {
		String currentVersion = null;

		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(serviceURL,
						actionInput.generateRequestParams(),
						getServiceCredentials());

		// A response that does not start with an object yields null without further reading.
		if (GeometryJsonUtils.isStartObject(jsonParser)) {
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String curName = jsonParser.getCurrentName();
				jsonParser.nextToken(); // Advance to corresponding value

				if (curName.equals("currentVersion")) {
					// getText returns the token's text, so a numeric value such as 10.1 comes back
					// as the string "10.1".
					currentVersion = jsonParser.getText();
					break;
				}
				jsonParser.skipChildren();
			}
		}
		return currentVersion;
	}

	@Override
	public Object execute() throws Exception {
		return fetchCurrentVersion();
	}

}
