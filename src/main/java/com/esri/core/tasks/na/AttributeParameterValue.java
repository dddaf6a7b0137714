package com.esri.core.tasks.na;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class contains the definition of an attribute parameter value. An
 * attribute's parameter name is accessible through getParameterName. An
 * attribute parameter has a value, which is accessible through getValue.
 */
public class AttributeParameterValue {
	private String attributeName;
	private String parameterName;
	private String value;

	public AttributeParameterValue() {
	}

	/**
	 * The second argument sets parameterName. Any of the three may be null.
	 */
	public AttributeParameterValue(String attributeName, String paramterName,
			String value) {
		this.attributeName = attributeName;
		this.parameterName = paramterName;
		this.value = value;
	}

	/**
	 * Returns null unless GeometryJsonUtils.isStartObject accepts the current token. Unknown keys
	 * are skipped together with any nested content, so extra fields in the response do not derail
	 * the loop.
	 */
	public static AttributeParameterValue fromJson(JsonParser json)
			throws JsonParseException, IOException {
		if (!GeometryJsonUtils.isStartObject(json)) {
			return null;
		}

		AttributeParameterValue apValue = new AttributeParameterValue();
		while (json.nextToken() != JsonToken.END_OBJECT) {
			String name = json.getCurrentName();
			// Moves from the field name to its value. Every branch below reads the value token.
			json.nextToken();

			if ("attributeName".equals(name)) {
				// getText returns the textual form of any scalar, so a numeric JSON value is kept
				// as its string form.
				apValue.attributeName = json.getText();
			} else if ("parameterName".equals(name)) {
				apValue.parameterName = json.getText();
			} else if ("value".equals(name)) {
				apValue.value = json.getText();
			} else {
				json.skipChildren();
			}
		}

		return apValue;

	}

	/**
	 * Equal only when attribute name, parameter name and value all match, with null matching null.
	 * hashCode uses the same three fields, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AttributeParameterValue other = (AttributeParameterValue) obj;
		if (attributeName == null) {
			if (other.attributeName != null)
				return false;
		} else if (!attributeName.equals(other.attributeName))
			return false;
		if (parameterName == null) {
			if (other.parameterName != null)
				return false;
		} else if (!parameterName.equals(other.parameterName))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	/**
	 * Returns a String containing the name of the attribute
	 * 
	 * @return String containing the attribute name
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Returns a String containing the parameter name
	 * 
	 * @return String containing the parameter name
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Returns the value for the parameter
	 * 
	 * @return String containing the value
	 */
	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attributeName == null) ? 0 : attributeName.hashCode());
		result = prime * result
				+ ((parameterName == null) ? 0 : parameterName.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	/**
	 * Sets the attribute name for the parameter
	 * 
	 * @param attributeName String
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * Sets the parameter name
	 * 
	 * @param paramName String
	 */
	public void setParamterName(String paramName) {
		// Writes the same field as the constructor's second argument and as the "parameterName"
		// JSON key.
		this.parameterName = paramName;

	}

	/**
	 * Sets the parameter value
	 * 
	 * @param value String
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
