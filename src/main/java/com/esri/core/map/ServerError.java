package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents an error on the server. The ServerError can have an exception at
 * it's base or another server error that caused it.
 * 
 */
public class ServerError {

	private long code;
	private String description = "";
	private Throwable throwable;

	/**
	 * The description is the exception's message, which can be null.
	 */
	public ServerError(Exception throwable) {
		description = throwable.getMessage();
		this.throwable = throwable;
	}

	public ServerError(String error) {
		this(new Exception(error));
	}

	/**
	 * Only fromJson uses this. The description starts as "" so that the appends there can test
	 * isEmpty and concatenate.
	 */
	private ServerError() {
	}

	public static ServerError fromJson(JsonParser reader) throws IOException {

		if (!GeometryJsonUtils.isStartObject(reader))
			return null;

		ServerError tmp = new ServerError();

		while (reader.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = reader.getCurrentName();
			reader.nextToken();
			if (fieldname.equals("code")) {
				tmp.code = reader.getLongValue();
				continue;
			}
			// Both "description" and "message" append to one text, joined by ", ". For example,
			// message "Bad" followed by details ["x","y"] gives "Bad, x, y".
			if (fieldname.equals("description") || fieldname.equals("message")) {
				if (!tmp.description.isEmpty())// second time a "message" was
												// found
				{
					tmp.description += ", ";
				}
				tmp.description += reader.getText();
				continue;
			}
			if (fieldname.equals("details")) {

				JsonToken arrToken = reader.getCurrentToken();
				// Only an array value adds to the description. The text of each element is
				// appended in order.
				if (arrToken == JsonToken.START_ARRAY) {
					while (reader.nextToken() != JsonToken.END_ARRAY) {
						if (!tmp.description.isEmpty())// more than 1 detail
						{
							tmp.description += ", ";
						}
						tmp.description += reader.getText();
					}
				}
				continue;
			}
			reader.skipChildren();
		}

		return tmp;
	}

	/**
	 * Gets the error code
	 */
	public long getCode() {
		return code;
	}

	/**
	 * Gets the error description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets the error throwable
	 */
	public Throwable getThrowable() {
		// Without a stored throwable, a new one is built from the description on every call.
		return (throwable != null) ? throwable : new Throwable(description);
	}
}
