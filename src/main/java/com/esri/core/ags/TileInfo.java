package com.esri.core.ags;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The tiling scheme of a cached map service as its REST "tileInfo" gives it: tile size in pixels,
 * dpi, origin, spatial reference and levels of detail.
 */
public class TileInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private int rows;
  private int cols;
  private int dpi;
  private Point origin;
  private SpatialReference spatialReference;
  private List<LOD> lods = new ArrayList<LOD>();

  /** Reads the tileInfo object the parser is on; null when it is not on an object. */
  public static TileInfo fromJson(JsonParser parser) throws IOException {
    if (!GeometryJsonUtils.isStartObject(parser))
      return null;
    TileInfo info = new TileInfo();
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("rows".equals(name)) {
        info.rows = parser.getIntValue();
      } else if ("cols".equals(name)) {
        info.cols = parser.getIntValue();
      } else if ("dpi".equals(name)) {
        info.dpi = parser.getIntValue();
      } else if ("origin".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
        double x = Double.NaN, y = Double.NaN;
        while (parser.nextToken() != JsonToken.END_OBJECT) {
          String key = parser.getCurrentName();
          parser.nextToken();
          if ("x".equals(key))
            x = parser.getDoubleValue();
          else if ("y".equals(key))
            y = parser.getDoubleValue();
          else
            parser.skipChildren();
        }
        info.origin = new Point(x, y);
      } else if ("spatialReference".equals(name)) {
        info.spatialReference = SpatialReference.fromJson(parser);
      } else if ("lods".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
        while (parser.nextToken() != JsonToken.END_ARRAY)
          info.lods.add(LOD.fromJson(parser));
      } else {
        parser.skipChildren();
      }
    }
    return info;
  }

  public int getRows() {
    return rows;
  }

  public int getCols() {
    return cols;
  }

  public int getDPI() {
    return dpi;
  }

  public Point getOrigin() {
    return origin;
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public List<LOD> getLODs() {
    return lods;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + rows;
    result = prime * result + cols;
    result = prime * result + dpi;
    result = prime * result + ((origin == null) ? 0 : Double.valueOf(origin.getX()).hashCode() * 31
        + Double.valueOf(origin.getY()).hashCode());
    result = prime * result + ((spatialReference == null) ? 0 : spatialReference.hashCode());
    result = prime * result + lods.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || TileInfo.class != obj.getClass())
      return false;
    TileInfo other = (TileInfo) obj;
    if (rows != other.rows || cols != other.cols || dpi != other.dpi)
      return false;
    if (origin == null ? other.origin != null
        : other.origin == null || origin.getX() != other.origin.getX() || origin.getY() != other.origin.getY())
      return false;
    if (spatialReference == null ? other.spatialReference != null : !spatialReference.equals(other.spatialReference))
      return false;
    return lods.equals(other.lods);
  }
}
