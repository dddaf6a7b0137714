/*
 * Maps each maneuver constant to the code string used in direction data. fromString finds a
 * constant from such a code, and toString returns the code, so printing a constant gives its code
 * rather than its constant name.
 */
package com.esri.core.tasks.na;

/**
 * Enum class for the maneuver types of a route direction.
 */
public enum RouteManeuverType {
	UNKNOWN("esriDMTUnknown"),
	STOP("esriDMTStop"),
	STRAIGHT("esriDMTStraight"),
	BEAR_LEFT("esriDMTBearLeft"),
	BEAR_RIGHT("esriDMTBearRight"),
	TURN_LEFT("esriDMTTurnLeft"),
	TURN_RIGHT("esriDMTTurnRight"),
	SHARP_LEFT("esriDMTSharpLeft"),
	SHARP_RIGHT("esriDMTSharpRight"),
	U_TURN("esriDMTUTurn"),
	FERRY("esriDMTFerry"),
	ROUNDABOUT("esriDMTRoundabout"),
	HIGHWAY_MERGE("esriDMTHighwayMerge"),
	HIGHWAY_EXIT("esriDMTHighwayExit"),
	HIGHWAY_CHANGE("esriDMTHighwayChange"),
	FORK_CENTER("esriDMTForkCenter"),
	FORK_LEFT("esriDMTForkLeft"),
	FORK_RIGHT("esriDMTForkRight"),
	DEPART("esriDMTDepart"),
	TRIP_ITEM("esriDMTTripItem"),
	END_OF_FERRY("esriDMTEndOfFerry"),
	RAMP_RIGHT("esriDMTRampRight"),
	RAMP_LEFT("esriDMTRampLeft"),
	TURN_LEFT_RIGHT("esriDMTTurnLeftRight"),
	TURN_RIGHT_LEFT("esriDMTTurnRightLeft"),
	TURN_RIGHT_RIGHT("esriDMTTurnRightRight"),
	TURN_LEFT_LEFT("esriDMTTurnLeftLeft"),
	PEDESTRIAN_RAMP("esriDMTPedestrianRamp"),
	ELEVATOR("esriDMTElevator"),
	ESCALATOR("esriDMTEscalator"),
	STAIRS("esriDMTStairs"),
	DOOR_PASSAGE("esriDMTDoorPassage");

	String mValue;

	RouteManeuverType(String name) {
		mValue = name;
	}

	/**
	 * Scans all constants in declaration order; "esriDMTFerry" gives FERRY, while an unknown code
	 * or null gives null.
	 */
	public static RouteManeuverType fromString(String directionsStringTypeName) {
		for (RouteManeuverType d : RouteManeuverType.values()) {
			if (d.mValue.equals(directionsStringTypeName)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Returns the string representation of the maneuver type.
	 * @return String representation.
	 */
	@Override
	public String toString() {
			// Because this returns the code, valueOf(t.toString()) throws for every constant;
			// fromString is the matching reverse lookup.
			return mValue;
	}
}
