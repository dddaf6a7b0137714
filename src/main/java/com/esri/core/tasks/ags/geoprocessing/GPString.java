/*
 * String-valued geoprocessing parameter that reads its value from JSON and sends it back as plain
 * text in requests. fromJson takes a JSON string as its text and turns any other JSON value into
 * its JSON text. Equality and hashing depend only on that value.
 */
package com.esri.core.tasks.ags.geoprocessing;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

public class GPString extends GPParameter {

	private static final long serialVersionUID = 1L;
	private String value;

	@Override
	public void fromJson(JsonParser parser) throws IOException {
		JsonToken currTokenType = parser.getCurrentToken();

		if (currTokenType != null && currTokenType == JsonToken.VALUE_STRING) {
			// readValueAsTree needs a codec on the parser, so without one the token text is read
			// directly.
			if (parser.getCodec() != null) {
				JsonNode node = parser.readValueAsTree();				
				value = node.asText();
			} else {
				value = parser.getText();
			}
		} else {
			// non-string tokens are read as a tree and kept in their JSON text form
		    ObjectMapper mapper = new ObjectMapper();
		    JsonNode node = mapper.readTree(parser);
		    // Non-string values keep their JSON form, e.g. a number token 5 becomes the string "5"
		    // and an object becomes its serialized text.
		    value =  node == null ? null : node.toString();
		}
	}
    
	public GPString() {
		// The default constructor uses an empty parameter name.
		this("");
	}
    public GPString(String paramName) {
    	super();
    	this.setParamName(paramName);
    	this.dataType = "GPString";
    }

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String generateValueParams() {
		// The value is sent as is, unquoted; a null value yields null.
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		Class<?> objectClass = obj.getClass();
		// Exact class comparison, so an instance of a subclass never equals a GPString.
		if (GPString.class != objectClass)
			return false;
		GPString other = (GPString) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
}
