/*
 * Fetches one portal item's JSON description and parses it into a PortalItem bound to the action
 * input's Portal. The constructor fixes the item URL from the REST URL and item id.
 * fetchPortalItem sends the input's request parameters with the credentials.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.PortalItem;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import java.io.IOException;

/**
 * Fetches a single item from an Portal's content, given the item's id.
 * 
 */
public class FetchPortalItem extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchPortalItem(PortalActionInput actionInput, String resturl,
			String itemId, UserCredentials credentials) {
		// Delegates with a null listener.
		this(actionInput, resturl, itemId, credentials, null);
	}

	public FetchPortalItem(PortalActionInput actionInput, String resturl,
			String itemId, UserCredentials credentials,
			TaskListener<PortalItem> taskListener) {
		super(actionInput, buildItemUrl(resturl, itemId), credentials,
				taskListener);
	}

	/**
	 * Example: restUrl R and itemId abc give R/content/items/abc, with no trailing path segment.
	 */
	private final static String buildItemUrl(String restUrl, String itemId) {
		StringBuilder builder = new StringBuilder();
		builder.append(restUrl);
		builder.append("/content/items/");
		builder.append(itemId);
		return builder.toString();
	}

	@Override
	public Object execute() throws Exception {
		return fetchPortalItem();
	}

	public PortalItem fetchPortalItem() throws Exception {
		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(serviceURL,
						actionInput.generateRequestParams(),
						getServiceCredentials());

		// Parsing is left wholly to PortalItem.fromJson; the cast requires a PortalActionInput.
		return PortalItem.fromJson(jsonParser,
				((PortalActionInput) getActionInput()).portal);
	}
}
