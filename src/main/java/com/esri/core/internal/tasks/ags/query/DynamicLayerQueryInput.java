package com.esri.core.internal.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.TimeExtent;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.query.OutStatistics;
import com.esri.core.tasks.query.QueryParameters;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * Parameters of a layer's <code>{layer}/query</code> request. Query and QueryParameters keep all
 * their state here; generateRequestParams gives the REST parameters and toJSON the same values as
 * one JSON object for the local query.
 */
public class DynamicLayerQueryInput extends ActionInput {

  private static final long serialVersionUID = 1L;

  private String where;
  private String text;
  private Geometry geometry;
  private SpatialRelationship spatialRelationship = SpatialRelationship.INTERSECTS;
  private SpatialReference inSpatialReference;
  private SpatialReference outSpatialReference;
  private boolean returnGeometry = true;
  private boolean returnIdsOnly;
  private boolean returnZ;
  private boolean returnM;
  private String[] outFields;
  private long[] objectIds;
  /** NaN means unset; only a positive offset is sent. */
  private double maxAllowableOffset = Double.NaN;
  /** -1 means unset; only a positive count is sent. */
  private int maxFeatures = -1;
  private TimeExtent timeExtent;
  private String geodatabaseVersion;
  private String[] groupByFieldsForStatistics;
  private OutStatistics[] outStatistics;
  /** Set through Query, which takes the statistics of the older task API. */
  private com.esri.core.tasks.ags.query.OutStatistics[] agsOutStatistics;
  /** Field name to sort order, an OrderByFields or an Order: both are ASC or DESC. */
  private Map<String, ? extends Enum<?>> orderByFields;

  public DynamicLayerQueryInput() {
  }

  /** A copy of the values QueryParameters makes public. */
  public static DynamicLayerQueryInput fromQueryParameters(QueryParameters query) {
    DynamicLayerQueryInput input = new DynamicLayerQueryInput();
    input.setGeodatabaseVersion(query.getGeodatabaseVersion());
    input.setGeometry(query.getGeometry());
    input.setGroupByFieldsForStatistics(query.getGroupByFieldsForStatistics());
    input.setInSpatialReference(query.getInSpatialReference());
    input.setMaxAllowableOffset(query.getMaxAllowableOffset());
    input.setMaxFeatures(query.getMaxFeatures());
    input.setObjectIds(query.getObjectIds());
    input.setOutFields(query.getOutFields());
    input.setOutSpatialReference(query.getOutSpatialReference());
    input.setOutStatistics(query.getOutStatistics());
    input.setSpatialRelationship(query.getSpatialRelationship());
    input.setText(query.getText());
    input.setWhere(query.getWhere());
    input.setReturnGeometry(query.isReturnGeometry());
    input.setReturnIdsOnly(query.isReturnIdsOnly());
    input.setReturnM(query.isReturnM());
    input.setReturnZ(query.isReturnZ());
    return input;
  }

  /** No caller gives a dynamic layer source, so queries go to the layer's own query resource. */
  public boolean isDynamicLayer() {
    return false;
  }

  @Override
  public boolean validate() {
    return true;
  }

  @Override
  public Map<String, String> generateRequestParams() {
    // Mutable: the stream task puts f and jsonStream into the returned map.
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    params.put("where", where != null ? where : (text == null && geometry == null && objectIds == null ? "1=1" : ""));
    if (text != null)
      params.put("text", text);
    if (geometry != null) {
      params.put("geometry", GeometryEngine.geometryToJson(inSpatialReference, geometry));
      params.put("geometryType", GeometryJsonUtils.geometryTypeName(geometry.getType()));
      if (spatialRelationship != null)
        params.put("spatialRel", spatialRelationship.toString());
    }
    if (inSpatialReference != null)
      params.put("inSR", wkidOrJson(inSpatialReference));
    if (outSpatialReference != null)
      params.put("outSR", wkidOrJson(outSpatialReference));
    if (outFields != null && outFields.length > 0)
      params.put("outFields", join(outFields));
    if (objectIds != null && objectIds.length > 0)
      params.put("objectIds", join(objectIds));
    params.put("returnGeometry", Boolean.toString(returnGeometry));
    if (returnIdsOnly)
      params.put("returnIdsOnly", "true");
    if (returnZ)
      params.put("returnZ", "true");
    if (returnM)
      params.put("returnM", "true");
    if (maxAllowableOffset > 0)
      params.put("maxAllowableOffset", Double.toString(maxAllowableOffset));
    if (maxFeatures > 0)
      params.put("resultRecordCount", Integer.toString(maxFeatures));
    if (timeExtent != null)
      params.put("time", timeToString(timeExtent));
    if (geodatabaseVersion != null)
      params.put("gdbVersion", geodatabaseVersion);
    if (groupByFieldsForStatistics != null && groupByFieldsForStatistics.length > 0)
      params.put("groupByFieldsForStatistics", join(groupByFieldsForStatistics));
    String stats = outStatisticsJson();
    if (stats != null)
      params.put("outStatistics", stats);
    if (orderByFields != null && !orderByFields.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, ? extends Enum<?>> e : orderByFields.entrySet()) {
        if (sb.length() > 0)
          sb.append(",");
        sb.append(e.getKey()).append(" ").append(e.getValue().name());
      }
      params.put("orderByFields", sb.toString());
    }
    return params;
  }

  /** The request parameters as one JSON object; geometries and lists as JSON values. */
  public String toJSON() {
    StringWriter writer = new StringWriter();
    try {
      JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
      g.writeStartObject();
      if (where != null)
        g.writeStringField("where", where);
      if (text != null)
        g.writeStringField("text", text);
      if (geometry != null) {
        g.writeFieldName("geometry");
        g.writeRawValue(GeometryEngine.geometryToJson(inSpatialReference, geometry));
        g.writeStringField("geometryType", GeometryJsonUtils.geometryTypeName(geometry.getType()));
        if (spatialRelationship != null)
          g.writeStringField("spatialRel", spatialRelationship.toString());
      }
      if (inSpatialReference != null) {
        g.writeFieldName("inSR");
        g.writeRawValue(GeometryJsonUtils.spatialReferenceToJson(inSpatialReference));
      }
      if (outSpatialReference != null) {
        g.writeFieldName("outSR");
        g.writeRawValue(GeometryJsonUtils.spatialReferenceToJson(outSpatialReference));
      }
      if (outFields != null && outFields.length > 0)
        g.writeStringField("outFields", join(outFields));
      if (objectIds != null && objectIds.length > 0) {
        g.writeArrayFieldStart("objectIds");
        for (long id : objectIds)
          g.writeNumber(id);
        g.writeEndArray();
      }
      g.writeBooleanField("returnGeometry", returnGeometry);
      g.writeBooleanField("returnIdsOnly", returnIdsOnly);
      g.writeBooleanField("returnZ", returnZ);
      g.writeBooleanField("returnM", returnM);
      if (maxAllowableOffset > 0)
        g.writeNumberField("maxAllowableOffset", maxAllowableOffset);
      if (maxFeatures > 0)
        g.writeNumberField("maxFeatures", maxFeatures);
      if (timeExtent != null)
        g.writeStringField("time", timeToString(timeExtent));
      if (geodatabaseVersion != null)
        g.writeStringField("gdbVersion", geodatabaseVersion);
      if (groupByFieldsForStatistics != null && groupByFieldsForStatistics.length > 0)
        g.writeStringField("groupByFieldsForStatistics", join(groupByFieldsForStatistics));
      String stats = outStatisticsJson();
      if (stats != null) {
        g.writeFieldName("outStatistics");
        g.writeRawValue(stats);
      }
      if (orderByFields != null && !orderByFields.isEmpty()) {
        g.writeArrayFieldStart("orderByFields");
        for (Map.Entry<String, ? extends Enum<?>> e : orderByFields.entrySet())
          g.writeString(e.getKey() + " " + e.getValue().name());
        g.writeEndArray();
      }
      g.writeEndObject();
      g.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return writer.toString();
  }

  /** The non-empty statistics as a JSON array, or null when there are none. */
  private String outStatisticsJson() {
    StringBuilder sb = new StringBuilder();
    if (outStatistics != null) {
      for (OutStatistics s : outStatistics) {
        String json = s == null ? null : s.toJson();
        if (json != null)
          sb.append(sb.length() > 0 ? "," : "").append(json);
      }
    }
    if (agsOutStatistics != null) {
      for (com.esri.core.tasks.ags.query.OutStatistics s : agsOutStatistics) {
        String json = s == null ? null : s.toJson();
        if (json != null)
          sb.append(sb.length() > 0 ? "," : "").append(json);
      }
    }
    return sb.length() == 0 ? null : "[" + sb + "]";
  }

  /** A positive wkid as a number, any other spatial reference as its JSON. */
  static String wkidOrJson(SpatialReference sr) {
    return sr.getID() > 0 ? Integer.toString(sr.getID()) : GeometryJsonUtils.spatialReferenceToJson(sr);
  }

  /** "start,end" in epoch milliseconds; an open end is "null". */
  private static String timeToString(TimeExtent t) {
    String start = t.getStartDate() != null ? Long.toString(t.getStartDate().getTimeInMillis()) : "null";
    String end = t.getEndDate() != null ? Long.toString(t.getEndDate().getTimeInMillis()) : "null";
    return start + "," + end;
  }

  static String join(String[] values) {
    StringBuilder sb = new StringBuilder();
    for (String v : values) {
      if (sb.length() > 0)
        sb.append(",");
      sb.append(v);
    }
    return sb.toString();
  }

  static String join(long[] values) {
    StringBuilder sb = new StringBuilder();
    for (long v : values) {
      if (sb.length() > 0)
        sb.append(",");
      sb.append(v);
    }
    return sb.toString();
  }

  public String getWhere() {
    return where;
  }

  public void setWhere(String where) {
    this.where = where;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Geometry getGeometry() {
    return geometry;
  }

  public void setGeometry(Geometry geometry) {
    this.geometry = geometry;
  }

  public SpatialRelationship getSpatialRelationship() {
    return spatialRelationship;
  }

  public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
    this.spatialRelationship = spatialRelationship;
  }

  public SpatialReference getInSpatialReference() {
    return inSpatialReference;
  }

  public void setInSpatialReference(SpatialReference inSpatialReference) {
    this.inSpatialReference = inSpatialReference;
  }

  public SpatialReference getOutSpatialReference() {
    return outSpatialReference;
  }

  public void setOutSpatialReference(SpatialReference outSpatialReference) {
    this.outSpatialReference = outSpatialReference;
  }

  public boolean isReturnGeometry() {
    return returnGeometry;
  }

  public void setReturnGeometry(boolean returnGeometry) {
    this.returnGeometry = returnGeometry;
  }

  public boolean isReturnIdsOnly() {
    return returnIdsOnly;
  }

  public void setReturnIdsOnly(boolean returnIdsOnly) {
    this.returnIdsOnly = returnIdsOnly;
  }

  public boolean isReturnZ() {
    return returnZ;
  }

  public void setReturnZ(boolean returnZ) {
    this.returnZ = returnZ;
  }

  public boolean isReturnM() {
    return returnM;
  }

  public void setReturnM(boolean returnM) {
    this.returnM = returnM;
  }

  public String[] getOutFields() {
    return outFields;
  }

  public void setOutFields(String[] outFields) {
    this.outFields = outFields;
  }

  public long[] getObjectIds() {
    return objectIds;
  }

  public void setObjectIds(long[] objectIds) {
    this.objectIds = objectIds;
  }

  public double getMaxAllowableOffset() {
    return maxAllowableOffset;
  }

  public void setMaxAllowableOffset(double maxAllowableOffset) {
    this.maxAllowableOffset = maxAllowableOffset;
  }

  public int getMaxFeatures() {
    return maxFeatures;
  }

  public void setMaxFeatures(int maxFeatures) {
    this.maxFeatures = maxFeatures;
  }

  public TimeExtent getTimeExtent() {
    return timeExtent;
  }

  public void setTimeExtent(TimeExtent timeExtent) {
    this.timeExtent = timeExtent;
  }

  public String getGeodatabaseVersion() {
    return geodatabaseVersion;
  }

  public void setGeodatabaseVersion(String geodatabaseVersion) {
    this.geodatabaseVersion = geodatabaseVersion;
  }

  public String[] getGroupByFieldsForStatistics() {
    return groupByFieldsForStatistics;
  }

  public void setGroupByFieldsForStatistics(String[] groupByFieldsForStatistics) {
    this.groupByFieldsForStatistics = groupByFieldsForStatistics;
  }

  public OutStatistics[] getOutStatistics() {
    return outStatistics;
  }

  public void setOutStatistics(OutStatistics[] outStatistics) {
    this.outStatistics = outStatistics;
    this.agsOutStatistics = null;
  }

  public com.esri.core.tasks.ags.query.OutStatistics[] getAgsOutStatistics() {
    return agsOutStatistics;
  }

  public void setOutStatistics(com.esri.core.tasks.ags.query.OutStatistics[] outStatistics) {
    this.agsOutStatistics = outStatistics;
    this.outStatistics = null;
  }

  /** The map as it was set; the caller's type of sort order comes back. */
  @SuppressWarnings("unchecked")
  public <E extends Enum<E>> Map<String, E> getOrderByFields() {
    return (Map<String, E>) orderByFields;
  }

  public void setOrderByFields(Map<String, ? extends Enum<?>> orderByFields) {
    this.orderByFields = orderByFields;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((where == null) ? 0 : where.hashCode());
    result = prime * result + ((text == null) ? 0 : text.hashCode());
    result = prime * result + ((geometry == null) ? 0 : geometry.hashCode());
    result = prime * result + ((spatialRelationship == null) ? 0 : spatialRelationship.hashCode());
    result = prime * result + ((outSpatialReference == null) ? 0 : outSpatialReference.hashCode());
    result = prime * result + Arrays.hashCode(outFields);
    result = prime * result + Arrays.hashCode(objectIds);
    result = prime * result + (returnGeometry ? 1231 : 1237);
    result = prime * result + (returnIdsOnly ? 1231 : 1237);
    result = prime * result + maxFeatures;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || DynamicLayerQueryInput.class != obj.getClass())
      return false;
    DynamicLayerQueryInput o = (DynamicLayerQueryInput) obj;
    return eq(where, o.where) && eq(text, o.text) && eq(geometry, o.geometry)
        && spatialRelationship == o.spatialRelationship
        && eq(inSpatialReference, o.inSpatialReference)
        && eq(outSpatialReference, o.outSpatialReference)
        && returnGeometry == o.returnGeometry && returnIdsOnly == o.returnIdsOnly
        && returnZ == o.returnZ && returnM == o.returnM
        && Arrays.equals(outFields, o.outFields) && Arrays.equals(objectIds, o.objectIds)
        && Double.compare(maxAllowableOffset, o.maxAllowableOffset) == 0
        && maxFeatures == o.maxFeatures && eq(timeExtent, o.timeExtent)
        && eq(geodatabaseVersion, o.geodatabaseVersion)
        && Arrays.equals(groupByFieldsForStatistics, o.groupByFieldsForStatistics)
        && Arrays.equals(outStatistics, o.outStatistics)
        && Arrays.equals(agsOutStatistics, o.agsOutStatistics)
        && eq(orderByFields, o.orderByFields);
  }

  private static boolean eq(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
