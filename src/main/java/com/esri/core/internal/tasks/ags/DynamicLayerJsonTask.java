/*
 * Requests a service resource as JSON and returns the response re-serialized as a single string.
 * The query parameters come from the DynamicLayerParams given at construction; without one, null
 * is passed as the parameter map. execute delegates to fetchJson, so the ServiceTask result is
 * that string.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

public class DynamicLayerJsonTask extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public DynamicLayerJsonTask(DynamicLayerParams params, String endPoint, UserCredentials credentials, TaskListener<String> listener) {
		super(params, endPoint, credentials, listener);
	}

	public DynamicLayerJsonTask(DynamicLayerParams params, String endPoint, UserCredentials credentials) {
		super(params, endPoint, credentials);
	}

	/**
	 * Builds a task with no action input, so fetchJson sends no generated parameters.
	 */
	public DynamicLayerJsonTask(String serviceURL, UserCredentials creds) {
		super(null, serviceURL, creds);
	}

	public String fetchJson() throws Exception {
		Map<String, String> params = actionInput != null ? actionInput.generateRequestParams() : null;
		JsonParser jsonParser = JsonRequestHandler.fetchJsonWithCredentials(serviceURL, params, getServiceCredentials());
		String json;
		try {
			JsonNode root = GeometryJsonUtils.readTree(jsonParser);
			// The tree is written back out, so the string reflects the parsed content rather than
			// the exact bytes of the response.
			json = root.toString();
		} finally {
			// The parser is closed once the tree has been read into memory or the read has failed,
			// so the string no longer depends on it.
			jsonParser.close();
		}
		return json;
	}

	@Override
	public Object execute() throws Exception {
		return fetchJson();
	}

}
