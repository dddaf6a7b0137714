package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.Envelope;

import java.util.Map;

/**
 * A WMS GetMap request: the named layers drawn in one CRS over an extent, at a size in pixels, in
 * an image format.
 */
public class BaseMapActivity extends WmsRequest {

  private static final long serialVersionUID = 1L;

  private final String[] layers;
  private final String crs;
  private final Envelope extent;
  private final int width;
  private final int height;
  private final String format;
  private final boolean transparent;

  public BaseMapActivity(String version, String[] layers, String crs, Envelope extent, int width, int height,
      String format, boolean transparent) {
    super("GetMap");
    setVersion(version);
    this.layers = layers;
    this.crs = crs;
    this.extent = extent;
    this.width = width;
    this.height = height;
    this.format = format;
    this.transparent = transparent;
  }

  @Override
  public Map<String, String> generateRequestParams() {
    Map<String, String> params = super.generateRequestParams();
    StringBuilder names = new StringBuilder();
    if (layers != null) {
      for (String layer : layers) {
        if (names.length() > 0)
          names.append(",");
        names.append(layer);
      }
    }
    params.put("LAYERS", names.toString());
    params.put("STYLES", "");
    // 1.3.0 names the reference system CRS, earlier versions SRS.
    params.put("1.3.0".equals(version) ? "CRS" : "SRS", crs);
    // 1.3.0 gives the bounding box of a geographic EPSG system in latitude, longitude order.
    Envelope box = CrsInfo.isEpsgInVersionRange(version, crs) ? CrsInfo.swapAxes(extent) : extent;
    params.put("BBOX", box.getXMin() + "," + box.getYMin() + "," + box.getXMax() + "," + box.getYMax());
    params.put("WIDTH", Integer.toString(width));
    params.put("HEIGHT", Integer.toString(height));
    params.put("FORMAT", format);
    params.put("TRANSPARENT", transparent ? "TRUE" : "FALSE");
    return params;
  }

  @Override
  public boolean validate() {
    return crs != null && extent != null && width > 0 && height > 0;
  }
}
