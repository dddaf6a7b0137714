package com.esri.core.geodatabase;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.query.DestinationEntry;
import com.esri.core.internal.util.LocalGDBUtil;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.RuntimeInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;
import com.esri.core.table.FeatureTable;
import com.esri.core.tasks.query.QueryParameters;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * A table of arcgis Features backed by a single shapefile.
 */
public final class ShapefileFeatureTable extends FeatureTable {

    static private final String editingNotSupportedMessage = "Shapefile editing is not supported";
    private List<Field> fields;
    private final Geodatabase geodatabase;
    private SpatialReference spatialReference;

    static {
        RuntimeInfo.getNativeLoader().initialize();
    }

    /**
     * Creates a ShapefileFeatureTable from a shapefile path.
     *
     * @param shapefilePath Path of the shapefile.
     * @throws FileNotFoundException if the path is invalid
     */
    public ShapefileFeatureTable(String shapefilePath) throws FileNotFoundException {
        // Rejects null before the shapefile is opened.
        if (shapefilePath == null) {
            throw new NullPointerException("Path cannot be null.");
        }

        // Open the shapefile as a Geodatabase
        geodatabase = Geodatabase.openShapefile(shapefilePath);

        // The spatial reference is read once here. getSpatialReference returns this cached value.
        spatialReference = SpatialReference.create(nativeGetSpatialReference(getHandle()));
    }

    /**
     * (Unsupported for shapefile) Always throws UnsupportedOperationException.
     */
    @Override
    public long addFeature(Feature feature) {
        throw new UnsupportedOperationException(editingNotSupportedMessage);
    }

    /**
     * (Unsupported for shapefile) Always throws UnsupportedOperationException.
     */
    @Override
    public long[] addFeatures(List<Feature> features) {
        throw new UnsupportedOperationException(editingNotSupportedMessage);
    }

    /**
     * (Unsupported for shapefile) Always throws UnsupportedOperationException.
     */
    @Override
    public void deleteFeature(long objectId) {
        throw new UnsupportedOperationException(editingNotSupportedMessage);
    }

    /**
     * (Unsupported for shapefile) Always throws UnsupportedOperationException.
     */
    @Override
    public void deleteFeatures(long[] ids) {
        throw new UnsupportedOperationException(editingNotSupportedMessage);
    }

    /**
     * Disposes of the underlying Geodatabase.
     */
    public void dispose() {
        if (geodatabase != null) {
            geodatabase.dispose();
        }
    }

    /**
     * Releases the native geodatabase if dispose() was never called.
     */
    @Override
    protected void finalize() {
        dispose();
    }

    /**
     * Gets the extent of the table.
     *
     * @return The extent of the table as an envelope, or null if not available.
     */
    @Override
    public Envelope getExtent() {
        // A zero handle means no open geodatabase. Each accessor then returns a neutral value:
        // null here, an empty list for fields, UNKNOWN for geometry type, -1 for the count.
        if (getHandle() == 0)
            return null;

        Envelope env = null;
        double[] coords = nativeGetExtent(getHandle());
        // The four native values go to the Envelope constructor in order. Any other length, or
        // null, yields a null extent.
        if (coords != null && coords.length == 4) {
            env = new Envelope(coords[0], coords[1], coords[2], coords[3]);
        }
        return env;
    }

    /**
     * Retrieve a Feature by objectID.
     *
     * @param objectId The objectId.
     * @return the Feature, or null if not available.
     */
    @Override
    public Feature getFeature(long objectId) {
        return getFeature(objectId, null);
    }

    /**
     * Retrieve a FeatureResult of Features by IDs. Features are loaded while iterating the result.
     *
     * @param ids The IDs of the features to retrieve.
     * @return The requested Features as a FeatureResult.
     */
    @Override
    public FeatureResult getFeatures(long[] ids) {
        if (getHandle() == 0)
            return null;

        return new TableFeatureResult(this, ids, null, getDescription(), getObjectIdField(),
                getFields());
    }

    /**
     * Gets the field with the given name, ignoring case.
     *
     * @param fieldName The field name.
     * @return The field, or null if not found.
     */
    @Override
    public Field getField(String fieldName) {
        if (getHandle() == 0)
            return null;

        // Returns the first field whose name matches, ignoring case.
        for (Field field : getFields()) {
            if (field.getName().equalsIgnoreCase(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Get the resolved fields information. Unlike the fields of FeatureTypeInfo, this collection contains
     * correct type information for coded value domains and range domains.
     * <p>
     * Does not support domains.
     *
     * @return Resolved fields information.
     */
    @Override
    public List<Field> getFields() {
        if (getHandle() == 0)
            return Collections.emptyList();

        // The first parsed list is cached and returned on later calls. If the native side returns
        // null, null is returned and the next call tries again.
        if (fields != null) {
            return fields;
        }
        String json = null;
        try {
            json = nativeGetFields(getHandle());
            if (json != null) {
                fields = Field.fromJson(json);
            }

        } catch (Exception e) {
            // Parse or native failures surface as an unchecked exception carrying only the
            // message.
            throw new RuntimeException(e.getMessage());
        }
        return fields;
    }

    /**
     * Gets the geometry type.
     *
     * @return The geometry type for the table.
     * @see Geometry.Type
     */
    public Geometry.Type getGeometryType() {
        if (getHandle() == 0)
            return Geometry.Type.Unknown;

        return GeometryJsonUtils.geometryTypeFromName(nativeGetGeometryType(getHandle()));
    }

    public long getHandle() {
        return geodatabase != null ? geodatabase.getHandle() : 0;
    }

    /**
     * Gets the number of features for this ShapefileFeatureTable.
     *
     * @return The number of features in the table.
     */
    @Override
    public long getNumberOfFeatures() {
        if (getHandle() == 0)
            return -1;

        return nativeGetRowCount(getHandle());
    }

    /**
     * Gets the field name of the ObjectId (OID field).
     *
     * @return The OID field name or null if the table is not available.
     */
    public String getObjectIdField() {
        if (getHandle() == 0)
            return null;

        return nativeGetRowIdFieldName(getHandle());
    }

    @Override
    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /**
     * Gets the name of the ShapefileFeatureTable, which is the name of the first layer of the
     * underlying Geodatabase.
     *
     * @return The table name.
     */
    @Override
    public String getTableName() {
        return geodatabase.getLayerNames().get(0);
    }

    /**
     * Executes a query to get a FeatureResult.
     *
     * @param parameters The query containing the search criteria.
     * @param listener A callback to be executed when the query completes.
     * @return A future for the FeatureResult based on a successful search; otherwise, exception is thrown.
     * @see FeatureResult
     */
    @Override
    public Future<FeatureResult> queryFeatures(final QueryParameters parameters,
            final CallbackListener<FeatureResult> listener) {
        return SharedExecutors.fixedExecutor.submit(new Callable<FeatureResult>() {
            @Override
            public FeatureResult call() {
                // A non-empty outStatistics array selects the aggregate query. A null or empty one
                // returns matching features.
                if (parameters.getOutStatistics() != null && parameters.getOutStatistics().length > 0) {
                    return queryStatistics(parameters, listener);
                } else {
                    return queryFeatureResult(parameters, listener);
                }
            }
        });
    }

    /**
     * Queries the table with the given query and obtains a set of object ids in response.
     *
     * @param parameters The query containing the search criteria.
     * @param listener A callback to be executed when the query completes.
     * @return A future for an array of object ids based on a successful search; otherwise,
     *         error is thrown in the callback.
     */
    @Override
    public Future<long[]> queryIds(final QueryParameters parameters, final CallbackListener<long[]> listener) {
        // Runs on the shared fixed executor. With a listener, a failure calls onError and then
        // onCallback(null), because the callback sits in finally. Without one, the failure is
        // rethrown and surfaces from Future.get.
        return SharedExecutors.fixedExecutor.submit(new Callable<long[]>() {
            @Override
            public long[] call() {
                long[] oids = null;
                try {
                    oids = LocalGDBUtil.nativeQueryIdsTableIdx(getHandle(), 0, parameters.toJSON());
                } catch (Exception e) {
                    if (listener == null) {
                        throw new RuntimeException(e);
                    } else {
                        listener.onError(e);
                    }
                } finally {
                    if (listener != null) {
                        listener.onCallback(oids);
                    }
                }
                return oids;
            }
        });
    }

    /**
     * (Unsupported for shapefile) Always throws UnsupportedOperationException.
     */
    @Override
    public void updateFeature(long objectId, Feature feature) {
        throw new UnsupportedOperationException(editingNotSupportedMessage);
    }

    /**
     * (Unsupported for shapefile) Always throws UnsupportedOperationException.
     */
    @Override
    public void updateFeatures(long[] featureOids, List<Feature> updates) {
        throw new UnsupportedOperationException(editingNotSupportedMessage);
    }

    /**
     * Null features and features that serialize to null are skipped. The comma goes only between
     * written entries. For example, [a, null, b] gives "[A,B]". With withInfo the array is wrapped
     * as { "features": [...] }.
     */
    private String featuresToJson(Feature[] features, boolean json, boolean withInfo) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (withInfo)
            sb.append("{ \"features\": ");
        sb.append('[');
        boolean first = true;
        for (Feature feat : features) {
            if (feat == null)
                continue;

            if (first) {
                String ser = featureToJson(feat, getSpatialReference(), json);
                if (ser != null) {
                    sb.append(ser);
                    first = false;
                }
            } else {
                String ser = featureToJson(feat, getSpatialReference(), json);
                if (ser != null) {
                    sb.append(',');
                    sb.append(ser);
                }
            }
        }
        sb.append(']');
        if (withInfo) {
            sb.append("}");
        }

        return sb.toString();
    }

    private static String featureToJson(Feature f, SpatialReference sr, boolean json) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator generator = new MappingJsonFactory().createJsonGenerator(writer);

        generator.writeStartObject();

        // An empty attribute map omits the "attributes" key entirely.
        if (f.getAttributes().isEmpty() == false) {
            Map<String, Object> attrs = f.getAttributes();
            generator.writeFieldName("attributes");
            String attrsStr = GeometryJsonUtils.toNameValueArrayJson(attrs);
            generator.writeRawValue(attrsStr);
        }

        Geometry g = f.getGeometry();
        SpatialReference fsr = sr;
        // Geometry is written only when json is true. It always uses the given reference sr, not
        // one from the feature.
        if (g != null && json) {
            generator.writeFieldName("geometry");
            String geomJson = GeometryEngine.geometryToJson(fsr, g);
            generator.writeRawValue(geomJson);
        }

        generator.writeEndObject();

        generator.close();

        return writer.getBuffer().toString();
    }

    /**
     * Only the matching ids are fetched here. Features are loaded from the table as the result is
     * iterated. Listener handling matches queryIds.
     */
    private FeatureResult queryFeatureResult(QueryParameters parameters,
            CallbackListener<FeatureResult> listener) {
        FeatureResult fResult = null;
        try {
            long[] oids = LocalGDBUtil.nativeQueryIdsTableIdx(getHandle(), 0, parameters.toJSON());
            fResult = new TableFeatureResult(this, oids, parameters.getOutSpatialReference(), "",
                    getObjectIdField(), null);
        } catch (Exception e) {
            if (listener == null) {
                throw new RuntimeException(e);
            } else {
                listener.onError(e);
            }
        } finally {
            if (listener != null) {
                listener.onCallback(fResult);
            }
        }
        return fResult;

    }

    public Feature getFeature(long id, SpatialReference wkContext) {
        if (getHandle() == 0)
            return null;

        byte[] geomBytes = nativeGetGeometry(getHandle(), id);
        Geometry geometry = null;
        if (geomBytes != null) {
            geometry = GeometryEngine.geometryFromEsriShape(geomBytes, Geometry.Type.Unknown);
            // Stored geometry is in the table's spatial reference. It is reprojected only when an
            // output reference is given.
            if (wkContext != null) {
                geometry = GeometryEngine.project(geometry, getSpatialReference(), wkContext);
            }
        }

        String attributesStr = nativeGetAttributes(getHandle(), id);
        Map<String, Object> attributes = GeometryJsonUtils.parseNameValueString(attributesStr);
        // An id with no attributes and no geometry counts as not found. Features read here are
        // built without validate().
        if (attributes.isEmpty() && geometry == null) {
            return null;
        } else {
            return new ShapefileFeature(id, attributes, geometry, this);
        }
    }

    /**
     * Listener handling matches queryIds: onError then onCallback(null) on failure, rethrow when
     * no listener is given.
     */
    private FeatureResult queryStatistics(QueryParameters parameters, CallbackListener<FeatureResult> listener) {
        FeatureResult result = null;
        try {
            result = DestinationEntry.toFeatureResult(LocalGDBUtil.nativeQueryAggregateTableIdx(getHandle(),
                    0, parameters.toJSON()));
        } catch (Exception e) {
            if (listener == null) {
                throw new RuntimeException(e);
            } else {
                listener.onError(e);
            }
        } finally {
            if (listener != null) {
                listener.onCallback(result);
            }
        }
        return result;
    }

    private String getDescription() {
        return null;
    }

    /**
     * Not available in ShapefileFeatureTable.
     *
     * @return Not applicable.
     */
    @Override
    public String getCopyright() {
        return null;
    }

    /**
     * Returns whether a table has an underlying geometry. Always true in ShapefileFeatureTable.
     *
     * @return True.
     */
    @Override
    public boolean hasGeometry() {

        return true;

    }

    /**
     * Always false in ShapefileFeatureTable.
     *
     * @return False.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    //
    // native methods
    //
    native int nativeGetSpatialReference(long nativeHandle);

    native String nativeGetGeometryType(long nativeHandle);

    native long nativeGetRowCount(long nativeHandle);

    native String nativeGetRowIdFieldName(long nativeHandle);

    native byte[] nativeGetGeometry(long nativeHandle, long oid);

    native String nativeGetAttributes(long nativeHandle, long oid);

    native void nativeUpdateGeometry(long nativeHandle, long oid, byte[] esrishape);

    native void nativeUpdateAttributes(long nativeHandle, long oid, String json);

    native long[] nativeAddFeature(long nativeHandle, String json);

    native void nativeDeleteRows(long nativeHandle, long[] oids);

    native String nativeGetFields(long nativeHandle);

    native double[] nativeGetExtent(long nativeHandle);

    native long[] nativeCheckIDs(long nativeHandle, long[] ids);

    // private inner classes

    /**
     * Used to allow iteration for ShapefileFeatureTable.
     */
    class ShapefileFeatureIterator implements Iterator<Object> {

        private long[] oids;
        ShapefileFeatureTable table;
        SpatialReference spatialReference;
        AtomicInteger position = new AtomicInteger(0);

        public ShapefileFeatureIterator(ShapefileFeatureTable table,
                long[] oids, SpatialReference outWkid) {

            if (table == null) {
                throw new RuntimeException("table cannot be null");
            }
            if (oids == null) {
                throw new RuntimeException("oids cannot be null");
            }
            // Filter the oids through the native table
            this.oids = nativeCheckIDs(getHandle(), oids);
            this.table = table;
            spatialReference = outWkid;
        }

        public int getOidCount() {
            return oids.length;
        }

        /**
         * The position moves only after getFeature returns. Reading past the end turns the array
         * index error into NoSuchElementException, as Iterator requires. The result is null when
         * an id has neither attributes nor geometry.
         */
        public Feature nextFeature() {
            Feature f = null;
            try {
                f = table.getFeature(oids[position.get()], spatialReference);
                position.incrementAndGet();
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
            return f;
        }

        @Override
        public boolean hasNext() {
            return position.get() < getOidCount();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException(editingNotSupportedMessage);
        }

        @Override
        public Object next() {
            return nextFeature();
        }
    }

    /**
     * Used for FeatureResult of ShapefileFeatureTable.
     */
    class TableFeatureResult extends FeatureResult {

        long[] ids = null;
        SpatialReference outSpatialReference = null;
        ShapefileFeatureTable table = null;

        TableFeatureResult(ShapefileFeatureTable table, long[] ids, SpatialReference outSpatialReference,
                String displayFieldName, String objectIdFieldName, List<Field> fields) {
            // A null id array becomes empty. The iterator constructor rejects null oids, so this
            // keeps an empty result iterable, with a count of 0.
            this.ids = ids == null ? new long[0] : ids;
            this.outSpatialReference = outSpatialReference;
            this.table = table;
            setDisplayFieldName(displayFieldName);
            setObjectIdFieldName(objectIdFieldName);
            setFields(fields);
        }

        /**
         * Counts the ids as given, before the iterator filters them natively, so this can exceed
         * the number of features the iterator returns.
         */
        @Override
        public long featureCount() {
            return ids.length;
        }

        @Override
        public Iterator<Object> iterator() {
            return new ShapefileFeatureIterator(table, ids, outSpatialReference);
        }

    }
}
