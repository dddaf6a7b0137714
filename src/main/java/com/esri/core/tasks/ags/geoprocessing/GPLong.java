package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This class represents a Long parameter of Geoprocessing task.
 * 
 */
public class GPLong extends GPParameter {

	private static final long serialVersionUID = 1L;

	/**
	 * The value of this parameter.
	 */
	private long value;

	/**
	 * Constructs an empty Long parameter.
	 */
	public GPLong() {
		this("");
	}

	/**
	 * Constructs a Long parameter with its name.
	 * 
	 * @param paramName The name of Long parameter.
	 */
	public GPLong(String paramName) {
		super();
		this.setParamName(paramName);
		this.dataType = "GPLong";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		Class<?> objectClass = o.getClass();
		if (GPLong.class != objectClass) {
			return false;
		}
		GPLong other = (GPLong) o;
		// Only the value is compared; the parameter name is not.
		if (this.value != other.value) {
			return false;
		}
		return true;
	}

	@Override
	public void fromJson (JsonParser parser) throws IOException {
		// Only an integer token is read. A string, float or null leaves the value unchanged and
		// does not advance the parser.
		if (parser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			this.value = parser.getLongValue();
		}
	}
	@Override
	public String generateValueParams() {
		// Directly pass value as a string
		return String.valueOf(this.value);
	}

	/**
	 * Get the value of GPLong parameter.
	 * @return
	 */
	public long getValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Same fold as Long.hashCode; for example, value 1 gives 31 * 1 + 1 = 32.
		result = prime * result + (int) (this.value ^ (this.value >>> 32));
		return result;
	}

	/**
	 * Set the value of GPLong parameter.
	 * 
	 * @param value The long value.
	 */
	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "GPLong [value=" + value + "]";
	}
}
