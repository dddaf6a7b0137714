/*
 * Holds an error reported by a service, read from a JSON object by the static parse method: a
 * numeric code, a message and a list of detail strings. getDetailsText joins the details into one
 * string.
 */
package com.esri.core.internal.value;

import java.util.ArrayList;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class ServiceError {

	private int code;
	private String message;
	private ArrayList<String> details;

	private ServiceError() {

	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Appends a space after every entry, so ["a", "b"] gives "a b " with a trailing space. When
	 * there is no details array, it returns an empty string.
	 */
	public String getDetailsText() {
		StringBuffer strbuf = new StringBuffer();
		if (details == null)
			return strbuf.toString();
		for (int i = 0; i < details.size(); i ++) {
			strbuf.append(details.get(i));
			strbuf.append(" ");
		}
		return strbuf.toString();
	}

	static public ServiceError parse(JsonParser parser)
			throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;
		ServiceError serviceError = new ServiceError();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			if (fieldName.equals("code")) {
				serviceError.code = parser.getIntValue();
			} else if (fieldName.equals("message")) {
				serviceError.message = parser.getText();
			} else if (fieldName.equals("details")) {
				// Details are collected only from an array value; any other shape leaves details
				// null.
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					serviceError.details = new ArrayList<String>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						serviceError.details.add(parser.getText());
					}
				}
			} else {
				parser.skipChildren();
			}
		}
		return serviceError;
	}

}
