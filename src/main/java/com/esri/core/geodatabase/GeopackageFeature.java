/*
 * GeopackageFeature holds one feature's attributes, geometry, object id and owning table. The
 * package-private constructor copies the given attributes into an insertion-ordered synchronized
 * map without consulting the schema. The public constructors pass id -1 to it and then call
 * validate, so an attribute name unknown to the table or a mismatched geometry type throws
 * TableException and no instance is returned. Readers get a copy of the attributes, while symbol
 * and spatial reference are always null.
 */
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
 * Represents a feature in a Geopackage.
 */
public final class GeopackageFeature implements Feature {

  /**
   * Wrapped with Collections.synchronizedMap so single reads and writes are thread-safe; the
   * LinkedHashMap keeps attributes in the order they were put.
   */
  protected final Map<String, Object> mAttributes = Collections
      .synchronizedMap(new LinkedHashMap<String, Object>());

  private GeopackageFeatureTable table;
  private Geometry geometry;
  private long objectId;

  GeopackageFeature(long id, Map<String, Object> attributes, Geometry geometry,
      GeopackageFeatureTable table) {
    super();
    objectId=id;
    if (attributes != null) {
      Map<String, Object> map = new HashMap<String, Object>();
      for (String attributeName : attributes.keySet()) {
        map.put(attributeName, attributes.get(attributeName));
        // Each pass merges the growing copy, so after the loop every entry is present; an empty
        // map skips the loop and leaves mAttributes empty.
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
   * Create a new GeopackageFeature
   * @param attributes - a map of feature attributes
   * @param table - the target feature table
   * @throws TableException
   */
  public GeopackageFeature(Map<String, Object> attributes, GeopackageFeatureTable table)
      throws TableException {
    // The delegated constructor set the geometry field to null, so validate here checks attribute
    // names only.
    this(-1, attributes, null, table);
    validate(attributes, geometry, table);
  }

  /**
   * Create a new GeopackageFeature
   * @param attributes - a map of feature attributes
   * @param geometry - feature geometry
   * @param table - the target feature table
   * @throws TableException
   */
  public GeopackageFeature(Map<String, Object> attributes, Geometry geometry,
      GeopackageFeatureTable table) throws TableException {
    this(-1, attributes, geometry, table);
    // Validation runs after the fields are set; a failure throws before the caller receives the
    // object.
    validate(attributes, geometry, table);
  }

  void validate(Map<String, Object> attributes, Geometry geometry, GeopackageFeatureTable table)
      throws TableException {
    if (attributes != null) {
      for (String attributeName : attributes.keySet()) {
        // Stops at the first name the table has no field for, e.g. key "foo" throws "foo not found
        // in schema."
        if (table.getField(attributeName) == null)
          throw new TableException(attributeName + " not found in schema.");
      }
    }

    // A null geometry always passes; otherwise its type must equal the table's geometry type.
    if (geometry != null && geometry.getType() != table.getGeometryType()) {
      throw new TableException("Geometry type of " + geometry.getType()
          + " does not match table geometry type of " + table.getGeometryType() + ".");
    }
  }

  public Object getAttributeValue(Field field) {
    return mAttributes.get(field.getName());
  }

  @Override
  public Object getAttributeValue(String attributeName) {
    return mAttributes.get(attributeName);
  }

  /**
   * Get feature attribute
   * @return feature attributes as a map
   */
  @Override
  public Map<String, Object> getAttributes() {
    // Returns a new LinkedHashMap, so changes by the caller do not reach the feature.
    return mAttributes == null ? null : new LinkedHashMap<String, Object>(mAttributes);
  }

  /**
   * Get feature geometry
   */
  @Override
  public Geometry getGeometry() {
    return geometry == null ? null : geometry;
  }

  /**
   * Get feature id
   */
  @Override
  public long getId() {
    return objectId;
  }

  private void setGeometry(Geometry geometry) {
    this.geometry=geometry;
  }

  /**
   * A null or empty map clears all attributes; a non-empty map overwrites entries with matching
   * keys and keeps the rest.
   */
  private void putAttributes(Map<String, Object> attributes) {
    if (attributes != null && attributes.size() > 0) {
      mAttributes.putAll(attributes);
    }
    else {
      mAttributes.clear();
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
    return "GeopackageFeature [geometry=" + geometry + ", attributes=" + mAttributes + ", table="
        + table + ", oid=" + objectId + "]";
  }

  @Override
  public Symbol getSymbol() {
    return null;
  }

  @Override
  public SpatialReference getSpatialReference() {
    return null;
  }

}
