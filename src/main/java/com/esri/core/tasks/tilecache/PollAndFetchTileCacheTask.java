package com.esri.core.tasks.tilecache;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerFolder;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultParameters;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultTask;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPParameter;
import com.esri.core.tasks.ags.geoprocessing.GPString;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Waits for a submitted export tiles job to end, then returns the folder on the server that holds
 * the tile cache (the job's out_service_url).
 */
class PollAndFetchTileCacheTask extends ServiceTask<ServerFolder> {

  private static final long serialVersionUID = 1L;

  private final PollingHelper<TileCacheJobResource, GPJobResource.JobStatus> _pollingHelper =
      new PollingHelper<TileCacheJobResource, GPJobResource.JobStatus>();
  private final ExportTileCacheStatus _status;

  public PollAndFetchTileCacheTask(ExportTileCacheStatus status, UserCredentials credentials,
      TaskListener<ServerFolder> listener) {
    super(null, status.getUrl() + "/exportTiles", credentials, listener);
    _status = status;
  }

  public void setStatusCallback(ExportTileCacheStatusCallback callback, CallbackListener<?> errorListener) {
    _pollingHelper.setCallbacks(callback, errorListener);
  }

  /** The server folder of the finished job; null when the job did not succeed. */
  @Override
  public ServerFolder execute() throws IOException {
    TileCacheJobResource resource = _status.getTileCacheJobResource();
    if (resource == null || resource.getJobStatus() != GPJobResource.JobStatus.SUCCEEDED) {
      // A status restored from a checkpoint carries only the job id; polling starts by fetching
      // its state.
      resource = _pollingHelper.poll(1000, getServiceURL(), getCredentials(),
          resource != null ? resource.getJobStatus() : GPJobResource.JobStatus.SUBMITTED,
          new TileCacheJobPollHelper(_status.getJobID(), resource));
    }
    if (resource == null || resource.getJobStatus() != GPJobResource.JobStatus.SUCCEEDED)
      return null;

    GPGetJobResultTask resultTask = new GPGetJobResultTask(
        new GPGetJobResultParameters(resource.getGPJobResource(), "out_service_url", false), getServiceURL(),
        getCredentials());
    GPParameter result = resultTask.execute();
    if (!(result instanceof GPString))
      return null;
    String folderUrl = ((GPString) result).getValue();

    JsonParser parser = JsonRequestHandler.fetchJsonWithCredentials(folderUrl, null,
        ServiceCredentials.create(folderUrl, getCredentials()));
    try {
      String name = folderUrl.substring(folderUrl.replaceAll("/+$", "").lastIndexOf('/') + 1).replaceAll("/+$", "");
      return ServerFolder.fromJson(parser, name, getCredentials());
    } finally {
      parser.close();
    }
  }
}
