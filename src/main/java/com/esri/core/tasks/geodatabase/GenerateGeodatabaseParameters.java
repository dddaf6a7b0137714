package com.esri.core.tasks.geodatabase;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Request parameters for generating a geodatabase, in one of two modes: normal (layers, extent,
 * spatial references, sync model) or register (replica options only).
 */
public class GenerateGeodatabaseParameters extends ActionInput
{
	private static final long serialVersionUID = 1L;
	private static final String REPLICA_NAME_FIELD = "replicaName";
	private static final String LAYERS_FIELD = "layers";
	private static final String LAYER_QUERIES_FIELD = "layerQueries";
	private static final String GEOMETRY_FIELD = "geometry";
	private static final String GEOMETRY_TYPE_FIELD = "geometryType";
	private static final String REPLICA_SR_FIELD = "replicaSR";
	private static final String IN_SR_FIELD = "inSR";
	private static final String CLIENT_TIME_FIELD = "clientTime";
	private static final String SYNC_MODEL_FIELD = "syncModel";
	private static final String DATA_FORMAT_FIELD = "dataFormat";
	private static final String TRANSPORT_TYPE_FIELD = "transportType";
	private static final String ASYNC_FIELD = "async";
	private static final String REPLICA_OPTIONS_FIELD = "replicaOptions";
	private static final String RETURN_ATTACHMENTS_FIELD = "returnAttachments";
	private static final String RETURN_ATTACHMENTS_DATA_BY_URL_FIELD = "returnAttachmentDatabyURL";

	private String _replicaName;
	private int[] _layerIds;
	private LayerQueries _queries;
	private Geometry _replicaExtent;
	private SpatialReference _inSpatialRef;
	private SpatialReference _outSpatialRef;
	private boolean _returnAttachments;
	private SyncModel _syncModel = SyncModel.GEODATABASE;
	private String _replicaOptions;
	
	/**
	 * Set only by the String constructor and by fromJson when replicaOptions is present. It
	 * switches generateRequestParams, toJson and validate to register mode.
	 */
	private boolean _isForRegisterGeodatabase = false;

	/**
	 * Create the create geodatabase parameters object, using default values
	 * from FeatureServiceInfo as initial values
	 * 
	 * @param serviceInfo
	 */
	public GenerateGeodatabaseParameters(FeatureServiceInfo serviceInfo)
	{
		// serviceInfo must be non-null. Its initial extent and spatial reference become the extent
		// and inSR.
		this(serviceInfo, serviceInfo.getInitialExtent(), serviceInfo
				.getSpatialReference());
	}

	private static SyncModel determineSyncModel(FeatureServiceInfo serviceInfo)
	{
		// LAYER when the service supports per-layer sync, otherwise GEODATABASE.
		return serviceInfo.getSyncCapabilities().isPerLayerSyncSupported() ? SyncModel.LAYER : SyncModel.GEODATABASE;
	}
	
	/**
	 * Create create geodatabase parameters object from JsonParser for JSON
	 * object representing the parameters
	 * 
	 * @param jParser
	 * @return generated parameters object
	 * @throws JsonParseException
	 */
	public static GenerateGeodatabaseParameters fromJson(JsonParser jParser) throws IOException
	{
		// Returns null when the parser is not positioned at the start of an object.
		if (!GeometryJsonUtils.isStartObject(jParser))
			return null;

		GenerateGeodatabaseParameters params = new GenerateGeodatabaseParameters();
		while (jParser.nextToken() != JsonToken.END_OBJECT)
		{
			String field = jParser.getCurrentName();
			// Moves from the field name to its value before the value is read.
			jParser.nextToken();

			if (field.equals(REPLICA_NAME_FIELD))
				params._replicaName = jParser.getText();
			else if (field.equals(REPLICA_OPTIONS_FIELD))
			{
				params._replicaOptions = jParser.getText();
				// The presence of replicaOptions alone switches the parsed object to register
				// mode.
				params._isForRegisterGeodatabase = true;
			}
			else if (field.equals(LAYERS_FIELD))
			{
				List<Integer> layers = new ArrayList<Integer>();
				while (jParser.nextToken() != JsonToken.END_ARRAY)
					layers.add(jParser.getIntValue());

				// Unboxes the collected list into a primitive array; an empty list gives a
				// zero-length array.
				params._layerIds = new int[layers.size()];
				for (int i = 0; i < layers.size(); i++)
					params._layerIds[i] = layers.get(i);
			}
			else if (field.equals(LAYER_QUERIES_FIELD))
				params._queries =  LayerQueries.fromJson(jParser);
			else if (field.equals(GEOMETRY_FIELD))
			{
				MapGeometry geometry = GeometryEngine.jsonToGeometry(jParser);
				params._replicaExtent = geometry.getGeometry();
				// inSR comes from the geometry's own spatial reference, matching how toJson writes
				// it.
				params._inSpatialRef = geometry.getSpatialReference();
			}
			else if (field.equals(REPLICA_SR_FIELD))
				params._outSpatialRef = SpatialReference.create(jParser.getIntValue());
			else if (field.equals(RETURN_ATTACHMENTS_FIELD))
				params._returnAttachments = jParser.getBooleanValue();
			else if (field.equals(SYNC_MODEL_FIELD))
				params._syncModel =  SyncModel.fromString(jParser.getText());
			else
				jParser.skipChildren();
		}
		// Fields absent from the JSON keep their defaults: GEODATABASE sync model and both flags
		// false.
		return params;
	}

	/**
	 * Hashes coordinates in order: every vertex for MultiPath and MultiPoint, and the four corners
	 * for Envelope. Any other non-null type is cast to Point, so other geometry classes throw
	 * ClassCastException.
	 */
	private int generateGeometryHashcode(Geometry geometry)
	{
		final int prime = 31;
		int result = 1;
		if (geometry != null)
		{
			if (geometry instanceof MultiPath)
			{
				MultiPath path = (MultiPath) geometry;
				for (int i = 0; i < path.getPointCount(); i++)
					result = generatePointHashCode(prime, result, path.getPoint(i));
			}
			else if (geometry instanceof MultiPoint)
			{
				MultiPoint mpoint = (MultiPoint) geometry;
				for (int i = 0; i < mpoint.getPointCount(); i++)
					result = generatePointHashCode(prime, result, mpoint.getPoint(i));
				
			}
			else if (geometry instanceof Envelope)
			{
				Envelope envelope = (Envelope) geometry;
				result = generatePointHashCode(prime, result, envelope.getUpperLeft());
				result = generatePointHashCode(prime, result, envelope.getUpperRight());
				result = generatePointHashCode(prime, result, envelope.getLowerLeft());
				result = generatePointHashCode(prime, result, envelope.getLowerRight());
			}
			else
			{
				Point point = (Point) geometry;
				result = generatePointHashCode(prime, result, point);
			}
		}
		return result;
	}

	private int generatePointHashCode(final int prime, int result, Point point)
	{
		int x = Double.valueOf(point.getX()).hashCode();
		int y = Double.valueOf(point.getY()).hashCode();
		// x and y are added, so (1,2) and (2,1) contribute the same value.
		result = prime * result + x + y;
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		Class<?> objClass = obj.getClass();
		// Exact class match, so a subclass instance is never equal.
		if (GenerateGeodatabaseParameters.class != objClass)
			return false;
		
		GenerateGeodatabaseParameters other = (GenerateGeodatabaseParameters) obj;
		if (_inSpatialRef == null)
		{
			if (other._inSpatialRef != null)
				return false;
		}
		else if (other._inSpatialRef == null || _inSpatialRef.getID() != other._inSpatialRef.getID())
			return false;
		
		if (_outSpatialRef == null)
		{
			if (other._outSpatialRef != null)
				return false;
		}
		else if (other._outSpatialRef == null || _outSpatialRef.getID() != other._outSpatialRef.getID())
			return false;
		
		if (_isForRegisterGeodatabase != other._isForRegisterGeodatabase)
			return false;
		
		if (!Arrays.equals(_layerIds, other._layerIds))
			return false;
		
		if (_queries == null)
		{
			if (other._queries != null)
				return false;
		}
		else if (!_queries.equals(other._queries))
			return false;
		
		if (_replicaExtent == null)
		{
			if (other._replicaExtent != null)
				return false;
		}
		else if (!GeometryEngine.equals(_replicaExtent, other._replicaExtent, _inSpatialRef))
			return false;
		
		if (_replicaName == null)
		{
			if (other._replicaName != null)
				return false;
		}
		else if (!_replicaName.equals(other._replicaName))
			return false;
		
		if (_replicaOptions == null)
		{
			if (other._replicaOptions != null)
				return false;
		}
		else if (!_replicaOptions.equals(other._replicaOptions))
			return false;
		
		if (_returnAttachments != other._returnAttachments)
			return false;
		
		if (_syncModel != other._syncModel)
			return false;
		
		return true;
	}

	@Override
	public Map<String, String> generateRequestParams() throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();

		// Asks the service for a JSON response.
		params.put("f", "json");

		// replica name
		if (_replicaName != null && _replicaName.length() > 0)
			params.put(REPLICA_NAME_FIELD, _replicaName);

		// Register mode sends only replicaOptions and the fixed fields below.
		if (!_isForRegisterGeodatabase) // some fields are irrelevant if it's for register geodatabase  
		{
			// layer ids
			if (_layerIds != null)
				params.put(LAYERS_FIELD, GeometryJsonUtils.toJson(_layerIds));

			// layer queries
			if (_queries != null && _queries.size() > 0)
				params.put(LAYER_QUERIES_FIELD, _queries.toJson());

			// replica extent
			if (_replicaExtent != null)
			{
				// The geometry is written without a spatial reference; inSR is sent separately.
				params.put(GEOMETRY_FIELD,
						GeometryEngine.geometryToJson(null, _replicaExtent));
			}

			// geometry type
			params.put(GEOMETRY_TYPE_FIELD,
					GeometryJsonUtils.geometryTypeName(_replicaExtent.getType()));

			// input spatial reference
			if (_inSpatialRef != null)
				params.put(IN_SR_FIELD, new Integer(_inSpatialRef.getID()).toString());

			// output spatial reference
			if (_outSpatialRef != null)
				params.put(REPLICA_SR_FIELD, new Integer(_outSpatialRef.getID())
						.toString());

			// return attachments
			params.put(RETURN_ATTACHMENTS_FIELD,
						_returnAttachments ? "true" : "false");

			// sync model
			params.put(SYNC_MODEL_FIELD, _syncModel.getValue());

			// data format
			params.put(DATA_FORMAT_FIELD, "sqlite");
		}
		else
		{
			//replica options
			params.put(REPLICA_OPTIONS_FIELD, _replicaOptions);
			
			//data format
			params.put(DATA_FORMAT_FIELD, "json");
		}

		// transport type
		params.put(TRANSPORT_TYPE_FIELD, "esriTransportTypeUrl");

		// async
		params.put(ASYNC_FIELD, "true");

		// return attachment data
		params.put(RETURN_ATTACHMENTS_DATA_BY_URL_FIELD, "false");

		// client time
		params.put(CLIENT_TIME_FIELD,
				new Long(System.currentTimeMillis()).toString());

		// clientTime is the current epoch milliseconds, so two calls on the same object give
		// different maps.
		return params;
	}

	/**
	 * Extent used to query features from the service for the generated
	 * geodatabase
	 * 
	 * @return Geometry instance (null if no extent has been specified)
	 */
	public Geometry getExtent()
	{
		return _replicaExtent;
	}
	
	/**
	 * Get the input spatial reference specifying the extent used
	 * to query features from the service
	 * 
	 * @return input spatial reference
	 */
	public SpatialReference getInSpatialRef()
	{
		return _inSpatialRef;
	}

	/**
	 * List of layers to be included in the generated geodatabase (could return
	 * null if no layers are specified)
	 * 
	 * @return int array containing layer ids
	 */
	public int[] getLayerIds()
	{
		return _layerIds;
	}

	/**
	 * The output spatial reference for the generated geodatabase.
	 * 
	 * @return SpatialReference instance
	 */
	public SpatialReference getOutSpatialRef()
	{
		return _outSpatialRef;
	}

	/**
	 * List of queries defining rows from the service to be included in the
	 * generated geodatabase (could return null if no queries are specified)
	 * 
	 * @return LayerQueries instance
	 */
	public LayerQueries getQueries()
	{
		return _queries;
	}

	public SyncModel getSyncModel()
	{
		return _syncModel;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Mirrors the fields equals compares. 1231 and 1237 are the values Boolean.hashCode uses.
		result = prime * result
				+ (_inSpatialRef == null ? 0 : _inSpatialRef.getID());
		result = prime * result
				+ (_outSpatialRef == null ? 0 : _outSpatialRef.getID());
		result = prime * result + (_isForRegisterGeodatabase ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(_layerIds);
		// Queries are hashed through their array form.
		result = prime * result + (_queries == null ? 0 : Arrays.hashCode(_queries.toArray()));
		result = prime * result + (_replicaExtent == null ? 0 : generateGeometryHashcode(_replicaExtent));
		result = prime * result + ((_replicaName == null) ? 0 : _replicaName.hashCode());
		result = prime * result + ((_replicaOptions == null) ? 0 : _replicaOptions.hashCode());
		result = prime * result + (_returnAttachments ? 1231 : 1237);
		// The sync model is hashed through its name string, not its identity hash.
		return prime * result + ((_syncModel == null) ? 0 : _syncModel.toString().hashCode());
	}
	
	/**
	 * Whether attachments should be downloaded for the designated extent and
	 * geodatabase
	 * 
	 * @return true if attachments should be downloaded, false if they should not
	 */
	public boolean isReturnAttachments()
	{
		return _returnAttachments;
	}

	/**
	 * Set the geometry used to query features from the service when generating
	 * the geodatabase
	 * 
	 * @param extent
	 *        geometry of the map extent instance
	 */
	public void setExtent(Geometry extent)
	{
		// Setters reject null, while the constructors store null values as given.
		if(extent==null)
			throw new IllegalArgumentException("Geodatabase data extent must be non-null");
		
		_replicaExtent = extent;
	}

	/**
	 * Set the input spatial reference specifying the extent used
	 * to query features from the service
	 * 
	 * @param inSpatialRef
	 */
	public void setInSpatialRef(SpatialReference inSpatialRef)
	{
		if(inSpatialRef==null)
			throw new IllegalArgumentException("Spatial reference for geodatabase extent must be non-null");
		
		_inSpatialRef = inSpatialRef;
	}

	/**
	 * Set the list of layers to be included in the generated geodatabase
	 * 
	 * @param layerIds
	 */
	public void setLayerIds(int[] layerIds)
	{
		// The input array should have at least one layer
		if(layerIds==null || layerIds.length<1)
			throw new IllegalArgumentException("Layer IDs should contain at least one layer");
		
		// The array is stored, not copied, so later changes by the caller alter these parameters
		// and their hash.
		_layerIds = layerIds;
	}

	/**
	 * The output spatial reference for the generated geodatabase.
	 * 
	 * @param outSpatialRef
	 */
	public void setOutSpatialRef(SpatialReference outSpatialRef)
	{
		if(outSpatialRef==null)
			throw new IllegalArgumentException("Spatial reference for geodatabase extent must be non-null");
		
		_outSpatialRef = outSpatialRef;
	}

	/**
	 * Set the list of queries defining rows from the service to be included in
	 * the generated geodatabase
	 * 
	 * @param queries
	 */
	public void setQueries(LayerQueries queries)
	{
		if(queries==null)
			throw new IllegalArgumentException("Layer queries must be non-null");
		
		_queries = queries;
	}

	/**
	 * Set whether attachments should be downloaded for the designated extent
	 * and geodatabase
	 * 
	 * @param returnAttachments
	 *        true if attachments should be downloaded
	 */
	public void setReturnAttachments(boolean returnAttachments)
	{
		_returnAttachments = returnAttachments;
	}

	/**
	 * Sync model to be used when generating the geodatabase
	 * 
	 * @param syncModel
	 */
	public void setSyncModel(SyncModel syncModel)
	{
		if(syncModel==null)
			throw new IllegalArgumentException("Sync model must be either LAYER or REPLICA");
		
		_syncModel = syncModel;
	}

	public String toJson() throws IOException
	{
		StringWriter writer = new StringWriter();
		JsonGenerator jGen = GeometryJsonUtils.createGenerator(writer);
		jGen.writeStartObject();

		// replica name
		if (_replicaName != null && _replicaName.length() > 0)
			jGen.writeStringField(REPLICA_NAME_FIELD, _replicaName);

		if (!_isForRegisterGeodatabase) // some fields are irrelevant if it's for register geodatabase  
		{
			// layer ids
			jGen.writeFieldName(LAYERS_FIELD);
			// Written raw so the ids stay a JSON array rather than a quoted string.
			jGen.writeRawValue(GeometryJsonUtils.toJson(_layerIds));

			// layer queries
			if (_queries != null && _queries.size() > 0)
				jGen.writeStringField(LAYER_QUERIES_FIELD, _queries.toJson());

			// geometry
			jGen.writeFieldName(GEOMETRY_FIELD);
			// Unlike the request map, this JSON embeds inSR in the geometry, which fromJson reads
			// back into _inSpatialRef.
			jGen.writeRawValue(GeometryEngine.geometryToJson(_inSpatialRef,
					_replicaExtent));

			// output spatial reference
			if (_outSpatialRef != null)
				jGen.writeNumberField(REPLICA_SR_FIELD, _outSpatialRef.getID());

			// return attachments
			jGen.writeBooleanField(RETURN_ATTACHMENTS_FIELD,
					_returnAttachments);

			// sync model
			jGen.writeStringField(SYNC_MODEL_FIELD, _syncModel.getValue());
		}
		else // For geodatabase register use Replica Option (JSON String)
		{
			// Written as a string field, matching the getText read in fromJson.
			jGen.writeStringField(REPLICA_OPTIONS_FIELD, _replicaOptions);
		}
		jGen.writeEndObject();
		// Closing the generator flushes its output into the writer before toString.
		jGen.close();

		return writer.toString();
	}

	@Override
	public boolean validate()
	{
		// Normal mode needs an extent and at least one layer; register mode needs non-empty
		// options.
		if (!_isForRegisterGeodatabase)
		{
			// replica extent
			if (_replicaExtent == null)
				return false;
	
			// layer ids 
			if (_layerIds == null || _layerIds.length <= 0)
				return false;
		}
		else
		{
			if (_replicaOptions == null || _replicaOptions.length() <= 0)
				return false;
		}
		return true;
	}

    /**
	 * Create the create geodatabase parameters object, using default values
	 * from FeatureServiceInfo as initial values
	 * 
	 * @param serviceInfo
	 * @param extent
	 * @param inSpatialRef
	 */
	public GenerateGeodatabaseParameters(FeatureServiceInfo serviceInfo,
			Geometry extent, SpatialReference inSpatialRef)
	{
		// No queries and no attachments.
		this(serviceInfo, extent, inSpatialRef, null, false);
	}

	/**
	 * Create the create geodatabase parameters object, using default sync model
	 * given the FeatureServiceInfo response
	 * 
	 * @param serviceInfo
	 * @param extent
	 * @param inSpatialRef
	 * @param queries
	 * @param returnAttachments
	 */
	public GenerateGeodatabaseParameters(FeatureServiceInfo serviceInfo,
			Geometry extent, SpatialReference inSpatialRef, LayerQueries queries,
			boolean returnAttachments)
	{
		// Layers come from the service, the sync model from its sync capabilities, and outSR is
		// null.
		this(serviceInfo.getLayerIds(), queries, extent, inSpatialRef,
				returnAttachments, GenerateGeodatabaseParameters.determineSyncModel(serviceInfo), null);
	}
	
	/**
	 * Create the create geodatabase parameters object
	 * 
	 * @param layerIds
	 * @param queries
	 * @param extent
	 * @param inSpatialRef
	 * @param returnAttachments
	 * @param syncModel
	 * @param outSpatialRef
	 */
	public GenerateGeodatabaseParameters(int[] layerIds, LayerQueries queries,
			Geometry extent, SpatialReference inSpatialRef,
			boolean returnAttachments, SyncModel syncModel,
			SpatialReference outSpatialRef)
	{
		_layerIds = layerIds;
		_queries = queries;
		_replicaExtent = extent;
		_inSpatialRef = inSpatialRef;
		_outSpatialRef = outSpatialRef;	
		_returnAttachments = returnAttachments;
		_syncModel = syncModel;
	}
	
	public GenerateGeodatabaseParameters(String replicaOption)
	{
		// The argument is inserted verbatim as a JSON value. For example, "true" gives
		// {"registerExistingData":true}.
		_replicaOptions = "{\"registerExistingData\":" + replicaOption + "}";
		_isForRegisterGeodatabase = true;
	}

	/**
	 * Generate a create geodatabase parameters object, without the list of
	 * layer queries
	 * 
	 * @param layerIds
	 * @param extent
	 * @param inSpatialRef
	 * @param returnAttachments
	 * @param syncModel
	 */
	public GenerateGeodatabaseParameters(int[] layerIds, Geometry extent,
			SpatialReference inSpatialRef, boolean returnAttachments,
			SyncModel syncModel)
	{
		this(layerIds, null, extent, inSpatialRef, returnAttachments, syncModel,
				null);
	}

	/**
	 * Create the create geodatabase parameters object
	 * 
	 * @param layerIds
	 * @param extent
	 * @param inSpatialRef
	 * @param returnAttachments
	 * @param syncModel
	 * @param outSpatialRef
	 */
	public GenerateGeodatabaseParameters(int[] layerIds, Geometry extent,
			SpatialReference inSpatialRef, boolean returnAttachments,
			SyncModel syncModel, SpatialReference outSpatialRef)
	{
		this(layerIds, null, extent, inSpatialRef, returnAttachments, syncModel,
				outSpatialRef);
	}

	/**
	 * Used by fromJson; all fields start at their defaults.
	 */
	private GenerateGeodatabaseParameters()
	{
	}
}
