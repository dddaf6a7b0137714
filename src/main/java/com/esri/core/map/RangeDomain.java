/*
 * Holds a numeric minimum and maximum for a named domain, read from a two-number JSON array, and
 * adds those bounds to the parent's equality and hash.
 */
package com.esri.core.map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents the range of valid values allowed for an attribute.
 * 
 */
public class RangeDomain extends Domain {
	private static final long serialVersionUID = 1L;

	private double minValue;
	private double maxValue;

	public RangeDomain() {
	}

	public RangeDomain(String name, double minValue, double maxValue) {
		this.domainName = name;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * The parser must already be on the array's opening token, or null is returned. Each pass
	 * reads one value as the minimum, advances a token and reads the next as the maximum, so [0,
	 * 100] yields min 0 and max 100, a longer array keeps its last pair, and an empty array leaves
	 * both at 0. Only the bounds are filled in here.
	 */
	public static RangeDomain fromJson(JsonParser reader) throws IOException {

		RangeDomain tmp = new RangeDomain();

		JsonToken token = reader.getCurrentToken();

		if (token != JsonToken.START_ARRAY)
			return null;

		while (reader.nextToken() != JsonToken.END_ARRAY) {
			tmp.minValue = reader.getDoubleValue();
			reader.nextToken();
			tmp.maxValue = reader.getDoubleValue();
		}

		return tmp;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RangeDomain other = (RangeDomain) obj;
		// Bounds are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ, which
		// keeps equality consistent with hashCode.
		if (Double.doubleToLongBits(maxValue) != Double
				.doubleToLongBits(other.maxValue))
			return false;
		if (Double.doubleToLongBits(minValue) != Double
				.doubleToLongBits(other.minValue))
			return false;
		return true;
	}

	/**
	 * The maximum value allowed for the attribute field.
	 * 
	 */
	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * The minimum value allowed for the attribute field.
	 */
	public double getMinValue() {
		return minValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(maxValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	public String toString() {
		return "RangeDomain: [ domainName:" + domainName + ", minValue:"
				+ minValue + ", maxValue:" + maxValue + " ]";
	}
}
