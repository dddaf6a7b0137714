package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.query.DynamicLayerQueryInput;
import com.esri.core.map.TimeExtent;
import com.esri.core.tasks.SpatialRelationship;

import java.util.Map;

/**
 * A Query defines the parameters to send to the server in order to perform a
 * query of an ArcGIS Server map service, feature service, or layer.
 */
public class Query {

  /**
   * Every getter and setter passes through to this object; Query holds no other state.
   */
  DynamicLayerQueryInput _params;

  /**
   * Query constructor.
   */
  public Query() {
    _params = new DynamicLayerQueryInput();
  }

  private long[] convertToLongArray(int[] array) {
    // Null or empty input gives an empty array, never null.
    if (array != null && array.length > 0) {
      long[] longArray = new long[array.length];
      for (int i = 0; i < array.length; i++) {
        longArray[i] = array[i];
      }
      return longArray;
    }
    return new long[0];
  }

  /**
   * Each long is cast to int, which keeps only the low 32 bits. For example, 4294967297 becomes 1
   * and 2147483648 becomes -2147483648. Null or empty input gives an empty array.
   */
  private int[] convertTointArray(long[] array) {
    if (array != null && array.length > 0) {
      int[] intArray = new int[array.length];
      for (int i = 0; i < array.length; i++) {
        intArray[i] = (int) array[i];
      }
      return intArray;
    }
    return new int[0];
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;

    // Requires an exact class match, so a subclass instance is never equal.
    Class c = obj.getClass();

    if (Query.class != c)
      return false;

    Query qry = (Query) obj;

    // Equality rests entirely on the parameter objects.
    if (_params == null) {
      if (qry._params != null)
        return false;
    } else if (!_params.equals(qry._params))
      return false;

    return true;
  }

  /**
   * The geometry to apply as the spatial filter.
   */
  public Geometry getGeometry() {
    return _params.getGeometry();
  }

  /**
   * Gets the fields by which to group the results.
   *
   * @return The fields by which to group the results.
   */
  public String[] getGroupByFieldsForStatistics() {
    return _params.getGroupByFieldsForStatistics();
  }

  /**
   * getInSpatialReference
   *
   * @return The spatial reference of the input geometry.
   *
   */
  public SpatialReference getInSpatialReference() {
    return _params.getInSpatialReference();
  }

  /**
   * The maximum allowable offset to apply to the geometries in the Query
   * results.
   */
  public double getMaxAllowableOffset() {
    return _params.getMaxAllowableOffset();
  }

  /**
   * the maximum number of records to return.
   */
  public int getMaxFeatures() {
    return _params.getMaxFeatures();
  }

  /**
   * The object IDs.
   *
   * @deprecated {@link #getObjectIdsInLong()}
   * @return The object IDs.
   */
  @Deprecated
  public int[] getObjectIds() {
    // IDs outside the int range do not survive the narrowing in convertTointArray.
    return convertTointArray(_params.getObjectIds());
  }

  /**
   * The object IDs. All the objects ids should be in long value.
   *
   * @return The object IDs.
   */
  public long[] getObjectIdsInLong() {
    return _params.getObjectIds();
  }

  /**
   * The sort order for result records.
   *
   * @return The sort order for result records.
   */
  public Map<String, OrderByFields> getOrderByFields() {
    return _params.getOrderByFields();
  }

  /**
   * A list of fields to be included in the results.
   *
   * @return A list of fields to be included in the results.
   */
  public String[] getOutFields() {
    return _params.getOutFields();
  }

  /**
   * getOutSpatialReference
   *
   * @return The spatial reference of returned geometry.
   */
  public SpatialReference getOutSpatialReference() {
    return _params.getOutSpatialReference();
  }

  /**
   * Defines statistical information to be calculated as part of the Query.
   *
   * @return
   */
  public OutStatistics[] getOutStatistics() {
    return _params.getAgsOutStatistics();
  }

  /**
   * @return the params
   */
  DynamicLayerQueryInput getParams() {
    return _params;
  }

  /**
   * The spatial relationship to be applied on the input Geometry while
   * performing the query.
   *
   * @return
   */
  public SpatialRelationship getSpatialRelationship() {
    return _params.getSpatialRelationship();
  }

  /**
   * The text to apply as the text filter.
   *
   * @return
   */
  public String getText() {
    return _params.getText();
  }

  /**
   * The time extent used in the time filter.
   *
   * @return
   */
  public TimeExtent getTimeExtent() {
    return _params.getTimeExtent();
  }

  /**
   * The where clause for the query.
   *
   * @return
   */
  public String getWhere() {
    return _params.getWhere();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Depends only on _params, matching equals.
    result = prime * result + ((_params == null) ? 0 : _params.hashCode());
    return result;
  }

  /**
   * Returns true if geometry data is returned with feature data inside the
   * results FeatureSet.
   */
  public boolean isReturnGeometry() {
    return _params.isReturnGeometry();
  }

  /**
   * Returns true if only the object IDs are to be returned.
   */
  public boolean isReturnIdsOnly() {
    return _params.isReturnIdsOnly();
  }

  /**
   * The geometry to apply as the spatial filter.
   */
  public void setGeometry(Geometry geometry) {
    _params.setGeometry(geometry);
  }

  /**
   * Sets the fields by which to group the results.
   *
   * @param groupByFieldsForStatistics
   *          A list of fields by which to group the results.
   */
  public void setGroupByFieldsForStatistics(String[] groupByFieldsForStatistics) {
    _params.setGroupByFieldsForStatistics(groupByFieldsForStatistics);
  }

  /**
   * Sets the spatial reference of the input geometry. This is optional.
   *
   * @param inSR
   */
  public void setInSpatialReference(SpatialReference inSR) {
    _params.setInSpatialReference(inSR);
  }

  /**
   * The maximum allowable offset to apply to the geometries in the Query
   * results.
   */
  public void setMaxAllowableOffset(double maxAllowableOffset) {
    _params.setMaxAllowableOffset(maxAllowableOffset);
  }

  /**
   * the maximum number of records to return.
   */
  public void setMaxFeatures(int maxFeatures) {
    _params.setMaxFeatures(maxFeatures);
  }

  /**
   * The object IDs.
   */
  @Deprecated
  public void setObjectIds(int[] objectIds) {
    // Null or empty input is stored as an empty long array, never null. setObjectIds(long[])
    // stores null as given.
    _params.setObjectIds(convertToLongArray(objectIds));
  }

  /**
   * The object IDs.
   */
  public void setObjectIds(long[] objectIds) {
    // Stored as given, including null.
    _params.setObjectIds(objectIds);
  }

  /**
   * The order in which to sort results.
   *
   * @param orderByFields
   *          The order in which to sort results. This should be thought of as a
   *          set of fields, with an order per field.
   */
  public void setOrderByFields(Map<String, OrderByFields> orderByFields) {
    _params.setOrderByFields(orderByFields);
  }

  /**
   * A list of fields to be included in the results.
   *
   * @param outFields
   *          A list of fields to be included in the results.
   */
  public void setOutFields(String[] outFields) {
    _params.setOutFields(outFields);
  }

  /**
   * setOutSpatialReference
   *
   * @param outSR
   *          The spatial reference of returned geometry.
   */
  public void setOutSpatialReference(SpatialReference outSR) {
    _params.setOutSpatialReference(outSR);
  }

  /**
   * define statistical information to be calculated as part of the Query.
   *
   * @param outStatistics
   */
  public void setOutStatistics(OutStatistics[] outStatistics) {
    _params.setOutStatistics(outStatistics);
  }

  /**
   * Set to true to return geometry data inside the results FeatureSet.
   */
  public void setReturnGeometry(boolean returnGeometry) {
    _params.setReturnGeometry(returnGeometry);
  }

  /**
   * Set to true to return only the object IDs.
   */
  public void setReturnIdsOnly(boolean returnIdsOnly) {
    _params.setReturnIdsOnly(returnIdsOnly);
  }

  /**
   * The spatial relationship to be applied on the input Geometry while
   * performing the query.
   *
   * @param spatialRelationship
   */
  public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
    _params.setSpatialRelationship(spatialRelationship);
  }

  /**
   * The text to apply as the text filter.
   *
   * @param text
   */
  public void setText(String text) {
    _params.setText(text);
  }

  /**
   * The time extent used in the time filter.
   *
   * @param timeExtent
   */
  public void setTimeExtent(TimeExtent timeExtent) {
    _params.setTimeExtent(timeExtent);
  }

  /**
   * The where clause for the query.
   *
   * @param where
   */
  public void setWhere(String where) {
    _params.setWhere(where);
  }

  /**
   * This method is used internally
   *
   * @return the params
   */
  public Object toInternalFormat() {
    // Returns the live parameter object, so changes made through it alter this query.
    return _params;
  }
}
