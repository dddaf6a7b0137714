package com.esri.core.tasks.na;

/**
 * The type of string returned for a direction event
 */
public enum DirectionsStringType {
  GENERAL("esriDSTGeneral"),
  DEPART("esriDSTDepart"),
  ARRIVE("esriDSTArrive"),
  LENGTH("esriDSTLength"),
  TIME("esriDSTTime"),
  SUMMARY("esriDSTSummary"),
  TIME_WINDOW("esriDSTTimeWindow"),
  VIOLATION_TIME("esriDSTViolationTime"),
  WAIT_TIME("esriDSTWaitTime"),
  SERVICE_TIME("esriDSTServiceTime"),
  ESTIMATED_ARRIVAL_TIME("esriDSTEstimatedArrivalTime"),
  CUMULATIVE_LENGTH("esriDSTCumulativeLength"),
  STREET_NAME("esriDSTStreetName"),
  ALT_NAME("esriDSTAltName"),
  BRANCH("esriDSTBranch"),
  TOWARD("esriDSTToward"),
  CROSS_STREET("esriDSTCrossStreet"),
  EXIT("esriDSTExit");
  
  /**
   * Wire string exchanged with the service. toString returns it, so it differs from name().
   */
  String mValue;

  private DirectionsStringType(String value) {
    mValue = value;
  }
  
  /**
   * Parses a <code>DirectionsStringType</code> from its string representation.
   * @param value The string representation of <code>DirectionsStringType</code>.
   * @return The <code>DirectionsStringType</code> value that matches the string representation; 
   * null if the string does not match any <code>DirectionsStringType</code> value.
   */
  public static DirectionsStringType fromString(String value) {
    DirectionsStringType[] allValues = values();
    // Match is exact and case-sensitive on the wire string. A null or unknown value matches
    // nothing and falls through to null.
    for (DirectionsStringType singleValue : allValues) {
      if (singleValue.mValue.equals(value)) {
        return singleValue;
      }
    }
    
    return null;
  }
  
  @Override
  public String toString() {
    return mValue;
  }
}
