package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * An error object representing an error encountered during a feature service
 * edit operation. The error includes an error code and description.
 */
public class FeatureEditError implements Serializable {
	
	private static final long serialVersionUID = 1L;

	int code;
	String description;
	
	/**
	 * Package-private constructor used by fromJson; fields stay 0 and null until parsed.
	 */
	FeatureEditError() {
	}
	
	public FeatureEditError(int code, String description) {
		this.description = description;
		this.code = code;
	}

	/**
	 * Reads a FeatureEditError from the given parser.
	 * 
	 * @param parser
	 *            a parser positioned at the start of a JSON object
	 * @return the error, or null if the parser is not at the start of an
	 *         object.
	 * @throws JsonParseException
	 */
	public static FeatureEditError fromJson(JsonParser parser) 
			throws IOException {
		
		// Only an object start is accepted; otherwise null is returned without consuming tokens.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			return null;
		}
		
		FeatureEditError error = new FeatureEditError();
		
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String propertyName = parser.getCurrentName();
			parser.nextToken();
			
			if ("code".equals(propertyName)) {
				// A missing code leaves 0. The code must be an integer token.
				error.code = parser.getIntValue();
			} else if ("description".equals(propertyName)) {
				error.description = parser.getText();
			} else {
				parser.skipChildren();
			}
		}
		
		return error;
	}
	
	/**
	 * Returns the code for the error.
	 * 
	 * @return an int specifying the error code.
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Returns the description for the error.
	 * 
	 * @return a string specifying the error description.
	 */
	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "FeatureEditError [code=" + code + ", description="
				+ description + "]";
	}
}
