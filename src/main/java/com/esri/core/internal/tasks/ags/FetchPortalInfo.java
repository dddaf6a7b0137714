/*
 * Fetches the portal's self description and parses it into a PortalInfo bound to the action
 * input's Portal. The constructor chooses the endpoint once, from that Portal's isPreVersion162()
 * flag. fetchPortalInfo then requests it with the input's request parameters and the credentials.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.PortalException;
import com.esri.core.portal.PortalInfo;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import java.io.IOException;

/**
 * Fetches general information about a portal.
 * 
 */
public class FetchPortalInfo extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public FetchPortalInfo(PortalActionInput actionInput, String restUrl,
			UserCredentials credentials) {
		this(actionInput, restUrl, credentials, null);
	}

	public FetchPortalInfo(PortalActionInput actionInput, String restUrl,
			UserCredentials credentials,
			TaskListener<PortalInfo> taskListener) {
		// actionInput.portal is read before the superclass constructor runs; PortalActionInput's
		// own constructor already refuses a null portal.
		super(actionInput, buildPortalInfoUrl(restUrl,
				actionInput.portal.isPreVersion162()), credentials, taskListener);
	}

	private static final String buildPortalInfoUrl(String portalUrl,
			boolean isPreVersion162) {
		StringBuilder builder = new StringBuilder();
		builder.append(portalUrl);
		// Example: restUrl R gives R/accounts/self when the flag is true and R/portals/self
		// otherwise.
		if (isPreVersion162) {
			builder.append("/accounts/self");
		} else {
			builder.append("/portals/self");
		}
		return builder.toString();
	}

	@Override
	public Object execute() throws PortalException, Exception {
		return fetchPortalInfo();
	}

	public PortalInfo fetchPortalInfo() throws PortalException,
			Exception {

		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(serviceURL,
						actionInput.generateRequestParams(),
						getServiceCredentials());

		// The cast requires the action input to be a PortalActionInput.
		return PortalInfo.fromJson(jsonParser,
				((PortalActionInput) getActionInput()).portal);
	}
}
