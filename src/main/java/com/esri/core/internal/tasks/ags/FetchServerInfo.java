/*
 * Requests server information at the service URL, with no request parameters, and parses it into a
 * ServerInfo. The request runs under a short connection timeout. Whether or not the request
 * succeeds, the finally block then sets a long timeout and closes the parser.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceHttpClient;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.internal.value.ServerInfo;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class FetchServerInfo extends ServiceTask {

	private static final long serialVersionUID = 1L;

	public FetchServerInfo(String serviceURL, UserCredentials credentials) {
		super(null, serviceURL, credentials);
	}

	public ServerInfo fetchServerInfo() throws JsonParseException, IOException {
		JsonParser jp = null;
		try {
			// 10000 ms is 10 seconds.
			ServiceHttpClient.setConnectionTimeout(10000);//so as not to wait too long;
			
			jp = JsonRequestHandler.fetchJsonWithCredentials(serviceURL,
					null, getServiceCredentials());

			return ServerInfo.parse(jp);
		} finally {
			// 20*60000 ms is 1,200,000 ms, or 20 minutes, set after both success and failure.
			ServiceHttpClient.setConnectionTimeout(20*60000);
			if (jp != null) {
				jp.close();
			}
		}
	}

	@Override
	public Object execute() throws JsonParseException, IOException {
		return fetchServerInfo();
	}

}
