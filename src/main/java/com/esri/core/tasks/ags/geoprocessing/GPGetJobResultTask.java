package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Fetches one output parameter of a submitted job and parses it into the GPParameter type the
 * response describes.
 */
public class GPGetJobResultTask extends ServiceTask<GPParameter> {
	private static final long serialVersionUID = 1L;

	/***
	 * Constructs a GPGetJobResultTask using a Geoprocessing GPResource URL as a
	 * String
	 * 
	 * @param parameters
	 *            Input parameters
	 * @param url
	 *            Geoprocessing GPResource URL
	 * @param userCreds
	 *            User credentials
	 */
	public GPGetJobResultTask(GPGetJobResultParameters parameters,
			String url, UserCredentials userCreds) {
		this(parameters, url, userCreds, null);
	}

	/***
	 * Constructs a GPGetJobResultTask using a Geoprocessing GPResource URL as a
	 * String
	 * 
	 * @param parameters
	 *            Input parameters
	 * @param url
	 *            Geoprocessing GPResource URL
	 * @param userCreds
	 *            User credentials
	 * @param listener
	 *            Task listener
	 */
	public GPGetJobResultTask(GPGetJobResultParameters parameters,
			String url, UserCredentials userCreds,
			TaskListener<GPParameter> listener) {
		// The base constructor receives the parameters before the null check runs.
		super(parameters, url, userCreds, listener);
		if (parameters == null) {
			throw new EsriServiceException(
					"The geoprocess get result task requires input parameters");
		} else if (!parameters.validate()) {
			this.setActionInput(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.core.internal.tasks.ServiceTask#execute()
	 */
	@Override
	public GPParameter execute() throws IOException {
		GPGetJobResultParameters parameters = (GPGetJobResultParameters) this
				.getActionInput();
		// Builds serviceURL/jobs/<jobId>/results/<parameterName>, e.g. job "j1" and name "Out"
		// give ".../jobs/j1/results/Out".
		String route = this.serviceURL + "/jobs/"
				+ parameters.getJobResource().getJobID() + "/results/"
				+ parameters.getParameterName();
		JsonParser responseData = JsonRequestHandler.fetchJsonWithCredentials(route,
				parameters.generateRequestParams(), this.getServiceCredentials());
		// The concrete result class is chosen from the response, not from the request.
		return GPParameter.createFromJson(responseData);
	}
}
