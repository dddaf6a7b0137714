package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This class represents a <code>GPBoolean</code> input or output parameter to a
 * Geoprocessing {@link GPTask}.
 * 
 * 
 */
public class GPBoolean extends GPParameter {

	/**
	 * Specifies the SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private boolean value;

	/**
	 * Creates an empty instance of <code>GPBoolean</code> object without the
	 * <code>paramName</code>.
	 */
	public GPBoolean() {
		this("");
	}

	/**
	 * Creates an instance of <code>GPBoolean</code> object with the specified
	 * <code>paramName</code>.
	 * 
	 * @param paramName
	 *            the name of the parameter in the <code>Geoprocessing</code>
	 */
	public GPBoolean(String paramName) {
		super();
		setParamName(paramName);
		this.dataType = "GPBoolean";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass is never equal to a GPBoolean.
		if (GPBoolean.class != obj.getClass())
			return false;
		GPBoolean other = (GPBoolean) obj;
		// Only the value is compared. The parameter name and data type play no part.
		if (value != other.value)
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#fromJson(org.codehaus.
	 * jackson.JsonParser)
	 */
	@Override
	public void fromJson(JsonParser jp) throws IOException {
		final JsonToken currentToken = jp.getCurrentToken();
		// Any token other than true or false leaves the current value unchanged, which is false by
		// default.
		if (currentToken == JsonToken.VALUE_FALSE
				|| currentToken == JsonToken.VALUE_TRUE) {
			value = jp.getBooleanValue();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#generateValueParams()
	 */
	@Override
	public String generateValueParams() {
		// Gives "true" or "false".
		return String.valueOf(value);
	}

	/**
	 * Returns the value of this <code>GPBoolean</code> parameter.
	 * 
	 * @return the value
	 */
	public boolean getValue() {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same constants as Boolean.hashCode, so true gives 31 + 1231 = 1262 and false
		// gives 1268.
		result = prime * result + (value ? 1231 : 1237);
		return result;
	}

	/**
	 * Sets the value of this <code>GPBoolean</code> parameter.
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setValue(boolean value) {
		this.value = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "GPBoolean [value=" + value + "]";
	}

}
