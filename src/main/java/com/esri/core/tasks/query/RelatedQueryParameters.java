package com.esri.core.tasks.query;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.query.RelatedRecordsInput;

/**
 * Parameters of query by related attributes.
 * 
 */
public class RelatedQueryParameters {

  /**
   * Protected, so subclasses can reach the input object directly. Every accessor here delegates to
   * it.
   */
  protected RelatedRecordsInput _params = new RelatedRecordsInput();

  /**
   * Returns the value given to setDefinitionExpression.
   */
  public String getDefintionExpression() {
    return _params.getDefintionExpression();
  }

  /**
   * @return the geodatabase version to query, if versioning is enabled.
   */
  public String getGeodatabaseVersion() {
    return _params.getGeodatabaseVersion();
  }

  /**
   * Offset used to generalize returned geometries, in the units of the spatial reference.
   */
  public double getMaxAllowableOffset() {
    return _params.getMaxAllowableOffset();
  }

  /**
   * @return the object IDs.
   */
  public long[] getObjectIds() {
    return _params.getObjectIds();
  }

  /**
   * @return the output fields to include in the query result.
   */
  public String[] getOutFields() {
    return _params.getOutFields();
  }

  /**
   * @return the spatialReference associated with the output geometry.
   */
  public SpatialReference getOutSpatialReference() {
    return _params.getOutSpatialReference();
  }

  /**
   * Package-private. QueryTask passes this live object to RelatedQueryExecutor, so setter calls
   * made before the query runs are seen.
   */
  RelatedRecordsInput getParams() {
    return _params;
  }

  public int getRelationshipId() {
    return _params.getRelationshipId();
  }

  /**
   * @return whether to return geometries.
   */
  public boolean isReturnGeometry() {
    return _params.isReturnGeometry();
  }

  /**
   * @return whether to return M values.
   */
  public boolean isReturnM() {
    return _params.isReturnM();
  }

  /**
   * @return whether to return Z values.
   */
  public boolean isReturnZ() {
    return _params.isReturnZ();
  }

  /**
   * Stored on the input object and read back by getDefintionExpression.
   */
  public void setDefinitionExpression(String definitionExpression) {
    this._params.setDefinitionExpression(definitionExpression);
  }

  /**
   * Indicates which geodatabase version to query. Applies to versioned
   * geodatabases only.
   * 
   * @param gdbVersion
   *          the geodatabase version to query
   */
  public void setGeodatabaseVersion(String gdbVersion) {
    _params.setGeodatabaseVersion(gdbVersion);
  }

  /**
   * Sets the maxAllowableOffset. This option can be used to specify the maximum
   * allowable offset to be used for generalizing geometries returned by the
   * query operation. The maximum allowable offset is in the units of the
   * sptiaal reference system.
   * 
   * @param maxAllowableOffset
   *          the maxAllowableOffset
   */
  public void setMaxAllowableOffset(double maxAllowableOffset) {
    _params.setMaxAllowableOffset(maxAllowableOffset);
  }

  /**
   * Sets object IDs.
   * 
   * @param objIds
   *          the object IDs.
   */
  public void setObjectIds(long[] objIds) {
    // Identifies the source records whose related records are fetched.
    _params.setObjectIds(objIds);
  }

  /**
   * Sets the fields to be included in the returned result set. This is an array
   * containing the following possible values as elements:
   * <ul>
   * <li>* - all fields</li>
   * <li>comma delimited list of field names</li>
   * <li>geometry</li>
   * </ul>
   * 
   * @param fields
   *          a list of fields.
   */
  public void setOutFields(String[] fields) {
    _params.setOutFields(fields);
  }

  /**
   * Sets the spatial reference of the returned geometry.
   * 
   * @param spatialRef
   *          the spatial reference of the returned geometry.
   */
  public void setOutSpatialReference(SpatialReference spatialRef) {
    _params.setOutSpatialReference(spatialRef);
  }

  /**
   * Chooses which relationship of the layer the query follows. It is read back by
   * getRelationshipId.
   */
  public void setRelationshipId(int relationshipId) {
    _params.setRelationshipId(relationshipId);
  }

  /**
   * Sets whether to return the geometries of the GeoObjects.
   * 
   * @param yes
   *          Whether to return the geometries of the GeoObjects.
   */
  public void setReturnGeometry(boolean yes) {
    _params.setReturnGeometry(yes);
  }

  /**
   * Sets whether the returned geometry has M values.
   * 
   * @param yes
   *          Whether the returned geometry has M values.
   */
  public void setReturnM(boolean yes) {
    _params.setReturnM(yes);
  }

  /**
   * Sets whether the returned geometry has Z values.
   * 
   * @param yes
   *          Whether the returned geometry has Z values.
   */
  public void setReturnZ(boolean yes) {
    _params.setReturnZ(yes);
  }

  /**
   * Serialization is left entirely to the input object. The JSON reflects its state at the time of
   * this call.
   */
  public String toJSON() {
    return _params.toJSON();
  }

}
