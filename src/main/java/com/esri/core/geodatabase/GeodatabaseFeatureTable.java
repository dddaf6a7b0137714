/*
 * Wraps one table of a native geodatabase and exposes reads, queries, edits and attachment
 * operations by calling native methods with the geodatabase handle and this table's id. The
 * constructor fetches the table schema as JSON once and parses it into a LayerServiceInfo and a
 * relationship list, which most capability and metadata getters then read. Query and id-based
 * reads return lazy results: GeodatabaseFeatureResult keeps only object ids, and each
 * GeodatabaseFeatureIterator loads its features one at a time through loadFeature. Inserts and
 * attribute updates send features as JSON built by featuresToJson, while geometry updates go
 * separately as an Esri shape. Asynchronous variants submit work to a shared fixed executor and
 * report through an optional CallbackListener. Most methods return null, -1 or false when the
 * handle is 0 or the table id is -1.
 */
package com.esri.core.geodatabase;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.query.DestinationEntry;
import com.esri.core.internal.util.DateUtil;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.LocalGDBUtil;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.DrawingInfo;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.EditInfo;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.OwnershipBasedAccessControlForFeatures;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;
import com.esri.core.table.FeatureTable;
import com.esri.core.table.TableException;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.RelatedQueryParameters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * This class contains runtime geodatabase table information and functionality.
 */
public class GeodatabaseFeatureTable extends FeatureTable {
	/**
	 * Walks a fixed array of object ids and builds each feature only when it is requested, so a
	 * large result costs nothing until it is iterated.
	 */
	class GeodatabaseFeatureIterator implements Iterator<Object> {
		private final GeodatabaseFeatureTable table;
		/**
		 * Holds the array returned by nativeCheckIDs rather than the caller's array, so this array
		 * alone decides how many features are yielded.
		 */
		private final long oids[];
		private final List<Field> fields;
		/**
		 * Index of the next id to load. It starts at 0 and only advances after loadFeature has
		 * returned.
		 */
		private final AtomicInteger position;
		private final SpatialReference spatialReference;

		public GeodatabaseFeatureIterator(GeodatabaseFeatureTable t, long[] oidsArg,
				SpatialReference outSpatialRefArg, List<Field> fieldlistArg) {
			position = new AtomicInteger(0);
			if (t == null)
				throw new RuntimeException("table cannot be null");
			if (oidsArg == null)
				throw new RuntimeException("oids cannot be null");
			// The handle comes from the enclosing table instance through getHandle(), while the
			// table id comes from t; the returned array replaces the ids passed in.
			oids = nativeCheckIDs(getHandle(), t.nativeTableId, oidsArg);
			table = t;
			this.spatialReference = outSpatialRefArg;
			fields = fieldlistArg;
		}

		public int getOidCount() {
			return oids.length;
		}

		/**
		 * Loads the feature at the current index and then advances the index. Reading past the end
		 * raises an array index exception, which is turned into NoSuchElementException to match
		 * the Iterator contract. If loadFeature returns null for a row that has neither attributes
		 * nor geometry, null is returned and the index still moves on.
		 */
		public Feature nextFeature() {
			// we cannot report a exception here, but maybe we should.
			try {
				Feature f = table.loadFeature(oids[position.get()], spatialReference, fields);
				position.incrementAndGet();
				return f;
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}
		}

		@Override
		public boolean hasNext() {
			return position.get() < getOidCount();
		}

		@Override
		public Object next() {
			return nextFeature();
		}

		@Override
		public void remove() {
			// Results are read-only, so removing through the iterator is rejected.
			throw new UnsupportedOperationException();
		}
	}
	/**
	 * FeatureResult that stores only object ids plus the output spatial reference. Each iterator()
	 * call builds a new iterator that starts at position 0 and runs the id check again.
	 */
	class GeodatabaseFeatureResult extends FeatureResult {
		long featureIds[] = null;
		SpatialReference spatialReference = null;
		GeodatabaseFeatureTable table = null;

		GeodatabaseFeatureResult(GeodatabaseFeatureTable t, long[] featureIdsArg,
				SpatialReference outSpatialRefArg, String displayNameArg,
				String objectIdNameArg, List<Field> fieldlistArg) {
			// A null id array becomes an empty one, so featureCount returns 0 and iteration yields
			// nothing.
			this.featureIds =  (featureIdsArg == null? new long[0] : featureIdsArg);
			this.spatialReference = outSpatialRefArg;
			table = t;
			setDisplayFieldName(displayNameArg);
			setObjectIdFieldName(objectIdNameArg);
			setFields(fieldlistArg);
		}

		@Override
		public long featureCount() {
			// Counts the ids exactly as given. The iterator instead walks the array returned by
			// nativeCheckIDs.
			return featureIds.length;
		}

		@Override
		public Iterator<Object> iterator() {
			return new GeodatabaseFeatureIterator(table, featureIds, spatialReference, getFields());
		}
	}

	private static final String GEOMETRY_UPDATES_DISALLOWED_MESSAGE = "Table does not allow geometry updates.";
	/**
	 * -1 means no native table is bound. Nearly every native call is guarded against this value.
	 */
	int nativeTableId = -1;

	/**
	 * Supplies the native handle through getHandle(). getHandle() dereferences this field, so it
	 * must be set before any method that touches native code.
	 */
	Geodatabase geodatabase = null;
	
	/**
	 * Parsed table schema. Metadata and capability getters return null, false or -1 while this is
	 * null, which is its state after the no-argument constructor.
	 */
	LayerServiceInfo serviceInfo;

	/**
	 * Taken from serviceInfo at construction time. getEditInfo reads it to find the creator,
	 * editor and date field names.
	 */
	EditFieldsInfo editFields;

	List<Relationship> relationships;

	GeodatabaseFeatureTable() {
	}

	/**
	 * Reads the schema JSON once and parses it twice, each time with a fresh parser, because a
	 * parser consumes its input. Any parse failure is wrapped in a RuntimeException, so a table
	 * with an unreadable schema cannot be constructed.
	 */
	GeodatabaseFeatureTable(int nativeTableId, Geodatabase geodatabase) {
		this.nativeTableId = nativeTableId;
		this.geodatabase = geodatabase;

		String schemaJson = nativeGetSchema(getHandle(), this.nativeTableId);

		JsonFactory factory = new JsonFactory();

		try {
			JsonParser parser = factory.createJsonParser(schemaJson);
			this.serviceInfo = LayerServiceInfo.fromJson(parser);
			parser.close();

			this.editFields = this.serviceInfo.getEditFieldsInfo();

			// The first parser has already consumed the schema, so the relationship list is read
			// from a second parser over the same string.
			parser = factory.createJsonParser(schemaJson);
			this.relationships = Relationship.listFromJson(parser, geodatabase);
			parser.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Performs the actual query and return the iterable result to the client.
	private FeatureResult queryFeatureResult(QueryParameters queryparms) {
		// The query is sent to native code as the JSON of the parameters and only matching ids
		// come back. Features are loaded later, as the result is iterated.
		long[] featureIds = LocalGDBUtil.nativeQueryIds(getHandle(), this.nativeTableId, queryparms.toJSON());
		// Restricts the result's field list to the requested out fields. A "*" entry, or no out
		// fields at all, keeps every field.
		List<Field> fieldlist = filterFields(queryparms.getOutFields());
		return new GeodatabaseFeatureResult(this, featureIds, queryparms.getOutSpatialReference(), getDisplayField(), getObjectIdField(), fieldlist);
	}

	public long addAttachment(long objectid, File f, String contentType,
			String fileName) throws FileNotFoundException {

		// Returns -1 without touching native code when no table is bound. The argument checks that
		// follow throw instead.
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return (long)-1;
		}
		if (contentType == null || contentType.trim().isEmpty()){
			throw new IllegalArgumentException("Content type cannot be null or empty.");
		}
		if (f == null){
			throw new IllegalArgumentException("File cannot be null.");
		}
		if (!f.exists()){
			throw new FileNotFoundException("File cannot be found.");
		}
		try {
		// A null fileName falls back to the file's own name. Any native failure is rethrown as a
		// RuntimeException.
		return nativeAddAttachment(getGeodatabase().getHandle(), this.nativeTableId,
				objectid, f.getAbsolutePath(), contentType, (fileName == null ? f.getName() : fileName));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public long addFeature(Feature feature) {
		if (feature == null){
			return -1;
		}

		if (getHandle() == 0 || this.nativeTableId == -1) {
			return -1;
		}

		String json;
		try {
			// Insert mode writes both attributes and geometry. The wrapper object is the shape the
			// native add expects for one feature and for many.
			json = featuresToJson(new Feature[] { feature }, true, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		long objectId = -1;
		long[] extra = nativeAddFeature(getHandle(), this.nativeTableId, json);
		if (extra != null) {
			objectId = extra[0];
		}
		return objectId;
	}

	@Override
	public long[] addFeatures(List<Feature> features) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		String json;
		try {
			json = featuresToJson(features.toArray(new Feature[0]), true, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		long objectIds[] = null;
		{
			long[] extra = nativeAddFeature(getHandle(), this.nativeTableId,
					json);
			if (extra != null) {
				objectIds = extra;
			}
		}
		return objectIds;
	}

	public boolean canCreate() {
		if (this.serviceInfo == null) {
			return false;
		}
		return serviceInfo.getCapabilities().isCreateSupported();
	}

	/**
	 * Applies three gates in order: a table must be bound, the table-level delete capability must
	 * be on, and only then is the row checked natively.
	 */
	public boolean canDelete(long fid) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return false;
		}

		if (!canDelete()) {
			return false;
		}

		return nativeCanDelete(getHandle(), this.nativeTableId, fid);
	}

	/**
	 * Works like canDelete(long): a table must be bound, then the table-level update capability
	 * must be on, then the row is checked natively.
	 */
	public boolean canUpdate(long fid) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return false;
		}

		if (!canUpdate()) {
			return false;
		}

		return nativeCanUpdate(getHandle(), this.nativeTableId, fid);
	}

	public boolean canUpdateGeometry() {
		if (this.serviceInfo == null) {
			return false;
		}
		return this.serviceInfo.isAllowGeometryUpdates();
	}

	/**
	 * Builds a one-id result and asks its iterator for hasNext. The answer therefore comes from
	 * nativeCheckIDs keeping the id, without loading the row.
	 */
	public boolean checkFeatureExists(long fid) {
		return getFeatures(new long[] { fid }).iterator().hasNext();
	}

	/**
	 * Normalizes the out fields of the QueryParameters: requests all fields
	 * when none are given, otherwise trims the names and makes sure the
	 * objectid field is requested.
	 * 
	 * @param queryParams
	 */
	protected void checkOutFields(QueryParameters queryParams) {
		// A null QueryParameters is left alone. Example: ["name ", "age"] with object id field
		// "OBJECTID" becomes ["name", "age", "OBJECTID"]. ["*"] stays as it is, and a null or
		// empty array becomes ["*"].
		if (queryParams != null) {
			String[] outfields = queryParams.getOutFields();
			if (outfields == null || outfields.length == 0) {
				queryParams.setOutFields(new String[] { "*" });
			} else {
				List<String> list = new ArrayList<String>();
				for (String field : outfields) {
					// Each name is trimmed, so an entry that is null would fail here.
					list.add(field.trim());
				}

				// Returns null when no table is bound; in that case nothing is appended.
				String objectIdField = getObjectIdField();
				if (StringUtil.isNotEmpty(objectIdField)
						&& !(list.contains(objectIdField)) && !(list.contains("*")))
					list.add(objectIdField);

				queryParams.setOutFields(list.toArray(new String[0]));
			}
		}

	}

	/**
	 * Reverts the local edits made to this table.
	 */
	public void clearEdits() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return;
		}

		// Acts on the table's local changes and does nothing when no table is bound.
		nativeRevertChanges(getGeodatabase().getHandle(), this.nativeTableId);
	}

	/**
	 * Create a new GeodatabaseFeature based on a prototype Feature copied over for
	 * this new feature.
	 * 
	 * @param template
	 *            the FeatureTemplate whose prototype will be used for creating
	 *            this new feature.
	 * @param location
	 *            Optional new Geometry for this feature.
	 * @return GeodatabaseFeature based on the given COPY of a prototype Feature.
	 * @throws TableException
	 */
	public GeodatabaseFeature createFeatureWithTemplate(FeatureTemplate template,
			Geometry location) throws TableException {
		// A null template, or a template without a prototype, yields null instead of a feature.
		if (template != null && template.getPrototype() != null) {
			GeodatabaseFeature newfeature = new GeodatabaseFeature(template.getPrototype(),
					location, this); 
			return newfeature;
		}

		return null;
	}

	/**
	 * Create a new GeodatabaseFeature based on the featureType and a prototype Feature.
	 * 
	 * @param featureType
	 * @param location
	 * @return A Feature copied from the prototype Feature in the template given
	 *         by the FeatureType.
	 * @throws TableException
	 */
	public GeodatabaseFeature createFeatureWithType(FeatureType featureType, Geometry location)
			throws TableException {
		// Uses only the type's first template. featureType must be non-null, and a type with no
		// templates yields null.
		if (featureType.getTemplates().length > 0) {
			return new GeodatabaseFeature(featureType.getTemplates()[0].getPrototype(), location, this); 
		}

		return null;
	}

    /**
     * Creates member-less GeodatabaseFeature with fields
     * @return A new GeodatabaseFeature without any attributes or geometry
     */
    public GeodatabaseFeature createNewFeature()  throws TableException {
        return new GeodatabaseFeature(null, null, this);
    }

	public GeodatabaseFeature createNewFeature(Map<String, Object> attributes, Geometry geometry)
			throws TableException {
		// Attributes and geometry are handed to GeodatabaseFeature together with this table as the
		// owner.
		return new GeodatabaseFeature(attributes, geometry, this);
	}

	public void deleteAttachment(long objectId, long attachmentId) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return;
		}

		nativeDeleteAttachment(getGeodatabase().getHandle(), this.nativeTableId,
				objectId, attachmentId);
	}

	/**
	 * Deletes the ids one after another on the shared executor. An interrupt stops the loop
	 * between deletes. The first exception skips the remaining ids and goes to onError, and
	 * onCallback(null) is still called afterwards. Returns a null Future when no table is bound.
	 */
	public Future<Void> deleteAttachments(final long objectId, final long attachmentIds[],
			final CallbackListener<Void> callback) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		return SharedExecutors.fixedExecutor.submit(new Callable<Void>() {
			@Override
			public Void call() {
				return runDeleteAttachments();
			}
			
			protected Void runDeleteAttachments() {
				try {
					for (long attachmentId : attachmentIds) {
						if (Thread.currentThread().isInterrupted()) {
							break;
						}
						nativeDeleteAttachment(getGeodatabase().getHandle(), GeodatabaseFeatureTable.this.nativeTableId,
								objectId, attachmentId);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e);
					}
				}
				// Runs on both success and failure, so a callback always gets onCallback, after
				// onError if something failed.
				if (callback != null) {
					callback.onCallback(null);
				}
				return null;
			}
		});
	}

	@Override
	public void deleteFeature(long fid) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return;
		}

		// Goes through the same native row delete as deleteFeatures, with a one-element array.
		nativeDeleteRows(getHandle(), this.nativeTableId, new long[] { fid });
	}

	@Override
	public void deleteFeatures(long[] fids) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return;
		}

		nativeDeleteRows(getHandle(), this.nativeTableId, fids);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GeodatabaseFeatureTable other = (GeodatabaseFeatureTable) obj;
		if (this.geodatabase == null) {
			if (other.geodatabase != null)
				return false;
		} else if (!this.geodatabase.equals(other.geodatabase))
			return false;
		if (this.nativeTableId != other.nativeTableId)
			return false;
		return true;
	}

	public List<Feature> getAddedFeatures() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		// The boolean is the native getUnchangedValues flag. The timestamp comes from
		// getUnsetTimestamp, which is always -1. The returned JSON is parsed by parseFeatures.
		String json = nativeGetInsertedRows(getHandle(),
				this.nativeTableId, true,
				getUnsetTimestamp());
		if (json != null) {
			return parseFeatures(json);
		} else {
			return null;
		}
	}

	public long getAddedFeaturesCount() {
		// Has no guard for an unbound table, unlike the list variant.
		return nativeGetAddCount(getHandle(), this.nativeTableId);
	}

	public String getCapabilities() {
		if (this.serviceInfo == null) {
			return null;
		}

		// Formats the capabilities as text. isEditable searches this same text.
		return this.serviceInfo.getCapabilities().toString();
	}


	/**
	 * Gets any copyright information associated with this feature layer.
	 * 
	 * @return The copyright.
	 */
	@Override
	public String getCopyright() {
		if (this.serviceInfo != null) {
			return this.serviceInfo.getCopyrightText();
		}

		return null;
	}

	/**
	 * Gets the default definition expression of this table.
	 * 
	 * @return The default definition expression, or null if there is no
	 *         service information.
	 */
	public String getDefaultDefinitionExpression() {
		if (this.serviceInfo == null) {
			return null;
		}

		return this.serviceInfo.getDefinitionExpression();
	}

	public List<Feature> getDeletedFeatures() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		// Same pattern as getAddedFeatures, applied to deleted rows.
		String json = nativeGetDeletedRows(getHandle(),
				this.nativeTableId, true,
				getUnsetTimestamp());
		if (json != null) {
			return parseFeatures(json);
		} else {
			return null;
		}
	}

	public long getDeletedFeaturesCount() {
		// Has no guard for an unbound table.
		return nativeGetDeleteCount(getHandle(),
				this.nativeTableId);
	}

	public String getDescription() {
		if (this.serviceInfo != null) {
			return this.serviceInfo.getDescription();
		}

		return null;
	}

	public String getDisplayField() {
		if (this.serviceInfo == null) {
			return null;
		}

		return this.serviceInfo.getDisplayField();
	}

	public EditFieldsInfo getEditFieldsInfo() {
		if (this.serviceInfo == null) {
			return null;
		}

		return this.serviceInfo.getEditFieldsInfo();
	}

	/**
	 * Returns null when no schema or edit fields info is present. An EDIT action reads the editor
	 * and edit-date fields; every other action reads the creator and creation-date fields.
	 * Example: a CREATE action on a feature whose creator is "anna" and whose creation date is
	 * missing yields EditInfo("anna", Long.MIN_VALUE, CREATE).
	 */
	public EditInfo getEditInfo(GeodatabaseFeature feature, EditInfo.ACTION_TYPE action) {
		if (this.serviceInfo == null) {
			return null;
		}

		if (this.editFields == null) {
			return null;
		}

		// only an edit uses the editor fields, every other action the creation fields.
		final boolean isEdit = action.equals(EditInfo.ACTION_TYPE.EDIT);

		// get the feature's creator/creation date or edit/edit date
		String creator = null;
		// Long.MIN_VALUE marks that no date was found.
		long time = Long.MIN_VALUE;
		if (!isEdit) {
			if (this.editFields.getCreatorField() != null) {
				// The attribute value is cast to String, so a non-string value in that field
				// throws ClassCastException.
				creator = (String) feature.getAttributeValue(this.editFields
						.getCreatorField());
			}
			if (this.editFields.getCreationDateField() != null) {
				time = DateUtil.toMillis(feature.getAttributeValue(this.editFields
						.getCreationDateField()));
			}
		} else {
			if (this.editFields.getEditorField() != null) {
				creator = (String) feature.getAttributeValue(this.editFields
						.getEditorField());
			}
			if (this.editFields.getEditDateField() != null) {
				time = DateUtil.toMillis(feature.getAttributeValue(this.editFields
						.getEditDateField()));
			}
		}

		// if not creator and no creation date or editor and no edit date, then
		// return null
		if ((creator == null || creator.length() == 0) && time == Long.MIN_VALUE) {
			return null;
		}

		// create the EditInfo instance
		EditInfo editInfo = new EditInfo(creator, time, action);

		return editInfo;
	}

	/**
	 * Returns null when there is no schema. Otherwise it returns a new list, possibly empty, of
	 * the fields marked editable, in schema order.
	 */
	public List<Field> getEditableAttributeFields() {
			List<Field> editableFields = null;
			if (this.serviceInfo != null) {
				editableFields = new ArrayList<Field>();
				for (Field field : this.serviceInfo.getFields()) {
					if (field.isEditable()) {
						editableFields.add(field);
					}
				}
			}
		return editableFields;
	}

	@Override
	public Envelope getExtent() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		double[] extent = nativeGetExtent(getHandle(), this.nativeTableId);
		// Native code must return exactly four values, which are passed in order to Envelope's
		// four-double constructor. Any other result gives null.
		if (extent != null && extent.length == 4) {
			return new Envelope(extent[0], extent[1], extent[2], extent[3]);
		} else {
			return null;
		}
	}

	@Override
	public Feature getFeature(long objectId) {
		// Passes no projection and no field list, so the feature comes back in the table's own
		// spatial reference with all attributes.
		return getFeature(objectId, null);
	}

	public Feature getFeature(long objectId, SpatialReference outSR) {
		// A null field list makes loadFeature request every attribute.
		return loadFeature(objectId, outSR, null);
	}

	public int getFeatureServiceLayerId() {
		if (this.serviceInfo == null) {
			return -1;
		}

		return this.serviceInfo.getId();
	}

	public String getFeatureServiceLayerName() {
		if (this.serviceInfo == null) {
			return null;
		}

		return this.serviceInfo.getName();
	}

	public List<FeatureTemplate> getFeatureTemplates() {
		if (this.serviceInfo != null) {
			return this.serviceInfo.getTemplates();
		}

		return null;
	}

	public FeatureType getFeatureType(String typeName) {


		if (this.serviceInfo == null) {
			return null;
		}

		return this.serviceInfo.getSubType(typeName);
	}

	public List<FeatureType> getFeatureTypes() {


		if (this.serviceInfo == null) {
			return null;
		}

		// Arrays.asList returns a fixed-size view backed by the schema's array, so adding to or
		// removing from it throws.
		List<FeatureType> list = Arrays
				.asList(this.serviceInfo.getSubTypes());
		return list;
	}

	@Override
	public FeatureResult getFeatures(long[] objectIds) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}
		return new GeodatabaseFeatureResult(this, objectIds, null, this.getDisplayField(), this.getObjectIdField(), this.getFields());
	}

	@Override
	public Field getField(String name) {
		// The name is lower-cased before lookup, so name must be non-null.
		if (this.serviceInfo != null) 
			return this.serviceInfo.getField(name.toLowerCase());
		return null;
	}

	@Override
	public List<Field> getFields() {
		if (this.serviceInfo != null) {
			// A fixed-size view of the schema's field array.
			return Arrays.asList(this.serviceInfo.getFields());
		}

		return null;
	}

	public Geodatabase getGeodatabase() {
		return geodatabase;
	}

	public Geometry.Type getGeometryType() {
		if (this.serviceInfo == null) {
			return Geometry.Type.Unknown;
		}
		return this.serviceInfo.getGeometryType();
	}

	public String getGlobalIdField() {

		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}
		// Asks native code each time instead of reading the parsed schema.
		return nativeGetGlobalId(getGeodatabase().getHandle(), this.nativeTableId);
	}

	/**
	 * Handle of the owning geodatabase. The guards throughout the class treat 0 as having no
	 * native geodatabase.
	 */
	protected long getHandle() {
		return geodatabase.getHandle();
	}

	public LayerServiceInfo getLayerServiceInfo() {
		return serviceInfo;
	}

	@Override
	public long getNumberOfFeatures() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return -1;
		}

		// Returns -1 when no table is bound, so a caller can tell this apart from an empty table
		// with 0 rows.
		return nativeGetRowCount(getGeodatabase().getHandle(), this.nativeTableId);
	}

	public String getObjectIdField() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}
		// Fetched natively on every call. checkOutFields, parseFeature and every result built here
		// depend on it.
		return nativeGetRowId(getGeodatabase().getHandle(), this.nativeTableId);
	}

	public OwnershipBasedAccessControlForFeatures getOwnershipBasedAccessControlForFeatures() {
		if (this.serviceInfo == null) {
			return null;
		}

		return this.serviceInfo
				.getOwnershipBasedAccessControlForFeatures();
	}

	/**
	 * Linear search by relationship id. Returns null if no relationship matches or the list is
	 * null.
	 */
	protected Relationship getRelationship(int id) {
		if (getRelationships() != null) {
			for (Relationship relationship : getRelationships()) {
				if (relationship.getId() == id) {
					return relationship;
				}
			}
		}
		return null;
	}

	public List<Relationship> getRelationships() {
		return this.relationships;
	}

	@Override
	public SpatialReference getSpatialReference() {

		if (getHandle() == 0) {
			return null;
		}

		int wkid = nativeGetSpatialReference(getHandle(), this.nativeTableId);
		if (wkid > 0) {
			return SpatialReference.create(wkid);
		} else {
			return null;
		}
	}

	@Override
	public String getTableName() {
		if (this.serviceInfo != null) {
			return this.serviceInfo.getName();
		}

		return null;
	}

	public String getTypeIdField() {
		if (this.serviceInfo == null) {
			return null;
		}

		return this.serviceInfo.getTypeIdField();
	}

	public List<Feature> getUpdatedFeatures() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		// Same pattern as getAddedFeatures, applied to changed rows.
		String json = nativeGetChangedRows(getHandle(),
				this.nativeTableId, true,
				getUnsetTimestamp());
		if (json != null) {
			return parseFeatures(json);
		} else {
			return null;
		}
	}

	public long getUpdatedFeaturesCount() {
		// Has no guard for an unbound table.
		return nativeGetUpdateCount(getHandle(), this.nativeTableId);
	}

	public boolean hasAttachments() {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return false;
		}

		return nativeAttachmentsEnabled(getHandle(), this.nativeTableId);
	}

	@Override
	public boolean hasGeometry() {
		// Reports geometry whenever native code says the table is not a plain table. There is no
		// guard for an unbound table.
		return !nativeIsTable(getHandle(), this.nativeTableId);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.geodatabase == null) ? 0 : this.geodatabase.hashCode());
		result = prime * result + this.nativeTableId;
		return result;
	}

	protected boolean isAggregateQuery(QueryParameters queryParams) {
		// A query counts as aggregate only when it has a non-empty outStatistics array.
		// queryFeaturesInner routes on this.
		if (queryParams != null && queryParams.getOutStatistics() != null
				&& queryParams.getOutStatistics().length > 0) {
			return true;
		}

		return false;
	}

	public boolean isAllowGeometryUpdates() {
		return canUpdateGeometry();
	}

	@Override
	public boolean isEditable() {
		if (this.serviceInfo == null) {
			return false;
		}

		return this.serviceInfo.getCapabilities().toString().toLowerCase()
				.contains("editing");

	}

	/**
	 * Runs the synchronous query on the shared executor. On success the callback gets the list, or
	 * an empty list if none was found, but the Future returns the raw value, which may be null. On
	 * failure with a callback, onError is followed by onCallback(empty list) and the Future
	 * returns that empty list. Without a callback the exception reaches the Future. Returns a null
	 * Future when no table is bound.
	 */
	public Future<List<AttachmentInfo>> queryAttachmentInfos(final long objectId,
			final CallbackListener<List<AttachmentInfo>> callback) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		return SharedExecutors.fixedExecutor.submit(new Callable<List<AttachmentInfo>>() {
			@Override
			public List<AttachmentInfo> call() throws JsonParseException, IOException {
				return runQueryAttachmentInfos();
			}
			protected List<AttachmentInfo> runQueryAttachmentInfos() throws JsonParseException, IOException {
				List<AttachmentInfo> result = new ArrayList<AttachmentInfo>();
				try {
					List<AttachmentInfo> extra = queryAttachmentInfos(objectId);
					if (extra != null) {
						result = extra;
					}
					if (callback != null) {
						callback.onCallback(result);
					}
					return extra;
				} catch (Exception e) {
					if (callback == null) {
						throw e;
					}
					callback.onError(e);
					callback.onCallback(result);
				}
				return result;
			}
		});
	}

	/**
	 * Parses native JSON that should be an array of attachment infos. Returns null if the JSON is
	 * null or does not start with an array, and an empty list for "[]".
	 */
	protected List<AttachmentInfo> queryAttachmentInfos(long objectId) throws JsonParseException, IOException {
		String json = nativeQueryAttachmentInfos(getGeodatabase().getHandle(), this.nativeTableId, objectId);
		ArrayList<AttachmentInfo> infos = null;
		if (json != null) {
			JsonParser parser = GeometryJsonUtils.createParser(json);
			// move onto the first token only if the parser has not started yet
			JsonToken first = parser.getCurrentToken() == null ? parser.nextToken() : parser.getCurrentToken();
			if (first != JsonToken.START_ARRAY) {
				return null;
			}
			infos = new ArrayList<AttachmentInfo>();
			// Each nextToken lands on the start of one element. AttachmentInfo.fromJson must
			// consume that whole element so the next call reaches the following element or the
			// closing bracket.
			while (parser.nextToken() != JsonToken.END_ARRAY) {
				infos.add(AttachmentInfo.fromJson(parser));
			}
		}
		return infos;
	}

	@Override
	public Future<FeatureResult> queryFeatures(final QueryParameters queryParams, final CallbackListener<FeatureResult> callback) {
		checkOutFields(queryParams);

		return SharedExecutors.fixedExecutor.submit(new Callable<FeatureResult>() {
			@Override
			public FeatureResult call() throws InterruptedException {
				return runQueryFeatures();
			}

			protected FeatureResult runQueryFeatures() throws InterruptedException {
				FeatureResult result = null;
				try {
					// Checks for an interrupt before any native work. An interrupt then goes
					// through the same error path as any failure.
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}

					result = queryFeaturesInner(queryParams);
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e);
					}
					throw e;
				} finally {
					// Runs on both paths, so onCallback is always called, with null after a
					// failure and after onError.
					if (callback != null) {
						callback.onCallback(result);
					}
				}
				return result;
			}
		});
	}

	/**
	 * Statistics queries go to the aggregate path, and all others go to the lazy id-based result.
	 */
	protected FeatureResult queryFeaturesInner(QueryParameters queryParams) {
		if (this.isAggregateQuery(queryParams)) {
			return queryAggregate(queryParams);
		} else {
			return queryFeatureResult(queryParams);
		}
	}

	@Override
	public Future<long[]> queryIds(final QueryParameters queryParams, final CallbackListener<long[]> callback) {
		return SharedExecutors.fixedExecutor.submit(new Callable<long[]>() {
			@Override
			public long[] call() throws InterruptedException {
				return runQueryIds();
			}

			protected long[] runQueryIds() throws InterruptedException {
				long[] ids = null;
				try {
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}
					ids = LocalGDBUtil.nativeQueryIds(getHandle(), GeodatabaseFeatureTable.this.nativeTableId, queryParams.toJSON());
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e);
					}
					throw e;
				} finally {
					if (callback != null) {
						callback.onCallback(ids);
					}
				}
				return ids;
			}
		});
	}

	/**
	 * Runs queryRelatedLocal on the shared executor. A failure sets the result to an empty map,
	 * calls onError, rethrows into the Future, and still passes that empty map to onCallback in
	 * the finally block.
	 */
	public Future<Map<Long, FeatureResult>> queryRelated(final RelatedQueryParameters parameters,
			final CallbackListener<Map<Long, FeatureResult>> callback) {
		return SharedExecutors.fixedExecutor.submit(new Callable<Map<Long, FeatureResult>>() {
			@Override
			public Map<Long, FeatureResult> call() {
				return runQueryRelated();
			}

			protected Map<Long, FeatureResult> runQueryRelated() {
				Map<Long, FeatureResult> res = null; 
				try {
					res = queryRelatedLocal(parameters);
				} catch (Exception e) {
					res = Collections.emptyMap();
					if (callback != null) {
						callback.onError(e);
					}
					throw e;
				} finally {
					if (callback != null) {
						callback.onCallback(res);
					}
				}
				return res;
			}
		});
	}

	/**
	 * An unknown relationship id throws a RuntimeException. The native related-ids JSON is parsed
	 * into a map from source object id to a lazy result over the related table. A null parse
	 * result becomes an empty immutable map.
	 */
	protected Map<Long, FeatureResult> queryRelatedLocal(
			RelatedQueryParameters parameters) {
		Relationship relationship = getRelationship(parameters.getRelationshipId());
		if (relationship == null) {
			throw new RuntimeException("Relationship ID does not exist.");
		}

		Map<Long, FeatureResult> res = parseRelatedQueryResults(LocalGDBUtil.nativeRelatedQueryIds(getHandle(), this.nativeTableId,
				parameters.toJSON()), relationship.getRelatedTable(),
				parameters.getOutSpatialReference());

		if (res == null) {
			return Collections.emptyMap();
		}

		return res;
	}

	/**
	 * On failure with a callback, onError is called and the Future returns null. Without a
	 * callback the exception reaches the Future. Returns a null Future when no table is bound.
	 */
	public Future<InputStream> retrieveAttachment(final long objectId,
			final long attachmentId, final CallbackListener<InputStream> callback) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		return SharedExecutors.fixedExecutor.submit(new Callable<InputStream>() {
			@Override
			public InputStream call() {
				return runRetrieveAttachment();
			}

			protected InputStream runRetrieveAttachment() {
				try {
					ByteArrayInputStream attachmentInput = retrieveAttachment(objectId, attachmentId);
					if (callback != null) {
						callback.onCallback(attachmentInput);
					}
					return attachmentInput;
				} catch (Exception e) {
					if (callback == null) {
						throw e;
					}
					callback.onError(e);
				}
				return null;
			}
		});
	}

	/**
	 * The whole attachment is held in memory as a byte array. A null native result becomes a null
	 * stream.
	 */
	protected ByteArrayInputStream retrieveAttachment(long objectId, long attachmentId) {
		byte[] data = nativeRetrieveAttachment(getGeodatabase().getHandle(), this.nativeTableId, objectId, attachmentId);
		return data != null ? new ByteArrayInputStream(data) : null;
	}

	protected void testAllowGeometryUpdates()
			throws TableException {
		// Throws TableException when the schema does not allow geometry updates, or when there is
		// no schema.
		if (!isAllowGeometryUpdates()) {
			throw new TableException(
					GEOMETRY_UPDATES_DISALLOWED_MESSAGE);
		}
	}

	@Override
	public String toString() {
		return "GeodatabaseFeatureTable [Name=" + this.getTableName() + ", ID="
				+ getFeatureServiceLayerId() + ", geodatabase=" + this.geodatabase + "]";
	}

	/**
	 * Null content type, file name or file are allowed and passed on to native code as null, the
	 * file as a null path. Only blank strings and a file that does not exist are rejected.
	 */
	public void updateAttachment(long objectId, long attachmentId, File file,
			String contentType, String fileName) throws FileNotFoundException {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return;
		}
		if (contentType != null && contentType.trim().isEmpty()) {
			throw new IllegalArgumentException("Content type cannot be empty.");
		}
		if (fileName != null && fileName.trim().isEmpty()) {
			throw new IllegalArgumentException("File name cannot be empty.");
		}
		if (file != null && !file.exists()) {
			throw new FileNotFoundException("File cannot be found.");
		}
		nativeUpdateAttachment(getGeodatabase().getHandle(),
				this.nativeTableId, objectId, attachmentId, (file == null ? null : file.getAbsolutePath()), contentType, fileName);
	}

	public void updateFeature(long objectId, Map<String, Object> attributes) throws TableException {
		// A null geometry means updateFeature(long, Feature) skips the geometry step and writes
		// only attributes.
		updateFeature(objectId, new GeodatabaseFeature(attributes, null, this));
	}

	public void updateFeature(long objectId, Geometry geometry) throws TableException {
		// A null attribute map is handed to GeodatabaseFeature. The geometry update then runs
		// first, followed by the attribute write.
		updateFeature(objectId, new GeodatabaseFeature(null, geometry, this));
	}

	public void updateFeature(long objectId, Map<String, Object> attributes, Geometry geometry)
			throws TableException {
		updateFeature(objectId, new GeodatabaseFeature(attributes, geometry, this));
	}

	@Override
	public void updateFeature(long objectId, Feature feature)
			throws TableException {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return;
		}

		if (feature.getGeometry() != null) {
			testAllowGeometryUpdates();
			nativeUpdateGeometry(getHandle(),
					this.nativeTableId, objectId,
					GeometryEngine.geometryToEsriShape(feature.getGeometry()));
		}

		String json;
		try {
			json = featuresToJson(new Feature[] { feature }, false, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		nativeUpdateAttributes(getHandle(),
				this.nativeTableId, objectId, json);
	}

	@Override
	public void updateFeatures(long[] objectIds, List<Feature> features) throws TableException {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return;
		}

		for (int i = 0; i != objectIds.length; i++) {
			Geometry geometry = features.get(i).getGeometry();
			if (geometry != null) {
				testAllowGeometryUpdates();
				nativeUpdateGeometry(getHandle(), this.nativeTableId, objectIds[i],
						GeometryEngine.geometryToEsriShape(geometry));
			}

			String json;
			try {
				json = featuresToJson(new Feature[] { features.get(i) }, false, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			nativeUpdateAttributes(getHandle(), this.nativeTableId, objectIds[i], json);
		}
	}

	/**
	 * Argument checks run on the caller's thread and throw immediately. A native failure on the
	 * executor goes to onError, and -1 is then passed to onCallback and returned.
	 */
	public Future<Long> addAttachment(final long objectId, final File file,
			final String contentType, final String fileName,
			final CallbackListener<Long> callback) throws FileNotFoundException {

		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}
		if (contentType == null || contentType.trim().isEmpty()){
			throw new IllegalArgumentException("Content type cannot be null or empty.");
		}
		if (file == null){
			throw new IllegalArgumentException("File cannot be null.");
		}
		if (!file.exists()){
			throw new FileNotFoundException("File cannot be found.");
		}

		return SharedExecutors.fixedExecutor.submit(new Callable<Long>() {
			@Override
			public Long call() {
				return runAddAttachment();
			}

			protected Long runAddAttachment() {
				long result = -1;
					try {
						// A null fileName falls back to the file's own name, as in the synchronous
						// variant.
						long extra = nativeAddAttachment(getGeodatabase().getHandle(), GeodatabaseFeatureTable.this.nativeTableId,
								objectId, file.getAbsolutePath(), contentType,
								(fileName != null ? fileName : file.getName()));
						result = extra;
					} catch (Exception e) {
						if (callback != null) {
							callback.onError(e);
						}
					}
					Long localResult = result;
					if (callback != null) {
						callback.onCallback(localResult);
					}
					return localResult;
			}
		});
	}

	/**
	 * onCallback(null) follows onError on failure, so the callback always gets a completion call.
	 * Returns a null Future when no table is bound.
	 */
	public Future<Void> deleteAttachment(final long objectId, final long attachmentId,
			final CallbackListener<Void> callback) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		return SharedExecutors.fixedExecutor.submit(new Callable<Void>() {
			@Override
			public Void call() {
				return runDeleteAttachment();
			}

			protected Void runDeleteAttachment() {
				try {
					nativeDeleteAttachment(getGeodatabase().getHandle(), GeodatabaseFeatureTable.this.nativeTableId,
							objectId, attachmentId);
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e);
					}
				}
				if (callback != null) {
					callback.onCallback(null);
				}
				return null;
			}
		});
	}

	/**
	 * Validation matches the synchronous updateAttachment and runs before submission. The native
	 * update then runs on the executor, and the callback always gets onCallback(null), after
	 * onError if the update failed.
	 */
	public Future<Void> updateAttachment(final long objectId,
			final long attachmentId, final File file, final String contentType,
			final String fileName, final CallbackListener<Void> callback)
			throws FileNotFoundException {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}
		if (contentType != null && contentType.trim().isEmpty()) {
			throw new IllegalArgumentException("Content type cannot be empty.");
		}
		if (fileName != null && fileName.trim().isEmpty()) {
			throw new IllegalArgumentException("File name cannot be empty.");
		}
		if (file != null && !file.exists()) {
			throw new FileNotFoundException("File cannot be found.");
		}

		return SharedExecutors.fixedExecutor.submit(new Callable<Void>() {
			@Override
			public Void call() {
				return runUpdateAttachment();
			}

			protected Void runUpdateAttachment() {
				try {
					nativeUpdateAttachment(getGeodatabase().getHandle(),
							GeodatabaseFeatureTable.this.nativeTableId, objectId, attachmentId,
							(file == null ? null : file.getAbsolutePath()),
							contentType, fileName);
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e);
					}
				}
				if (callback != null) {
					callback.onCallback(null);
				}
				return null;
			}
		});
	}

	/**
	 * Example: two non-null features with wrapping give {"features": [f1,f2]}. Null features, and
	 * features whose JSON comes back null, are skipped, and bfirst makes sure a comma appears only
	 * between emitted items. getSpatialReference is called again for each feature.
	 */
	private String featuresToJson(Feature[] features, boolean forInsert,
			boolean wrapFeatures) throws IOException {
		StringBuilder json = new StringBuilder();
		// write list of features as a json object
		{
			if (wrapFeatures) {
				json.append("{ \"features\": ");
			}
			json.append('[');
			boolean bfirst = true;
			for (Feature feature : features) {
				if (feature != null) {
					if (bfirst) {
						String featureJson = featureToJson(feature, getSpatialReference(), forInsert);
						if (featureJson != null) {
							json.append(featureJson);
							bfirst = false;
						}
					} else {
						String featureJson = featureToJson(feature, getSpatialReference(), forInsert);
						if (featureJson != null) {
							json.append(',');
							json.append(featureJson);
						}
					}
				}
			}
			json.append(']');
			if (wrapFeatures) {
				json.append("}");
			}
		}
		return json.toString();
	}

	/**
	 * Writes one JSON object. "attributes" holds the name-value JSON when there are attributes,
	 * and "geometry" is written only in insert mode. Both are inserted as raw values. Example: an
	 * update of a feature with geometry and no attributes yields "{}". f.getAttributes() must be
	 * non-null.
	 */
	private static String featureToJson(Feature f, SpatialReference outSR,
			boolean forInsert) throws IOException {
		MappingJsonFactory jsonFactory = new MappingJsonFactory();
		StringWriter writer = new StringWriter();
		JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(writer);

		jsonGenerator.writeStartObject();
		if (!f.getAttributes().isEmpty()) {
			Map<String, Object> attributes = f.getAttributes();
			jsonGenerator.writeFieldName("attributes");
			jsonGenerator.writeRawValue(GeometryJsonUtils
					.toNameValueArrayJson(attributes));
		}
		// the geometry is only written for inserts
		if (f.getGeometry() != null && forInsert) {
			jsonGenerator.writeFieldName("geometry");
			jsonGenerator.writeRawValue(GeometryEngine.geometryToJson(
					outSR, f.getGeometry()));
		}
		jsonGenerator.writeEndObject();
		jsonGenerator.close();
		return writer.getBuffer().toString();
	}

	/**
	 * Only reached when isAggregateQuery is true. Unlike the plain path, the result is built right
	 * away rather than lazily.
	 */
	private FeatureResult queryAggregate(QueryParameters queryParams) {
		// runs the statistics query natively and converts its result
		return DestinationEntry.toFeatureResult(LocalGDBUtil.nativeQueryAggregate(
				getHandle(), this.nativeTableId, queryParams.toJSON()));
	}

	/**
	 * Example: table fields [OBJECTID, NAME, AGE] with outFields ["NAME", "OBJECTID"] give
	 * [OBJECTID, NAME], in table order. Matching is exact and case-sensitive, so a name that
	 * differs in case is dropped.
	 */
	private List<Field> filterFields(String[] outFields) {
		List<Field> fieldsList = getFields();
		if ((fieldsList == null) || fieldsList.isEmpty() || outFields == null || outFields.length == 0) {
			return fieldsList;
		}
		List<String> fieldSubset = Arrays.asList(outFields);
		if (fieldSubset.contains("*")) {
			return fieldsList;
		} else {
			List<Field> filteredList = new ArrayList<Field>();
			for (Field field : fieldsList) {
				if (fieldSubset.contains(field.getName())) {
					filteredList.add(field);
				}
			}
			return filteredList;
		}
	}

	// Reads a single row and returns it as a feature, projected to outSR when given.
	private Feature loadFeature(long objectId, SpatialReference outSR, List<Field> fieldList) {
		if (getHandle() == 0 || this.nativeTableId == -1) {
			return null;
		}

		// The stored shape is decoded with no expected type. When outSR is given, it is projected
		// from the table's spatial reference.
		byte[] shape = nativeGetGeometry(getHandle(), this.nativeTableId, objectId);
		Geometry geometry = null;
		if (shape != null) {
			Geometry storedGeometry = GeometryEngine.geometryFromEsriShape(shape, Geometry.Type.Unknown);
			geometry = outSR != null ? GeometryEngine.project(storedGeometry, getSpatialReference(), outSR)
					: storedGeometry;
		}

		List<String> fieldNames = new ArrayList<String>();
		if (fieldList != null) {
			for (Field field : fieldList) {
				fieldNames.add(field.getName());
			}
		}
		// An empty or null field list is sent to native code as null names.
		String[] names = fieldNames.isEmpty() ? null : fieldNames.toArray(new String[fieldNames.size()]);
		Map<String, Object> attributes = GeometryJsonUtils.parseNameValueString(
				nativeGetAttributes(getHandle(), this.nativeTableId, objectId, names));
		// A row with no attributes and no geometry gives null. Iterators pass that null on to
		// their callers.
		if (attributes.isEmpty() && geometry == null) {
			return null;
		}
		return new GeodatabaseFeature(objectId, attributes, geometry, this);
	}

	/**
	 * serviceInfo must be non-null. Returns null when the schema has no drawing info or no
	 * renderer.
	 */
	Symbol getSymbol(Feature f) {
		DrawingInfo drawInfo = this.serviceInfo.getDrawingInfo();
		if (drawInfo == null) {
			return null;
		}
		Renderer renderer = drawInfo.getRenderer();
		if (renderer == null) {
			return null;
		}
		return renderer.getSymbol(f);
	}

	/**
	 * Returns null if the JSON does not start with an object. Features are read from the
	 * "features" array by parseFeature, and null ones are dropped. Any parse error is rethrown as
	 * a RuntimeException.
	 */
	private List<Feature> parseFeatures(String json) {
		try {
			List<Feature> features = new ArrayList<Feature>();
			JsonParser parser = GeometryJsonUtils.createParser(json);
			if (!GeometryJsonUtils.isStartObject(parser)) {
				return null;
			}
			while (parser.getCurrentToken() != JsonToken.END_OBJECT) {
				String currentName = parser.getCurrentName();
				parser.nextToken();
				if ("features" == currentName
						&& parser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						Feature feature = parseFeature(parser);
						if (feature != null) {
							features.add(feature);
						}
					}
				}
			}
			return features;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The parser must be on the start of a feature object. "geometry" and "attributes" are read
	 * and other members are skipped. Without attributes there is no feature. Example: attributes
	 * containing OBJECTID 7 give a feature with id 7. An id stored as anything other than Integer
	 * or Long leaves the id at -1.
	 */
	private Feature parseFeature(JsonParser parser) {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			return null;
		}
		Geometry geometry = null;
		Map<String, Object> attributes = null;
		try {
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String currentName = parser.getCurrentName();
				parser.nextToken();
				if ("geometry".equals(currentName)) {
					geometry = GeometryJsonUtils.readGeometry(parser);
				} else if ("attributes".equals(currentName)) {
					attributes = GeometryJsonUtils.parseNameValueArray(parser);
				} else {
					parser.skipChildren();
				}
			}
			if (attributes != null) {
				long objectId = -1;
				Object idx = attributes.get(getObjectIdField());
				if (idx != null) {
					if (idx instanceof Integer) {
						objectId = ((Integer) idx).intValue();
					} else if (idx instanceof Long) {
						objectId = ((Long) idx).longValue();
					}
				}
					return new GeodatabaseFeature(objectId, attributes, geometry, this);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Example: {"relatedRecordGroups":[{"objectId":5,"relatedRecords":[11,12]}]} maps 5 to a lazy
	 * result over ids [11, 12] in the related table. A group whose objectId is missing or -1 is
	 * dropped, and a repeated objectId replaces the earlier entry. Returns null if the JSON is not
	 * an object.
	 */
	private Map<Long, FeatureResult> parseRelatedQueryResults(String json,
			GeodatabaseFeatureTable relatedtable, SpatialReference outSR) {
		try {
			Map<Long, FeatureResult> relatedFeatures = new HashMap<Long, FeatureResult>();
			JsonParser parser = GeometryJsonUtils.createParser(json);
			if (!GeometryJsonUtils.isStartObject(parser)) {
				return null;
			}
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String currentName = parser.getCurrentName();
				parser.nextToken();
				if ("relatedRecordGroups".equals(currentName)) {
					if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
						while (parser.nextToken() != JsonToken.END_ARRAY) {
							Long objectId = -1L;
							ArrayList<Long> featureIds = new ArrayList<Long>();
							// Reads one group object member by member until its closing brace. The
							// group's array element is the START_OBJECT that the loop above has
							// just stepped onto.
							while (parser.nextToken() != JsonToken.END_OBJECT) {
								String groupFieldName = parser
										.getCurrentName();
								parser.nextToken();
								if ("objectId"
										.equals(groupFieldName)) {
									objectId = parser.getLongValue();
								} else if ("relatedRecords"
										.equals(groupFieldName)) {
									if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
										while (parser.nextToken() != JsonToken.END_ARRAY) {
											featureIds.add(parser.getLongValue());
										}
									} else {
										// A relatedRecords value that is not an array is skipped
										// whole, so the group ends up with no ids.
										parser.skipChildren();
									}
								}
							}
							if (objectId != -1) {
								// Unboxes the collected ids into the primitive array that
								// GeodatabaseFeatureResult needs.
								long featureIdArray[] = new long[featureIds.size()];
								int idnum = 0;
								for (Long id : featureIds) {
									featureIdArray[idnum] = id;
									idnum++;
								}
								GeodatabaseFeatureResult result = new GeodatabaseFeatureResult(relatedtable, featureIdArray, outSR, relatedtable.getDisplayField(), relatedtable.getObjectIdField(), relatedtable.getFields());
								relatedFeatures.put(objectId, result);
							}
						}
					} else {
						parser.skipChildren();
					}
				}
			}
			return relatedFeatures;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Table-level capability only. canDelete(long) adds the per-row native check.
	 */
	public boolean canDelete() {
		if (this.serviceInfo == null) {
			return false;
		}
		return this.serviceInfo.getCapabilities().isDeleteSupported();
	}

	public boolean canUpdate() {
		if (this.serviceInfo == null) {
			return false;
		}
		return this.serviceInfo.getCapabilities().isUpdateSupported();
	}

	/**
	 * Every native method takes the geodatabase handle and this table's id first. Errors surface
	 * as Java exceptions, which the callers wrap or report.
	 */
	native long nativeAddAttachment(long geodatabase, int table, long objectId,
			String path, String contentType, String fileName);

	native long[] nativeAddFeature(long geodatabase, int table, String json);

	native boolean nativeAttachmentsEnabled(long geodatabase, int table);

	native boolean nativeCanDelete(long geodatabase, int table, long rowId);

	native boolean nativeCanUpdate(long geodatabase, int table, long rowId);

	native long[] nativeCheckIDs(long geodatabase, int table, long[] rowIds);

	native void nativeDeleteAttachment(long geodatabase, int table,
			long objectId, long attachmentId);

	native void nativeDeleteRows(long geodatabase, int table, long[] rowIds);

	native long nativeGetAddCount(long geodatabase, int table);

	native String nativeGetAttributes(long geodatabase, int table, long rowId,
			String[] fields);

	/**
	 * This and the inserted and deleted row methods return JSON that parseFeatures reads. The
	 * timestamp argument is always getUnsetTimestamp.
	 */
	native String nativeGetChangedRows(long geodatabase, int table,
			boolean getUnchangedValues, long unsetTimestamp);

	native long nativeGetDeleteCount(long geodatabase, int table);

	native String nativeGetDeletedRows(long geodatabase, int table,
			boolean getUnchangedValues, long unsetTimestamp);

	native double[] nativeGetExtent(long geodatabase, int table);

	native byte[] nativeGetGeometry(long geodatabase, int table, long rowId);

	native String nativeGetGlobalId(long geodatabase, int table);

	native String nativeGetInsertedRows(long geodatabase, int table,
			boolean getUnchangedValues, long unsetTimestamp);

	native long nativeGetRowCount(long geodatabase, int table);

	native String nativeGetRowId(long geodatabase, int table);

	native String nativeGetSchema(long geodatabase, int table);

	native int nativeGetSpatialReference(long geodatabase, int table);

	native long nativeGetUpdateCount(long geodatabase, int table);

	native boolean nativeIsTable(long geodatabase, int table);

	native String nativeQueryAttachmentInfos(long geodatabase, int table,
			long rowId);

	native byte[] nativeRetrieveAttachment(long geodatabase, int table,
			long objectId, long attachmentId);

	native void nativeRevertChanges(long geodatabase, int table);

	native void nativeUpdateAttachment(long geodatabase, int table,
			long objectId, long attachmentId, String path, String contentType,
			String fileName);

	native void nativeUpdateAttributes(long geodatabase, int table,
			long rowId, String json);

	/**
	 * Takes the geometry as an Esri shape byte array, produced by
	 * GeometryEngine.geometryToEsriShape in updateFeature and updateFeatures.
	 */
	native void nativeUpdateGeometry(long geodatabase, int table, long rowId,
			byte[] geometry);

	/**
	 * Constant -1, passed as the timestamp argument to the three native change-listing calls.
	 */
	private long getUnsetTimestamp() {
		return -1;
	}

}
