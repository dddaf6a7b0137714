package com.esri.core.tasks.na;

/**
 * The point-to-point distance unit.
 */
public enum NADistanceUnit {
  UNKNOWN("esriUnknownUnits"),
  CENTIMETERS("esriNAUCentimeters"),
  DECIMAL_DEGREES("esriNAUDecimalDegrees"),
  DECIMETERS("esriNAUDecimeters"),
  FEET("esriNAUFeet"),
  INCHES("esriNAUInches"),
  KILOMETERS("esriNAUKilometers"),
  METERS("esriNAUMeters"),
  MILES("esriNAUMiles"),
  MILLIMETERS("esriNAUMillimeters"),
  NAUTICAL_MILES("esriNAUNauticalMiles"),
  POINTS("esriNAUPoints"),
  YARDS("esriNAUYards"),
  SERVER_DEFAULT("default");                   // means get server default
  
  /**
   * Wire string, returned by toString. SERVER_DEFAULT sends "default" so the service picks its own
   * unit.
   */
  String mType;

  private NADistanceUnit(String singleType) {
    mType = singleType;
  }

  /**
   * Parses a <code>NADistanceUnit</code> from its string representation.
   * @param distanceUnit The string representation of <code>NADistanceUnit</code>.
   * @return The <code>NADistanceUnit</code> that matches the string representation;
   * null if the string does not match any <code>NADistanceUnit</code> value.
   */
  public static NADistanceUnit get(String distanceUnit) {
    NADistanceUnit[] all = values();
    // Match is exact and case-sensitive. A null or unknown input gives null.
    for (NADistanceUnit singleType : all) {
      if (singleType.mType.equals(distanceUnit))
        return singleType;
    }
    
    // return null to say "invalid"
    return null;
  }

  @Override
  public String toString() {
    return mType;
  }
}
