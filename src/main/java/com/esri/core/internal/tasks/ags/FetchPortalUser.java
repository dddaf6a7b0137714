/*
 * Fetches the profile of the user named in the credentials and parses it into a PortalUser bound
 * to the action input's Portal. The URL ends in "/community/users/" plus that user name and is
 * fixed at construction, so the credentials given there decide which profile is requested.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.PortalUser;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import java.io.IOException;

/**
 * Fetches information about the portal user.
 * 
 */
public class FetchPortalUser extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchPortalUser(PortalActionInput actionInput, String serviceUrl,
			UserCredentials credentials) {
		this(actionInput, serviceUrl, credentials, null);
	}

	public FetchPortalUser(PortalActionInput actionInput, String serviceUrl,
			UserCredentials credentials,
			TaskListener<PortalUser> taskListener) {
		super(actionInput, buildUserUrl(serviceUrl, credentials), credentials,
				taskListener);
	}

	private final static String buildUserUrl(String restUrl,
			UserCredentials credentials) {
		StringBuilder builder = new StringBuilder();
		builder.append(restUrl);
		builder.append("/community/users/");
		builder.append(credentials.getUserName());
		return builder.toString();
	}

	@Override
	public Object execute() throws Exception {
		return fetchPortalUser();
	}

	public PortalUser fetchPortalUser() throws Exception {
		// With no credentials or no user name, no request is made and null is returned.
		if ((credentials != null) && (credentials.getUserName() != null)) {
			JsonParser jsonParser = JsonRequestHandler
					.fetchJsonWithCredentials(serviceURL,
							actionInput.generateRequestParams(),
							getServiceCredentials());

			// The parser goes straight to PortalUser.fromJson, which also receives the Portal held
			// by the input.
			return PortalUser.fromJson(jsonParser,
					((PortalActionInput) getActionInput()).portal);
		}

		return null;
	}
}
