/*
 * Describes a request to synchronize a geodatabase replica with its service. The replica id,
 * generations, sync model, direction and per-layer settings live in an inner SyncGeodatabaseInfo,
 * and most outer methods forward to it. Only the upload id is kept on the outer object. The
 * constructor is private, so instances come only from fromJson, which fills the inner object from
 * JSON. generateRequestParams turns the state into REST form parameters, and toJson writes the
 * inner state as JSON, either in full or in the reference form used for REST requests.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * 
 * Parameters for the geodatabase synchronize task.
 * 
 */
public class SyncGeodatabaseParameters extends ActionInput {

  /**
   * These names serve as the form parameters that generateRequestParams sends, and several also
   * serve as the JSON fields that the inner class reads and writes.
   */
  private static final String ASYNC_FIELDNAME = "async";
  
  private static final String DATA_FORMAT_FIELDNAME = "dataFormat";
  
  private static final String EDITS_UPLOAD_FORMAT_FIELDNAME = "editsUploadFormat";

  private static final String EDITS_UPLOAD_ID_FIELDNAME = "editsUploadId";

  private static final String REPLICA_ID_FIELDNAME = "replicaID";

  private static final String REPLICA_SERVER_GEN_FIELDNAME = "replicaServerGen";
  
  private static final String RETURN_ATTACHMENTS_DATA_BY_URL_FIELD = "returnAttachmentDatabyURL";

  private static final String RETURN_IDS_FOR_ADDS_FIELD = "returnIdsForAdds";

  private static final String SYNC_DIRECTION_FIELDNAME = "syncDirection";
 
  private static final String SYNC_GEODATABASE_INFO_FIELDNAME = "syncGeodatabaseInfo";

  private static final String SYNC_LAYERS_FIELDNAME = "syncLayers";

  private static final String SYNC_MODEL_FIELDNAME = "syncModel";

  private static final long serialVersionUID = 1L;

  public static SyncGeodatabaseParameters fromJson(JsonParser parser) throws IOException {
    
    // Returns null when the parser is not on an object start. The inner initFromJson makes the
    // same check on the same token, which then passes.
    if (!GeometryJsonUtils.isStartObject(parser)) {
      return null;
    }
    SyncGeodatabaseParameters params = new SyncGeodatabaseParameters();
    // Any exception from parsing, including IOException, is printed and swallowed, so the caller
    // gets a partly filled instance instead of an error.
    try {
      params._syncInfo.initFromJson(parser);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return params;
  }
   
  private String _uploadId;
  
  private SyncGeodatabaseInfo _syncInfo;
 
  /**
   * Private, so fromJson is the only place instances are created. The inner object is made here
   * and never reassigned, so the forwarding getters and setters never meet a null _syncInfo.
   */
  private SyncGeodatabaseParameters() {
    super();
    _syncInfo = new SyncGeodatabaseInfo();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    // Compares the inner sync state and the upload id. hashCode uses only the inner state, which
    // still gives equal objects equal hashes.
    SyncGeodatabaseParameters other = (SyncGeodatabaseParameters) obj;
    if (_syncInfo == null) {
      if (other._syncInfo != null) {
        return false;
      }
    } else if (!_syncInfo.equals(other._syncInfo)) {
      return false;
    }
    if (_uploadId == null) {
      if (other._uploadId != null) {
        return false;
      }
    } else if (!_uploadId.equals(other._uploadId)) {
      return false;
    }
    return true;
  }

  /**
   * Builds the REST form parameters for a sync request. For example, take model LAYER, direction
   * DOWNLOAD, no upload id, and layers 0 (NONE) and 1 (DOWNLOAD). The map then holds replicaID,
   * async "true", syncDirection "download", syncLayers with only layer 1, and the four fixed
   * values, but no replicaServerGen and no editsUploadId.
   */
  @Override
  public Map<String, String> generateRequestParams() throws IOException {
    
  	Map<String, String> paramValues = new HashMap<String, String>();
    paramValues.put("f", "json");

    paramValues.put(REPLICA_ID_FIELDNAME, this.getGeodatabaseId());
	// Only the per-replica model sends the replica-wide server generation. Under the per-layer
	// model, each layer's generations travel inside syncLayers.
	if (this.getSyncModel() == SyncModel.GEODATABASE) {
		paramValues.put(REPLICA_SERVER_GEN_FIELDNAME, new Long(getGeodatabaseServerGen()).toString());
	}
	paramValues.put(ASYNC_FIELDNAME, "true");
	// The direction must be set before this call, because its value is read without a null check.
	paramValues.put(SYNC_DIRECTION_FIELDNAME, this.getSyncDirection().getValue());
    
	LayerSyncInfos lInfos = getSyncLayers();
	if (lInfos != null) {
		// toJsonForRest leaves out the layers whose direction is NONE.
		paramValues.put(SYNC_LAYERS_FIELDNAME, getSyncLayers().toJsonForRest());
	}
	// A null or empty upload id is left out rather than sent as an empty value.
	if (_uploadId != null && _uploadId.length() > 0) {
		paramValues.put(EDITS_UPLOAD_ID_FIELDNAME, _uploadId);
	}
	// These four values are the same for every request.
	paramValues.put(RETURN_ATTACHMENTS_DATA_BY_URL_FIELD, "false");
	paramValues.put(RETURN_IDS_FOR_ADDS_FIELD, "false");
	paramValues.put(EDITS_UPLOAD_FORMAT_FIELDNAME, "sqlite");
	paramValues.put(DATA_FORMAT_FIELDNAME, "sqlite");

    return paramValues;
  }

  
  /**
   * Gets the identifier for the geodatabase being synchronized.
   * 
   * @return the replica id.
   */
  public String getGeodatabaseId() {
    return _syncInfo.getGeodatabaseId();
  }

  /**
   * Gets the current server generation for the geodatabase being synchronized.
   * 
   * @return the server generation id
   */
  public long getGeodatabaseServerGen() {
    return _syncInfo.getGeodatabaseServerGen();
  }
  
  /**
   * Gets the direction the geodatabase will be synced
   * 
   * @return a {@link SyncDirection} object
   */
  public SyncDirection getSyncDirection() {
    return _syncInfo.getSyncDirection();
  }
  
  /**
   * Gets the layers to synchronize.
   * 
   * @return a {LayerSyncInfos} object
   */
  public LayerSyncInfos getSyncLayers() {
    return _syncInfo.getSyncLayers();
  }

  /**
   * Gets the sync model for the geodatabase being synced.
   * 
   * @return a {@link SyncModel} object
   */
  public SyncModel getSyncModel() {
    return _syncInfo.getSyncModel();
  }

  public String getUploadId() {
    return _uploadId;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((_syncInfo == null) ? 0 : _syncInfo.hashCode());
    return result;
  }

  /**
   * Sets the geodatabase id for future facilitation of synching the local
   * changes.
   * 
   * @param replicaId the replica id.
   */
  public void setGeodatabaseId(String replicaId) {
    _syncInfo.setGeodatabaseId(replicaId);
  }

  /**
   * Sets the current geodatabase server generation.
   * 
   * @param serverGen the server generation.
   */
  void setGeodatabaseServerGen(long serverGen) {
    // Package-private, so only code in this package can change the server generation.
    _syncInfo.setGeodatabaseServerGen(serverGen);
  }
  
  /**
   * Sets the synchronization direction.
   * 
   * @param syncDirection the direction of the synchronization.
   */
  public void setSyncDirection(SyncDirection syncDirection) {
    _syncInfo.setSyncDirection(syncDirection);
  }

  /**
   * Sets the synchronization information for the layers in the geodatabase.
   * 
   * @param layerSyncInfos a {@link LayerSyncInfos}
   */
  public void setSyncLayers(LayerSyncInfos layerSyncInfos) {
    _syncInfo.setSyncLayers(layerSyncInfos);
  }
  
  /**
   * Sets the identifier of the uploaded edits.
   * 
   * @param uploadId the upload id
   */
  public void setUploadId(String uploadId) {
    _uploadId = uploadId;
  }

  /**
   * Delegates to the inner object. forRest selects the reference form instead of the full state.
   */
  public String toJson(boolean forRest) throws IOException {
    return _syncInfo.toJson(forRest);
  }
 
  @Override
  public String toString() {
    return "SyncGeodatabaseParameters [_uploadId=" + _uploadId
        + ", _syncInfo=" + _syncInfo + "]";
  }

  @Override
  public boolean validate() {
    // Accepts any state, because no field is checked.
    return true;
  }
  
  /**
   * Synchronization information for the geodatabase.
   * 
   *
   */
  private class SyncGeodatabaseInfo implements Serializable {
  
    /**
     * The ref-prefixed names are written only in the REST form of toJson. replicaClientGen is read
     * by initFromJson and written only in the full form.
     */
    private static final String REF_LAYER_SERVER_GENS_FIELDNAME = "refLayerServerGens";
    
    private static final String REF_REPLICA_ID_FIELDNAME = "refReplicaId";
    
    private static final String REF_REPLICA_SERVER_GEN_FIELDNAME = "refReplicaServerGen";
    
    private static final String REPLICA_CLIENT_GEN_FIELDNAME = "replicaClientGen";

    private static final long serialVersionUID = 1L;
    
  	/**
  	 * _replicaClientGen and _syncModel have no setters, so only initFromJson changes them.
  	 */
  	private long _replicaClientGen;
  	private String _replicaId;
  	private long _replicaServerGen;
  	private SyncDirection _syncDirection;
  	private LayerSyncInfos _syncLayers;
  	private SyncModel _syncModel;
  	
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      // Compares every field. The layer lists compare element by element through ArrayList
      // equality and LayerSyncInfo.equals.
      SyncGeodatabaseInfo other = (SyncGeodatabaseInfo) obj;
      if (_replicaClientGen != other._replicaClientGen) {
        return false;
      }
      if (_replicaId == null) {
        if (other._replicaId != null) {
          return false;
        }
      } else if (!_replicaId.equals(other._replicaId)) {
        return false;
      }
      if (_replicaServerGen != other._replicaServerGen) {
        return false;
      }
      if (_syncDirection != other._syncDirection) {
        return false;
      }
      if (_syncLayers == null) {
        if (other._syncLayers != null) {
          return false;
        }
      } else if (!_syncLayers.equals(other._syncLayers)) {
        return false;
      }
      if (_syncModel != other._syncModel) {
        return false;
      }
      return true;
    }

    public String getGeodatabaseId() {
      return _replicaId;
    }

    public long getGeodatabaseServerGen() {
      return _replicaServerGen;
    }
    
    public SyncDirection getSyncDirection() {
      return _syncDirection;
    }
    
    public LayerSyncInfos getSyncLayers() {
      return _syncLayers;
    }

    public SyncModel getSyncModel() {
      return _syncModel;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Uses the same 64-bit fold as LayerSyncInfo. A generation of 1 hashes to 1, because its
      // high half is zero.
      int hash = (int)(_replicaClientGen ^ (_replicaClientGen >>> 32));
      result = prime * result + hash;
      result = prime * result
          + ((_replicaId == null) ? 0 : _replicaId.hashCode());
      hash = (int)(_replicaServerGen ^ (_replicaServerGen >>> 32));
      result = prime * result + hash;
      result = prime * result
          + ((_syncDirection == null) ? 0 : _syncDirection.hashCode());
      result = prime * result
          + ((_syncLayers == null) ? 0 : _syncLayers.hashCode());
      result = prime * result + ((_syncModel == null) ? 0 : _syncModel.hashCode());
      return result;
    }

    public void initFromJson(JsonParser parser)
        throws IOException {
      if (!GeometryJsonUtils.isStartObject(parser)) {
        return;
      }
      // Follows the same loop as LayerSyncInfo.fromJson. Absent fields keep their earlier values,
      // and unknown direction or model strings become null.
      while (parser.nextToken() != JsonToken.END_OBJECT) {
        String fieldName = parser.getCurrentName();
        parser.nextToken();
  
        if (REPLICA_ID_FIELDNAME.equals(fieldName)) {
        	_replicaId = parser.getText();
        } else if (REPLICA_SERVER_GEN_FIELDNAME.equals(fieldName)) {
        	_replicaServerGen = parser.getLongValue();
        } else if (REPLICA_CLIENT_GEN_FIELDNAME.equals(fieldName)) {
        	_replicaClientGen = parser.getLongValue();
        } else if (SYNC_DIRECTION_FIELDNAME.equals(fieldName)) {
        	_syncDirection = SyncDirection.fromString(parser.getText());
        } else if (SYNC_MODEL_FIELDNAME.equals(fieldName)) {
        	_syncModel = SyncModel.fromString(parser.getText());
        } else if (SYNC_LAYERS_FIELDNAME.equals(fieldName)) {
        	// After nextToken the parser sits on the array's START_ARRAY, which
        	// LayerSyncInfos.fromJson requires. That method stops at END_ARRAY, so this loop
        	// continues with the next field.
        	_syncLayers = LayerSyncInfos.fromJson(parser);
        } else {
          parser.skipChildren();
        }
      }
    }

    /**
     * Sets the geodatabase id for future facilitation of synching the local
     * changes.
     * 
     * @param replicaId the replica id.
     */
    public void setGeodatabaseId(String replicaId) {
    	_replicaId = replicaId;
      }
    
    /**
     * Sets the current geodatabase server generation.
     * 
     * @param serverGen the server generation.
     */
    public void setGeodatabaseServerGen(long serverGen) {
    	_replicaServerGen = serverGen;
      }
    
    /**
     * Sets the synchronization direction.
     * 
     * @param syncDirection the direction of the synchronization.
     */
    public void setSyncDirection(SyncDirection syncDirection) {
    	_syncDirection = syncDirection;
      }

    /**
     * Sets the synchronization information for the layers in the geodatabase.
     * 
     * @param layerSyncInfos a {@link LayerSyncInfos}
     */
    public void setSyncLayers(LayerSyncInfos layerSyncInfos) {
    	_syncLayers = layerSyncInfos;
      }


    public String toJson(boolean forRest) throws IOException {
      StringWriter w = new StringWriter();
      
      JsonGenerator jg = GeometryJsonUtils.createGenerator(w);
      jg.writeStartObject();
      // The REST form writes refReplicaId. It then writes refReplicaServerGen for the per-replica
      // model, or otherwise refLayerServerGens holding the layer array without NONE layers. A null
      // model falls into the per-layer branch, which then needs a non-null _syncLayers.
      if (forRest) {
        jg.writeStringField(REF_REPLICA_ID_FIELDNAME, _replicaId);
        if (SyncModel.GEODATABASE == _syncModel){
          jg.writeNumberField(REF_REPLICA_SERVER_GEN_FIELDNAME, _replicaServerGen);
        }
        else{
          jg.writeFieldName(REF_LAYER_SERVER_GENS_FIELDNAME);
          // writeRawValue inserts the already serialized array text as this field's value without
          // quoting it.
          jg.writeRawValue(_syncLayers.toJsonForRest());
        }
      } else {
        // The full form writes the replica id, the model and the direction, then either both
        // replica generations or the complete layer array, NONE layers included. The model and the
        // direction must be non-null here.
        jg.writeStringField(REPLICA_ID_FIELDNAME, this._replicaId);
        jg.writeStringField(SYNC_MODEL_FIELDNAME, _syncModel.getValue());
        jg.writeStringField(SYNC_DIRECTION_FIELDNAME, _syncDirection.getValue());
        if (SyncModel.GEODATABASE == _syncModel){
          jg.writeNumberField(REPLICA_SERVER_GEN_FIELDNAME, _replicaServerGen);
          jg.writeNumberField(REPLICA_CLIENT_GEN_FIELDNAME, _replicaClientGen);
        }
        else{
          jg.writeFieldName(SYNC_LAYERS_FIELDNAME);
          jg.writeRawValue(_syncLayers.toJson());
        }
      }
      jg.writeEndObject();
      // Closing flushes the generator into the StringWriter before its text is read.
      jg.close();
  
      return w.toString();
    }
    
    @Override
    public String toString() {
      return "SyncGeodatabaseInfo [_replicaId=" + _replicaId
          + ", _replicaServerGen=" + _replicaServerGen + ", _replicaClientGen="
          + _replicaClientGen + ", _syncDirection=" + _syncDirection
          + ", _syncLayers=" + _syncLayers + ", _syncModel=" + _syncModel
          + "]";
    }

  }
  
}
