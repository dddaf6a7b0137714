package com.esri.core.tasks.ags.geoprocessing;

import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This class represents a <code>GPDate</code> input or output parameter to a
 * Geoprocessing {@link GPTask}.
 * 
 * 
 */
public class GPDate extends GPParameter {

	/**
	 * Specifies the SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private Date value;

	/**
	 * Creates an empty instance of <code>GPDate</code> object without the
	 * <code>paramName</code>.
	 */
	public GPDate() {
		this("");
	}

	/**
	 * Creates an instance of <code>GPDate</code> object with the specified
	 * <code>paramName</code>.
	 * 
	 * @param paramName
	 *            the name of the parameter in the <code>Geoprocessing</code>
	 */
	public GPDate(String paramName) {
		super();
		setParamName(paramName);
		this.dataType = "GPDate";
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
		if (GPDate.class != obj.getClass())
			return false;
		GPDate other = (GPDate) obj;
		// Null values are equal to each other. Only the date is compared, not the parameter name.
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#fromJson(org.codehaus
	 * .jackson.JsonParser)
	 */
	@Override
	public void fromJson(JsonParser jp) throws IOException {
		final JsonToken currentToken = jp.getCurrentToken();
		// Only an integer token is read, as milliseconds since the epoch. Any other token leaves
		// the value unchanged, which is null by default.
		if (currentToken == JsonToken.VALUE_NUMBER_INT) {
			value = new Date(jp.getLongValue());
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
		// Writes milliseconds since the epoch, for example new Date(1500) gives "1500". The value
		// must be set before this is called.
		return String.valueOf(value.getTime());
	}

	/**
	 * Returns the value of this <code>GPDate</code> parameter.
	 * 
	 * @return the value
	 */
	public Date getValue() {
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
		// A null date hashes to 0, giving 31.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	/**
	 * Sets the value of this <code>GPDate</code> parameter.
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setValue(Date value) {
		this.value = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "GPDate [value=" + value + "]";
	}

}
