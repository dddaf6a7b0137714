package com.esri.core.internal.tasks.ags.query;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.tasks.query.RelatedQueryParameters;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * Parameters of a layer's <code>{layer}/queryRelatedRecords</code> request: the records related
 * through one relationship to the given object ids.
 */
public class RelatedRecordsInput extends ActionInput {

  private static final long serialVersionUID = 1L;

  private long[] objectIds;
  private int relationshipId = -1;
  private String[] outFields;
  private String definitionExpression;
  private boolean returnGeometry = true;
  private boolean returnZ;
  private boolean returnM;
  /** NaN means unset; only a positive offset is sent. */
  private double maxAllowableOffset = Double.NaN;
  private SpatialReference outSpatialReference;
  private String geodatabaseVersion;

  public RelatedRecordsInput() {
  }

  /** A copy of the values RelatedQueryParameters makes public. */
  public static RelatedRecordsInput fromParameters(RelatedQueryParameters query) {
    RelatedRecordsInput input = new RelatedRecordsInput();
    input.setObjectIds(query.getObjectIds());
    input.setRelationshipId(query.getRelationshipId());
    input.setOutFields(query.getOutFields());
    input.setDefinitionExpression(query.getDefintionExpression());
    input.setReturnGeometry(query.isReturnGeometry());
    input.setReturnZ(query.isReturnZ());
    input.setReturnM(query.isReturnM());
    input.setMaxAllowableOffset(query.getMaxAllowableOffset());
    input.setOutSpatialReference(query.getOutSpatialReference());
    input.setGeodatabaseVersion(query.getGeodatabaseVersion());
    return input;
  }

  @Override
  public boolean validate() {
    return objectIds != null && objectIds.length > 0 && relationshipId >= 0;
  }

  @Override
  public Map<String, String> generateRequestParams() {
    // Mutable: the stream task puts f and jsonStream into the returned map.
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    if (objectIds != null && objectIds.length > 0)
      params.put("objectIds", DynamicLayerQueryInput.join(objectIds));
    params.put("relationshipId", Integer.toString(relationshipId));
    params.put("outFields", outFields != null && outFields.length > 0 ? DynamicLayerQueryInput.join(outFields) : "*");
    if (definitionExpression != null)
      params.put("definitionExpression", definitionExpression);
    params.put("returnGeometry", Boolean.toString(returnGeometry));
    if (returnZ)
      params.put("returnZ", "true");
    if (returnM)
      params.put("returnM", "true");
    if (maxAllowableOffset > 0)
      params.put("maxAllowableOffset", Double.toString(maxAllowableOffset));
    if (outSpatialReference != null)
      params.put("outSR", DynamicLayerQueryInput.wkidOrJson(outSpatialReference));
    if (geodatabaseVersion != null)
      params.put("gdbVersion", geodatabaseVersion);
    return params;
  }

  /** The request parameters as one JSON object for the local query. */
  public String toJSON() {
    StringWriter writer = new StringWriter();
    try {
      JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
      g.writeStartObject();
      if (objectIds != null) {
        g.writeArrayFieldStart("objectIds");
        for (long id : objectIds)
          g.writeNumber(id);
        g.writeEndArray();
      }
      g.writeNumberField("relationshipId", relationshipId);
      if (outFields != null && outFields.length > 0)
        g.writeStringField("outFields", DynamicLayerQueryInput.join(outFields));
      if (definitionExpression != null)
        g.writeStringField("definitionExpression", definitionExpression);
      g.writeBooleanField("returnGeometry", returnGeometry);
      g.writeBooleanField("returnZ", returnZ);
      g.writeBooleanField("returnM", returnM);
      if (maxAllowableOffset > 0)
        g.writeNumberField("maxAllowableOffset", maxAllowableOffset);
      if (outSpatialReference != null) {
        g.writeFieldName("outSR");
        g.writeRawValue(GeometryJsonUtils.spatialReferenceToJson(outSpatialReference));
      }
      if (geodatabaseVersion != null)
        g.writeStringField("gdbVersion", geodatabaseVersion);
      g.writeEndObject();
      g.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return writer.toString();
  }

  public long[] getObjectIds() {
    return objectIds;
  }

  public void setObjectIds(long[] objectIds) {
    this.objectIds = objectIds;
  }

  public int getRelationshipId() {
    return relationshipId;
  }

  public void setRelationshipId(int relationshipId) {
    this.relationshipId = relationshipId;
  }

  public String[] getOutFields() {
    return outFields;
  }

  public void setOutFields(String[] outFields) {
    this.outFields = outFields;
  }

  public String getDefinitionExpression() {
    return definitionExpression;
  }

  /** The same as getDefinitionExpression, under the name RelatedQueryParameters calls. */
  public String getDefintionExpression() {
    return definitionExpression;
  }

  public void setDefinitionExpression(String definitionExpression) {
    this.definitionExpression = definitionExpression;
  }

  public boolean isReturnGeometry() {
    return returnGeometry;
  }

  public void setReturnGeometry(boolean returnGeometry) {
    this.returnGeometry = returnGeometry;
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

  public double getMaxAllowableOffset() {
    return maxAllowableOffset;
  }

  public void setMaxAllowableOffset(double maxAllowableOffset) {
    this.maxAllowableOffset = maxAllowableOffset;
  }

  public SpatialReference getOutSpatialReference() {
    return outSpatialReference;
  }

  public void setOutSpatialReference(SpatialReference outSpatialReference) {
    this.outSpatialReference = outSpatialReference;
  }

  public String getGeodatabaseVersion() {
    return geodatabaseVersion;
  }

  public void setGeodatabaseVersion(String geodatabaseVersion) {
    this.geodatabaseVersion = geodatabaseVersion;
  }
}
