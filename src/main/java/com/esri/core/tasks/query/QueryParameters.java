package com.esri.core.tasks.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.query.DynamicLayerQueryInput;
import com.esri.core.tasks.SpatialRelationship;

import java.util.Map;

/**
 * The input parameters of a QueryTask.
 * 
 */
public class QueryParameters {

  /**
   * All state lives in this single input object. Every getter and setter here reads or writes it
   * directly, and this class keeps no copy of its own.
   */
  private DynamicLayerQueryInput _params = new DynamicLayerQueryInput();

  /**
   * @return the geodatabase version to query, if versioning is enabled.
   */
  public String getGeodatabaseVersion() {
    return _params.getGeodatabaseVersion();
  }

  /**
   * @return the geometry.
   */
  public Geometry getGeometry() {
    return _params.getGeometry();
  }

  /**
   * @return the GroupByFieldsForStatisticsParameter
   */
  public String[] getGroupByFieldsForStatistics() {
    return _params.getGroupByFieldsForStatistics();
  }

  /**
   * @return the spatialReference associated with the supplied input geometry.
   */
  public SpatialReference getInSpatialReference() {
    return _params.getInSpatialReference();
  }

  /**
   * Offset used to generalize returned geometries, in the units of the spatial reference. It is
   * set through setMaxAllowableOffset.
   */
  public double getMaxAllowableOffset() {
    return _params.getMaxAllowableOffset();
  }

  /**
   * @return the max number of features.
   */
  public int getMaxFeatures() {
    return _params.getMaxFeatures();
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
   * @return the OutStatisticsParameter
   */
  public OutStatistics[] getOutStatistics() {
    return _params.getOutStatistics();
  }

  /**
   * Package-private, so only the tasks in this package reach the underlying input. It returns the
   * live object, so QueryTask sees any setter call made before it reads the parameters.
   */
  DynamicLayerQueryInput getParams() {
    return _params;
  }

  /**
   * @return the spatial relationship.
   */
  public SpatialRelationship getSpatialRelationship() {
    return _params.getSpatialRelationship();
  }

  /**
   * @return the text to run against Features and Tables fields of string type.
   */
  public String getText() {
    return _params.getText();
  }

  /**
   * @return the where clause.
   */
  public String getWhere() {
    return _params.getWhere();
  }

  /**
   * @return whether to return geometries.
   */
  public boolean isReturnGeometry() {
    return _params.isReturnGeometry();
  }

  /**
   * @return whether to return ids only.
   */
  public boolean isReturnIdsOnly() {
    return _params.isReturnIdsOnly();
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
   * Sets the geometry to apply as the spatial filter.<br>
   * The envelope (rectangle) and polygon are valid geometry types for this
   * filter.
   * 
   * @param geometry
   *          the geometry to apply as the spatial filter.
   */
  public void setGeometry(Geometry geometry) {
    // The spatial filter applies together with the relationship given to setSpatialRelationship.
    // If the geometry uses a different reference than the layer, describe it with
    // setInSpatialReference.
    _params.setGeometry(geometry);
  }

  /**
   * @param groupByFieldsForStatistics
   *          the groupByFieldsForStatistics to set
   */
  public void setGroupByFieldsForStatistics(String[] groupByFieldsForStatistics) {
    // Names the groups over which each OutStatistics entry is computed, as described on
    // OutStatistics. It has no effect unless out statistics are also set.
    _params.setGroupByFieldsForStatistics(groupByFieldsForStatistics);
  }

  /**
   * Sets the spatial reference associated with the input geometry, if
   * applicable.
   * 
   * @param spatialRef
   *          the spatial reference associated with the input geometry, if
   *          applicable.
   */
  public void setInSpatialReference(SpatialReference spatialRef) {
    _params.setInSpatialReference(spatialRef);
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
   * Set the number of records that will be returned.
   * 
   * @param maxFeatures
   *          the number of records that will be returned.
   */
  public void setMaxFeatures(int maxFeatures) {
    _params.setMaxFeatures(maxFeatures);
  }

  /**
   * Sets object IDs.
   * 
   * @param objIds
   *          the object IDs.
   */
  public void setObjectIds(long[] objIds) {
    _params.setObjectIds(objIds);
  }

  /**
   * Sets order
   * 
   * @param orderByFields
   *          <Field, Order>
   */
  public void setOrderByFields(Map<String, Order> orderByFields) {
    // Keys are field names and values are the sort direction for each. There is no matching getter
    // here; the map is handed straight to the input object.
    _params.setOrderByFields(orderByFields);
  }

  /**
   * Sets the fields to be included in the returned result set. This is an array
   * containing the following possible values as elements:
   * <ul>
   * <li>* - all fields</li>
   * <li>comma delimited list of field names</li>
   * </ul>
   * 
   * @param fields
   *          List of fields.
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
   * @param outStatistics
   *          the outStatistics to set
   */
  public void setOutStatistics(OutStatistics[] outStatistics) {
    // Entries for which isEmpty is true serialize to null through OutStatistics.toJson.
    _params.setOutStatistics(outStatistics);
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
   * Sets whether to only return the object IDs or all the attributes of the
   * GeoObjects.
   * 
   * @param yes
   *          Whether to only return the object IDs or all the attributes of the
   *          GeoObjects.
   */
  public void setReturnIdsOnly(boolean yes) {
    _params.setReturnIdsOnly(yes);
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
   * Sets the spatial relationship.
   * 
   * @param spatialRel
   *          the spatial relationship.
   */
  public void setSpatialRelationship(SpatialRelationship spatialRel) {
    _params.setSpatialRelationship(spatialRel);
  }

  /**
   * Sets the text to run against Features and Tables fields of string type.
   * 
   * @param text
   *          text to run against Features and Tables fields of string type.
   */
  public void setText(String text) {
    _params.setText(text);
  }

  /**
   * Sets the where clause. Example: "OBJECTID>504 AND CITY_NAME='Redlands'"
   * 
   * @param where
   *          the where clause.
   */
  public void setWhere(String where) {
    _params.setWhere(where);
  }

  /**
   * Serialization is left entirely to the input object. The JSON reflects its state at the time of
   * this call.
   */
  public String toJSON() {
    return _params.toJSON();
  }

}
