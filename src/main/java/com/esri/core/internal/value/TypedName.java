/*
 * Holds a name and type pair read from a JSON object. parse requires the parser to be exactly on
 * START_OBJECT, copies the "name" and "type" values as text, and skips every other value.
 */
package com.esri.core.internal.value;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Utility class
 * 
 * @deprecated
 */
@Deprecated
public class TypedName implements Serializable {
	private String name;
	private String type;
	private static final long serialVersionUID = 1L;
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * Returns null if the current token isn't START_OBJECT. An object without those keys yields an
	 * instance whose name and type are both null.
	 */
	public static TypedName parse(JsonParser jsonParser) throws IOException {
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;
		TypedName typedName = new TypedName();
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			if ("name".equals(fieldName)) {
				typedName.name = jsonParser.getText();
			} else if ("type".equals(fieldName)) {
				typedName.type = jsonParser.getText();
			} else {
				jsonParser.skipChildren();
			}
		}
		return typedName;
	}
}
