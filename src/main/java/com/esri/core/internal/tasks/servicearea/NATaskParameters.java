package com.esri.core.internal.tasks.servicearea;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.tasks.na.AttributeParameterValue;
import com.esri.core.tasks.na.NAFeatures;
import com.esri.core.tasks.na.NAOutputLine;
import com.esri.core.tasks.na.UTurnRestriction;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The parameters every network analysis solve takes (route, closest facility, service area): the
 * network attributes to use, barriers and the form of the output. Null values are left to the
 * service's defaults.
 */
public abstract class NATaskParameters extends ActionInput {

  private static final long serialVersionUID = 1L;

  protected String impedanceAttributeName;
  protected String[] restrictionAttributeNames;
  protected UTurnRestriction restrictUTurns;
  protected String[] accumulateAttributeNames;
  protected AttributeParameterValue[] attributeParameterValues;
  protected SpatialReference outSpatialReference;
  protected Boolean useHierarchy;
  protected NAOutputLine outputLines;
  protected NAFeatures pointBarriers;
  protected NAFeatures polylineBarriers;
  protected NAFeatures polygonBarriers;
  protected boolean returnPointBarriers;
  protected boolean returnPolylineBarriers;
  protected boolean returnPolygonBarriers;
  protected boolean returnZ;
  protected Double outputGeometryPrecision;
  protected Unit.EsriUnit outputGeometryPrecisionUnits;

  @Override
  public boolean validate() {
    return true;
  }

  @Override
  public abstract Map<String, String> generateRequestParams() throws IOException;

  /** The parameters common to all solves; the subclasses add their own. */
  protected Map<String, String> generateBaseRequestParams() throws IOException {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    if (impedanceAttributeName != null)
      params.put("impedanceAttributeName", impedanceAttributeName);
    if (restrictionAttributeNames != null)
      params.put("restrictionAttributeNames", join(restrictionAttributeNames));
    if (restrictUTurns != null)
      params.put("restrictUTurns", restrictUTurns.toString());
    if (accumulateAttributeNames != null)
      params.put("accumulateAttributeNames", join(accumulateAttributeNames));
    if (attributeParameterValues != null)
      params.put("attributeParameterValues", attributeParameterValuesJson());
    if (outSpatialReference != null)
      params.put("outSR", Integer.toString(outSpatialReference.getID()));
    if (useHierarchy != null)
      params.put("useHierarchy", useHierarchy.toString());
    if (pointBarriers != null)
      params.put("barriers", pointBarriers.toJson());
    if (polylineBarriers != null)
      params.put("polylineBarriers", polylineBarriers.toJson());
    if (polygonBarriers != null)
      params.put("polygonBarriers", polygonBarriers.toJson());
    params.put("returnBarriers", Boolean.toString(returnPointBarriers));
    params.put("returnPolylineBarriers", Boolean.toString(returnPolylineBarriers));
    params.put("returnPolygonBarriers", Boolean.toString(returnPolygonBarriers));
    params.put("returnZ", Boolean.toString(returnZ));
    if (outputGeometryPrecision != null)
      params.put("outputGeometryPrecision", outputGeometryPrecision.toString());
    if (outputGeometryPrecisionUnits != null && outputGeometryPrecisionUnits != Unit.EsriUnit.UNKNOWN)
      params.put("outputGeometryPrecisionUnits", outputGeometryPrecisionUnits.toString());
    return params;
  }

  private String attributeParameterValuesJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
    g.writeStartArray();
    for (AttributeParameterValue v : attributeParameterValues) {
      g.writeStartObject();
      g.writeStringField("attributeName", v.getAttributeName());
      g.writeStringField("parameterName", v.getParameterName());
      g.writeStringField("value", v.getValue());
      g.writeEndObject();
    }
    g.writeEndArray();
    g.close();
    return writer.toString();
  }

  static String join(Object[] values) {
    StringBuilder sb = new StringBuilder();
    for (Object v : values) {
      if (sb.length() > 0)
        sb.append(",");
      sb.append(v);
    }
    return sb.toString();
  }

  /**
   * Reads a field of the network analysis layer's description that all solves share; false when
   * the name is not one of them, leaving the parser on its value.
   */
  protected boolean readBaseField(String name, JsonParser parser) throws IOException {
    boolean isNull = parser.getCurrentToken() == JsonToken.VALUE_NULL;
    if ("impedance".equals(name))
      impedanceAttributeName = isNull ? null : parser.getText();
    else if ("restrictions".equals(name))
      restrictionAttributeNames = isNull ? null : parseStringArray(parser);
    else if ("restrictUTurns".equals(name))
      restrictUTurns = isNull ? null : UTurnRestriction.get(parser.getText());
    else if ("accumulateAttributeNames".equals(name))
      accumulateAttributeNames = isNull ? null : parseStringArray(parser);
    else if ("attributeParameterValues".equals(name)) {
      List<AttributeParameterValue> list = new ArrayList<AttributeParameterValue>();
      if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
        while (parser.nextToken() != JsonToken.END_ARRAY)
          list.add(AttributeParameterValue.fromJson(parser));
      }
      attributeParameterValues = list.isEmpty() ? null : list.toArray(new AttributeParameterValue[0]);
    } else if ("outputSpatialReference".equals(name))
      outSpatialReference = isNull ? null : SpatialReference.fromJson(parser);
    else if ("useHierarchy".equals(name))
      useHierarchy = isNull ? null : Boolean.valueOf(parser.getBooleanValue());
    else if ("outputLineType".equals(name))
      outputLines = isNull ? null : NAOutputLine.get(parser.getText());
    else
      return false;
    return true;
  }

  /** The strings of the array the parser is on; null for any other value. */
  public static String[] parseStringArray(JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
      parser.skipChildren();
      return null;
    }
    List<String> list = new ArrayList<String>();
    while (parser.nextToken() != JsonToken.END_ARRAY)
      list.add(parser.getText());
    return list.toArray(new String[0]);
  }

  /** The numbers of the array the parser is on; null for any other value. */
  public static Double[] parseDoubleArray(JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
      parser.skipChildren();
      return null;
    }
    List<Double> list = new ArrayList<Double>();
    while (parser.nextToken() != JsonToken.END_ARRAY)
      list.add(Double.valueOf(parser.getDoubleValue()));
    return list.toArray(new Double[0]);
  }

  public String getImpedanceAttributeName() {
    return impedanceAttributeName;
  }

  public void setImpedanceAttributeName(String impedanceAttributeName) {
    this.impedanceAttributeName = impedanceAttributeName;
  }

  public String[] getRestrictionAttributeNames() {
    return restrictionAttributeNames;
  }

  public void setRestrictionAttributeNames(String[] restrictionAttributeNames) {
    this.restrictionAttributeNames = restrictionAttributeNames;
  }

  public UTurnRestriction getRestrictUTurns() {
    return restrictUTurns;
  }

  public void setRestrictUTurns(UTurnRestriction restrictUTurns) {
    this.restrictUTurns = restrictUTurns;
  }

  public String[] getAccumulateAttributeNames() {
    return accumulateAttributeNames;
  }

  public void setAccumulateAttributeNames(String[] accumulateAttributeNames) {
    this.accumulateAttributeNames = accumulateAttributeNames;
  }

  public AttributeParameterValue[] getAttributeParameterValues() {
    return attributeParameterValues;
  }

  public void setAttributeParameterValues(AttributeParameterValue[] attributeParameterValues) {
    this.attributeParameterValues = attributeParameterValues;
  }

  public SpatialReference getOutSpatialReference() {
    return outSpatialReference;
  }

  public void setOutSpatialReference(SpatialReference outSpatialReference) {
    this.outSpatialReference = outSpatialReference;
  }

  public Boolean getUseHierarchy() {
    return useHierarchy;
  }

  public void setUseHierarchy(Boolean useHierarchy) {
    this.useHierarchy = useHierarchy;
  }

  public NAOutputLine getOutputLines() {
    return outputLines;
  }

  public void setOutputLines(NAOutputLine outputLines) {
    this.outputLines = outputLines;
  }

  public NAFeatures getPointBarriers() {
    return pointBarriers;
  }

  public void setPointBarriers(NAFeatures pointBarriers) {
    this.pointBarriers = pointBarriers;
  }

  public NAFeatures getPolylineBarriers() {
    return polylineBarriers;
  }

  public void setPolylineBarriers(NAFeatures polylineBarriers) {
    this.polylineBarriers = polylineBarriers;
  }

  public NAFeatures getPolygonBarriers() {
    return polygonBarriers;
  }

  public void setPolygonBarriers(NAFeatures polygonBarriers) {
    this.polygonBarriers = polygonBarriers;
  }

  public boolean isReturnPointBarriers() {
    return returnPointBarriers;
  }

  public void setReturnPointBarriers(boolean returnPointBarriers) {
    this.returnPointBarriers = returnPointBarriers;
  }

  public boolean isReturnPolylineBarriers() {
    return returnPolylineBarriers;
  }

  public void setReturnPolylineBarriers(boolean returnPolylineBarriers) {
    this.returnPolylineBarriers = returnPolylineBarriers;
  }

  public boolean isReturnPolygonBarriers() {
    return returnPolygonBarriers;
  }

  public void setReturnPolygonBarriers(boolean returnPolygonBarriers) {
    this.returnPolygonBarriers = returnPolygonBarriers;
  }

  public boolean isReturnZ() {
    return returnZ;
  }

  public void setReturnZ(boolean returnZ) {
    this.returnZ = returnZ;
  }

  public Double getOutputGeometryPrecision() {
    return outputGeometryPrecision;
  }

  public void setOutputGeometryPrecision(Double outputGeometryPrecision) {
    this.outputGeometryPrecision = outputGeometryPrecision;
  }

  public Unit.EsriUnit getOutputGeometryPrecisionUnits() {
    return outputGeometryPrecisionUnits;
  }

  public void setOutputGeometryPrecisionUnits(Unit.EsriUnit outputGeometryPrecisionUnits) {
    this.outputGeometryPrecisionUnits = outputGeometryPrecisionUnits;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((impedanceAttributeName == null) ? 0 : impedanceAttributeName.hashCode());
    result = prime * result + Arrays.hashCode(restrictionAttributeNames);
    result = prime * result + Arrays.hashCode(accumulateAttributeNames);
    result = prime * result + ((restrictUTurns == null) ? 0 : restrictUTurns.hashCode());
    result = prime * result + ((outputLines == null) ? 0 : outputLines.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    NATaskParameters o = (NATaskParameters) obj;
    return eq(impedanceAttributeName, o.impedanceAttributeName)
        && Arrays.equals(restrictionAttributeNames, o.restrictionAttributeNames)
        && restrictUTurns == o.restrictUTurns
        && Arrays.equals(accumulateAttributeNames, o.accumulateAttributeNames)
        && Arrays.equals(attributeParameterValues, o.attributeParameterValues)
        && eq(outSpatialReference, o.outSpatialReference) && eq(useHierarchy, o.useHierarchy)
        && outputLines == o.outputLines && eq(pointBarriers, o.pointBarriers)
        && eq(polylineBarriers, o.polylineBarriers) && eq(polygonBarriers, o.polygonBarriers)
        && returnPointBarriers == o.returnPointBarriers && returnPolylineBarriers == o.returnPolylineBarriers
        && returnPolygonBarriers == o.returnPolygonBarriers && returnZ == o.returnZ
        && eq(outputGeometryPrecision, o.outputGeometryPrecision)
        && outputGeometryPrecisionUnits == o.outputGeometryPrecisionUnits;
  }

  static boolean eq(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
