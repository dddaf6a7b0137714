/*
 * Fetches portal items using the PortalActionInput's request parameters. Each element of the
 * reply's items array becomes a PortalItem bound to that input's portal. Other top-level fields
 * are skipped, and execute returns the list.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.PortalItem;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class PortalItemsTask extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public PortalItemsTask(PortalActionInput input, String portalUrl,
			UserCredentials credentials, TaskListener<List<PortalItem>> listener) {
		super(input, portalUrl, credentials, listener);
	}

	public PortalItemsTask(PortalActionInput input, String portalUrl,
			UserCredentials credentials) {
		super(input, portalUrl, credentials);
	}

	public List<PortalItem> fetchItems() throws Exception {
		List<PortalItem> results = new ArrayList<PortalItem>();
		JsonParser jsonParser = JsonRequestHandler.fetchJsonWithCredentials(
				serviceURL, getActionInput().generateRequestParams(),
				getServiceCredentials());
		try {
		// A reply that is not a JSON object returns null, while an object without items returns an
		// empty list; the finally block still closes the parser on the early return.
		if (!GeometryJsonUtils.isStartObject(jsonParser))
			return null;
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String currentName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			if (currentName.equals("items")) {
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// The input must be a PortalActionInput, because its portal is read through a
					// cast for every parsed item.
					results.add(PortalItem.fromJson(jsonParser,
							((PortalActionInput) getActionInput()).portal));
				}
			} else {
				jsonParser.skipChildren();
			}
		}
		return results;
		} finally {
			if (jsonParser != null)
				jsonParser.close();
		}
	}

	@Override
	public Object execute() throws Exception {
		return fetchItems();
	}
}
