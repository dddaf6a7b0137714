/*
 * Downloads an exported map as bytes by sending the ExportMapParams request parameters to the
 * service URL with /export appended. execute delegates to exportMap, which a subclass can override
 * to change the endpoint.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import java.io.IOException;

public class ExportMapTask extends ServiceTask<byte[]> {

	private static final long serialVersionUID = 1L;

	public ExportMapTask(ExportMapParams params, String url, UserCredentials credentials) {
		super(params, url, credentials);
	}
	
	public ExportMapTask(ExportMapParams params, String url,
			UserCredentials credentials,
			TaskListener<byte[]> taskCallback) {
		super(params, url, credentials, taskCallback);
	}

	@Override
	public byte[] execute() throws Exception {
		return exportMap();
	}

	public byte[] exportMap() throws Exception {

		// Parameters are regenerated from actionInput on every call, using the credentials held by
		// the task.
		return PortalRequestHandler.fetchBytesIntercepted(serviceURL + "/export", actionInput.generateRequestParams(), getServiceCredentials(), null);

	}
}
