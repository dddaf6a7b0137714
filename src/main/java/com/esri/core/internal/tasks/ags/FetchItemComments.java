/*
 * Fetches the comments of one portal item. The constructor fixes the endpoint as portalUrl +
 * "/content/items/" + itemId + "/comments". fetchComments sends the action input's request
 * parameters with the credentials and turns each element of the top-level "comments" array into a
 * PortalItemComment, skipping all other top-level values.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.PortalItemComment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FetchItemComments extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchItemComments(PortalActionInput actionInput, String portalUrl,
			String itemId, UserCredentials credentials) {
		this(actionInput, portalUrl, itemId, credentials, null);
	}

	public FetchItemComments(PortalActionInput actionInput, String portalUrl,
			String itemId, UserCredentials credentials,
			TaskListener<List<PortalItemComment>> taskListener) {
		super(actionInput, portalUrl + "/content/items/" + itemId + "/comments",
				credentials, taskListener);
	}

	@Override
	public Object execute() throws Exception, IOException {
		return fetchComments();
	}

	public List<PortalItemComment> fetchComments() throws Exception,
			IOException {
		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(serviceURL,
						actionInput.generateRequestParams(),
						getServiceCredentials());

		// Null means the response did not start with an object; an object without a "comments" key
		// gives an empty list instead.
		List<PortalItemComment> items = null;
		if (GeometryJsonUtils.isStartObject(jsonParser)) {
			items = new ArrayList<PortalItemComment>();
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String curName = jsonParser.getCurrentName();
				jsonParser.nextToken(); // Advance to corresponding value
				if (curName.equals("comments")) {
					// Each nextToken moves onto the start of the next element.
					// PortalItemComment.fromJson must consume that whole element so the following
					// call lands on the next element or on the array end.
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						items.add(PortalItemComment.fromJson(jsonParser));
					}
				} else {
					jsonParser.skipChildren();
				}
			}
		}
		return items;
	}
}
