package com.esri.core.tasks.ags.geoprocessing;

/**
 * Represent the job results.
 *  
 * 
 **/
public class GPJobResults {
	private GPJobResource _jobResource;
	private GPParameter[] _outParameters = null;

	/**
	 * Constructs job result with job resource and output parameters.
	 * @param jobResource	The task resource.
	 * @param outParameters	The output parameters.
	 */
	public GPJobResults(GPJobResource jobResource, GPParameter[] outParameters) {
		// Both are stored as given without copying, and the getters return these same objects.
		this._jobResource = jobResource;
		this._outParameters = outParameters;
	}

	/**
	 * Get the resource of the task being executed.
	 * 
	 * @return the job resource with status.
	 */
	public GPJobResource getJobResource() {
		return this._jobResource;
	}

	/**
	 * Get the output parameters of the task.
	 * 
	 * @return output parameters of the task.
	 */
	public GPParameter[] getOutParameters() {
		return this._outParameters;
	}
}
