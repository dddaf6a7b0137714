/*
 * Submits a geoprocessing job and returns its job resource. It polls until the job ends only when
 * the input parameters ask for it, and the submit and poll steps come from the shared core class.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import java.io.IOException;

class GPSubmitJobAndPollTask extends GPSubmitJobAndPollTaskCore<GPJobResource> {
	private static final long serialVersionUID = 1L;

	public GPSubmitJobAndPollTask(GPTaskParameters params, String serviceURL,
			UserCredentials userCredentials, TaskListener<GPJobResource> listener) {
		super(params, serviceURL, userCredentials, listener);
	}

	public GPSubmitJobAndPollTask(GPTaskParameters params, String serviceURL,
			UserCredentials userCredentials) {
		super(params, serviceURL, userCredentials);
	}

	@Override
	public GPJobResource execute() throws IOException {
		// The cast holds because GPTask's constructor rejects null parameters, and these
		// constructors take only GPTaskParameters.
		GPTaskParameters inputParams = (GPTaskParameters) this.getActionInput();
		boolean checkJobUntilFinished = inputParams.isPollForCompletion();
		return execInternal(checkJobUntilFinished);
	}
}
