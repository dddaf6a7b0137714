/*
 * Lists the members of one portal group. The constructors point the task at the group's users
 * resource under the portal URL. fetchMembers streams the JSON reply, copies each string in its
 * users and admins arrays into two lists and skips every other field. The pair it returns holds
 * admins first and users second.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class GroupUsersTask extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public GroupUsersTask(PortalActionInput input, String portalUrl,
			String groupId, UserCredentials credentials,
			TaskListener<StringListPair> listener) {
		// For portalUrl P and groupId G the endpoint is P/community/groups/G/users.
		super(input, portalUrl + "/community/groups/" + groupId + "/users",
				credentials, listener);
	}

	public GroupUsersTask(PortalActionInput input, String portalUrl,
			String groupId, UserCredentials credentials) {
		this(input, portalUrl, groupId, credentials, null);
	}

	public StringListPair fetchMembers() throws Exception {
		List<String> admins = new ArrayList<String>();
		List<String> users = new ArrayList<String>();
		JsonParser jsonParser = JsonRequestHandler.fetchJsonWithCredentials(
				serviceURL, getActionInput().generateRequestParams(),
				getServiceCredentials());
		try {
		// A reply that does not open with an object yields a pair of two empty lists rather than
		// null.
		if (GeometryJsonUtils.isStartObject(jsonParser)) {
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String currentName = jsonParser.getCurrentName();
				// Moves from the field name onto its value; for users and admins that value is
				// read as a flat array, and the text of each element is taken.
				jsonParser.nextToken();
				if (currentName.equals("users")) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						users.add(jsonParser.getText());
					}
				} else if (currentName.equals("admins")) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						admins.add(jsonParser.getText());
					}
				} else {
					// Nested objects or arrays under any other name are skipped whole; a scalar
					// needs no skipping.
					jsonParser.skipChildren();
				}
			}
		}
		} finally {
			if (jsonParser != null) {
				jsonParser.close();
			}
		}
		return new StringListPair(admins, users);
	}

	@Override
	public Object execute() throws Exception {
		return fetchMembers();
	}
}
