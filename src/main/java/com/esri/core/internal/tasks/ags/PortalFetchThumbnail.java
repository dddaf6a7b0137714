/*
 * Downloads the bytes at the given URL with the task's credentials, and execute returns them as a
 * byte array. There is no action input, so null is passed where request parameters would go.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

public class PortalFetchThumbnail extends ServiceTask<byte[]> {

	private static final long serialVersionUID = 1L;

	public PortalFetchThumbnail(String serviceURL, UserCredentials credentials) {
		this(serviceURL, credentials, null);
	}

	public PortalFetchThumbnail(String serviceURL, UserCredentials credentials,
			TaskListener<byte[]> taskListener) {
		super(null, serviceURL, credentials, taskListener);
	}

	@Override
	public byte[] execute() {
		return PortalRequestHandler.fetchBytesWithAuth(serviceURL, null,
				getServiceCredentials());
	}
}
