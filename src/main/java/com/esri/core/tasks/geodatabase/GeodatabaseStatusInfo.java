/*
 * Holds the state of a geodatabase job (status, URLs, replica identity, server generations,
 * timestamps, error and download progress) and converts it to and from JSON. fromJson builds an
 * instance from a job-status response through fromJsonInternal, and parseLayerInfo fills in the
 * per-layer generations. toJson writes most of the same fields back out, so an instance can be
 * stored and read again. updateFromResult later merges the document at the result URL into the
 * same instance, but only for REGISTER_DATA responses. The other constructors create states
 * without a server response: a thrown exception, a missing status URL, or a download-progress
 * snapshot.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ServerError;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class GeodatabaseStatusInfo {

  /**
   * The Enumeration of possible statuses with values as returned from the REST
   * API.
   * 
   */
  public enum Status {
    /**
     * Each constant carries the exact text the REST service uses, and getValue and toString return
     * that text rather than the constant name.
     */
    PENDING("Pending"), IN_PROGRESS("InProgress"), COMPLETED("Completed"), 
    FAILED("Failed"), IMPORT_CHANGES("ImportChanges"), EXPORT_CHANGES("ExportChanges"),
    EXPORTING_DATA("ExportingData"),
    EXPORTING_SNAPSHOT("ExportingSnapshot"), EXPORT_ATTACHMENTS("ExportAttachments"),
    IMPORT_ATTACHMENTS("ImportAttachments"),
    PROVISIONING("ProvisioningReplica"), UNREGISTERING("UnRegisteringReplica"),
    COMPLETED_WITH_ERRORS("CompletedWithErrors"), EXCEPTION("Exception");

    private String _value;

    Status(String value) {
      _value = value;
    }

    /**
     * Matching is exact and case-sensitive, so "completed" matches nothing. An unmatched or null
     * value prints a line to standard output and yields null, and fromJsonInternal then stores
     * that null as the status.
     */
    public static Status fromString(String v) {
      if("Pending".equals(v))
        return PENDING;
      else if ("InProgress".equals(v))
        return IN_PROGRESS;
      else if ("Completed".equals(v))
        return COMPLETED;
      else if ("Failed".equals(v))
        return FAILED;
      else if ("ImportChanges".equals(v))
        return IMPORT_CHANGES;
      else if ("ExportChanges".equals(v))
        return EXPORT_CHANGES;
      else if ("ExportingData".equals(v))
        return EXPORTING_DATA;
      else if ("ExportingSnapshot".equals(v))
        return EXPORTING_SNAPSHOT;
      else if ("ExportAttachments".equals(v))
        return EXPORT_ATTACHMENTS;
      else if ("ImportAttachments".equals(v))
        return IMPORT_ATTACHMENTS;
      else if ("ProvisioningReplica".equals(v))
        return PROVISIONING;
      else if ("UnRegisteringReplica".equals(v))
        return UNREGISTERING;
      else if ("CompletedWithErrors".equals(v))
        return COMPLETED_WITH_ERRORS;
      else if ("Exception".equals(v))
        return EXCEPTION;

      System.out.println("Unknown status: " + v);
      return null;
    }

    public String getValue() {
      return _value;
    }

    public String toString() {
      return _value;
    }
  }

  /**
   * The response type enum with values as returned from the REST API.
   * 
   */
  enum ResponseType {
    /**
     * NORMAL's text is empty, so toJson writes "" for it. fromString maps "" back to NORMAL, which
     * keeps a write-then-read round trip stable.
     */
    NO_EDITS("esriReplicaResponseTypeNoEdits"),
    REGISTER_DATA("esriReplicaResponseTypeRegisterData"),
    INFO("esriReplicaResponseTypeInfo"), NORMAL("");

    private String _value;

    ResponseType(String value) {
      _value = value;
    }

    /**
     * Only NO_EDITS, REGISTER_DATA and INFO are recognised here. Every other string, including
     * null, becomes NORMAL.
     */
    public static ResponseType fromString(String v) {
      if (NO_EDITS.getValue().equals(v))
        return NO_EDITS;
      else if (REGISTER_DATA.getValue().equals(v))
        return REGISTER_DATA;
      else if(INFO.getValue().equals(v))
        return INFO;
      else 
        return NORMAL;
    }

    public String getValue() {
      return _value;
    }

    public String toString() {
      return _value;
    }
  }

  /**
   * These JSON keys are shared by fromJsonInternal and toJson, so renaming one changes both
   * reading and writing.
   */
  private static final String STATUS_FIELD = "status";

  private static final String RESULT_URL_FIELD = "resultUrl";

  private static final String UPDATE_URL_FIELD = "updateUrl";

  private static final String ERROR_FIELD = "error";

  private static final String REPLICA_NAME_FIELD = "replicaName";

  private static final String REPLICA_ID_FIELD = "replicaID";

  private static final String REPLICA_SERVER_GEN_FIELD = "replicaServerGen";

  private static final String LAYER_SERVER_GENS_FIELD = "layerServerGens";

  private static final String RESPONSE_TYPE_FIELD = "responseType";

  private static final String SUBMISSION_TIME_FIELD = "submissionTime";

  private static final String LAST_UPDATED_TIME_FIELD = "lastUpdatedTime";

  private Status _status;

  private String _resultUrl;

  private String _updateUrl;

  private ServerError _error;

  private ResponseType _responseType;

  /**
   * A value of -1 means no replica generation has been read, and toJson omits the field while it
   * holds that value.
   */
  private long _replicaServerGen;

  /**
   * Keyed by layer id and filled by parseLayerInfo. getLayerServerGens returns this same map
   * object, so callers of that method share it.
   */
  private HashMap<Integer, Long> _layerServerGens;

  private String _replicaName;

  private String _replicaId;

  private long _submissionTime;

  private long _lastUpdateTime;

  /**
   * Set by fromJson (an empty string when no job id is given) or by the job-id constructors, and
   * never written by toJson.
   */
  private String _jobId;

  /**
   * This field, _totalRead and _downloadSize are set only by the download-progress constructor and
   * are not serialized.
   */
  private boolean _isDownloading;

  private long _totalRead;

  private long _downloadSize;
  
  /**
   * Used only by fromJson, and these defaults remain for any field the JSON omits.
   */
  private GeodatabaseStatusInfo(){
    _status = Status.PENDING;
    _responseType = ResponseType.NORMAL;
    _replicaServerGen = -1;
    _layerServerGens = new HashMap<Integer, Long>();
  }
  
  /**
   * Wraps a thrown exception as an EXCEPTION state, which is the object
   * GeodatabaseStatusPollHelper.determineFailedStatus returns.
   */
  public GeodatabaseStatusInfo(Exception e){
    _responseType = ResponseType.NORMAL;
    _replicaServerGen = -1;
    _layerServerGens = new HashMap<Integer, Long>();
    _error = new ServerError(e);
    _status = Status.EXCEPTION;
  }

  GeodatabaseStatusInfo(String updateUrl) {
    _responseType = ResponseType.NORMAL;
    _replicaServerGen = -1;
    _layerServerGens = new HashMap<Integer, Long>();
    _status = Status.PENDING;
    _updateUrl = updateUrl;
    // A null status URL cannot be polled, so the instance starts as FAILED with an error, and
    // GeodatabaseStatusPollHelper.isComplete counts FAILED as complete.
    if (_updateUrl == null) {
      _error = new ServerError("Part of the request or sync. process has failed and no status url is available.");
      _status = Status.FAILED;
    }
  }

  GeodatabaseStatusInfo(String serviceUrl, String jobId) {
    _responseType = ResponseType.NORMAL;
    _replicaServerGen = -1;
    _layerServerGens = new HashMap<Integer, Long>();
    _status = Status.PENDING;
    // The status URL is built from the service URL and the job id; for example, serviceUrl "S" and
    // jobId "j1" give "S/jobs/j1".
    _updateUrl = serviceUrl + "/jobs/" + jobId;
    _jobId = jobId;
    if (_updateUrl == null) {
      _error = new ServerError("Part of the request or sync. process has failed and no status url is available.");
      _status = Status.FAILED;
    }
  }

  /**
   * Represents download progress rather than a server status: the status stays PENDING and
   * isDownloading returns true.
   */
  GeodatabaseStatusInfo(long currentPos, long size, String jobId) {
    _status = Status.PENDING;
    _responseType = ResponseType.NORMAL;
    _replicaServerGen = -1;
    _layerServerGens = new HashMap<Integer, Long>();
    _jobId = jobId;
    _isDownloading = true;
    _totalRead = currentPos;
    _downloadSize = size;
  }

  public static GeodatabaseStatusInfo fromJson(JsonParser jp)
      throws IOException {
    return fromJson(jp, "");
  }

  /**
   * Returns null when GeometryJsonUtils.isStartObject rejects the parser. The job id is assigned
   * after parsing because fromJsonInternal never reads one from the body.
   */
  public static GeodatabaseStatusInfo fromJson(JsonParser jp, String jobId)
      throws IOException {
    if (!GeometryJsonUtils.isStartObject(jp))
      return null;

    GeodatabaseStatusInfo info = new GeodatabaseStatusInfo();
    fromJsonInternal(jp, info);

    info._jobId = jobId;
    return info;
  }

  /**
   * The parser must be on the object's START_OBJECT token. Each pass reads a field name, moves to
   * its value and leaves the parser on that value's last token, so the next nextToken reaches the
   * following name. Fields are applied in document order, so a later field overwrites an earlier
   * effect on the same member.
   */
  private static void fromJsonInternal(JsonParser jp, GeodatabaseStatusInfo info) throws IOException {
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      if (fieldName.equals(REPLICA_NAME_FIELD)) {
        
        info._replicaName = textOrNull(jp);
      } else if (fieldName.equals(REPLICA_SERVER_GEN_FIELD)) {
        
          // A numeric replica generation replaces the -1 default, which makes toJson emit it.
          info._replicaServerGen = jp.getLongValue();
      } else if (fieldName.equals(LAYER_SERVER_GENS_FIELD)) {
        
        JsonToken currentToken = jp.getCurrentToken();
        // Layer generations may come as a real array or, in the branch below, as text holding an
        // array.
        if (currentToken == JsonToken.START_ARRAY) {
          parseLayerInfo(jp, info);
        } else if (currentToken == JsonToken.VALUE_STRING) {
          // the layer generations may also arrive as a JSON array encoded in a string
          String layerValues = jp.getText();
          // The string is parsed with a second parser; for example, "[{\"id\":0,\"serverGen\":5}]"
          // yields entry 0→5. A string that does not start with an array is ignored, and jp2 is
          // closed after use.
          JsonParser jp2 = GeometryJsonUtils.createParser(layerValues);
          jp2.nextToken();
          JsonToken token = jp2.getCurrentToken();
          if (token == JsonToken.START_ARRAY)
            parseLayerInfo(jp2, info);
          jp2.close();
        }
      } else if (fieldName.equals(SUBMISSION_TIME_FIELD)) {
        info._submissionTime = jp.getLongValue();
      } else if (fieldName.equals(LAST_UPDATED_TIME_FIELD)) {
        info._lastUpdateTime = jp.getLongValue();
      } else if (fieldName.equals(STATUS_FIELD)) {
        // Unknown status text becomes null here (see Status.fromString).
        info._status = Status.fromString(jp.getText());
      } else if (fieldName.equals(RESULT_URL_FIELD)) {
        
          info._resultUrl = textOrNull(jp);
      } else if (fieldName.equals(UPDATE_URL_FIELD)) {
        
          info._updateUrl = textOrNull(jp);
      } else if (fieldName.equals(RESPONSE_TYPE_FIELD)) {
        
          // Any response type other than the three known strings becomes NORMAL.
          info._responseType = ResponseType.fromString(jp.getText());
      } else if (fieldName.equals(ERROR_FIELD)) {
        // An error forces FAILED, but a "status" field later in the same object overwrites it. For
        // example, {"error":{...},"status":"Completed"} ends as COMPLETED.
        info._error = ServerError.fromJson(jp);
        info._status = Status.FAILED;
      } else if (fieldName.equals(REPLICA_ID_FIELD)) {
        
          info._replicaId = textOrNull(jp);
      } else {
        // skipChildren passes over the whole value of an unknown field, so nested objects or
        // arrays don't throw off the name/value loop.
        jp.skipChildren();
      }
    }
  }

  /**
   * The parser must be on START_ARRAY. Each object element adds one map entry, and scalar elements
   * are passed over. A missing key defaults to -1, so {"serverGen":7} stores -1→7, and a repeated
   * id replaces the earlier entry.
   */
  private static void parseLayerInfo(JsonParser jp, GeodatabaseStatusInfo info)
      throws IOException {
    while (jp.nextToken() != JsonToken.END_ARRAY) {
      if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
        int id = -1;
        long serverGen = -1;
        while (jp.nextToken() != JsonToken.END_OBJECT) {
          String fieldName = jp.getCurrentName();
          jp.nextToken();
          if ("id".equals(fieldName)) {
            id = jp.getIntValue();
          } else if ("serverGen".equals(fieldName)) {
            serverGen = jp.getLongValue();
          } else {
            jp.skipChildren();
          }
        }
        info.getLayerServerGens().put(new Integer(id),
            new Long(serverGen));
      }
    }
  }

  /**
   * An explicit JSON null becomes Java null instead of the token's text.
   */
  private static String textOrNull(JsonParser jp) throws IOException {
    return jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText();
  }

  public long getDownloadSize() {
    return _downloadSize;
  }

  public ServerError getError() {
    return _error;
  }

  public String getGeodatabaseId() {
    return this._replicaId;
  }

  public String getGeodatabaseName() {
    return this._replicaName;
  }

  public String getJobId() {
    return this._jobId;
  }

  public long getLastUpdatedTime() {
    return this._lastUpdateTime;
  }

  /**
   * Gets a map of layer ids to their server generations.
   */
  Map<Integer, Long> getLayerServerGens() {
    return this._layerServerGens;
  }

  /**
   * Gets the replica server generation.
   */
  long getReplicaServerGen() {
    return this._replicaServerGen;
  }

  /**
   * Gets the response type.
   */
  ResponseType getResponseType() {
    return this._responseType;
  }

  public String getResultUrl() {
    return _resultUrl;
  }

  public Status getStatus() {
    return _status;
  }

  public long getSubmissionTime() {
    return this._submissionTime;
  }

  public long getTotalBytesDownloaded() {
    return _totalRead;
  }

  public String getUpdateUrl() {
    return _updateUrl;
  }

  /**
   * True only when the response type is NO_EDITS.
   */
  public boolean hasNoEdits() {
    return this._responseType == ResponseType.NO_EDITS;
  }

  public boolean isDownloading() {
    return _isDownloading;
  }

  public void setUpdateUrl(String updateUrl) {
    this._updateUrl = updateUrl;
  }

  /**
   * Only COMPLETED counts as success; COMPLETED_WITH_ERRORS returns false even though polling
   * treats it as finished.
   */
  boolean succeeded() {
    return Status.COMPLETED == _status;
  }

  /**
   * Writes the fields that fromJsonInternal understands, except error, so the output can be read
   * back with fromJson. The job id and download progress are not included.
   */
  public String toJson() throws IOException {
    StringWriter strWriter = new StringWriter();
    JsonGenerator gen;

    gen = GeometryJsonUtils.createGenerator(strWriter);
    gen.writeStartObject();

    gen.writeStringField(RESPONSE_TYPE_FIELD, _responseType.getValue());
    
    // -1 is the unset sentinel, so a replica generation that was never read is left out rather
    // than written as -1.
    if (this._replicaServerGen > -1)
      gen.writeNumberField(REPLICA_SERVER_GEN_FIELD, this._replicaServerGen);

    // An empty map writes no layerServerGens key. Entries come in HashMap iteration order, not
    // sorted by id.
    if (!this._layerServerGens.isEmpty()) {
      gen.writeFieldName(LAYER_SERVER_GENS_FIELD);
      gen.writeStartArray();
      for (Integer layerId : this._layerServerGens.keySet()) {
        gen.writeStartObject();
        gen.writeNumberField("id", layerId.intValue());
        gen.writeNumberField("serverGen", this._layerServerGens.get(layerId).longValue());
        gen.writeEndObject();
      }
      gen.writeEndArray();
    }

    gen.writeStringField(RESULT_URL_FIELD, _resultUrl);
    gen.writeStringField(REPLICA_NAME_FIELD, _replicaName);
    gen.writeStringField(REPLICA_ID_FIELD, _replicaId);

    gen.writeNumberField(SUBMISSION_TIME_FIELD, this._submissionTime);
    gen.writeNumberField(LAST_UPDATED_TIME_FIELD, this._lastUpdateTime);
    // A null status, which results from an unrecognised status string, is written as JSON null.
    gen.writeStringField(STATUS_FIELD, _status == null ? null : _status.getValue());
    gen.writeStringField(UPDATE_URL_FIELD, _updateUrl);

    gen.writeEndObject();
    // Closing the generator flushes its buffered output into strWriter; reading the string before
    // this could return incomplete JSON.
    gen.close();

    return strWriter.toString();
  }

  /**
   * Does nothing unless the response type is REGISTER_DATA. In that case it fetches the JSON at
   * the result URL and merges it into this instance through fromJsonInternal. Fields present in
   * that document overwrite current values, absent ones keep theirs, and an error field sets
   * FAILED. The parser is closed in the finally block even when parsing throws.
   */
  public void updateFromResult(UserCredentials userCreds) throws IOException {
    if (this._responseType == ResponseType.REGISTER_DATA) {
      String url = this._resultUrl;

      JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(
          url, null, ServiceCredentials.create(url, userCreds));

      try {
        // A null parser, or a response that is not an object, leaves the instance unchanged.
        if (jp != null && GeometryJsonUtils.isStartObject(jp)) {
          fromJsonInternal(jp, this);
        }
      } finally {
        if (jp != null)
          jp.close();
      }
    }
  }
}
