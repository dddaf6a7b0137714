package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.query.RelatedRecordsInput;

/**
 * Performs a relationship query using {@link QueryTask}.
 */
public class RelationshipQuery {

  /**
   * Created once and never replaced. Every accessor below reads or writes this object.
   */
  private final RelatedRecordsInput _params;

  /**
   * Default constructor. Creates a Relationship Query.
   */
  public RelationshipQuery() {
    _params = new RelatedRecordsInput();

  }

  /**
   * Defines the definition expression of the layers to post.
   *
   * @return the definition expression of the layers to post.
   */
  public String getDefintionExpression() {
    return _params.getDefinitionExpression();
  }

  /**
   * The maximum allowable offset to apply to the geometries in the results.
   *
   */
  public double getMaxAllowableOffset() {
    return _params.getMaxAllowableOffset();
  }

  /**
   * Gets the object ids of the records for which related records need to be
   * obtained.
   *
   * @return the object ids of the records for which related records need to be
   *         obtained.
   */
  public long[] getObjectIds() {
    return _params.getObjectIds();
  }

  /**
   * Gets the list of fields that should be included in the result.
   *
   * @return the list of fields that should be included in the result.
   */
  public String[] getOutFields() {
    return _params.getOutFields();

  }

  /**
   * Gets the output spatial reference.
   *
   */
  public SpatialReference getOutSpatialReference() {
    return _params.getOutSpatialReference();
  }

  /**
   * @return the params
   */
  RelatedRecordsInput getParams() {
    return _params;
  }

  /**
   * Gets the relationship id which is a number retrieved from the service.
   *
   * @return the relationship id which is a number retrieved from the service.
   */
  public int getRelationshipId() {
    return _params.getRelationshipId();
  }

  /**
   * Indicates whether geometry field should be included in the result.
   *
   */
  public boolean isReturnGeometry() {
    return _params.isReturnGeometry();

  }

  /**
   * Sets the definition expression of the layers to post.
   *
   * @param definitionExpression
   *          Definition expression of the layers to post.
   */
  public void setDefinitionExpression(String definitionExpression) {
    _params.setDefinitionExpression(definitionExpression);
  }

  /**
   * Sets the maximum allowable offset to apply to the geometries in the result.
   *
   * @param maxOffset
   *          The maximum allowable offset to apply to the geometries in the
   *          result
   */
  public void setMaxAllowableOffset(double maxOffset) {
    _params.setMaxAllowableOffset(maxOffset);
  }

  /**
   * Sets the object ids of the records for which related records need to be
   * obtained.
   *
   * @param objectIds
   *          The object ids of the records for which related records need to be
   *          obtained.
   */
  @Deprecated
  public void setObjectIds(int[] objectIds) {
    // Null or empty input is ignored, and any previously set IDs stay in place.
    // setObjectIds(long[]) instead stores null or empty as given.
    if (objectIds != null && objectIds.length > 0) {
      long[] longArray = new long[objectIds.length];
      for (int i = 0; i < objectIds.length; i++) {
        // Widening int to long is exact, so -5 stays -5.
        longArray[i] = objectIds[i];
      }
      _params.setObjectIds(longArray);
    }
  }

  /**
   * Sets the list of fields that should be included in the result.
   *
   * @param outFields
   *          The list of fields that should be included in the result.
   */
  public void setOutFields(String[] outFields) {
    _params.setOutFields(outFields);
  }

  /**
   * Sets the output Spatial Reference
   *
   * @param outSR
   *          The output Spatial Reference.
   */
  public void setOutSpatialReference(SpatialReference outSR) {
    _params.setOutSpatialReference(outSR);
  }

  /**
   * Sets the relationship id which is a number retrieved from the service.
   *
   * @param relId
   *          The relationship id which is a number retrieved from the service
   */
  public void setRelationshipId(int relId) {
    _params.setRelationshipId(relId);
  }

  /**
   * Indicates whether the result set should contain the geometry of objects.
   *
   * @param returnGeom
   *          Indicates whether the result set should contain the geometry of
   *          objects.
   */
  public void setReturnGeometry(boolean returnGeom) {
    _params.setReturnGeometry(returnGeom);
  }

  /**
   * Sets the object ids of the records for which related records need to be
   * obtained.
   *
   * @param objectIds
   *          The object ids of the records for which related records need to be
   *          obtained.
   */
  public void setObjectIds(long[] objectIds) {
    // Stored as given, including null or empty. This replaces any previous IDs, unlike the
    // deprecated int version.
    _params.setObjectIds(objectIds);

  }
}
