package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Get information describing the gp task.
 *
 */
class GetGPTaskInfoTask extends ServiceTask<GPTaskInfo> {

		private static final long serialVersionUID = 1L;

		/**
		 * Create a task to fetch information describing this geoprocessing task.
		 *
		 * @param params Task parameters
		 * @param url Endpoint for GPTask
		 * @param usercredentials User credentials
		 */
		public GetGPTaskInfoTask(GPBasicTaskParameters params, String url, UserCredentials usercredentials) {
			this(params, url, usercredentials, null);

		}


		/**
		 * Create a task to fetch information describing this geoprocessing task.
		 *
		 * @param params Task parameters
		 * @param url Endpoint for task
		 * @param usercredentials User credentials
		 * @param callback Callback executed when the task completes or when an error occurs.
		 */
		public GetGPTaskInfoTask(GPBasicTaskParameters params, String url, UserCredentials usercredentials,
				TaskListener<GPTaskInfo> callback) {
			super(params, url, usercredentials, callback);

			// Null parameters are rejected, but only after the superclass constructor has already
			// run with them.
			if (params == null)
				throw new EsriServiceException("The get GP task info task requires input parameters");
			// The action input is set only when the parameters validate. Otherwise it keeps
			// whatever the superclass constructor left.
			if (params.validate())
				setActionInput(params);

		}

	   /**
	     * Request task info from the GP task.
	     */
		@Override
		public GPTaskInfo execute() throws IOException {

                        // Uses only the service URL and credentials; the task parameters are not
                        // read here.
                        return GPTaskInfo.fromUrl(serviceURL,credentials);
         
		}

}
