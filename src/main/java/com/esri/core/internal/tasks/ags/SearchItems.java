/*
 * Searches portal items at portalUrl + "/search" and returns one page of results. The query is
 * carried by the action input's request parameters. From the response, "total" and "nextStart" are
 * kept, and each "results" element becomes a PortalItem bound to the input's Portal. The returned
 * set holds the sent query, a query for the following page and the parsed items, and the parser is
 * closed after any outcome.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalQueryParams;
import com.esri.core.portal.PortalQueryResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Searches a portal search service given a query string.
 * 
 */
public class SearchItems extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public SearchItems(PortalActionInput actionInput, String serviceUrl,
			UserCredentials credentials) {
		this(actionInput, serviceUrl, credentials, null);
	}

	public SearchItems(PortalActionInput actionInput, String serviceUrl,
			UserCredentials credentials,
			TaskListener<PortalQueryResultSet<PortalItem>> taskListener) {
		super(actionInput, buildSearchUrl(serviceUrl), credentials, taskListener);
	}

	private final static String buildSearchUrl(String portalUrl) {
		StringBuilder builder = new StringBuilder();
		builder.append(portalUrl);
		builder.append("/search");
		return builder.toString();
	}

	@Override
	public Object execute() throws Exception, IOException {
		return searchItems();
	}

	public PortalQueryResultSet<PortalItem> searchItems()
			throws Exception, IOException {
		// Null is returned when the response's first token is not an object start.
		PortalQueryResultSet<PortalItem> results = null;

		PortalActionInput in = (PortalActionInput) getActionInput();

		JsonParser jsonParser = JsonRequestHandler
				.fetchJsonWithCredentials(serviceURL,
						actionInput.generateRequestParams(),
						getServiceCredentials());

		try {
		if (GeometryJsonUtils.isStartObject(jsonParser)) {
			PortalQueryParams query = null;
			int total = 0;
			// Missing "total" or "nextStart" keys leave these at 0.
			int nextStart = 0;
			List<PortalItem> items = new ArrayList<PortalItem>();

			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String curName = jsonParser.getCurrentName();
				jsonParser.nextToken(); // Advance to corresponding value
				// These echoed keys are skipped because the same values are already in the input's
				// PortalQueryParams.
				if (curName.equals("query")) {
					// Already available.
					jsonParser.skipChildren();
				} else if (curName.equals("total")) {
					total = jsonParser.getIntValue();
				} else if (curName.equals("start")) {
					// Already available.
					jsonParser.skipChildren();
				} else if (curName.equals("num")) {
					// Already available.
					jsonParser.skipChildren();
				} else if (curName.equals("nextStart")) {
					nextStart = jsonParser.getIntValue();
				} else if (curName.equals("results")) {
					// PortalItem.fromJson must consume each whole element so the loop ends on the
					// array's closing token.
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						items.add(PortalItem
								.fromJson(jsonParser,
										((PortalActionInput) getActionInput()).portal));
					}
				} else {
					jsonParser.skipChildren();
				}
			}

			/*
			 * NOTE: Construct this here instead of parsing using the parser
			 * above.
			 */
			query = in.getQueryParams();
			// Built from the sent query and the parsed nextStart: a response reporting nextStart
			// 21 gives withNextStart(21).
			PortalQueryParams nextQuery = query.withNextStart(nextStart);
			// total is the count the response reports, not items.size().
			results = new PortalQueryResultSet<PortalItem>(query, nextQuery,
					total, items);
		}
		} finally {
			jsonParser.close();
		}

		return results;
	}

}
