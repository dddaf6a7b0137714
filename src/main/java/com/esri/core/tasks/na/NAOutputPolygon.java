package com.esri.core.tasks.na;

/**
 * The polygon output representation type for service areas.
 */
public enum NAOutputPolygon {
  NONE("esriNAOutputPolygonNone"),
  SIMPLIFIED("esriNAOutputPolygonSimplified"),
  DETAILED("esriNAOutputPolygonDetailed"),
  SERVER_DEFAULT("default");                   // means get server default
  
  
  /**
   * Wire string. SERVER_DEFAULT sends "default" so the service applies its own setting.
   */
  String mType;

  private NAOutputPolygon(String singleType) {
    mType = singleType;
  }
  
  /**
   * Parses a <code>NAOutputPolygon</code> from its string representation.
   * @param polygonType The string representation of <code>NAOutputPolygon</code>.
   * @return The <code>NAOutputPolygon</code> that matches the string representation;
   * null if the string does not match any <code>NAOutputPolygon</code> value.
   */
  public static NAOutputPolygon get(String polygonType) {
    NAOutputPolygon[] all = values();
    // Match is exact and case-sensitive. A null or unknown input gives null.
    for (NAOutputPolygon singleType : all) {
      if (singleType.mType.equals(polygonType))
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
