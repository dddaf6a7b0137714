/*
 * Downloads an exported image as bytes. It sends the parameters from ExportImageParams to the
 * service URL with /exportImage appended, using the task's credentials, and execute simply
 * delegates to exportImage.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import java.io.IOException;

public class ExportImageTask extends ServiceTask<byte[]> {

	private static final long serialVersionUID = 1L;


	public ExportImageTask(ExportImageParams params, String url, UserCredentials credentials) {
		super(params, url, credentials);
	}

	public ExportImageTask(ExportImageParams params, String url,
			UserCredentials credentials,
			TaskListener<byte[]> taskCallback) {
		super(params, url, credentials, taskCallback);
	}

	@Override
	public byte[] execute() throws Exception {
		return exportImage();
	}

	public byte[] exportImage() throws Exception {

		// Parameters are generated at call time from actionInput, so changes made to the params
		// object before execution are included.
		return PortalRequestHandler.fetchBytesWithAuth(serviceURL + "/exportImage", actionInput.generateRequestParams(), getServiceCredentials());
	}
}
