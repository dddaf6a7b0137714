/*
 * Keeps the progress of a sync run as a small flat JSON object in a file, so that a later run can
 * read back which steps finished. The constructor loads existing state through fromJson, or
 * prepares the parent folder when the file is not there yet. Each set method changes fields and
 * then rewrites the whole file at once through updateFile and toJson. The boolean queries report
 * the stored flags, and cleanupRecoveryInfo removes the folder once the state is no longer needed.
 * Reader and writer share the field-name constants, so a renamed key stops older files from being
 * read back.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Represents information (state) about a sync process in
 * a file.
 * Used to track a synchronization process in case
 * the app needs to recover.
 */
class SyncProcessRecoveryInfo {

  private static final String ACKNOWLEDGED_UPLOAD_FIELD = "acknowledgedUpload";
  private static final String CLIENT_DELTA_PATH_FIELD = "clientDeltaPath";
  private static final String CREATED_CLIENT_DELTA_FIELD = "createdClientDelta";
  private static final String SYNC_COMPLETE_FIELD = "syncComplete";
  private static final String SYNC_STATUS_URL_FIELD = "syncStatusUrl";
  private static final String UPLOADED_CLIENT_DELTA_FIELD = "uploadedClientDelta";
  /**
   * Marker upload id: setUploadClientDeltaDone stores it as the id but does not set the created or
   * uploaded flags for it.
   */
  final static String UPLOAD_FAILED = "Upload Failed";
  private static final String UPLOAD_ID_FIELD = "uploadId";

  private boolean _acknowledgedUpload;
  private String _clientDeltaPath;
  private boolean _createdClientDelta;
  /**
   * May be null; then nothing is loaded, updateFile writes nothing, and the state lives only in
   * memory.
   */
  private File _recoveredStatusFile;
  private String _syncStatusUrl;
  private boolean _syncComplete;
  private boolean _uploadedClientDelta;
  private String _uploadId;

  /**
   * A missing file is not an error: the fields keep their defaults (false or null) and the folder
   * is made ready for the first write. The stream is closed in finally even when parsing throws,
   * and parse errors reach the caller as IOException.
   */
  public SyncProcessRecoveryInfo(File file) throws IOException {
    _recoveredStatusFile = file;
    if (file != null) {
      if (file.exists()) {
        FileInputStream fs = new FileInputStream(file);
        try {
          JsonParser parser = GeometryJsonUtils.createParser(fs);
          fromJson(parser);
        } finally {
          fs.close();
        }
      } else {
        File parent = file.getParentFile();
        if (!parent.exists()) {
          parent.mkdirs();
        }
      }
    }
  }

  public boolean acknowledgedUpload() {
    return _acknowledgedUpload;
  }

  /**
   * Requires a non-null file from the constructor, since it is dereferenced first. Entries
   * directly inside the folder, the status file included, are deleted before the folder itself.
   * When the thread is interrupted, nothing is deleted and the state stays on disk.
   */
  public void cleanupRecoveryInfo() {
    // The below works only with a flat folder structure.
    File parent = _recoveredStatusFile.getParentFile();
    if (parent == null) {
      return;
    }
    if (!parent.exists())
      return;
    if (Thread.currentThread().isInterrupted())
      return;
    File[] files = parent.listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
    parent.delete();
  }

  public boolean createdClientDelta() {
    return _createdClientDelta;
  }

  /**
   * After each field name, the next token is its value. String fields map JSON null to null, and
   * flags use getBooleanValue. skipChildren passes over unknown fields even when they hold objects
   * or arrays. If the input does not start with an object, every field keeps its default.
   */
  private void fromJson(JsonParser parser) throws JsonParseException, IOException {
    if (!GeometryJsonUtils.isStartObject(parser)) {
      return;
    }

    while (true) {
      JsonToken token = parser.nextToken();
      if (token == JsonToken.END_OBJECT) {
        break;
      }

      String fieldName = parser.getCurrentName();
      token = parser.nextToken();

      if (fieldName.equals(UPLOAD_ID_FIELD)) {
        _uploadId = token == JsonToken.VALUE_NULL ? null : parser.getText();
        continue;
      }
      if (fieldName.equals(CLIENT_DELTA_PATH_FIELD)) {
        _clientDeltaPath = token == JsonToken.VALUE_NULL ? null : parser.getText();
        continue;
      }
      if (fieldName.equals(CREATED_CLIENT_DELTA_FIELD)) {
        _createdClientDelta = parser.getBooleanValue();
        continue;
      }
      if (fieldName.equals(UPLOADED_CLIENT_DELTA_FIELD)) {
        _uploadedClientDelta = parser.getBooleanValue();
        continue;
      }
      if (fieldName.equals(ACKNOWLEDGED_UPLOAD_FIELD)) {
        _acknowledgedUpload = parser.getBooleanValue();
        continue;
      }
      if (fieldName.equals(SYNC_COMPLETE_FIELD)) {
        _syncComplete = parser.getBooleanValue();
        continue;
      }
      if (fieldName.equals(SYNC_STATUS_URL_FIELD)) {
        _syncStatusUrl = token == JsonToken.VALUE_NULL ? null : parser.getText();
        continue;
      }

      // Skip other fields.
      parser.skipChildren();
    }
  }

  public String getClientDeltaPath() {
    return _clientDeltaPath;
  }

  public String getSyncStatusUrl() {
    return _syncStatusUrl;
  }

  public String getUploadId() {
    return _uploadId;
  }

  /**
   * Sets only the acknowledged flag and persists it; the other flags stay as they were.
   */
  public void setAcknowledgedUpdload() {
    _acknowledgedUpload = true;
    updateFile();
  }

  public void setCreatedClientDelta(String dbPath) {
    _clientDeltaPath = dbPath;
    _createdClientDelta = true;
    updateFile();
  }

  /**
   * Completion and status URL are set together, so a single write holds both.
   */
  public void setSyncComplete(String statusUrl) {
    _syncComplete = true;
    _syncStatusUrl = statusUrl;
    updateFile();
  }

  /**
   * Clears completion and the URL but leaves the delta and upload flags as they were.
   */
  public void setSyncFailed() {
    _syncComplete = false;

    _syncStatusUrl = null;
    updateFile();
  }

  /**
   * Any non-null id other than UPLOAD_FAILED sets both the created and uploaded flags; for
   * example, "abc" makes both true. A null id or UPLOAD_FAILED only stores the id, with null
   * clearing it. The flags are never reset here.
   */
  public void setUploadClientDeltaDone(String uploadId) {
    _uploadId = uploadId;
    if (uploadId != null && !uploadId.equals(UPLOAD_FAILED)) {
      _createdClientDelta = true;
      _uploadedClientDelta = true;
    }
    updateFile();
  }

  public boolean syncComplete() {
    return _syncComplete;
  }

  /**
   * Writes all seven fields in a fixed order, with null strings as JSON null, which fromJson reads
   * back as null. Closing the generator flushes it into the StringWriter before toString.
   */
  private String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator json = GeometryJsonUtils.createGenerator(writer);
    json.writeStartObject();
    
    json.writeStringField(UPLOAD_ID_FIELD, _uploadId);
    json.writeStringField(CLIENT_DELTA_PATH_FIELD, _clientDeltaPath);
    json.writeBooleanField(CREATED_CLIENT_DELTA_FIELD, _createdClientDelta);
    json.writeBooleanField(UPLOADED_CLIENT_DELTA_FIELD, _uploadedClientDelta);
    json.writeBooleanField(ACKNOWLEDGED_UPLOAD_FIELD, _acknowledgedUpload);
    json.writeBooleanField(SYNC_COMPLETE_FIELD, _syncComplete);
    json.writeStringField(SYNC_STATUS_URL_FIELD, _syncStatusUrl);

    json.writeEndObject();
    json.close();

    return writer.toString();
  }

  public boolean uploadClientDeltaDone() {
    return _uploadedClientDelta;
  }

  /**
   * PrintStream(File) truncates the file and writes the full JSON on each call. Errors are printed
   * rather than thrown, so callers carry on even when the state was not saved.
   */
  private void updateFile() {
    if (_recoveredStatusFile == null) {
      return;
    }
    PrintStream out = null;
    try {
      out = new PrintStream(_recoveredStatusFile);
      String json = toJson();
      out.print(json);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (out != null)
        out.close();
    }
  }

}
