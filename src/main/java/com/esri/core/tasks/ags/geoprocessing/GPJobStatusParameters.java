package com.esri.core.tasks.ags.geoprocessing;

import java.util.Map;

/**
 * Parameters used to query for job status.
 * 
 **/
class GPJobStatusParameters extends GPBasicTaskParameters {

	private static final long serialVersionUID = 1L;
	private String _jobId;

	public GPJobStatusParameters(String jobId) {
		this.setJobId(jobId);
	}
	
	/**
	 * Get the job Id.
	 * @return	The ID of the task that has been or is being submitted.
	 */
	public String getJobId() {
		return _jobId;
	}

	/**
	 * Set the job Id.
	 * @param jobId The ID of the task that has been or is being submitted.
	 */
	public void setJobId(String jobId) {
		this._jobId = jobId;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		// Returns null rather than an empty map: the status query sends no params, and the job ID
		// goes into the URL path in GPJobStatusTask.
		return null;
	}

	@Override
	public boolean validate() {
		return true;
	}

}
