package com.esri.core.tasks.tilecache;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Submits an export tiles job (or, in estimate mode, a size estimate job) to a tiled map service,
 * then polls it until it ends.
 */
class RequestAndPollTileCacheTask extends ServiceTask<ExportTileCacheStatus> {

  private static final long serialVersionUID = 1L;

  private final PollingHelper<TileCacheJobResource, GPJobResource.JobStatus> _pollingHelper =
      new PollingHelper<TileCacheJobResource, GPJobResource.JobStatus>();
  private final TaskListener<ExportTileCacheStatus> _requestAcceptedListener;
  private boolean _estimateSize;

  public RequestAndPollTileCacheTask(ExportTileCacheParameters parameters, String serviceURL, UserCredentials credentials,
      TaskListener<ExportTileCacheStatus> requestListener, TaskListener<ExportTileCacheStatus> listener) {
    super(parameters, serviceURL, credentials, listener);
    _requestAcceptedListener = requestListener;
  }

  /** True submits to estimateExportTilesSize instead of exportTiles. */
  public void setEstimateSize(boolean estimateSize) {
    _estimateSize = estimateSize;
  }

  public void setStatusCallback(ExportTileCacheStatusCallback callback, CallbackListener<?> errorListener) {
    _pollingHelper.setCallbacks(callback, errorListener);
  }

  @Override
  public ExportTileCacheStatus execute() throws IOException {
    String taskUrl = getServiceURL() + (_estimateSize ? "/estimateExportTilesSize" : "/exportTiles");

    JsonParser parser = JsonRequestHandler.fetchJsonWithCredentials(taskUrl + "/submitJob",
        ((ExportTileCacheParameters) getActionInput()).generateRequestParams(), getServiceCredentials());
    TileCacheJobResource submitted;
    try {
      submitted = new TileCacheJobResource(GPJobResource.fromJson(parser));
    } finally {
      parser.close();
    }

    // The caller keeps a checkpoint of the accepted job before polling starts.
    if (_requestAcceptedListener != null)
      _requestAcceptedListener.onCompletion((short) 1, new ExportTileCacheStatus(submitted, getServiceURL()));

    TileCacheJobResource last = _pollingHelper.poll(1000, taskUrl, getCredentials(), submitted.getJobStatus(),
        new TileCacheJobPollHelper(submitted.getJobID(), submitted));
    return new ExportTileCacheStatus(last, getServiceURL());
  }
}
