/*
 * Pairs four directions length units with their service strings; get looks a string up and
 * toString gives it back.
 */
package com.esri.core.tasks.na;

public enum DirectionsLengthUnit {
	FEET("esriNAUFeet"), 
	KILOMETERS("esriNAUKilometers"), 
	METERS("esriNAUMeters"), 
	MILES("esriNAUMiles");

	String mType;

	private DirectionsLengthUnit(String type) {
		this.mType = type;
	}

	public static DirectionsLengthUnit get(String value) {
		for (DirectionsLengthUnit units : DirectionsLengthUnit.values())
			if (units.mType.equals(value))
				return units;
		// No match, null included, yields null.
		return null;
	}
	
	@Override
	public String toString() {
		return mType;
	};
}
