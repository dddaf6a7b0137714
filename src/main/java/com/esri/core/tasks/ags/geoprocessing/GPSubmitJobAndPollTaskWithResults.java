/*
 * Submits a geoprocessing job, always waits for it to end, and then fetches each requested output.
 * If the job succeeded, each output data parameter name and then each output image parameter name
 * from the input parameters is fetched with its own GPGetJobResultTask, in that order. The results
 * are bundled with the final job resource. Any other final status gives an empty result array.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.ArrayList;

class GPSubmitJobAndPollTaskWithResults extends GPSubmitJobAndPollTaskCore<GPJobResults> {
	private static final long serialVersionUID = 1L;
	
    public GPSubmitJobAndPollTaskWithResults(GPTaskParameters params, String serviceURL,
			UserCredentials userCredentials) {
		super(params, serviceURL, userCredentials);
	}

	/**
	 * Both helpers build a GPGetJobResultTask with this task's service URL and credentials, and
	 * differ only in the image flag.
	 */
	private GPParameter getResultData(GPJobResource jobResource, String paramName)
    throws IOException {
		boolean flagIsImage = false;

		GPGetJobResultParameters parameters = new GPGetJobResultParameters(jobResource, paramName, flagIsImage);
		GPGetJobResultTask task = new GPGetJobResultTask(parameters, serviceURL, credentials);

		return task.execute();
	}

	private GPParameter getResultImage(GPJobResource jobResource, String paramName)
    throws IOException {
		boolean flagIsImage = true;

		GPGetJobResultParameters parameters = new GPGetJobResultParameters(jobResource, paramName, flagIsImage);
		GPGetJobResultTask task = new GPGetJobResultTask(parameters, serviceURL, credentials);

		return task.execute();
	}
	
	public GPSubmitJobAndPollTaskWithResults(GPTaskParameters params,
			String serviceURL, UserCredentials userCredentials, TaskListener<GPJobResults> listener) {
		super(params, serviceURL, userCredentials, listener);
	}

	@Override
	public GPJobResults execute() throws IOException {
		final boolean checkJobUntilFinished = true; // must wait for completion so we can discover results
		GPParameter[] resultData;
		ArrayList<GPParameter> resultsParametersList;
		GPTaskParameters inputParams;

		GPJobResource jobResource = execInternal(checkJobUntilFinished);
		inputParams = (GPTaskParameters) this.getActionInput();
		resultsParametersList = new ArrayList<GPParameter>();

		/* if the job succeeded, fetch each requested output data and image parameter */
		if (jobResource.getJobStatus() == GPJobResource.JobStatus.SUCCEEDED) {
			String[] outputDataParam = inputParams.getOutputDataParamNames();
			String[] outputImageParam = inputParams.getOutputImageParamNames();

			if (outputDataParam != null) {
				for (String paramName : outputDataParam) {
					// A failed fetch throws IOException out of execute, and outputs already
					// fetched are lost.
					resultsParametersList.add(getResultData(jobResource,
							paramName));
				}
			}
			if (outputImageParam != null) {
				for (String paramName : outputImageParam) {
					resultsParametersList.add(getResultImage(jobResource,
							paramName));
				}
			}
		}

		// Empty when the job did not succeed or when no output names were given.
		resultData = resultsParametersList.toArray(new GPParameter[0]);
		return new GPJobResults(jobResource, resultData);
	}

}
