package com.esri.core.geodatabase;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Feature;
import com.esri.core.map.Field;
import com.esri.core.symbol.Symbol;
import com.esri.core.table.FeatureTable;
import com.esri.core.table.TableException;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a feature in a Geodatabase.
 */
public class GeodatabaseFeature implements Feature {

  /**
   * Insertion-ordered and wrapped for synchronized access. Being final and initialized here, it is
   * never null.
   */
  protected final Map<String, Object> attributes = Collections
      .synchronizedMap(new LinkedHashMap<String, Object>());

  private GeodatabaseFeatureTable table;
  private Geometry geometry;
  private long objectId;

  /**
   * Keeps only keys the table schema defines, so table must be non-null whenever attributes are
   * non-null. A null or empty map leaves the feature with no attributes.
   */
  GeodatabaseFeature(long id, Map<String, Object> attributes, Geometry geometry,
      GeodatabaseFeatureTable table) {
    super();
    objectId=id;
    if (attributes != null) {
      // only attributes known to the table schema are kept
      Map<String, Object> map = new HashMap<String, Object>();
      for (String attributeName : attributes.keySet()) {
        if (table.getField(attributeName) != null) {
          map.put(attributeName, attributes.get(attributeName));
        }
        putAttributes(map);
      }
    }
    else {
      putAttributes(attributes);
    }
    setGeometry(geometry);
    this.table=table;
  }

  /**
   * Create an instance of geodatabase feature.
   * @param attributes - a map of feature attributes
   * @param table - the target feature table 
   * @throws TableException 
   */
  public GeodatabaseFeature(Map<String, Object> attributes, GeodatabaseFeatureTable table)
      throws TableException {
    // -1 marks a feature not yet stored in the table. The geometry passed to validate is the
    // field, already null here, so only attribute names are checked.
    this(-1, attributes, null, table);
    validate(attributes, geometry, table);
  }

  /**
   * Create an instance of geodatabase feature.
   * @param attributes - a map of feature attributes
   * @param geometry - feature geometry
   * @param table - the target feature table 
   * @throws TableException 
   */
  public GeodatabaseFeature(Map<String, Object> attributes, Geometry geometry,
      GeodatabaseFeatureTable table) throws TableException {
    this(-1, attributes, geometry, table);
    validate(attributes, geometry, table);
    
  }

  /**
   * This checks the caller's unfiltered map. Any name missing from the schema throws, even though
   * the constructor already dropped it.
   */
  void validate(Map<String, Object> attributes, Geometry geometry, GeodatabaseFeatureTable table)
      throws TableException {
    if (attributes != null) {
      for (String attributeName : attributes.keySet()) {
        if (table.getField(attributeName) == null)
          throw new TableException(attributeName + " not found in schema.");
      }
    }

    // A null geometry passes. Otherwise its type must equal the table's geometry type.
    if (geometry != null && geometry.getType() != table.getGeometryType()) {
      throw new TableException("Geometry type of " + geometry.getType()
          + " does not match table geometry type of " + table.getGeometryType() + ".");
    }
  }

  public Object getAttributeValue(Field field) {
    return attributes.get(field.getName());
  }

  @Override
  public Object getAttributeValue(String attributeName) {
    return attributes.get(attributeName);
  }

  /**
   * Get feature attribute
   * @return feature attributes as a map
   */
  @Override
  public Map<String, Object> getAttributes() {
    // Returns a copy, so changes to it do not reach the feature.
    return attributes == null ? null : new LinkedHashMap<String, Object>(attributes);
  }

  /**
   * Get feature geometry
   * @return feature geometry
   */
  @Override
  public Geometry getGeometry() {
    return geometry == null ? null : geometry;
  }

  @Override
  public long getId() {
    return objectId;
  }

  private void setGeometry(Geometry geometry) {
    this.geometry=geometry;
  }

  /**
   * Merges into the existing attributes. A null or empty input clears them instead.
   */
  private void putAttributes(Map<String, Object> attributes) {
    if (attributes != null && attributes.size() > 0) {
      this.attributes.putAll(attributes);
    }
    else {
      this.attributes.clear();
    }
  }

  /**
   * Get the feature's table
   * @return FeatureTable
   */
  public FeatureTable getTable() {
    return table;
  }

  @Override
  public String toString() {
    return "GeodatabaseFeature [geometry=" + geometry + ", attributes=" + attributes
        + ", table=" + table + ", oid=" + objectId + "]";
  }
  
  @Override
  public Symbol getSymbol() {
    // Symbol lookup is left to the table, so this needs a non-null table.
    return table.getSymbol(this);
  }

  @Override
  public SpatialReference getSpatialReference() {
	  return null;
  }

}
