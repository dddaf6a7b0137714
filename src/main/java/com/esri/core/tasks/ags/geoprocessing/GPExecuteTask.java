package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * A GPExecuteTask performs synchronous execution of a Geoprocessing
 * <code>Task</code> at ArcGIS Server.
 * 
 */
class GPExecuteTask extends GPTask<GPParameter[]> {

	/**
	 * Specifies the SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of the <code>GPExecuteTask</code> objects using the
	 * following parameters.
	 * 
	 * @param actionInput
	 *            the parameters used to construct the task
	 * @param serviceURL
	 *            the URL of the Geoprocessing <code>Task</code> on the server
	 * @param serviceCredentials
	 *            the credentials to access
	 */
	public GPExecuteTask(GPTaskParameters actionInput, String serviceURL,
			UserCredentials serviceCredentials) {
		super(actionInput, serviceURL, serviceCredentials);
	}

	/**
	 * Creates an instance of the <code>GPExecuteTask</code> objects using the
	 * following parameters.
	 * 
	 * @param actionInput
	 *            the parameters used to construct the task
	 * @param serviceURL
	 *            the URL of the Geoprocessing <code>Task</code> on the server
	 * @param serviceCredentials
	 *            the credentials to access
	 * @param taskListener
	 *            the listener that will notify the task progress
	 */
	public GPExecuteTask(GPTaskParameters actionInput, String serviceURL,
			UserCredentials serviceCredentials, TaskListener<GPParameter[]> taskListener) {
		super(actionInput, serviceURL, serviceCredentials, taskListener);
		// The null check can only follow the super call. A null input then fails here with
		// EsriServiceException.
		if (actionInput == null)
			throw new EsriServiceException(
					"The geoprocess execute task requires input parameters");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.core.tasks.ags.geoprocessing.GPTask#execute()
	 */
	@Override
	public GPParameter[] execute() throws IOException {
		GPResultResource res = executeInternal();
		// Messages are stored before the outputs are returned, so they can be read once execute
		// finishes.
		this._messages = res.getMessages();
		return res.getOutputParameters();
	}

	/**
	 * Executes the GPExecuteTask synchronously.
	 * 
	 * @return GPResultResource object
	 * @throws IOException
	 *             thrown if there is a connection exception while reading the
	 *             results.
	 */
	GPResultResource executeInternal() throws IOException {
		// The cast requires the input given at construction to be GPTaskParameters.
		GPTaskParameters actionInput = (GPTaskParameters) getActionInput();
		// Appends "/execute" to the service URL, so ".../MyTask" becomes ".../MyTask/execute". The
		// request blocks until the reply is read.
		final JsonParser json = JsonRequestHandler.fetchJsonWithCredentials(
				getServiceURL() + "/execute",
				actionInput.generateRequestParams(), getServiceCredentials());

		return GPResultResource.fromJson(json);
	}
}
