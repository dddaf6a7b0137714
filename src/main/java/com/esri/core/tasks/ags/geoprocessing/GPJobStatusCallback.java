package com.esri.core.tasks.ags.geoprocessing;

/**
 * <P>
 * Interface for GP job status callback.
 * 
 **/
public interface GPJobStatusCallback {

	/**
	 * Notify the job status update.
	 * @param jobResource	The task resource.
	 * @param messages		The messages from task execution.
	 */
	void statusUpdated(GPJobResource jobResource, GPMessage[] messages);
}
