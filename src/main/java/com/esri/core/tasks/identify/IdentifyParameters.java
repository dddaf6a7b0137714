/*
 * A public wrapper over an internal identify parameter object: every getter and setter forwards to
 * the single _params instance, which the identify task reaches through getParams. equals and
 * hashCode depend only on that inner object, so two wrappers are equal exactly when their inner
 * parameters are. The int constants are the layer mode values passed to setLayerMode and stored as
 * the inner layer option.
 */
package com.esri.core.tasks.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

import java.util.HashMap;
import java.util.Map;

public class IdentifyParameters {
  public static final int ALL_LAYERS = 0;
  public static final int VISIBLE_LAYERS = 1;
  public static final int TOP_MOST_LAYER = 2;

  /**
   * Created with each wrapper; the constructors and setters change its contents but do not replace
   * it.
   */
  com.esri.core.internal.tasks.identify.IdentifyParameters _params = new com.esri.core.internal.tasks.identify.IdentifyParameters();

  public IdentifyParameters() {
    super();
  }

  /**
   * Sets the inner fields one by one. Tolerance, layer mode, layer definitions and maximum offset
   * are not covered here and keep whatever defaults the inner object has.
   */
  public IdentifyParameters(Geometry geometry, Envelope mapExtent,
      SpatialReference sr, int[] layers, int mapWidth, int mapHeight, int dpi,
      boolean returnGeometry) {
    this();
    _params.setGeometry(geometry);
    _params.setMapExtent(mapExtent);
    _params.setLayerIds(layers);
    _params.setWidth(mapWidth);
    _params.setHeight(mapHeight);
    _params.setDpi(dpi);
    _params.setSpatialReference(sr);
    _params.setReturnGeometry(returnGeometry);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison, so a subclass instance never equals a base instance, which keeps
    // equals symmetric.
    if (IdentifyParameters.class != obj.getClass())
      return false;
    IdentifyParameters other = (IdentifyParameters) obj;
    if (_params == null) {
      if (other._params != null)
        return false;
    } else if (!_params.equals(other._params))
      return false;
    return true;
  }

  public int getDPI() {
    return _params.getDpi();
  }

  public Geometry getGeometry() {
    return _params.getGeometry();
  }

  public Map<String, String> getLayerDefs() {
    return _params.getLayerDefs();
  }

  public int getLayerMode() {
    return _params.getLayerOption();
  }

  public int[] getLayers() {
    return _params.getLayerIds();
  }

  public Envelope getMapExtent() {
    return _params.getMapExtent();
  }

  public int getMapHeight() {
    return _params.getHeight();
  }

  public int getMapWidth() {
    return _params.getWidth();
  }

  public double getMaxAllowableOffset() {
    return _params.getMaxAllowableOffset();
  }

  /**
   * Returns the live inner object rather than a new one; IdentifyTask hands it to the internal
   * task.
   */
  com.esri.core.internal.tasks.identify.IdentifyParameters getParams() {
    return _params;
  }

  public boolean getReturnGeometry() {

    return _params.getReturnGeometry();
  }

  public SpatialReference getSpatialReference() {
    return _params.getSpatialReference();
  }

  public int getTolerance() {
    return _params.getTolerance();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only _params contributes, matching equals, so equal wrappers get equal hashes.
    result = prime * result + ((_params == null) ? 0 : _params.hashCode());
    return result;
  }

  public void setDPI(int dpiDefault) {
    _params.setDpi(dpiDefault);
  }

  public void setGeometry(Geometry geometry) {
    _params.setGeometry(geometry);
  }

  public void setLayerDefs(Map<String, String> layerDefs) {
    // The map is cast to HashMap, so any other Map implementation fails here with
    // ClassCastException.
    _params.setLayerDefs((HashMap<String, String>) layerDefs);
  }

  public void setLayerMode(int layerMode) {
    _params.setLayerOption(layerMode);
  }

  public void setLayers(int[] layerDefault) {
    _params.setLayerIds(layerDefault);
  }

  public void setMapExtent(Envelope mapExtent) {
    _params.setMapExtent(mapExtent);
  }

  public void setMapHeight(int mapHeight) {
    _params.setHeight(mapHeight);
  }

  public void setMapWidth(int mapWidth) {
    _params.setWidth(mapWidth);
  }

  public void setMaxAllowableOffset(double maxAllowableOffset) {
    _params.setMaxAllowableOffset(maxAllowableOffset);
  }

  public void setReturnGeometry(boolean returnGeometryDefault) {
    _params.setReturnGeometry(returnGeometryDefault);
  }

  public void setSpatialReference(SpatialReference spatialReference) {
    _params.setSpatialReference(spatialReference);
  }

  public void setTolerance(int tolerance) {
    _params.setTolerance(tolerance);
  }
}
