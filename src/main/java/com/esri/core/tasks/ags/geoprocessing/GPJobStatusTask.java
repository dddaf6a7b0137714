/*
 * Fetches a geoprocessing job's status by requesting the jobs path for one job ID under the
 * service URL and parsing the reply into a GPJobResource. The constructor rejects null parameters
 * and stores them as the task input, which execute reads back for the job ID.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonParser;
import java.io.IOException;

class GPJobStatusTask extends ServiceTask<GPJobResource> {

	private static final long serialVersionUID = 1L;

	public GPJobStatusTask(GPJobStatusParameters parameters, String url,
			UserCredentials userCreds) {
		this(parameters, url, userCreds, null);
	}
	
	public GPJobStatusTask(GPJobStatusParameters parameters, String url,
			UserCredentials userCreds, TaskListener<GPJobResource> listener) {
		super(parameters, url,userCreds, listener);
		if (parameters == null) {
			throw new EsriServiceException("The geoprocess task requires input parameters");
		} else if (parameters.validate()) {
			// GPJobStatusParameters.validate always returns true, so the parameters are always
			// stored here for execute.
			this.setActionInput(parameters);
		}
	}

	@Override
	public GPJobResource execute() throws IOException {
		GPJobStatusParameters params = (GPJobStatusParameters)this.getActionInput();
		String route = this.serviceURL + "/jobs/" + params.getJobId();
		// Null is passed for the request parameters, so generateRequestParams plays no part in
		// this request.
		JsonParser responseData = JsonRequestHandler.fetchJsonWithCredentials(route, 
				null, this.getServiceCredentials());
		return GPJobResource.fromJson(responseData);
	}

}
