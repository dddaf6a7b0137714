package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a WMS layer needs of its service: the version, the GetMap URL and formats, the reference
 * systems and extent, and the layers. It is read from the capabilities document, or given by a
 * web map (then with a flat list of layers and the web map's extent).
 */
public class WmsServiceInfo {

  private String version;
  private String serviceUrl;
  private CrsInfo crsInfo;
  private List<String> crsNames;
  private List<String> imageFormats = new ArrayList<String>();
  private final List<WmsLayer> layers = new ArrayList<WmsLayer>();
  private List<WmsLayer> flatLayers;

  public WmsServiceInfo() {
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /** The URL GetMap requests go to; null lets the layer use its own URL. */
  public String getMapUrl() {
    return serviceUrl;
  }

  public void setServiceUrl(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  public void setCrsInfo(CrsInfo crsInfo) {
    this.crsInfo = crsInfo;
  }

  public void setCrsNames(List<String> crsNames) {
    this.crsNames = crsNames;
  }

  /** Layers given without their tree, as a web map lists them. */
  public void setChildLayers(List<WmsLayer> childLayers) {
    this.flatLayers = childLayers;
  }

  void addLayer(WmsLayer layer) {
    layers.add(layer);
  }

  void setImageFormats(List<String> formats) {
    this.imageFormats = formats;
  }

  public List<String> getImageFormats() {
    return imageFormats;
  }

  /** The top layers of the capabilities, each with its sublayers. */
  public List<WmsLayer> getLayers() {
    return layers;
  }

  /** The layers a web map gave, or null for a service read from its capabilities. */
  public List<WmsLayer> getFlatLayers() {
    return flatLayers;
  }

  /** The reference systems the service draws in: those given, else the top layer's. */
  public List<String> getCrsNames() {
    if (crsNames != null)
      return crsNames;
    if (!layers.isEmpty())
      return layers.get(0).getCrsNames();
    return Collections.emptyList();
  }

  /**
   * The reference system and extent the service is shown in by default: the one given, else the
   * top layer's first bounding box, else its geographic box.
   */
  public CrsInfo getDefaultCrs() {
    if (crsInfo != null || layers.isEmpty())
      return crsInfo;
    WmsLayer top = layers.get(0);
    if (top.getBoundingBoxes() != null && !top.getBoundingBoxes().isEmpty())
      return top.getBoundingBoxes().get(0);
    CrsInfo box = top.getGeographicBox() != null ? top.getGeographicBox() : top.getLatLonBox();
    if (box == null)
      return null;
    CrsInfo geographic = new CrsInfo();
    // The geographic boxes are in longitude, latitude order, which CRS:84 names in every version.
    geographic.setName("1.3.0".equals(version) ? CrsInfo.crs84 : CrsInfo.epsg4326);
    geographic.setEnvelope(box.getEnvelope());
    return geographic;
  }

  /** The default extent, in x, y order. */
  public Envelope getExtent() {
    CrsInfo crs = getDefaultCrs();
    if (crs == null)
      return null;
    return CrsInfo.isEpsgInVersionRange(version, crs.getName()) ? CrsInfo.swapAxes(crs.getEnvelope())
        : crs.getEnvelope();
  }

  public SpatialReference getSpatialReference() {
    CrsInfo crs = getDefaultCrs();
    int code = crs == null ? -1 : CrsInfo.parseCode(crs.getName());
    return code > 0 ? SpatialReference.create(code) : null;
  }

  /**
   * The extent of a layer in the reference system crs: its bounding box in that system, else its
   * geographic box projected to spatialReference; null when it has neither.
   */
  public Envelope getLayerExtent(WmsLayer layer, String crs, SpatialReference spatialReference, String version) {
    if (layer.getBoundingBoxes() != null) {
      for (CrsInfo box : layer.getBoundingBoxes()) {
        if (box.getName() != null && box.getName().equalsIgnoreCase(crs))
          return CrsInfo.isEpsgInVersionRange(version, crs) ? CrsInfo.swapAxes(box.getEnvelope()) : box.getEnvelope();
      }
    }
    CrsInfo geographic = layer.getGeographicBox() != null ? layer.getGeographicBox() : layer.getLatLonBox();
    if (geographic == null || spatialReference == null)
      return null;
    Geometry projected = GeometryEngine.project(geographic.getEnvelope(), SpatialReference.create(SpatialReference.WKID_WGS84),
        spatialReference);
    Envelope extent = new Envelope();
    projected.queryEnvelope(extent);
    return extent;
  }
}
