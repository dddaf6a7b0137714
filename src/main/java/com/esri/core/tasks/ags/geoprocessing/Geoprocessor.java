/*
 * Geoprocessor holds a service URL, optional credentials and two spatial references that are read
 * each time a request is built, so setter calls only affect later requests. execute and submitJob
 * wrap the input list in GPTaskParameters, copy both spatial references onto it, and hand it to a
 * task object together with the URL and credentials. checkJobStatus asks about one job by its id.
 * getResultData and getResultImage share getResult, which builds a job result URL and parses the
 * fetched JSON into a GPParameter.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines a Geoprocessing task that is used to execute Geoprocessing services.
 */
public class Geoprocessor {

	private String url;
	private UserCredentials credentials;

	private SpatialReference outSR;
	private SpatialReference processSR;

	public Geoprocessor(String url) {
          this.url = url;
        }

        public Geoprocessor(String url, UserCredentials userCredentials) {
		this.url = url;

		// A null argument leaves credentials null, and every task is then built with null
		// credentials.
		this.credentials = (userCredentials == null) ? null : userCredentials
				.getCopy();

        }

	public GPJobResource checkJobStatus(String jobId) throws IOException {

                GPJobStatusParameters gpJobStatusParameters =  new GPJobStatusParameters(jobId);
		GPJobStatusTask task = new GPJobStatusTask(gpJobStatusParameters, url, credentials);
		return task.execute();
	}

	public GPResultResource execute(List<GPParameter> inputs) throws IOException {

                // When outSR or processSR is null, generateRequestParams leaves out env:outSR or
                // env:processSR respectively.
                GPTaskParameters gpTaskParameters = new GPTaskParameters(inputs);
                gpTaskParameters.setOutSR(outSR);
                gpTaskParameters.setProcessSR(processSR);

                GPExecuteTask task = new GPExecuteTask(gpTaskParameters, url, credentials);

                return task.executeInternal();
	}
 
        public SpatialReference getOutSR() {
          return outSR;
        }

        public SpatialReference getProcessSR() {
          return processSR;
        }

	public GPParameter getResultData(String jobId, String paramName) throws IOException {

		return getResult(jobId, paramName, false);
	}

	public GPParameter getResultImage(String jobId, String paramName) throws IOException {

		return getResult(jobId, paramName, true);
	}

        public String getUrl() {
          return url;
        }

        /** Sets the spatial reference for the geoprocessing results
         *
         * @param outSR
         */
        public void setOutSR(SpatialReference outSR) {
          this.outSR = outSR;
        }

	 /** Sets the spatial reference used while processing
         *
         * @param processSR
         */
        public void setProcessSR(SpatialReference processSR) {
          this.processSR = processSR;
        }

        public void setUrl(String url) {
          this.url = url;
        }

	public GPJobResource submitJob(List<GPParameter> inputs) throws IOException
	{

                GPTaskParameters gpTaskParameters = new GPTaskParameters(inputs);
                gpTaskParameters.setOutSR(outSR);
                gpTaskParameters.setProcessSR(processSR);
                // Polling is turned off here, which is the only difference from how execute sets
                // up its parameters.
                gpTaskParameters.setPollForCompletion(false);

                GPSubmitJobAndPollTask task = new GPSubmitJobAndPollTask(gpTaskParameters, url ,credentials);
		return task.execute();
	}

	private GPParameter getResult(String jobId, String paramName, boolean isImg) throws IOException {

		Map<String,String> parameters = new HashMap<String,String>();

                // Data results send returnType=data, while image results send no returnType at
                // all.
                if (!isImg)
                        parameters.put("returnType", "data");

                // outSR is sent only when it is set and its ID is not negative, so an ID of -1 is
                // left out here even though execute would send it.
                if (outSR != null && outSR.getID() >= 0)
			parameters.put("outSR", String.valueOf(outSR.getID()));

                StringBuilder sb = new StringBuilder(url);
		// For example, url ".../Task" with jobId "j1" and paramName "out" gives
		// ".../Task/jobs/j1/results/out".
		sb.append("/jobs/").append(jobId).append("/results/").append(paramName);

                ServiceCredentials serviceCredentials = ServiceCredentials.create(url, credentials);

                // Parse the fetched result parameter
		return GPParameter.createFromJson(JsonRequestHandler.fetchJsonWithCredentials(sb.toString(), parameters, serviceCredentials));

        }
}
