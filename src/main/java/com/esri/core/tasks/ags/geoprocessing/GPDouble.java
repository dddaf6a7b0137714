package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This class represents a <code>GPDouble</code> input or output parameter to a
 * Geoprocessing {@link GPTask}.
 * 
 * 
 */
public class GPDouble extends GPParameter {

	/**
	 * Specifies the SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private double value;

	/**
	 * Creates an empty instance of <code>GPDouble</code> object without the
	 * <code>paramName</code>.
	 */
	public GPDouble() {
		this("");
	}

	/**
	 * Creates an instance of <code>GPDouble</code> object with the specified
	 * <code>paramName</code>.
	 * 
	 * @param paramName
	 *            the name of the parameter in the <code>Geoprocessing</code>
	 */
	public GPDouble(String paramName) {
		super();
		setParamName(paramName);
		this.dataType = "GPDouble";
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
		if (GPDouble.class != obj.getClass())
			return false;
		GPDouble other = (GPDouble) obj;
		// Comparing bit patterns makes NaN equal to NaN, while 0.0 and -0.0 differ. This matches
		// hashCode.
		if (Double.doubleToLongBits(value) != Double
				.doubleToLongBits(other.value))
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
		// Only a numeric token, float or integer such as 5, sets the value. Any other token
		// leaves the previous value, which is 0.0 by default.
		if (currentToken == JsonToken.VALUE_NUMBER_FLOAT
				|| currentToken == JsonToken.VALUE_NUMBER_INT) {
			value = jp.getDoubleValue();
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
		// Uses Java's double formatting, for example 2.5 gives "2.5" and 1e21 gives "1.0E21".
		return String.valueOf(value);
	}

	/**
	 * Returns the value of this <code>GPDouble</code> parameter.
	 * 
	 * @return the value
	 */
	public double getValue() {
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
		long temp;
		temp = Double.doubleToLongBits(value);
		// Folds the 64 bits into an int. For 1.0 the bits are 0x3FF0000000000000, so the fold
		// gives 0x3FF00000 = 1072693248, and the result is 1072693279.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Sets the value of this <code>GPDouble</code> parameter.
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "GPDouble [value=" + value + "]";
	}

}
