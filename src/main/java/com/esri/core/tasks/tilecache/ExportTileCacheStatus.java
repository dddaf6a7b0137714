package com.esri.core.tasks.tilecache;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This class defines a single export tile cache status message resource for
 * a submitted job.
 */
public class ExportTileCacheStatus {

  /**
   * Property name for the {@code serviceUrl} field in the JSON representation
   * of the job. The type of the associated value is a String.
   */
  private static final String SERVICE_URL_FIELD = "serviceUrl";

  /**
   * Property name for the {@code jobID} field in the JSON representation of
   * the job. The type of the associated value is a String.
   */
  private static final String JOB_ID_FIELD = "jobID";

  private String mServiceUrl;
  private String mJobId;

  private String _downloadFilename;
  private long _downloadSize;
  private long _totalFiles;
  private long _filesRead;
  private long _totalRead;
  private boolean _isDownloading;

  private TileCacheJobResource mJobResource;

  /**
   * This method returns the ID of the submitted job. The ID of the job
   * resource is preferred when one is present.
   *
   * @return the job ID
   */
  public String getJobID() {
    // A status rebuilt from JSON has no job resource, so it falls back to the stored ID.
    return mJobResource != null ? mJobResource.getJobID() : mJobId;
  }

  /**
   * Returns the {@link GPJobResource} of the tile cache job.
   *
   * @return the job resource
   */
  public GPJobResource getJobResource() {
    return mJobResource != null ? mJobResource.getGPJobResource() : null;
  }

  /**
   * Returns the service URL where the resource for this job exists.
   *
   * @return the URL
   */
  public String getUrl() {
    return mServiceUrl;
  }

  /**
   * Gets the name of the file that is being downloaded.
   *
   * @return the filename
   * @see #isDownloading()
   */
  public String getDownloadFilename() {
    return _downloadFilename;
  }

  /**
   * Gets the size of the file that is being downloaded.
   *
   * @return the file size, in bytes
   * @see #isDownloading()
   */
  public long getDownloadSize() {
    return _downloadSize;
  }

  /**
   * Gets the total number of files in this job, both downloaded and remaining.
   *
   * @return the total number of files
   */
  public long getTotalFiles() {
    return _totalFiles;
  }

  /**
   * Gets the total number of files downloaded locally.
   *
   * @return the number of files downloaded
   */
  public long getTotalFilesDownloaded() {
    return _filesRead;
  }

  /**
   * Gets the total number of bytes of all the files downloaded.
   *
   * @return the number of bytes downloaded
   */
  public long getTotalBytesDownloaded() {
    return _totalRead;
  }

  /**
   * Indicates whether or not there is an active file download occuring.
   *
   * @return true if a file is currently being downloaded, false otherwise
   */
  public boolean isDownloading() {
    return _isDownloading;
  }

  /**
  * Get the tile cache job resource
  * @return A TileCacheJobResource
  */
  public TileCacheJobResource getTileCacheJobResource() {
    return mJobResource;
  }

  /**
   * Returns the job status, such as Submitted and Succeeded.
   *
   * @return the status
   * @see GPJobResource.JobStatus
   */
  public GPJobResource.JobStatus getStatus() {
    // While downloading, the job counts as succeeded only when both the file count and the byte
    // count reach their totals. For example, 3 of 3 files with 100 of 120 bytes is still
    // EXECUTING.
    if (_isDownloading) {
      if (_filesRead == _totalFiles && _totalRead == _downloadSize) {
        return GPJobResource.JobStatus.SUCCEEDED;
      } else {
        return GPJobResource.JobStatus.EXECUTING;
      }
    } else {
      // Before any download, the status comes from the job resource, or is SUBMITTED when there is
      // none.
      return mJobResource != null ?
          mJobResource.getJobStatus() :
          GPJobResource.JobStatus.SUBMITTED;
    }
  }

  /**
   * This method returns the String representation of the JSON object that is
   * returned when requesting the status of a job. The returned string can be
   * deserialized using {@link #fromJson(JsonParser)}.
   * <p>
   * 
   * The following is the JSON
   * 
   * <pre>
   * {
   *    "serviceUrl" : "https://tiles.example/running_job_id",
   *    "jobID" : "running_job_id"
   * }
   * </pre>
   * 
   * @return the JSON
   */
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator jsonGen = GeometryJsonUtils.createGenerator(writer);

    jsonGen.writeStartObject();

    jsonGen.writeStringField(SERVICE_URL_FIELD, mServiceUrl);
    // Writes the resolved ID, so the resource's ID is kept when it is present. Only the URL and
    // the ID are written. fromJson restores neither the job resource nor the download progress, so
    // a restored status reports SUBMITTED.
    jsonGen.writeStringField(JOB_ID_FIELD, getJobID());

    jsonGen.writeEndObject();

    jsonGen.close();

    return writer.toString();
  }

  /**
   * Creates an {@code ExportTileCacheStatus} instance from a input JSON
   * representation.
   *
   * @param json the JSON parser to generate an instance from
   * @return a {@link ExportTileCacheStatus} instance, or null if the parser
   *          is not positioned at a JSON object
   */
  public static ExportTileCacheStatus fromJson(JsonParser json) throws IOException {

    if (!GeometryJsonUtils.isStartObject(json)) {
      return null;
    }

    ExportTileCacheStatus status = new ExportTileCacheStatus();
    while (json.nextToken() != JsonToken.END_OBJECT) {
      String currentName = json.getCurrentName();
      json.nextToken(); // move to value
      if (currentName.equals(SERVICE_URL_FIELD)) {
        status.mServiceUrl = json.getText();
      } else if (currentName.equals(JOB_ID_FIELD)) {
        status.mJobId = json.getText();
      } else {
        json.skipChildren();
      }
    }

    return status;
  }

  /**
   * Status with only an ID and a URL. getStatus returns SUBMITTED and getJobResource has no
   * resource to use.
   */
  ExportTileCacheStatus(String url, String jobId) {
    mServiceUrl = url;
    mJobId = jobId;
  }

  protected ExportTileCacheStatus() {
  }

  /**
   * Status for a job that has been submitted but is not downloading.
   */
  ExportTileCacheStatus(TileCacheJobResource jobResource, String url) {
    mJobResource = jobResource;
    mServiceUrl = url;
  }

  /**
   * Download-progress status. mServiceUrl stays null, so toJson writes a null serviceUrl.
   */
  ExportTileCacheStatus(TileCacheJobResource jobResource,
                        long filesDownloaded,
                        long filesToDownload,
                        String currentFile,
                        long bytesDownloaded,
                        long bytesToDownload) {
    mJobResource = jobResource;

    _filesRead = filesDownloaded;
    _totalFiles = filesToDownload;
    _downloadFilename = currentFile;
    _totalRead = bytesDownloaded;
    _downloadSize = bytesToDownload;
    _isDownloading = true;
  }
}
