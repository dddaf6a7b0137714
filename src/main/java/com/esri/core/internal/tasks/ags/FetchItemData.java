/*
 * Opens the raw data of a portal item as a stream. The URL is built once in the constructor as
 * restUrl + "/content/items/" + itemId + "/data". fetchData hands it, with the action input's
 * request parameters and the credentials, to PortalRequestHandler.openStream.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.io.IOException;

/**
 * Fetches the raw data associated to an item from a Portal's content, given the
 * item's id.
 * 
 */
public class FetchItemData extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchItemData(PortalActionInput actionInput, String resturl,
			String itemId, UserCredentials credentials) {
		this(actionInput, resturl, itemId, credentials, null);
	}

	public FetchItemData(PortalActionInput actionInput, String resturl,
			String itemId, UserCredentials credentials,
			TaskListener<InputStream> taskListener) {
		super(actionInput, buildDataUrl(resturl, itemId), credentials,
				taskListener);
	}

	/**
	 * Example: restUrl R and itemId abc give R/content/items/abc/data.
	 */
	private final static String buildDataUrl(String restUrl, String itemId) {
		StringBuilder builder = new StringBuilder();
		builder.append(restUrl);
		builder.append("/content/items/");
		builder.append(itemId);
		builder.append("/data");
		return builder.toString();
	}

	@Override
	public Object execute() throws Exception {
		return fetchData();
	}

	public InputStream fetchData() throws Exception {
		// The stream is returned unread, so the caller owns it and must close it.
		return PortalRequestHandler.openStream(serviceURL,
				actionInput.generateRequestParams(), getServiceCredentials());
	}
}
