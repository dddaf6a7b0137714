package com.esri.core.geodatabase;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Feature;
import com.esri.core.map.Field;
import com.esri.core.symbol.Symbol;
import com.esri.core.table.TableException;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ShapefileFeature implements Feature {

    private Geometry geometry;
    private Map<String, Object> attributes =
            Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private long objectId;
    private ShapefileFeatureTable table;

    /**
     * Package-private path used for features read from the file: the caller supplies the object id
     * and validate() is not run. Null attributes leave the map empty; a non-empty map is copied
     * entry by entry, so the feature never holds the caller's map.
     */
    ShapefileFeature(long oid, Map<String, Object> attributes, Geometry geometry, ShapefileFeatureTable
            table) {
        objectId = oid;
        if (attributes != null) {
            Map<String, Object> tmpMap = new HashMap<String, Object>();
            Set<String> keys = attributes.keySet();
            for (String name : keys) {
                tmpMap.put(name, attributes.get(name));
                mergeAttributes(tmpMap);
            }
        } else {
            mergeAttributes(attributes);
        }
        setGeometry(geometry);
        this.table = table;
    }

    /**
     * Throws on the first attribute name that the table cannot resolve. Names match
     * case-insensitively through getField. A null geometry skips the type check, so a feature
     * without geometry passes for any table. Needs a non-null table once attributes or geometry
     * are given.
     */
    void validate(Map<String, Object> attributes, Geometry geometry, ShapefileFeatureTable table) throws
            TableException {
        if (attributes != null) {
            for (String attr : attributes.keySet()) {
                Field field = table.getField(attr);
                if (field == null) {
                    throw new TableException(attr + " not found in schema.");
                }
            }
        }
        if (geometry != null) {
            Geometry.Type ftype = geometry.getType();
            Geometry.Type ttype = table.getGeometryType();
            if (ftype != ttype) {
                throw new TableException("Geometry type of " + ftype + " does not match table " +
                        "geometry type of " + ttype + ".");
            }
        }
    }

    @Override
    public Object getAttributeValue(String key) {
        return attributes != null ? attributes.get(key) : null;
    }

    @Override
    public Map<String, Object> getAttributes() {
        // Returns a copy, so changing the returned map does not change the feature.
        return attributes != null ? new LinkedHashMap<String, Object>(attributes) : null;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public long getId() {
        return objectId;
    }

    @Override
    public String toString() {
        return "ShapefileFeature [geometry=" + geometry + ", attributes=" + attributes + ", table=" +
                table + ", oid=" + objectId + "]";
    }

    private void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Null or empty input clears every attribute. Otherwise entries are added or overwritten and
     * keys absent from the input stay.
     */
    private void mergeAttributes(Map<String, Object> fromAttributes) {
        if (fromAttributes != null && fromAttributes.size() > 0) {
            attributes.putAll(fromAttributes);
        } else {
            attributes.clear();
        }
    }

    /**
     * Creates a new ShapefileFeature without geometry.
     *
     * @param attributes Attribute map for this feature.
     * @param table ShapefileFeatureTable to which this feature belongs.
     * @throws TableException if an attribute is not a field of the table.
     */
    public ShapefileFeature(Map<String, Object> attributes, ShapefileFeatureTable table) throws TableException {
        // New features get id -1. Validation runs after the fields are set, against the arguments
        // as passed.
        this(-1, attributes, null, table);

        validate(attributes, geometry, table);
    }

    /**
     * Creates a new ShapefileFeature.
     *
     * @param attributes Attribute map for this feature.
     * @param geometry Geometry for this feature.
     * @param table ShapefileFeatureTable to which this feature belongs.
     * @throws TableException if an attribute is not a field of the table or the geometry type does not
     *             match the table's geometry type.
     */
    public ShapefileFeature(Map<String, Object> attributes, Geometry geometry, ShapefileFeatureTable table) throws TableException {
        this(-1, attributes, geometry, table);

        validate(attributes, geometry, table);
    }

    @Override
    public SpatialReference getSpatialReference() {
        return null;
    }

    @Override
    public Symbol getSymbol() {
        return null;
    }
}
