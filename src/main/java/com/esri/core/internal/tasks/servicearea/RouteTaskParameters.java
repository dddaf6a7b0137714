package com.esri.core.internal.tasks.servicearea;

import com.esri.core.tasks.na.DirectionsLengthUnit;
import com.esri.core.tasks.na.DirectionsOutputType;
import com.esri.core.tasks.na.NAFeatures;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parameters of a route layer's <code>solve</code>: the stops, how they may be reordered, and
 * what the answer carries (routes, stops, directions). Unset flags keep the service's defaults.
 */
public class RouteTaskParameters extends NATaskParameters {

  private static final long serialVersionUID = 1L;

  private NAFeatures stops;
  private Boolean findBestSequence;
  private Boolean preserveFirstStop;
  private Boolean preserveLastStop;
  private Boolean useTimeWindows;
  private Boolean ignoreInvalidLocations;
  /** Epoch milliseconds; 0 means none. */
  private long startTime;
  private boolean returnRoutes = true;
  private boolean returnStops;
  private boolean returnDirections;
  private String directionsLanguage;
  private DirectionsLengthUnit directionsLengthUnit;
  private DirectionsOutputType directionsOutputType;
  private String directionsStyleName;
  private String directionsTimeAttributeName;

  public RouteTaskParameters() {
  }

  /** The defaults a route layer's description gives. */
  static RouteTaskParameters fromJson(JsonParser parser) throws IOException {
    RouteTaskParameters p = new RouteTaskParameters();
    if (parser.getCurrentToken() != JsonToken.START_OBJECT)
      return p;
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      boolean isNull = parser.getCurrentToken() == JsonToken.VALUE_NULL;
      if (p.readBaseField(name, parser))
        continue;
      if ("findBestSequence".equals(name))
        p.findBestSequence = isNull ? null : Boolean.valueOf(parser.getBooleanValue());
      else if ("preserveFirstStop".equals(name))
        p.preserveFirstStop = isNull ? null : Boolean.valueOf(parser.getBooleanValue());
      else if ("preserveLastStop".equals(name))
        p.preserveLastStop = isNull ? null : Boolean.valueOf(parser.getBooleanValue());
      else if ("useTimeWindows".equals(name))
        p.useTimeWindows = isNull ? null : Boolean.valueOf(parser.getBooleanValue());
      else if ("ignoreInvalidLocations".equals(name))
        p.ignoreInvalidLocations = isNull ? null : Boolean.valueOf(parser.getBooleanValue());
      else if ("startTime".equals(name))
        p.startTime = isNull || parser.getCurrentToken() != JsonToken.VALUE_NUMBER_INT ? 0 : parser.getLongValue();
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
    if (stops != null)
      params.put("stops", stops.toJson());
    if (findBestSequence != null)
      params.put("findBestSequence", findBestSequence.toString());
    if (preserveFirstStop != null)
      params.put("preserveFirstStop", preserveFirstStop.toString());
    if (preserveLastStop != null)
      params.put("preserveLastStop", preserveLastStop.toString());
    if (useTimeWindows != null)
      params.put("useTimeWindows", useTimeWindows.toString());
    if (ignoreInvalidLocations != null)
      params.put("ignoreInvalidLocations", ignoreInvalidLocations.toString());
    if (startTime != 0)
      params.put("startTime", Long.toString(startTime));
    params.put("returnRoutes", Boolean.toString(returnRoutes));
    params.put("returnStops", Boolean.toString(returnStops));
    params.put("returnDirections", Boolean.toString(returnDirections));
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

  public NAFeatures getStops() {
    return stops;
  }

  public void setStops(NAFeatures stops) {
    this.stops = stops;
  }

  /** The service default, when unset, is not to reorder the stops. */
  public boolean getFindBestSequence() {
    return findBestSequence != null && findBestSequence.booleanValue();
  }

  public void setFindBestSequence(Boolean findBestSequence) {
    this.findBestSequence = findBestSequence;
  }

  /** The service default, when unset, keeps the first stop first. */
  public boolean getPreserveFirstStop() {
    return preserveFirstStop == null || preserveFirstStop.booleanValue();
  }

  public void setPreserveFirstStop(Boolean preserveFirstStop) {
    this.preserveFirstStop = preserveFirstStop;
  }

  /** The service default, when unset, keeps the last stop last. */
  public boolean getPreserveLastStop() {
    return preserveLastStop == null || preserveLastStop.booleanValue();
  }

  public void setPreserveLastStop(Boolean preserveLastStop) {
    this.preserveLastStop = preserveLastStop;
  }

  public boolean getUseTimeWindows() {
    return useTimeWindows != null && useTimeWindows.booleanValue();
  }

  public void setUseTimeWindows(Boolean useTimeWindows) {
    this.useTimeWindows = useTimeWindows;
  }

  /** The service default, when unset, skips stops that cannot be located. */
  public boolean getIgnoreInvalidLocations() {
    return ignoreInvalidLocations == null || ignoreInvalidLocations.booleanValue();
  }

  public void setIgnoreInvalidLocations(Boolean ignoreInvalidLocations) {
    this.ignoreInvalidLocations = ignoreInvalidLocations;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(Long startTime) {
    this.startTime = startTime == null ? 0 : startTime.longValue();
  }

  public boolean isReturnRoutes() {
    return returnRoutes;
  }

  public void setReturnRoutes(boolean returnRoutes) {
    this.returnRoutes = returnRoutes;
  }

  public boolean isReturnStops() {
    return returnStops;
  }

  public void setReturnStops(boolean returnStops) {
    this.returnStops = returnStops;
  }

  public boolean isReturnDirections() {
    return returnDirections;
  }

  public void setReturnDirections(boolean returnDirections) {
    this.returnDirections = returnDirections;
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
