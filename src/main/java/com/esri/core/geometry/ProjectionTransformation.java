package com.esri.core.geometry;

/**
 * What a projection between two spatial references takes: the input and output reference and the
 * datum transformation to use between them (null lets the engine choose).
 */
public class ProjectionTransformation {

  private final SpatialReference inputSR;
  private final SpatialReference outputSR;
  private final CompositeGeographicTransformation geoTransformation;

  public ProjectionTransformation(SpatialReference inputSR, SpatialReference outputSR,
      CompositeGeographicTransformation geoTransformation) {
    this.inputSR = inputSR;
    this.outputSR = outputSR;
    this.geoTransformation = geoTransformation;
  }

  public SpatialReference getInputSR() {
    return inputSR;
  }

  public SpatialReference getOutputSR() {
    return outputSR;
  }

  public CompositeGeographicTransformation getGeoTransformation() {
    return geoTransformation;
  }
}
