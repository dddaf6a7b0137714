/*
 * Lists a portal user's items and folders, either at the root of the user's content or inside one
 * folder. The URL is fixed at construction. fetchUserContent sends the action input's request
 * parameters with the credentials and parses "items" into PortalItem objects bound to the input's
 * Portal and "folders" into PortalFolder objects. It skips every other key and closes the parser
 * on every exit.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.PortalFolder;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalUserContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Fetches all content for a Portal user, given the user's id, and
 * optionally, a folder's id.
 * 
 */
public class FetchUserContent extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchUserContent(PortalActionInput actionInput, String serviceUrl,
			String userId, String folderId, UserCredentials credentials) {
		this(actionInput, serviceUrl, userId, folderId, credentials, null);
	}

	public FetchUserContent(PortalActionInput actionInput, String serviceUrl,
			String userId, String folderId, UserCredentials credentials,
			TaskListener<PortalUserContent> taskListener) {
		super(actionInput, buildUserContentUrl(serviceUrl, userId, folderId),
				credentials, taskListener);
	}

	private final static String buildUserContentUrl(String restUrl,
			String userId, String folderId) {
		StringBuilder builder = new StringBuilder();
		builder.append(restUrl);
		builder.append("/content/users/");
		builder.append(userId);

		// A null or blank folder id means the root. With userId u1, folderId "  " gives
		// R/content/users/u1, while folderId f9 gives R/content/users/u1/f9.
		if ((folderId != null) && !"".equals(folderId.trim())) {
			builder.append("/");
			builder.append(folderId);
		}
		return builder.toString();
	}

	@Override
	public Object execute() throws Exception, IOException {
		return fetchUserContent();
	}

	public PortalUserContent fetchUserContent() throws Exception,
			IOException {
		// Both lists start empty, so a missing array, or a response that is not an object, still
		// yields a PortalUserContent with empty lists, never null.
		List<PortalItem> items = new ArrayList<PortalItem>();
		List<PortalFolder> folders = new ArrayList<PortalFolder>();

		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(serviceURL,
						actionInput.generateRequestParams(),
						getServiceCredentials());

		try {
		if (GeometryJsonUtils.isStartObject(jsonParser)) {
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String curName = jsonParser.getCurrentName();
				jsonParser.nextToken(); // Advance to corresponding value
				if (curName.equals("username")) {
					// Already available.
					jsonParser.skipChildren();
				} else if (curName.equals("currentFolder")) {
					// The folder is already named in the URL, so its echoed description is
					// skipped.
					jsonParser.skipChildren();
				} else if (curName.equals("items")) {
					// PortalItem.fromJson and PortalFolder.fromJson must each consume one whole
					// element so these loops stop at the array end.
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						items.add(PortalItem.fromJson(jsonParser,
								((PortalActionInput) getActionInput()).portal));
					}
				} else if (curName.equals("folders")) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						folders.add(PortalFolder.fromJson(jsonParser));
					}
				} else {
					jsonParser.skipChildren();
				}
			}
		}
		return new PortalUserContent(items, folders);
		} finally {
			if (jsonParser != null) {
				jsonParser.close();
			}
		}
	}
}
