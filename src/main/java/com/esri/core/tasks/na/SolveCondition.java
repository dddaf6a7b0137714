/*
 * Turns a network analyst error code and its list of detail indexes into readable messages. A
 * condition gets its code from a constructor and its index array from setDetails.
 * getMessagesForCondition then picks a message pattern for the code and fills it in. It fills it
 * either with the raw index, or with a value looked up at that index in the RouteParameters passed
 * in: a stop's name, a restriction or accumulate attribute name, or an attribute parameter value.
 * Details must be set before messages are requested for any code that loops over indexes.
 */
package com.esri.core.tasks.na;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

/** Internal use only. Encapsulates a network analyst solve condition as a set
 * of details per code. */
class SolveCondition {
	/**
	 * Holds the indexes that the detail-driven cases look up. Stays null until setDetails runs, so
	 * the unguarded loops over it need setDetails called first.
	 */
	private int[] mDetails = null;
	private SolveCode mCode = null; // the code associated with this condition

	/**
	 * The integer is treated as the position of the constant in SolveCode. For example, 0 gives
	 * INSUFFICIENT_NUMBER_OF_STOPS, while -1 or 34 gives null, and a null code later makes
	 * getMessagesForCondition return null.
	 */
	SolveCondition(int code) {
		mCode = SolveCode.fromInteger(code);
	}

	/**
	 * Takes the code as given; a null argument leaves the condition with no code, the same as an
	 * unrecognised integer.
	 */
	SolveCondition(SolveCode code) {
		mCode = code;
	}

	/**
	 * Fills the single placeholder in a stop pattern with the stop's Name attribute, or with "Stop
	 * at index N" when the stop has no name. This needs the route's stops to be held as an
	 * NAFeaturesAsFeature, whose features are Graphics with a String Name.
	 */
	private String getStopRelatedMessage(String pattern, int index, RouteParameters rp) {
		List<?> stops = ((NAFeaturesAsFeature) rp.getStops()).getFeatures();
		// An index outside the stop list skips the lookup entirely, so the caller gets the pattern
		// back with its placeholder still in it.
		if (index >= 0 && index < stops.size()) {
			Graphic stop = (Graphic) stops.get(index);
			String stop_name = (String) stop.getAttributeValue("Name");
			// Example: index 2 with no Name attribute and the pattern "%s was not located" yields
			// "Stop at index 2 was not located".
			String msg_ind = stop_name == null ? String.format(unnamed_stop, index) : stop_name;
			return String.format(pattern, msg_ind);
		}
		// Returned unformatted, so the message text keeps the literal placeholder.
		return pattern;
	}

	/** Get the message code for this condition as an enumeration.
	 * 
	 * @return the message code for this condition as an enumeration. */
	public SolveCode getCode() {
		return mCode;
	}

	/** Gets the index set for this condition.
	 * 
	 * @return the set of indexes associated with this condition. */
	public int[] getDetails() {
		// Returns the stored array itself, so a caller that changes it also changes later
		// messages.
		return mDetails;
	}

	/** Gets the messages associated with this condition.
	 * 
	 * @param parameters the route parameters as set by the user, this is needed
	 *            by the condition to look up the associated message parameters
	 *            for the error code.
	 * @return the list of messages associated with this condition. */
	public String[] getMessagesForCondition(RouteParameters parameters) {
		// An unrecognised code gives null rather than an empty array, so callers must check for
		// null before using the result.
		if (mCode == null)
			return null;
		String message = null;
		List<String> messages = new ArrayList<String>();
		switch (mCode) {
			case INSUFFICIENT_NUMBER_OF_STOPS:
				messages.add(insufficient_number_of_stops);
				break;
			case STOP_UNLOCATED:
				// Each stop-related case adds one message per detail index, in index order.
				// Duplicate indexes therefore produce duplicate messages.
				for (int index : mDetails) {
					message = getStopRelatedMessage(stop_unlocated, index, parameters);
					messages.add(message);
				}
				break;
			case STOP_LOCATED_ON_NON_TRAVERSABLE_ELEMENT:
				for (int index : mDetails) {
					message = getStopRelatedMessage(stop_located_on_non_traversable_element, index, parameters);
					messages.add(message);
				}
				break;
			case STOP_LOCATED_ON_SOFT_RESTRICTED_ELEMENT:
				for (int index : mDetails) {
					message = getStopRelatedMessage(stop_located_on_soft_restricted_element, index, parameters);
					messages.add(message);
				}
				break;
			case POINT_BARRIER_UNLOCATED:
				for (int index : mDetails) {
					// Barrier cases print the index itself, not a barrier's name. For example,
					// detail 3 gives "Point barrier at index 3 was not located".
					message = String.format(point_barrier_unlocated, index);
					messages.add(message);
				}
				break;
			case POINT_BARRIER_INVALID_ADDED_COST_ATTRIBUTE_NAME:
				for (int index : mDetails) {
					message = String.format(point_barrier_invalid_added_cost_attribute_name, index);
					messages.add(message);
				}
				break;
			case LINE_BARRIER_INVALID_SCALED_COST_ATTRIBUTE_NAME:
				for (int index : mDetails) {
					message = String.format(line_barrier_invalid_scaled_cost_attribute_name, index);
					messages.add(message);
				}
				break;
			case LINE_BARRIER_DOES_NOT_COVER_ANY_NETWORK_ELEMENTS:
				for (int index : mDetails) {
					message = String.format(line_barrier_does_not_cover_any_network_elements, index);
					messages.add(message);
				}
				break;
			case POLYGON_BARRIER_INVALID_SCALED_COST_ATTRIBUTE_NAME:
				for (int index : mDetails) {
					message = String.format(polygon_barrier_invalid_scaled_cost_attribute_name, index);
					messages.add(message);
				}
				break;
			case POLYGON_BARRIER_DOES_NOT_COVER_ANY_NETWORK_ELEMENTS:
				for (int index : mDetails) {
					message = String.format(polygon_barrier_does_not_cover_any_network_elements, index);
					messages.add(message);
				}
				break;
			case INVALID_IMPEDANCE_ATTRIBUTE:
				// Uses the impedance attribute name from the parameters, not a detail index; if
				// that name is null, String.format prints "null" in its place.
				message = String.format(invalid_impedance_attribute, parameters.getImpedanceAttributeName());
				messages.add(message);
				break;
			case INVALID_RESTRICTION_ATTRIBUTE:
				String[] attributes = parameters.getRestrictionAttributeNames();
				// The attribute-based cases check for a missing name array or missing details and
				// then add nothing, which yields an empty array. Each index must still fall inside
				// the attribute array, because it is used without a bounds check.
				if (attributes != null && mDetails != null) {
					for (int index : mDetails) {
						// Example: restriction names {"Oneway", "HeightLimit"} with details {1}
						// give "HeightLimit is an invalid restriction attribute".
						message = String.format(invalid_restrictions_attribute, attributes[index]);
						messages.add(message);
					}
				}
				break;
			case INVALID_ACCUMULATE_ATTRIBUTE:
				attributes = parameters.getAccumulateAttributeNames();
				if (attributes != null && mDetails != null) {
					for (int index : mDetails) {
						message = String.format(invalid_accumulate_attrubte, attributes[index]);
						messages.add(message);
					}
				}
				break;
			case INVALID_DIRECTIONS_TIME_ATTRIBUTE:
				message = String.format(invalid_directions_time_attribute, parameters.getImpedanceAttributeName());
				messages.add(message);
				break;
			case INVALID_DIRECTIONS_DISTANCE_ATTRIBUTE:
				// Formats the enum constant name of the directions length unit, so that unit must
				// be set on the parameters before messages are built for this code.
				message = String.format(invalid_directions_distance_attribute, parameters.getDirectionsLengthUnit().name());
				messages.add(message);
				break;
			case INVALID_ATTRIBUTE_PARAMETERS_ATTRIBUTE_NAME:
				AttributeParameterValue[] attributeParameterValues = parameters.getAttributeParameterValues();
				if (attributeParameterValues != null && mDetails != null) {
					for (int index : mDetails) {
						// Each detail index selects one entry of the attribute parameter values.
						// This case and the next four read a different part of that entry: its
						// attribute name, its parameter name or its value.
						String attribute_name = attributeParameterValues[index].getAttributeName();
						message = String.format(invalid_attribute_parameters_attribute_name, attribute_name);
						messages.add(message);
					}
				}
				break;
			case INVALID_ATRRIBUTE_PARAMETERS_PARAMETER_NAME:
				attributeParameterValues = parameters.getAttributeParameterValues();
				if (attributeParameterValues != null && mDetails != null) {
					for (int index : mDetails) {
						String parameter_value = attributeParameterValues[index].getParameterName();
						message = String.format(invalid_attribute_parameters_parameter_value, parameter_value);
						messages.add(message);
					}
				}
				break;
			case INVALID_ATTRIBUTE_PARAMETERS_VALUE_TYPE:
				attributeParameterValues = parameters.getAttributeParameterValues();
				if (attributeParameterValues != null && mDetails != null) {
					for (int index : mDetails) {
						Object obj = attributeParameterValues[index].getValue();
						// The value may be any Object; %s formats it with its toString, and a null
						// value appears as "null".
						message = String.format(invalid_attribute_parameters_value_type, obj);
						messages.add(message);
					}
				}
				break;
			case INVALID_ATTRIBUTE_PARAMETERS_RESTRICTION_USAGE_VALUE:
				attributeParameterValues = parameters.getAttributeParameterValues();
				if (attributeParameterValues != null && mDetails != null) {
					for (int index : mDetails) {
						Object obj = attributeParameterValues[index].getValue();
						message = String.format(invalid_attribute_parameters_restrictions_usage_value, obj);
						messages.add(message);
					}
				}
				break;
			case NEUTRAL_ATTRIBUTE_PARAMETERS_RESTRICTION_USAGE_VALUE:
				attributeParameterValues = parameters.getAttributeParameterValues();
				if (attributeParameterValues != null && mDetails != null) {
					for (int index : mDetails) {
						Object obj = attributeParameterValues[index].getValue();
						message = String.format(neutral_attribute_parameters_restrictions_usage_value, obj);
						messages.add(message);
					}
				}
				break;
			case TRAVERSED_SOFT_RESTRICTED_ELEMENTS:
				attributes = parameters.getRestrictionAttributeNames();
				if (attributes != null && mDetails != null) {
					for (int index : mDetails) {
						message = String.format(traversed_soft_restricted_elements, attributes[index]);
						messages.add(message);
					}
				}
				break;
			case NETWORK_HAS_NO_HIERARCHY_ATTRIBUTES:
				messages.add(network_has_no_hierarchy_attribute);
				break;
			case NO_PATH_FOUND_BETWEEN_STOPS:
				messages.add(no_path_found_between_stops);
				break;
			case UNDEFINED_INPUT_SPATIAL_REFERENCE:
				messages.add(undefined_input_spatial_reference);
				break;
			case UNDEFINED_OUTPUT_SPATIAL_REFERENCE:
				messages.add(undefined_output_spatial_reference);
				break;
			case INVALID_DIRECTIONS_STYLE:
				messages.add(invalid_directions_style);
				break;
			case INVALID_DIRECTIONS_LANGUAGE:
				messages.add(invalid_directions_language);
				break;
			case DIRECTIONS_TIME_AND_IMPEDANCE_ATTRIBUTE_MISMATCH:
				messages.add(directions_and_time_attribute_mismatch);
				break;
			case INVALID_DIRECTIONS_ROAD_CLASS_ATTRIBUTE:
				messages.add(invalid_directions_road_class_attribute);
				break;
			case ROUTE_LOCAL_START_TIME_BEFORE_UNIX_EPOCH:
				messages.add(route_local_start_time_before_unix_epoch);
				break;
			case ROUTE_UTC_START_TIME_AT_STOP_BEFORE_UNIX_EPOCH:
				// These time-related codes reuse the stop lookup, so each detail index names a
				// stop in the route's stop list.
				for (int index : mDetails) {
					message = getStopRelatedMessage(route_utc_start_time_at_stop_before_unix_epoch, index, parameters);
					messages.add(message);
				}
				break;
			case STOP_LOCAL_TIME_WINDOW_STARTS_BEFORE_UNIX_EPOCH:
				for (int index : mDetails) {
					message = getStopRelatedMessage(stop_local_time_window_start_before_unix_epoch, index, parameters);
					messages.add(message);
				}
				break;
			case STOP_UTC_TIME_WINDOW_STARTS_BEFORE_UNIX_EPOCH:
				for (int index : mDetails) {
					message = getStopRelatedMessage(stop_utc_time_window_start_before_unix_epoch, index, parameters);
					messages.add(message);
				}
				break;
			case STOP_TIME_WINDOW_IS_INVERTED:
				for (int index : mDetails) {
					message = getStopRelatedMessage(stop_time_window_is_inverted, index, parameters);
					messages.add(message);
				}
				break;
			default:
				messages.add(default_message);
				break;
		}
		// The array is sized from the list; a detail-driven case whose detail array is empty gives
		// an empty array, not null.
		return messages.toArray(new String[messages.size()]);
	}

	/**
	 * Keeps the caller's array as is, so later changes to it by the caller show up in the messages
	 * built afterwards.
	 */
	void setDetails(int[] details) {
		mDetails = details;
	}

	/**
	 * Patterns using %d receive an int index directly; those using %s receive a name, a value or
	 * this unnamed-stop text, which fills a stop pattern when a stop has no name.
	 */
	private static final String unnamed_stop = "Stop at index %d";
	private static final String default_message = "Network Analyst Error";
	private static final String stop_unlocated = "%s was not located";
	private static final String point_barrier_unlocated = "Point barrier at index %d was not located";
	private static final String point_barrier_invalid_added_cost_attribute_name = "Point barrier at index %d has an invalid added cost attribute name";
	private static final String line_barrier_invalid_scaled_cost_attribute_name = "Line barrier at index %d has an invalid scaled cost attribute name";
	private static final String line_barrier_does_not_cover_any_network_elements = "Line barrier at index %d does not cover any network elements";
	private static final String polygon_barrier_invalid_scaled_cost_attribute_name = "Polygon barrier at index %d has an invalid scaled cost attribute name";
	private static final String polygon_barrier_does_not_cover_any_network_elements = "Polygon barrier at index %d does not cover any network elements";
	private static final String stop_located_on_non_traversable_element = "%s is located on a non traversable element";
	private static final String stop_located_on_soft_restricted_element = "%s is located on a soft restricted element";
	private static final String invalid_directions_time_attribute = "%s is an invalid directions time attribute";
	private static final String invalid_directions_distance_attribute = "%s is an invalid directions distance attribute";
	private static final String invalid_impedance_attribute = "%s is an invalid impedance attribute";
	private static final String invalid_directions_road_class_attribute = "Invalid directions road class attribute";
	private static final String invalid_directions_language = "Invalid directions language";
	private static final String invalid_directions_style = "Invalid directions style";
	private static final String network_has_no_hierarchy_attribute = "Network has no hierarchy attribute";
	private static final String directions_and_time_attribute_mismatch = "Directions and time attribute mismatch";
	private static final String no_path_found_between_stops = "No path was found between the stops";
	private static final String insufficient_number_of_stops = "Insufficient number of stops";
	private static final String undefined_input_spatial_reference = "Undefined input spatial reference";
	private static final String undefined_output_spatial_reference = "Undefined output spatial reference";
	private static final String invalid_restrictions_attribute = "%s is an invalid restriction attribute";
	private static final String invalid_accumulate_attrubte = "%s is an invalid accumulate attribute";
	private static final String traversed_soft_restricted_elements = "Elements with soft restriction: %s were traversed";
	private static final String invalid_attribute_parameters_restrictions_usage_value = "%s is an invalid attribute parameter restrictions usage value";
	private static final String neutral_attribute_parameters_restrictions_usage_value = "%s is a neutral attribute parameter restrictions usage value";
	private static final String invalid_attribute_parameters_attribute_name = "%s is an invalid attribute parameter value attribute name";
	private static final String invalid_attribute_parameters_parameter_value = "%s is an invalid attribute parameter value parameter value";
	private static final String invalid_attribute_parameters_value_type = "%s is an invalid attribute parameter value type";
	private static final String route_local_start_time_before_unix_epoch = "Route local start time is before the Unix epoch";
	private static final String route_utc_start_time_at_stop_before_unix_epoch = "%s has a UTC start time before the Unix epoch";
	private static final String stop_local_time_window_start_before_unix_epoch = "%s has a local start time before the Unix epoch";
	private static final String stop_utc_time_window_start_before_unix_epoch = "%s has a time window start before the Unix epoch";
	private static final String stop_time_window_is_inverted = "%s has an inverted time window";
}
