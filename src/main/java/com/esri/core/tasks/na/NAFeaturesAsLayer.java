package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.SpatialFilter;
import com.esri.core.tasks.SpatialRelationship;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

/**
 * Defines the stops included in the analysis.
 */
public class NAFeaturesAsLayer implements NAFeatures {
  /**
   * Default constructor.
   */
  public NAFeaturesAsLayer() {
    // The other constructors leave unset fields at their default null as well.
    layerName = null;
    where = null;
    spatialFilter = null;
    doNotLocateOnRestrictedElements = null;
  }

  /**
   * Constructs NAFeaturesAsLayer from a layer name and a where clause.
   *
   * @param layerName
   *          The name of the layer containing the stop locations.
   * @param where
   *          Optional. A where clause on the layer containing the stop
   *          locations.
   */
  public NAFeaturesAsLayer(String layerName, String where) {
    this.layerName = layerName;
    this.where = where;
  }

  /**
   * Constructs NAFeaturesAsLayer from a layer name and a SpatialFilter.
   *
   * @param layerName
   *          The name of the layer containing the stop locations.
   * @param spatialFilter
   *          Defines the spatial filter for the stop locations layer.
   */
  public NAFeaturesAsLayer(String layerName, SpatialFilter spatialFilter) {
    this.layerName = layerName;
    this.spatialFilter = spatialFilter;
  }

  /**
   * Constructs NAFeaturesAsLayer from a layer name.
   *
   * @param layerName The name of the layer containing the stop locations.
   */
  public NAFeaturesAsLayer(String layerName) {
    this.layerName = layerName;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (NAFeaturesAsLayer.class != obj.getClass())
      return false;
    NAFeaturesAsLayer other = (NAFeaturesAsLayer) obj;
    if (doNotLocateOnRestrictedElements == null) {
      if (other.doNotLocateOnRestrictedElements != null)
        return false;
    } else if (!doNotLocateOnRestrictedElements.equals(other.doNotLocateOnRestrictedElements))
      return false;
    if (layerName == null) {
      if (other.layerName != null)
        return false;
    } else if (!layerName.equals(other.layerName))
      return false;
    if (spatialFilter == null) {
      if (other.spatialFilter != null)
        return false;
    } else if (!spatialFilter.equals(other.spatialFilter))
      return false;
    if (where == null) {
      if (other.where != null)
        return false;
    } else if (!where.equals(other.where))
      return false;
    return true;
  }
  
  /**
   * Gets the name of the layer containing the stop locations.
   *
   * @return  The name of the layer containing the stop locations.
   */
  public String getLayerName() {
    return layerName;
  }

  /**
   * Gets the SpatialFilter for the stop locations layer.
   *
   * @return The SpatialFilter for the stop locations layer.
   */
  public SpatialFilter getSpatialFilter() {
    return spatialFilter;
  }

  /**
   * Gets the where clause applied to the layer containing the stop locations.
   *
   * @return The where clause applied to the layer containing the stop
   *          locations.
   */
  public String getWhere() {
    return where;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime
        * result
        + ((doNotLocateOnRestrictedElements == null) ? 0 : doNotLocateOnRestrictedElements ? 1231
            : 1237);
    result = prime * result + ((layerName == null) ? 0 : layerName.hashCode());
    result = prime * result + ((spatialFilter == null) ? 0 : spatialFilter.hashCode());
    result = prime * result + ((where == null) ? 0 : where.hashCode());
    return result;
  }
  
  /**
   * Gets a value indicating whether all stop features must be located on
   * unrestricted elements.
   *
   * @return The value; null if not set.
   */
  public Boolean isDoNotLocateOnRestrictedElements() {
    return doNotLocateOnRestrictedElements;
  }

  /**
   * Specifies whether all stop features must be located on unrestricted
   * elements.
   *
   * @param doNotLocateOnRestrictedElements
   *          The value; null leaves it unset.
   */
  public void setDoNotLocateOnRestrictedElements(Boolean doNotLocateOnRestrictedElements) {
    this.doNotLocateOnRestrictedElements = doNotLocateOnRestrictedElements;
  }

  /**
   * Sets the name of the layer containing the stop locations.
   *
   * @param layerName
   *          The name of the layer containing the stop locations.
   */
  public void setLayerName(String layerName) {
    this.layerName = layerName;
  }

  /**
   * Sets the SpatialFilter for the stop locations layer.
   *
   * @param spatialFilter
   *          The SpatialFilter for the stop locations layer.
   */
  public void setSpatialFilter(SpatialFilter spatialFilter) {
    this.spatialFilter = spatialFilter;
  }

  /**
   * Sets the where clause applied to the layer containing the stop
   * locations.
   *
   * @param where
   *          The where clause applied to the layer containing the stop
   *          locations.
   */
  public void setWhere(String where) {
    this.where = where;
  }

  /**
   * Required by toJson.
   */
  private String layerName;

  private Boolean doNotLocateOnRestrictedElements;

  private String where;

  private SpatialFilter spatialFilter;

  @Override
  public String toJson() throws IOException {
    // {"type":"layer",...}

    StringWriter writer = new StringWriter();
    JsonGenerator generator = GeometryJsonUtils.createGenerator(writer);

    // start of the data
    generator.writeStartObject();

    // Output is
    // {"type":"layer","layerName":...,"where":...,"geometry":"...","spatialRel":...,"doNotLocateOnRestrictedElements":"true"}.
    // Only layerName is required. A null name throws IllegalArgumentException after writing has
    // begun, and the partial text is never returned.
    generator.writeStringField("type", "layer");

    // layerName is required
    if (layerName == null)
      throw new IllegalArgumentException("Must specify layer name for route features");
    else
      generator.writeStringField("layerName", layerName);

    // where filter
    if (where != null)
      generator.writeStringField("where", where);

    // spatial filter
    if (spatialFilter != null) {
      // The filter contributes only when it has a geometry. A relationship without a geometry is
      // dropped.
      Geometry geometry = spatialFilter.getGeometry();

      if (geometry != null) {
        SpatialRelationship spatialRelationship = spatialFilter.getSpatialRelationship();

        try {
          // The geometry is embedded as a JSON string value, not a nested object, and carries no
          // spatial reference.
          generator.writeStringField("geometry", GeometryEngine.geometryToJson(null, geometry));

          if (spatialRelationship != null)
            generator.writeStringField("spatialRel", spatialRelationship.toString());
        } catch (Exception e) {
          // Failures while writing the filter are rethrown as IOException.
          if (e instanceof IOException)
            throw (IOException) e;
          throw new IOException(e);
        }
      }
    }

    // "doNotLocateOnRestrictedElements": true
    if (null != doNotLocateOnRestrictedElements) {
      // Written as a string, and only when set.
      generator.writeStringField("doNotLocateOnRestrictedElements", doNotLocateOnRestrictedElements.toString());
    }

    // end of the data
    generator.writeEndObject();

    // Flushes the generator into the writer before its text is read.
    generator.close();
    return writer.toString();
  }
}
