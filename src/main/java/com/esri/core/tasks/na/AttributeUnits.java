package com.esri.core.tasks.na;

/**
 * This class contains the unit for an attribute. The following is a list of
 * units available to attributes.
 * 
 */
public enum AttributeUnits {
	/**
	 * Declaration order is part of the contract because fromInteger indexes values() by ordinal.
	 * For example, 2 gives MILES. Inserting or reordering constants changes that mapping.
	 */
	UNKNOWN("esriUnknownUnits"), FEET("esriNAUFeet"), MILES("esriNAUMiles"), METERS(
			"esriNAUMeters"), KILOMETERS("esriNAUKilometers"), NAUTICAL_MILES(
			"esriNAUNauticalMiles"), DECIMAL_DEGREES("esriNAUDecimalDegrees"), MINUTES(
			"esriNAUMinutes"), HOURS("esriNAUHours"), SECONDS("esriNAUSeconds"), DAYS(
			"esriNAUDays"), INCHES("esriNAUInches"), MILLIMETERS(
			"esriNAUMillimeters"), CENTIMETERS("esriNAUCentimeters"), DECIMETERS(
			"esriNAUDecimeters"), YARDS("esriNAUYards");

	// The service's string representation of the unit
	private String mType;

	private AttributeUnits(String type) {
		this.mType = type;
	}

	static AttributeUnits fromInteger(int value) {
		AttributeUnits[] values = AttributeUnits.values();
		// With 16 constants, only 0 through 15 map to a unit. Any other index returns null rather
		// than throwing.
		if (value >= 0 && value < values.length)
			return values[value];
		return null;
	}

	/**
	 * Converts a String representation to the unit.
	 * 
	 * @param type  String representation of the unit
	 * @return the matching AttributeUnits, or UNKNOWN if none matches
	 */
	public static AttributeUnits fromString(String type) {
		for (AttributeUnits _type : AttributeUnits.values()) {
			// equals is called on the constant's string, so a null argument matches nothing and
			// falls through to UNKNOWN.
			if (_type.mType.equals(type)) {
				return _type;
			}
		}

		return AttributeUnits.UNKNOWN;
	}

	static boolean isLengthUnit(AttributeUnits type) {
		// Anything that is neither UNKNOWN nor a time unit counts as length, including
		// DECIMAL_DEGREES. A null argument also returns true.
		if (type == AttributeUnits.UNKNOWN) {
			return false;
		}

		if (isTimeUnit(type)) {
			return false;
		}

		return true;

	}

	static boolean isTimeUnit(AttributeUnits type) {
		return type == HOURS || type == MINUTES || type == SECONDS
				|| type == DAYS;
	}

}
