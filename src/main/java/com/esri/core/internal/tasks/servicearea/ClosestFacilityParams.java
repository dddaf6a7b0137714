package com.esri.core.internal.tasks.servicearea;

import com.esri.core.tasks.na.DirectionsLengthUnit;
import com.esri.core.tasks.na.DirectionsOutputType;
import com.esri.core.tasks.na.NAFeatures;
import com.esri.core.tasks.na.NATimeOfDayUsage;
import com.esri.core.tasks.na.NATravelDirection;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parameters of a closest facility layer's <code>solveClosestFacility</code>: the incidents, the
 * facilities and how many of the nearest to find for each, within which cutoff.
 */
public class ClosestFacilityParams extends NATaskParameters {

  private static final long serialVersionUID = 1L;

  private NAFeatures facilities;
  private NAFeatures incidents;
  private Double defaultCutoff;
  private Integer defaultTargetFacilityCount;
  private NATravelDirection travelDirection = NATravelDirection.SERVER_DEFAULT;
  private Long timeOfDay;
  private NATimeOfDayUsage timeOfDayUsage = NATimeOfDayUsage.SERVER_DEFAULT;
  private boolean returnCFRoutes = true;
  private boolean returnDirections;
  private boolean returnFacilities;
  private boolean returnIncidents;
  private String directionsLanguage;
  private DirectionsLengthUnit directionsLengthUnit;
  private DirectionsOutputType directionsOutputType;
  private String directionsStyleName;
  private String directionsTimeAttributeName;

  public ClosestFacilityParams() {
  }

  /** The defaults a closest facility layer's description gives. */
  static ClosestFacilityParams fromJson(JsonParser parser) throws IOException {
    ClosestFacilityParams p = new ClosestFacilityParams();
    if (parser.getCurrentToken() != JsonToken.START_OBJECT)
      return p;
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      boolean isNull = parser.getCurrentToken() == JsonToken.VALUE_NULL;
      if (p.readBaseField(name, parser))
        continue;
      if ("defaultCutoffValue".equals(name))
        p.defaultCutoff = isNull ? null : Double.valueOf(parser.getDoubleValue());
      else if ("defaultTargetFacilityCount".equals(name))
        p.defaultTargetFacilityCount = isNull ? null : Integer.valueOf(parser.getIntValue());
      else if ("travelDirection".equals(name))
        p.travelDirection = isNull ? NATravelDirection.SERVER_DEFAULT : NATravelDirection.get(parser.getText());
      else if ("timeOfDay".equals(name))
        p.timeOfDay = isNull ? null : Long.valueOf(parser.getLongValue());
      else if ("timeOfDayUsage".equals(name))
        p.timeOfDayUsage = isNull ? NATimeOfDayUsage.SERVER_DEFAULT : NATimeOfDayUsage.get(parser.getText());
      else if ("directionsLanguage".equals(name))
        p.directionsLanguage = isNull ? null : parser.getText();
      else if ("directionsLengthUnits".equals(name))
        p.directionsLengthUnit = isNull ? null : DirectionsLengthUnit.get(parser.getText());
      else if ("directionsTimeAttribute".equals(name))
        p.directionsTimeAttributeName = isNull ? null : parser.getText();
      else
        parser.skipChildren();
    }
    return p;
  }

  @Override
  public Map<String, String> generateRequestParams() throws IOException {
    Map<String, String> params = generateBaseRequestParams();
    if (outputLines != null)
      params.put("outputLines", outputLines.toString());
    if (facilities != null)
      params.put("facilities", facilities.toJson());
    if (incidents != null)
      params.put("incidents", incidents.toJson());
    if (defaultCutoff != null)
      params.put("defaultCutoff", defaultCutoff.toString());
    if (defaultTargetFacilityCount != null)
      params.put("defaultTargetFacilityCount", defaultTargetFacilityCount.toString());
    if (travelDirection != null && travelDirection != NATravelDirection.SERVER_DEFAULT)
      params.put("travelDirection", travelDirection.toString());
    if (timeOfDay != null)
      params.put("timeOfDay", timeOfDay.toString());
    if (timeOfDayUsage != null && timeOfDayUsage != NATimeOfDayUsage.SERVER_DEFAULT)
      params.put("timeOfDayUsage", timeOfDayUsage.toString());
    params.put("returnCFRoutes", Boolean.toString(returnCFRoutes));
    params.put("returnDirections", Boolean.toString(returnDirections));
    params.put("returnFacilities", Boolean.toString(returnFacilities));
    params.put("returnIncidents", Boolean.toString(returnIncidents));
    if (directionsLanguage != null)
      params.put("directionsLanguage", directionsLanguage);
    if (directionsLengthUnit != null)
      params.put("directionsLengthUnits", directionsLengthUnit.toString());
    if (directionsOutputType != null)
      params.put("directionsOutputType", directionsOutputType.toString());
    if (directionsStyleName != null)
      params.put("directionsStyleName", directionsStyleName);
    if (directionsTimeAttributeName != null)
      params.put("directionsTimeAttributeName", directionsTimeAttributeName);
    return params;
  }

  public NAFeatures getFacilities() {
    return facilities;
  }

  public void setFacilities(NAFeatures facilities) {
    this.facilities = facilities;
  }

  public NAFeatures getIncidents() {
    return incidents;
  }

  public void setIncidents(NAFeatures incidents) {
    this.incidents = incidents;
  }

  public Double getDefaultCutoff() {
    return defaultCutoff;
  }

  public void setDefaultCutoff(Double defaultCutoff) {
    this.defaultCutoff = defaultCutoff;
  }

  public Integer getDefaultTargetFacilityCount() {
    return defaultTargetFacilityCount;
  }

  public void setDefaultTargetFacilityCount(Integer defaultTargetFacilityCount) {
    this.defaultTargetFacilityCount = defaultTargetFacilityCount;
  }

  public NATravelDirection getTravelDirection() {
    return travelDirection;
  }

  public void setTravelDirection(NATravelDirection travelDirection) {
    this.travelDirection = travelDirection;
  }

  public Long getTimeOfDay() {
    return timeOfDay;
  }

  public void setTimeOfDay(Long timeOfDay) {
    this.timeOfDay = timeOfDay;
  }

  public NATimeOfDayUsage getTimeOfDayUsage() {
    return timeOfDayUsage;
  }

  public void setTimeOfDayUsage(NATimeOfDayUsage timeOfDayUsage) {
    this.timeOfDayUsage = timeOfDayUsage;
  }

  public boolean isReturnCFRoutes() {
    return returnCFRoutes;
  }

  public void setReturnCFRoutes(boolean returnCFRoutes) {
    this.returnCFRoutes = returnCFRoutes;
  }

  public boolean isReturnDirections() {
    return returnDirections;
  }

  public void setReturnDirections(boolean returnDirections) {
    this.returnDirections = returnDirections;
  }

  public boolean isReturnFacilities() {
    return returnFacilities;
  }

  public void setReturnFacilities(boolean returnFacilities) {
    this.returnFacilities = returnFacilities;
  }

  public boolean isReturnIncidents() {
    return returnIncidents;
  }

  public void setReturnIncidents(boolean returnIncidents) {
    this.returnIncidents = returnIncidents;
  }

  public String getDirectionsLanguage() {
    return directionsLanguage;
  }

  public void setDirectionsLanguage(String directionsLanguage) {
    this.directionsLanguage = directionsLanguage;
  }

  public DirectionsLengthUnit getDirectionsLengthUnit() {
    return directionsLengthUnit;
  }

  public void setDirectionsLengthUnit(DirectionsLengthUnit directionsLengthUnit) {
    this.directionsLengthUnit = directionsLengthUnit;
  }

  public DirectionsOutputType getDirectionsOutputType() {
    return directionsOutputType;
  }

  public void setDirectionsOutputType(DirectionsOutputType directionsOutputType) {
    this.directionsOutputType = directionsOutputType;
  }

  public String getDirectionsStyleName() {
    return directionsStyleName;
  }

  public void setDirectionsStyleName(String directionsStyleName) {
    this.directionsStyleName = directionsStyleName;
  }

  public String getDirectionsTimeAttributeName() {
    return directionsTimeAttributeName;
  }

  public void setDirectionsTimeAttributeName(String directionsTimeAttributeName) {
    this.directionsTimeAttributeName = directionsTimeAttributeName;
  }
}
