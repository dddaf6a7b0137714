package com.esri.core.geometry;

/**
 * One datum transformation step, by its well-known id (or text), applied forward or inverse.
 */
public class GeographicTransformation {

  private final int wkid;
  private final String wkt;
  private final boolean transformForward;
  private final String name;

  public GeographicTransformation(int wkid, boolean transformForward) {
    this(wkid, null, transformForward, null);
  }

  GeographicTransformation(int wkid, String wkt, boolean transformForward, String name) {
    this.wkid = wkid;
    this.wkt = wkt;
    this.transformForward = transformForward;
    this.name = name;
  }

  int getWkid() {
    return wkid;
  }

  String getWkt() {
    return wkt;
  }

  boolean isTransformForward() {
    return transformForward;
  }

  @Override
  public String toString() {
    return (name != null ? name : wkid > 0 ? Integer.toString(wkid) : wkt) + (transformForward ? "" : " (inverse)");
  }
}
