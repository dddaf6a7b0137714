package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class represents a LinearUnit object of Geoprocessing task.
 * 
 */
public class GPLinearUnit extends GPParameter  {

	private static final long serialVersionUID = 1L;

	/**
	 * The distance value.
	 */
	private double distance = 0.0;

	/**
	 * The measure unit. 
	 */
	private String units = "";

	/**
	 * Constructs a LinearUnit parameter with an empty name.
	 */
	public GPLinearUnit() {
		this("");
	}

	/**
	 * Constructs a LinearUnit parameter with its name.
	 * 
	 * @param paramName The name of LinearUnit parameter.
	 */
	public GPLinearUnit(String paramName) {
		super();
		this.setParamName(paramName);
		// Fixed type tag for every instance of this class.
		this.dataType = "GPLinearUnit";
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
		if (GPLinearUnit.class != objectClass) {
			return false;
		}
		GPLinearUnit other = (GPLinearUnit) o;
		// Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ; this matches
		// hashCode. The parameter name is not compared.
		if (Double.doubleToLongBits(this.distance) != Double.doubleToLongBits(other.distance)) {
			return false;
		}
		if (this.units == null) {
			if (other.units != null) {
				return false;
			}
		} else if (!this.units.equals(other.units)) {
			return false;
		}
		return true;
	}

	@Override
	public void fromJson(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser)) {
			throw new EsriServiceException("Unable to parse the Response for this GPLinearUnit.");
		}
		// Parser must sit on the opening brace; unknown fields are skipped whole.
		while(parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("distance".equals(name)) {
					// Expects a numeric token; a non-numeric value makes getDoubleValue throw.
					this.distance = parser.getDoubleValue();
			} else if ("units".equals(name)) {
				this.units = parser.getText();
			} else {
				parser.skipChildren();
			}
		}
	}

	@Override
	public String generateValueParams() throws IOException {
		// The JSON form depends on how GeometryJsonUtils maps this object's properties.
		return GeometryJsonUtils.toJsonString(this);
	}

	/**
	 * Get the distance.
	 * @return
	 */
	public double getDistance() {
		return this.distance;
	}

	/**
	 * Get the unit.
	 * @return
	 */
	public String getUnits() {
		return this.units;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp ;
		temp = Double.doubleToLongBits(this.distance);
		// Folds the 64-bit pattern into an int by XOR of its high and low halves, as
		// Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((this.units == null) ? 0 : this.units.hashCode());
		return result;
	}

	/**
	 * Set the distance value of LinearUnit object.
	 * @param distance	The distance value.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Set the measure unit of LinearUnit.
	 * @param units	The measure unit.
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	@Override
	public String toString() {
		return "GPLinearUnit [distance=" + distance + ", units=" + units + "]";
	}
}
