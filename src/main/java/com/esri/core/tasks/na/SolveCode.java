package com.esri.core.tasks.na;

/** This enumeration represents codes associated with network analyst error
 * messages. */
enum SolveCode {
	/** The number of stops is below the minimum allowed. */
	INSUFFICIENT_NUMBER_OF_STOPS,
	/** A stop could not be located anywhere on the network. */
	STOP_UNLOCATED,
	/** A stop was located only on network edges or junctions not traversable by
	 * the network attribute specified. */
	STOP_LOCATED_ON_NON_TRAVERSABLE_ELEMENT,
	/** A stop was located only on network edges or junctions that are
	 * restricted by the network attribute but can still be traversed. */
	STOP_LOCATED_ON_SOFT_RESTRICTED_ELEMENT,
	/** A point barrier location could not be located anywhere on the network. */
	POINT_BARRIER_UNLOCATED,
	/** The name of the point barrier's added cost field is not that of a
	 * network attribute. */
	POINT_BARRIER_INVALID_ADDED_COST_ATTRIBUTE_NAME,
	/** The name of the line barrier's scaled cost field is not that of a
	 * network attribute. */
	LINE_BARRIER_INVALID_SCALED_COST_ATTRIBUTE_NAME,
	/** A line barrier does not intersect any traversable network elements. */
	LINE_BARRIER_DOES_NOT_COVER_ANY_NETWORK_ELEMENTS,
	/** The name of the polygon barrier's scaled cost field is not that of a
	 * network attribute. */
	POLYGON_BARRIER_INVALID_SCALED_COST_ATTRIBUTE_NAME,
	/** A polygon barrier does not intersect any traversable network elements. */
	POLYGON_BARRIER_DOES_NOT_COVER_ANY_NETWORK_ELEMENTS,
	/** The impedance attribute specified for the problem is invalid. */
	INVALID_IMPEDANCE_ATTRIBUTE,
	/** A restriction attribute specified for the problem is invalid. */
	INVALID_RESTRICTION_ATTRIBUTE,
	/** An accumulate attribute is invalid. */
	INVALID_ACCUMULATE_ATTRIBUTE,
	/** The attribute specified as the directions time attribute is invalid. */
	INVALID_DIRECTIONS_TIME_ATTRIBUTE,
	/** The attribute specified as the directions distance attribute is
	 * invalid. */
	INVALID_DIRECTIONS_DISTANCE_ATTRIBUTE,
	/** An attribute parameter value has an invalid attribute name. */
	INVALID_ATTRIBUTE_PARAMETERS_ATTRIBUTE_NAME,
	/** An attribute parameter value has an invalid parameterName. */
	INVALID_ATRRIBUTE_PARAMETERS_PARAMETER_NAME,
	/** An attribute parameter value has an invalid value. */
	INVALID_ATTRIBUTE_PARAMETERS_VALUE_TYPE,
	/** A value belonging to a restriction attribute type is invalid. */
	INVALID_ATTRIBUTE_PARAMETERS_RESTRICTION_USAGE_VALUE,
	/** A value belonging to a restriction attribute type has a neutral value. */
	NEUTRAL_ATTRIBUTE_PARAMETERS_RESTRICTION_USAGE_VALUE,
	/** Elements with a soft restriction were traversed. */
	TRAVERSED_SOFT_RESTRICTED_ELEMENTS,
	/** A hierarchy attribute must be available to solve the problem. */
	NETWORK_HAS_NO_HIERARCHY_ATTRIBUTES,
	/** No path was found between the stops. */
	NO_PATH_FOUND_BETWEEN_STOPS,
	/** The spatial reference specified for the input is undefined. */
	UNDEFINED_INPUT_SPATIAL_REFERENCE,
	/** The spatial reference specified for the output is undefined. */
	UNDEFINED_OUTPUT_SPATIAL_REFERENCE,
	/** The directions style is invalid. */
	INVALID_DIRECTIONS_STYLE,
	/** The directions language is not supported. */
	INVALID_DIRECTIONS_LANGUAGE,
	/** The directions time attribute and the impedance attribute do not match. */
	DIRECTIONS_TIME_AND_IMPEDANCE_ATTRIBUTE_MISMATCH,
	/** The directions road class attribute is invalid. */
	INVALID_DIRECTIONS_ROAD_CLASS_ATTRIBUTE,
	/** The local start time specified for the route is before the Unix epoch. */
	ROUTE_LOCAL_START_TIME_BEFORE_UNIX_EPOCH,
	/** The UTC start time for one or more stops is before the Unix epoch. */
	ROUTE_UTC_START_TIME_AT_STOP_BEFORE_UNIX_EPOCH,
	/** A time window specified for one or more stops is in local time and
	 * starts before the Unix epoch. */
	STOP_LOCAL_TIME_WINDOW_STARTS_BEFORE_UNIX_EPOCH,
	/** A time window specified for one or more stops is in UTC and starts
	 * before the Unix epoch. */
	STOP_UTC_TIME_WINDOW_STARTS_BEFORE_UNIX_EPOCH,
	/** The time window specified for one or more stops is inverted. */
	STOP_TIME_WINDOW_IS_INVERTED;
	/** Determines the network analyst error code from its integer equivalent
	 * value.
	 * 
	 * @param value the integer value of the error code.
	 * @return The network analyst error code corresponding to the integer
	 *         <code>value</code> passed in; otherwise, null if the value is not
	 *         recognised as a valid error code. */
	static SolveCode fromInteger(int value) {
		// The integer code is the constant's ordinal. For example, 0 gives
		// INSUFFICIENT_NUMBER_OF_STOPS, 1 gives STOP_UNLOCATED and 33 gives
		// STOP_TIME_WINDOW_IS_INVERTED. Inserting, removing or reordering constants shifts every
		// later code, so new constants must go at the end. values() builds a new array on each
		// call.
		SolveCode[] values = SolveCode.values();
		// There are 34 constants, so the valid range is 0 to 33. Any negative value or any value
		// of 34 or more returns null, and it never throws.
		if (value >= 0 && value < values.length)
			return values[value];
		return null;
	}
}
