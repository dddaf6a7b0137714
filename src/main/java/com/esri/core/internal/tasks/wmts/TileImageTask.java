/*
 * Fetches one tile image as bytes for a TileInput through PortalRequestHandler, passing along the
 * task's credentials and response listener. In KVP mode the service URL is requested with the
 * input's query parameters. In REST mode the URL built from the input's template is requested with
 * no parameters.
 */
package com.esri.core.internal.tasks.wmts;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

public class TileImageTask extends ServiceTask<byte[]> {

	public TileImageTask(TileInput tileInput, String serviceUrl,
			UserCredentials credentials) {
		super(tileInput, serviceUrl, credentials);
	}

	public TileImageTask(TileInput tileInput, String serviceUrl,
			UserCredentials credentials, TaskListener<byte[]> l) {
		super(tileInput, serviceUrl, credentials, l);
	}

	private static final long serialVersionUID = 1L;

	public byte[] fetchTile() {
		TileInput tinput = (TileInput) getActionInput();
		byte[] imageBytes = null;

		// A mode that matches neither case leaves the result null.
		switch(tinput.getServiceMode()) {
		case KVP:
			imageBytes = PortalRequestHandler.fetchBytesIntercepted(
					serviceURL,
					tinput.generateRequestParams(),
					getServiceCredentials(), getResponseListener());
			break;
		case REST:
			imageBytes = PortalRequestHandler.fetchBytesIntercepted(
					tinput.generateRequestParams().get(TileInput.REST_URL_KEY),
					null,
					getServiceCredentials(), getResponseListener());
			break;
		}

		return imageBytes;
	}

	@Override
	public byte[] execute() {
		return fetchTile();
	}
}
