/*
 * Reads and edits the rows of one table in an open geopackage through native calls keyed by the
 * geopackage handle and this table's index. Nearly every method first checks the handle and
 * returns early with null, -1, an empty list or nothing when it is zero. Edits turn features into
 * JSON with toJson and featureToJson and pass that JSON to native add and update calls. Reads
 * fetch geometry as Esri shape bytes and attributes as a name-value string. Queries run on the
 * shared fixed executor, fetch matching ids natively and wrap them in a result whose iterator
 * loads each feature by id only when it is reached.
 */
package com.esri.core.geodatabase;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.query.DestinationEntry;
import com.esri.core.internal.util.LocalGDBUtil;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;
import com.esri.core.table.FeatureTable;
import com.esri.core.table.TableException;
import com.esri.core.tasks.query.QueryParameters;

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

public final class GeopackageFeatureTable extends FeatureTable {

	private static final String NOT_SUPPORTED_MESSAGE = "Not supported yet.";

	/**
	 * Iterates a fixed id list and loads one feature per step. The ids kept are the ones
	 * nativeCheckIDs returns for the given ids, so getLength can be smaller than the input array.
	 */
	class GeopackageFeatureIterator implements Iterator<Object> {
		GeopackageFeatureTable table;
		private long[] oids;
		SpatialReference spatialReference;
		/**
		 * Index of the next id to load. It advances only after getFeature returns, so an exception
		 * thrown while reading leaves it in place.
		 */
		AtomicInteger position = new AtomicInteger(0);

		public GeopackageFeatureIterator(GeopackageFeatureTable table,
				long[] oids, SpatialReference sp) {
			if (table == null) {
				throw new RuntimeException("table cannot be null");
			}
			if (oids == null) {
				throw new RuntimeException("oids cannot be null");
			}
			this.oids = nativeCheckIDs(getHandle(), table.tableIndex, oids);
			this.table = table;
			this.spatialReference = sp;
		}

		public int getLength() {
			return oids.length;
		}

		@Override
		public boolean hasNext() {
			return this.position.get() < getLength();
		}

		@Override
		public Object next() {
			return nextFeature();
		}

		/**
		 * Past the end, the array access throws ArrayIndexOutOfBoundsException, which becomes
		 * NoSuchElementException as the Iterator contract expects. A row with no attributes and no
		 * geometry still advances the position but yields null.
		 */
		public Feature nextFeature() {
			Feature feature = null;
			try {
				feature = this.table.getFeature(this.oids[this.position.get()],
						this.spatialReference);
				this.position.incrementAndGet();
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}
			return feature;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Holds only object ids, not features. A null id array becomes an empty one, so featureCount
	 * is 0. Every iterator() call builds a new iterator that starts at 0 and checks the ids
	 * natively again, so it may yield fewer features than featureCount reports.
	 */
	class GeopackageFeatureResult extends FeatureResult {
		long[] objectIds;
		SpatialReference outSpatialReference;
		GeopackageFeatureTable table;

		GeopackageFeatureResult(GeopackageFeatureTable table, long[] objectIds,
				SpatialReference sp, String displayFieldName,
				String objectIdFieldName, List<Field> fieldAliases) {

			this.objectIds = (objectIds != null) ? objectIds : new long[0];
			this.outSpatialReference = sp;
			this.table = table;
			setDisplayFieldName(displayFieldName);
			setObjectIdFieldName(objectIdFieldName);
			setFields(fieldAliases);
		}

		@Override
		public long featureCount() {
			return this.objectIds.length;
		}

		@Override
		public Iterator<Object> iterator() {
			return new GeopackageFeatureTable.GeopackageFeatureIterator(
					this.table, this.objectIds, this.outSpatialReference);
		}

	}

	/**
	 * Stays -1 only until the constructor resolves it, and the constructor throws on -1, so a
	 * constructed table never holds -1.
	 */
	private int tableIndex = -1;
	/**
	 * Filled on the first getFields call whose native JSON is non-null and never cleared
	 * afterwards, so later schema changes are not picked up.
	 */
	private List<Field> cachedFields = null;

	/**
	 * Fixed to WGS84. It serves as the source reference when read geometry is projected and as the
	 * reference written into geometry JSON for edits.
	 */
	private final SpatialReference spatialReference = SpatialReference
			.create(SpatialReference.WKID_WGS84);
	private final String tableName;
	private final Geopackage geopackage;

	/**
	 * Fails with NullPointerException for a null geopackage or a zero handle, and with
	 * IllegalArgumentException when the native lookup of the name returns -1.
	 */
	GeopackageFeatureTable(String tableName, Geopackage geopackage) {
		if ((geopackage == null) || (geopackage.getHandle() == 0L)) {
			throw new NullPointerException("Input geopackage is not valid.");
		}

		tableIndex = nativeGetTableIndex(geopackage.getHandle(), tableName);
		if (tableIndex == -1) {
			throw new IllegalArgumentException("Input table name is not valid.");
		}

		this.tableName = tableName;
		this.geopackage = geopackage;
	}

	@Override
	public long addFeature(Feature feature) {
		if (getHandle() == 0)
			return -1L;
		if (feature == null) {
			return -1L;
		}

		String jsonToAdd = null;
		try {
			jsonToAdd = toJson(new Feature[] { feature }, true, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		long[] newIds = nativeAddFeature(getHandle(), this.tableIndex,
				jsonToAdd);
		if (newIds != null) {
			return newIds[0];
		}
		return -1L;
	}

	@Override
	public long[] addFeatures(List<Feature> features) {
		if (getHandle() == 0) {
			return null;
		}
		String jsonToAdd = null;
		try {
			jsonToAdd = toJson(features.toArray(new Feature[0]), true, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return nativeAddFeature(getHandle(), this.tableIndex, jsonToAdd);
	}

	/**
	 * True only when the id is still present after the iterator's nativeCheckIDs filter and the
	 * table returns a result for it.
	 */
	public boolean checkFeatureExists(long oid) {
		return getFeatures(new long[] { oid }).iterator().hasNext();
	}

	public GeopackageFeature createNewFeature() throws TableException {
		return new GeopackageFeature(null, null, this);
	}

	@Override
	public void deleteFeature(long oid) {

		if (getHandle() == 0)
			return;

		nativeDeleteRows(getHandle(), this.tableIndex, new long[] { oid });
	}

	@Override
	public void deleteFeatures(long[] oids) {
		if (getHandle() == 0)
			return;
		nativeDeleteRows(getHandle(), this.tableIndex, oids);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GeopackageFeatureTable other = (GeopackageFeatureTable) obj;
		if (this.geopackage == null) {
			if (other.geopackage != null)
				return false;
		} else if (!this.geopackage.equals(other.geopackage))
			return false;
		if (this.tableIndex != other.tableIndex)
			return false;
		return true;
	}

	@Override
	public String getCopyright() {
		return null;
	}

	@Override
	public Envelope getExtent() {

		if (getHandle() == 0) {
			return null;
		}

		double[] geom = nativeGetExtent(getHandle(), this.tableIndex);
		if ((geom == null) || (geom.length != 4)) {
			return null;
		}

		return new Envelope(geom[0], geom[1], geom[2], geom[3]);
	}

	@Override
	public Feature getFeature(long oid) {
		return getFeature(oid, null);
	}

	@Override
	public FeatureResult getFeatures(long[] ids) {
		if (getHandle() == 0) {
			return null;
		}
		return new GeopackageFeatureResult(this, ids, null,
				getDisplayFieldName(), getObjectIdField(), getFields());
	}

	@Override
	public Field getField(String name) {
		if (getHandle() == 0) {
			return null;
		}
		for (Field field : getFields()) {
			if (field.getName().equalsIgnoreCase(name)) {
				return field;
			}
		}
		return null;
	}

	@Override
	public List<Field> getFields() {
		if (getHandle() == 0) {
			return Collections.emptyList();
		}
		if (cachedFields != null) {
			return cachedFields;
		}
		try {
			String fieldsjson = nativeGetFields(getHandle(), this.tableIndex);
			if (fieldsjson != null) {
				cachedFields = Field.fromJson(fieldsjson);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return cachedFields;
	}

	public Geometry.Type getGeometryType() {

		if (getHandle() == 0) {
			return Geometry.Type.Unknown;
		}

		String type = nativeGetGeometryType(getHandle(), this.tableIndex);
		return GeometryJsonUtils.geometryTypeFromName(type);
	}

	public Geopackage getGeopackage() {
		return geopackage;
	}

	/**
	 * Reads the geopackage's handle on every call, so once that handle becomes zero the handle
	 * checks in this class make each method return early.
	 */
	protected long getHandle() {
		return this.geopackage.getHandle();
	}

	@Override
	public long getNumberOfFeatures() {

		// -1 for a zero handle, which keeps it apart from a table that has zero rows.
		if (getHandle() == 0L) {
			return -1;
		}

		return nativeGetRowCount(getHandle(), this.tableIndex);
	}

	public String getObjectIdField() {
		if (getHandle() == 0) {
			return null;
		}
		return nativeGetRowId(getHandle(), this.tableIndex);
	}

	@Override
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	protected int getTableIndex() {
		return tableIndex;
	}

	@Override
	public String getTableName() {
		return this.tableName;
	}

	@Override
	public boolean hasGeometry() {
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result
				+ (this.geopackage == null ? 0 : this.geopackage.hashCode());
		result = 31 * result + this.tableIndex;
		return result;
	}

	@Override
	public boolean isEditable() {
		Geometry.Type geometryType = getGeometryType();
		return (geometryType != null)
				&& (geometryType != Geometry.Type.Unknown);
	}

	@Override
	public Future<FeatureResult> queryFeatures(final QueryParameters parameters,
			final CallbackListener<FeatureResult> callback){
		
		Future<FeatureResult> future = SharedExecutors.fixedExecutor.submit(new Callable<FeatureResult>() {

			public FeatureResult execute() {
				if(parameters.getOutStatistics()!=null && parameters.getOutStatistics().length > 0){
					return queryAggregateFeatures(parameters, callback);	
				}else{				
				return queryFeaturesSync(parameters, callback);
				}
			}
		
			@Override
			public FeatureResult call() {
				return execute();
			}
		});
		return future;


	}

	@Override
	public Future<long[]> queryIds(final QueryParameters parameters,
			final CallbackListener<long[]> callback) {

		Future<long[]> future = SharedExecutors.fixedExecutor.submit(new Callable<long[]>() {

			public long[] execute() {
				long[] result = null;
				try{
					result = LocalGDBUtil.nativeQueryIdsTableIdx(
							getHandle(), tableIndex, parameters.toJSON());
				}catch(Exception e){
					if (callback == null) {
						throw new RuntimeException(e);
					}
					callback.onError(e);
				}
				finally{
					
					if(callback != null){
						callback.onCallback(result);	
					}
					
				}
				
				return result;
				
			}

			@Override
			public long[] call()  {
				return execute();
			}
		});
		return future;
	}

	/**
	 * Writes the features as a JSON array, wrapped as {"features": [...]} when includeMembersField
	 * is set. Null features and features whose JSON is null are skipped, and firstFeature puts
	 * commas only between entries that were written. Example: [null, A, B] gives { "features":
	 * [A,B]}. An empty array gives [] or { "features": []}.
	 */
	protected String toJson(Feature[] features, boolean includeGeometry,
			boolean includeMembersField) {
		StringBuilder sb = new StringBuilder();
		if (includeMembersField) {
			sb.append("{ \"features\": ");
		}
		sb.append('[');
		boolean firstFeature = true;
		for (Feature feature : features) {
			if (feature != null)
				if (firstFeature) {
					String json = featureToJson(feature,
							getSpatialReference(), includeGeometry);
					if (json != null) {
						sb.append(json);
						firstFeature = false;
					}
				} else {
					String json = featureToJson(feature,
							getSpatialReference(), includeGeometry);
					if (json != null) {
						sb.append(',');
						sb.append(json);
					}
				}
		}
		sb.append(']');

		if (includeMembersField) {
			sb.append("}");
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		return "GeopackageFeatureTable [Name="
				+ getTableName() + ", geopackage=" + this.geopackage
				+ "]";
	}

	public void updateFeature(long fid, Map<String, Object> attributes)
			throws TableException {
		updateFeature(fid,
				new GeopackageFeature(attributes, null, this));
	}

	@Override
	public void updateFeatures(long[] oids, List<Feature> features) {

		if (getHandle() == 0) {
			return;
		}

		for (int i = 0; i != oids.length; ++i) {

			Geometry geom = features.get(i).getGeometry();
			if (geom != null) {
				nativeUpdateGeometry(getHandle(), this.tableIndex, oids[i],
						GeometryEngine.geometryToEsriShape(geom));
			}

			String attrJsonToUpdate = null;
			try {
				Feature currFeature = features.get(i);
				attrJsonToUpdate = toJson(new Feature[] { currFeature }, false,
						true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			nativeUpdateAttributes(getHandle(), this.tableIndex, oids[i],
					attrJsonToUpdate);
		}
	}

	/**
	 * The result carries an empty display field name and no field list. The query's out spatial
	 * reference is kept so that features are projected to it as they are iterated. Errors follow
	 * the same callback rules as queryIds.
	 */
	private FeatureResult queryFeaturesSync(QueryParameters parameters,
			CallbackListener<FeatureResult> callback) {

		FeatureResult result = null;

		try {
			long[] objectIds = LocalGDBUtil.nativeQueryIdsTableIdx(
					getHandle(), tableIndex, parameters.toJSON());
			result = new GeopackageFeatureResult(this, objectIds,
					parameters.getOutSpatialReference(), "", getObjectIdField(),
					null);
		} catch (Exception e) {
			if (callback == null) {
				throw new RuntimeException(e);
			}
			callback.onError(e);
		} finally {
			if (callback != null) {
				callback.onCallback(result);
			}
		}

		return result;
	}

	public GeopackageFeature createNewFeature(Map<String, Object> values,
			Geometry geometry) throws TableException {
		return new GeopackageFeature(values, geometry, this);
	}

	/**
	 * Geometry is decoded from Esri shape bytes with its type inferred. When outSR is given, it is
	 * projected from WGS84 to outSR. Attributes come from the native name-value string. When the
	 * attributes are empty and there is no geometry, the method returns null instead of an empty
	 * feature.
	 */
	public Feature getFeature(long oid, SpatialReference outSR) {
		if (getHandle() == 0) {
			return null;
		}
		byte[] geometryBuffer = nativeGetGeometry(getHandle(), this.tableIndex,
				oid);
		Geometry geometry = null;
		if (geometryBuffer != null) {
			geometry = GeometryEngine.geometryFromEsriShape(geometryBuffer,
					Geometry.Type.Unknown);
			if (outSR != null) {
				geometry = GeometryEngine.project(geometry,
						getSpatialReference(), outSR);
			}
		}
		Map<String, Object> attributes = GeometryJsonUtils
				.parseNameValueString(nativeGetAttributes(getHandle(),
						this.tableIndex, oid));
		if ((attributes.isEmpty() == false) || (geometry != null)) {
			return new GeopackageFeature(oid, attributes, geometry, this);
		}

		return null;

	}

	public void updateFeature(long oid, Geometry g) throws TableException {
		updateFeature(oid, new GeopackageFeature(null, g, this));
	}

	/**
	 * Writes one object with "attributes" only when the map is not empty and "geometry" only when
	 * includeGeometry is set and a geometry exists. Both values are inserted as raw JSON. A
	 * feature with attributes only and includeGeometry false gives {"attributes":...}.
	 */
	private static String featureToJson(Feature feature,
			SpatialReference spatialReference, boolean includeGeometry) {
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator generator = new MappingJsonFactory()
					.createJsonGenerator(sw);
			generator.writeStartObject();
			if (!feature.getAttributes().isEmpty()) {
				Map<String, Object> attributes = feature.getAttributes();
				generator.writeFieldName("attributes");
				generator.writeRawValue(GeometryJsonUtils
						.toNameValueArrayJson(attributes));
			}
			if ((feature.getGeometry() != null) && (includeGeometry)) {
				generator.writeFieldName("geometry");
				generator.writeRawValue(GeometryEngine.geometryToJson(
						spatialReference, feature.getGeometry()));
			}
			generator.writeEndObject();
			generator.close();
		} catch (IOException e) {
			// The IOException propagates unchanged, without being wrapped. The throw keyword only
			// satisfies the compiler, because rethrowUnchecked never returns.
			throw rethrowUnchecked(e);
		}
		StringBuffer buf = sw.getBuffer();
		return buf.toString();
	}

	public void updateFeature(long fid, Map<String, Object> attributes,
			Geometry g) throws TableException {
		updateFeature(fid, new GeopackageFeature(attributes, g, this));

	}

	@Override
	public void updateFeature(long fid, Feature feature) {

		if (getHandle() == 0) {
			return;
		}

		if (feature.getGeometry() != null) {
			nativeUpdateGeometry(getHandle(), this.tableIndex, fid,
					GeometryEngine.geometryToEsriShape(feature.getGeometry()));
		}
		String jsonToUpdate = null;
		try {
			jsonToUpdate = toJson(new Feature[] { feature }, false, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		nativeUpdateAttributes(getHandle(), this.tableIndex, fid, jsonToUpdate);
	}

	/**
	 * The native aggregate JSON is converted into a FeatureResult. The finally block still runs
	 * after the return inside try, so on success the callback gets the result and on failure it
	 * gets onError followed by onCallback(null).
	 */
	private FeatureResult queryAggregateFeatures(
			QueryParameters parameters, CallbackListener<FeatureResult> callback)  {
		FeatureResult result = null;
		try{
			result = DestinationEntry.toFeatureResult(
					LocalGDBUtil.nativeQueryAggregateTableIdx(getHandle(),
							tableIndex, parameters.toJSON()));
			return result;
		}catch(Exception e){
			if (callback == null) {
				throw new RuntimeException(e);
			}
			callback.onError(e);
		}
		finally{
			if(callback != null)
				callback.onCallback(result);
		}

		return result;
	}

	/**
	 * Each native method takes the geopackage handle and this table's index, or the table name for
	 * nativeGetTableIndex, as its first arguments.
	 */
	native long nativeAddAttachment(long handle, int tableIndex, long objectId, String name, String contentType, String path);

	native long[] nativeAddFeature(long handle, int tableIndex, String json);

	native boolean nativeAttachmentsEnabled(long handle, int tableIndex);

	native long[] nativeCheckIDs(long handle, int tableIndex, long[] objectIds);

	native void nativeDeleteAttachment(long handle, int tableIndex, long objectId, long attachmentId);

	native void nativeDeleteRows(long handle, int tableIndex, long[] objectIds);

	native long nativeGetAddCount(long handle, int tableIndex);

	native String nativeGetAttributes(long handle, int tableIndex, long objectId);

	native String nativeGetChangedRows(long handle, int tableIndex, boolean full, long generation);

	native long nativeGetDeleteCount(long handle, int tableIndex);

	native String nativeGetDeletedRows(long handle, int tableIndex, boolean full, long generation);

	native double[] nativeGetExtent(long handle, int tableIndex);

	native String nativeGetFields(long handle, int tableIndex);

	native byte[] nativeGetGeometry(long handle, int tableIndex, long objectId);

	native String nativeGetGeometryType(long handle, int tableIndex);

	native String nativeGetGlobalId(long handle, int tableIndex);

	native String nativeGetInsertedRows(long handle, int tableIndex, boolean full, long generation);

	native long nativeGetRowCount(long handle, int tableIndex);

	native String nativeGetRowId(long handle, int tableIndex);

	native String nativeGetSchema(long handle, int tableIndex);

	native int nativeGetSpatialReference(long handle, int tableIndex);

	native int nativeGetTableIndex(long handle, String tableName);

	native long nativeGetUpdateCount(long handle, int tableIndex);

	native boolean nativeIsTable(long handle, int tableIndex);

	native String nativeQueryAttachmentInfos(long handle, int tableIndex, long objectId);

	native byte[] nativeRetrieveAttachment(long handle, int tableIndex, long objectId, long attachmentId);

	native void nativeUpdateAttachment(long handle, int tableIndex, long objectId, long attachmentId, String name, String contentType, String path);

	native void nativeUpdateAttributes(long handle, int tableIndex, long objectId, String json);

	native void nativeUpdateGeometry(long handle, int tableIndex, long objectId, byte[] shape);

	/**
	 * Always empty, and getFeatures passes it on to its results.
	 */
	String getDisplayFieldName() {
		return "";
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
