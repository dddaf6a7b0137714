/*
 * Base for geoprocessing tasks. It checks the parameters at construction and gives access to the
 * job messages and to the service and task info carried by those parameters.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

abstract class GPTask<T> extends ServiceTask<T> {
	protected GPMessage[] _messages;
	private static final long serialVersionUID = 1L;

	public GPTask(GPTaskParameters params, String serviceURL,
			UserCredentials userCredentials) {
		this(params, serviceURL, userCredentials, null);
	}

	public GPTask(GPTaskParameters params, String serviceURL,
			UserCredentials userCredentials, TaskListener<T> listener) {
		super(params, serviceURL, userCredentials, listener);

		// Null or invalid parameters make construction fail with EsriServiceException, so
		// subclasses can safely cast getActionInput to GPTaskParameters.
		if (params == null)
			throw new EsriServiceException(
					"The geoprocess task requires input parameters");
		if (!params.validate())
			throw new EsriServiceException(
					"The geoprocess task parameter validation fails");
	}

	/**
	 * Returns null until a subclass sets the messages, as waitForCompletion does.
	 */
	public synchronized GPMessage[] getMessages() {
		return _messages;
	}

	public GPServiceInfo getServiceInfo() {
		GPTaskParameters inputParams = (GPTaskParameters) this.getActionInput();
		return inputParams.getServiceInfo();
	}

	public GPTaskInfo getTaskInfo() {
		GPTaskParameters inputParams = (GPTaskParameters) this.getActionInput();
		return inputParams.getTaskInfo();
	}
}
