/*
 * Lists the items related to one portal item. The constructor fixes the URL as restUrl +
 * "/content/items/" + itemId + "/relatedItems". fetchRelatedItems sends the action input's request
 * parameters, which PortalActionInput fills with relationshipType and direction when they are set.
 * It parses each element of the "relatedItems" array into a PortalItem bound to the input's
 * Portal, and skips "total" and any other key.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Fetches all related items of a Portal item, given the item's id.
 * 
 * 
 */
public class FetchRelatedItems extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchRelatedItems(PortalActionInput actionInput, String restUrl,
			String itemId, UserCredentials credentials) {
		this(actionInput, restUrl, itemId, credentials, null);
	}

	public FetchRelatedItems(PortalActionInput actionInput, String restUrl,
			String itemId, UserCredentials credentials,
			TaskListener<List<PortalItem>> taskListener) {
		super(actionInput, restUrl + "/content/items/" + itemId
				+ "/relatedItems", credentials, taskListener);
	}

	@Override
	public Object execute() throws Exception, IOException {
		return fetchRelatedItems();
	}

	public List<PortalItem> fetchRelatedItems() throws Exception,
			IOException {
		// The list exists before the request, so a response that is not an object, or has no
		// "relatedItems" key, gives an empty list rather than null.
		List<PortalItem> items = new ArrayList<PortalItem>();
		// Read once and shared by every parsed item.
		Portal portal = ((PortalActionInput) getActionInput()).portal;

		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(serviceURL,
						actionInput.generateRequestParams(),
						getServiceCredentials());

		if (GeometryJsonUtils.isStartObject(jsonParser)) {
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String curName = jsonParser.getCurrentName();
				jsonParser.nextToken(); // Advance to corresponding value
				if (curName.equals("total")) {
					// Not used.
					jsonParser.skipChildren();
				} else if (curName.equals("relatedItems")) {
					// PortalItem.fromJson must consume each whole element so this loop stops at
					// the array end.
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						PortalItem relatedItem = PortalItem.fromJson(
								jsonParser, portal);
						items.add(relatedItem);
					}
				} else {
					jsonParser.skipChildren();
				}
			}
		}
		return items;
	}

}
