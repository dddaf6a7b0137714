/*
 * Holds the description of a geoprocessing service as read from its JSON: version, description,
 * record limit, result map server name, execution type and task names. fromJson walks one JSON
 * object field by field with a Jackson streaming parser and fills the fields through private
 * setters, so an instance is filled only by parsing. The fromUrl methods fetch the JSON, with or
 * without credentials, and hand the parser to fromJson. Fields absent from the JSON keep their
 * Java defaults of null or 0.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class GPServiceInfo {
	private String _currentVersion;
	private GPTaskInfo.ExecutionType _executionType;
	private int _maximumRecords;
	private String _resultMapServerName;
	private String _serviceDescription;
	private String[] _tasks;

	private void setCurrentVersion(String currentVersion) {
		_currentVersion = currentVersion;
	}

	public String getCurrentVersion() {
		return _currentVersion;
	}

	private void setExecutionType(GPTaskInfo.ExecutionType execType) {
		_executionType = execType;
	}

	public GPTaskInfo.ExecutionType getExecutionType() {
		return _executionType;
	}

	private void setMaximumRecords(int maximumRecords) {
		_maximumRecords = maximumRecords;
	}

	public int getMaximumRecords() {
		return _maximumRecords;
	}

	private void setResultMapServerName(String resultMapServerName) {
		_resultMapServerName = resultMapServerName;
	}

	public String getResultMapServerName() {
		return _resultMapServerName;
	}

	private void setServiceDescription(String serviceDescription) {
		_serviceDescription = serviceDescription;
	}

	public String getServiceDescription() {
		return _serviceDescription;
	}

	private void setTasks(String[] tasks) {
		_tasks = tasks;
	}

	public String[] getTasks() {
		return _tasks;
	}

	/**
	 * The parser must be at the start of an object as judged by GeometryJsonUtils.isStartObject;
	 * otherwise an EsriServiceException is thrown and no partly filled result is returned.
	 */
	public static GPServiceInfo fromJson(JsonParser jp)
	throws IOException {
		GPServiceInfo info = new GPServiceInfo();
		
		if (GeometryJsonUtils.isStartObject(jp)) {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				// Each loop turn reads the field name, then advances to its value so the branches
				// below read the value token directly.
				String currFieldName = jp.getCurrentName();
				jp.nextToken();

				if ("currentVersion".equals(currFieldName)) {
					info.setCurrentVersion(jp.getText());
				} else if ("serviceDescription".equals(currFieldName)) {
					info.setServiceDescription(jp.getText());
				} else if ("maximumRecords".equals(currFieldName)) {
					// getIntValue needs a numeric token; a non-numeric value makes Jackson throw,
					// which ends the parse.
					info.setMaximumRecords(jp.getIntValue());
				} else if ("resultMapServerName".equals(currFieldName)) {
					info.setResultMapServerName(jp.getText());
				} else if ("executionType".equals(currFieldName)) {
					// fromString returns null for text that matches neither execution type, so an
					// unknown value leaves the execution type null.
					info.setExecutionType(GPTaskInfo.ExecutionType.fromString(jp
							.getText()));
				} else if ("tasks".equals(currFieldName)) {
					// Only an array value is read; an empty array gives a zero-length array, while
					// an absent field leaves the tasks null.
					if (jp.getCurrentToken() == JsonToken.START_ARRAY
							&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
						List<String> tasks = new ArrayList<String>();
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							// Each element's text is kept as is, e.g. ["Buffer","Clip"] gives a
							// two-element array in the same order.
							tasks.add(jp.getText());
						}

						info.setTasks(tasks.toArray(new String[0]));
					}
				} else {
					// Unknown fields are skipped whole, nested objects and arrays included, so the
					// next loop turn lands on the next field name.
					jp.skipChildren();
				}
			}
		} else {
			throw new EsriServiceException(
					"Unable to parse the Response for this GPTaskInfo.");
		}

		return info;
	}

	public static GPServiceInfo fromUrl(String url)
	throws IOException {
		// Sends no request parameters and no credentials.
		JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(url, null, null);
		GPServiceInfo info = fromJson(jp);

		return info;
	}
	
    public static GPServiceInfo fromUrl(String url, UserCredentials userCredentials) 
    throws IOException {
		// Credentials are built for this specific URL from the user credentials before fetching.
		JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(url, null,
				ServiceCredentials.create(url, userCredentials));
		return fromJson(jp);
	
    }
}
