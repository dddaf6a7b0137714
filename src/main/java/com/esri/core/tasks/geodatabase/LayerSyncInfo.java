/*
 * Holds one layer's sync state (layer id, server and client generations, sync direction, name and
 * attachment flag) and converts it to and from a JSON object. fromJson builds an instance from a
 * Jackson parser that sits on an object start, and toJson writes the same field names back, so the
 * output of one can be read by the other. LayerSyncInfos calls both methods for each element of
 * its list. equals and hashCode cover all six fields, so lists of these compare by content.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class LayerSyncInfo implements Serializable {
  private static final String CLIENT_GEN_FIELDNAME = "clientGen";

  private static final String ID_FIELDNAME = "id";

  private static final String IS_ATTACHMENT_FIELDNAME = "isAttachment";

  private static final String NAME_FIELDNAME = "name";

  private static final String SERVER_GEN_FIELDNAME = "serverGen";

  private static final String SYNC_DIRECTION_FIELDNAME = "syncDirection";

  private static final long serialVersionUID = 1L;

  public static LayerSyncInfo fromJson(JsonParser parser)
      throws IOException {

    // Returns null rather than throwing when the parser is not on an object start, so a caller can
    // receive a null entry.
    if (!GeometryJsonUtils.isStartObject(parser)) {
      return null;
    }
    LayerSyncInfo layer = new LayerSyncInfo();

    // Each pass reads a field name, then advances to its value. The loop ends on this object's
    // END_OBJECT, which leaves the parser there for the caller. Fields that never appear keep
    // their defaults, for example layer id -1 and generations 0.
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      parser.nextToken();

      if (ID_FIELDNAME.equals(fieldName)) {
        layer._layerId = parser.getIntValue();
      } else if (SERVER_GEN_FIELDNAME.equals(fieldName)) {
        layer._serverGen = parser.getLongValue();
      } else if (CLIENT_GEN_FIELDNAME.equals(fieldName)) {
        layer._clientGen = parser.getLongValue();
      } else if (SYNC_DIRECTION_FIELDNAME.equals(fieldName)) {
        // An unrecognised direction string becomes null, because SyncDirection.fromString has no
        // fallback value.
        layer._syncDirection = SyncDirection.fromString(parser.getText());
      } else if (NAME_FIELDNAME.equals(fieldName)) {
        layer._name = parser.getText();
      } else if (IS_ATTACHMENT_FIELDNAME.equals(fieldName)) {
        // getText yields "true" for both a JSON boolean true and the string "true", so either form
        // sets the flag. Any other value leaves it false.
        layer._isAttachment = parser.getText().equals("true");
      }else {
        // skipChildren consumes the whole nested object or array of an unknown field, so its inner
        // fields are not mistaken for this object's own. For a scalar value it does nothing.
        parser.skipChildren();
      }
    }

    return layer;
  }
  
  private long _clientGen = 0;

  private String _name;

  private boolean _isAttachment;

  /**
   * -1 marks a layer id that was never set or parsed.
   */
  private int _layerId = -1;

  private long _serverGen = 0;

  private SyncDirection _syncDirection;

  public LayerSyncInfo() {
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (LayerSyncInfo.class != obj.getClass()) {
      return false;
    }
    LayerSyncInfo other = (LayerSyncInfo) obj;
    if (_clientGen != other._clientGen) {
      return false;
    }
    if (_isAttachment != other._isAttachment) {
      return false;
    }
    if (_layerId != other._layerId) {
      return false;
    }
    if (_name == null) {
      if (other._name != null) {
        return false;
      }
    } else if (!_name.equals(other._name)) {
      return false;
    }
    if (_serverGen != other._serverGen) {
      return false;
    }
    if (_syncDirection != other._syncDirection) {
      return false;
    }
    return true;
  }

  public long getClientGen() {
    return _clientGen;
  }

  public int getLayerId() {
    return _layerId;
  }

  public long getServerGen() {
    return _serverGen;
  }

  public SyncDirection getSyncDirection() {
    return _syncDirection;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds the 64-bit generation into an int by XORing its high and low halves. For example,
    // 4294967297 (2^32 + 1) XOR 1 is 2^32, which casts to 0.
    int hash = (int) (_clientGen ^ (_clientGen >>> 32));
    result = prime * result + hash;
    // 1231 and 1237 are the values that Boolean.hashCode uses for true and false.
    result = prime * result + (_isAttachment ? 1231 : 1237);
    
    result = prime * result + _layerId;
    result = prime * result
        + ((_name == null) ? 0 : _name.hashCode());
    hash = (int) (_serverGen ^ (_serverGen >>> 32));
    result = prime * result + hash;
    result = prime * result
        + ((_syncDirection == null) ? 0 : _syncDirection.hashCode());
    return result;
  }

  public void setClientGen(long clientGen) {
    _clientGen = clientGen;
  }

  public void setLayerId(int layerId) {
    _layerId = layerId;
  }

  public void setServerGen(long serverGen) {
    _serverGen = serverGen;
  }

  public void setSyncDirection(SyncDirection syncDirection) {
    _syncDirection = syncDirection;
  }

  void toJson(JsonGenerator jg) throws IOException {

  	jg.writeStartObject();
  	jg.writeNumberField(ID_FIELDNAME, _layerId);
    jg.writeNumberField(SERVER_GEN_FIELDNAME, _serverGen);
    jg.writeNumberField(CLIENT_GEN_FIELDNAME, _clientGen);
    // _syncDirection must be non-null here, because its value is read without a check.
    jg.writeStringField(SYNC_DIRECTION_FIELDNAME, _syncDirection.getValue());

    jg.writeStringField(NAME_FIELDNAME, _name);
    // The flag is written as the string "true" or "false", which fromJson reads back through
    // getText.
    String al = "false";
    if(_isAttachment)
    	al = "true";
    jg.writeStringField(IS_ATTACHMENT_FIELDNAME, al);
    jg.writeEndObject();
  }
}
