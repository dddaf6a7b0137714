package com.esri.core.tasks;

/**
 * The spatial relationship between a query geometry and the features to be found. toString gives
 * the name the REST API takes in its "spatialRel" parameter.
 */
public enum SpatialRelationship {
  INTERSECTS("esriSpatialRelIntersects"),
  CONTAINS("esriSpatialRelContains"),
  CROSSES("esriSpatialRelCrosses"),
  ENVELOPE_INTERSECTS("esriSpatialRelEnvelopeIntersects"),
  INDEX_INTERSECTS("esriSpatialRelIndexIntersects"),
  OVERLAPS("esriSpatialRelOverlaps"),
  TOUCHES("esriSpatialRelTouches"),
  WITHIN("esriSpatialRelWithin");

  private final String restName;

  private SpatialRelationship(String restName) {
    this.restName = restName;
  }

  @Override
  public String toString() {
    return restName;
  }
}
