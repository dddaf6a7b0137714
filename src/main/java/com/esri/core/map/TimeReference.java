package com.esri.core.map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents the Time reference of a web map
 */

public class TimeReference {
	
	/**
	 * Construct TimeReference from JSON parser.
	 */
	public static TimeReference fromJson(JsonParser parser)
			throws IOException {

		// Returns null, consuming nothing, unless the parser is on the object's opening brace.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		TimeReference result = new TimeReference();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			parser.getCurrentName();
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("timeZone".equals(name)) {
				result.timeZone = parser.getText();
			} else if ("respectsDaylightSaving".equals(name)) {
				result.respectsDaylightSaving = parser.getBooleanValue();
			} else {
				// Unknown keys are skipped together with any nested content.
				parser.skipChildren();
			}
		}

		return result;
	}

	private String timeZone;

	/**
	 * Stays false when the JSON has no respectsDaylightSaving key.
	 */
	private boolean respectsDaylightSaving;

	/**
	 * Time zone identifies the time zone for this reference.
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Indicates whether the time reference respects daylight saving
	 */
	public boolean respectsDaylightSaving() {
		return respectsDaylightSaving;
	}

}
