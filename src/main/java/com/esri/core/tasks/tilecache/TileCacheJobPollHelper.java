package com.esri.core.tasks.tilecache;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource.JobStatus;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Adapts a tile cache job to the generic polling loop: the polled URL is the job's geoprocessing
 * task (exportTiles or estimateExportTilesSize), whose jobs/{jobId} resource gives the status.
 */
final class TileCacheJobPollHelper implements PollingHelper.StatusCallback<TileCacheJobResource, JobStatus> {

  private final String jobId;
  /** The last state the service reported, kept for a poll that ends in an error. */
  private TileCacheJobResource last;

  /** last: the job's state when polling starts, or null when only its id is known. */
  TileCacheJobPollHelper(String jobId, TileCacheJobResource last) {
    this.jobId = jobId;
    this.last = last;
  }

  @Override
  public boolean isComplete(JobStatus status) {
    return status == JobStatus.SUCCEEDED || status == JobStatus.FAILED || status == JobStatus.CANCELLED
        || status == JobStatus.DELETED || status == JobStatus.TIMED_OUT;
  }

  @Override
  public TileCacheJobResource getStatusObject(String taskUrl, UserCredentials credentials) throws IOException {
    String route = taskUrl + "/jobs/" + jobId;
    JsonParser parser = JsonRequestHandler.fetchJsonWithCredentials(route, null,
        ServiceCredentials.create(route, credentials));
    try {
      last = new TileCacheJobResource(GPJobResource.fromJson(parser));
    } finally {
      parser.close();
    }
    return last;
  }

  @Override
  public JobStatus getStatus(TileCacheJobResource statusObject) {
    return statusObject.getJobStatus();
  }

  /** The job's last reported state; the error itself goes to the polling helper's listener. */
  @Override
  public TileCacheJobResource determineFailedStatus(Exception e) {
    return last;
  }
}
