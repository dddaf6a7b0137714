/*
 * Waits for a geodatabase job whose status is already known and returns its result file. The
 * status's update URL becomes the task's service URL. execute polls that URL through a
 * PollingHelper unless the status is already COMPLETED or COMPLETED_WITH_ERRORS, and keeps the
 * latest status for getStatus. It then wraps the result URL in a ServerFile that carries the
 * task's credentials.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerFile;

import java.net.MalformedURLException;

class PollAndFetchGeodatabaseTask extends ServiceTask<ServerFile> {
  private static final long serialVersionUID = 1L;
  private PollingHelper<GeodatabaseStatusInfo, GeodatabaseStatusInfo.Status> _pollingHelper;
  /**
   * Replaced by the polled status in execute, so once execute has run, getStatus reports the
   * latest state.
   */
  private GeodatabaseStatusInfo _status = null;
  public GeodatabaseStatusInfo getStatus(){
    return _status;
  }

  public PollAndFetchGeodatabaseTask(GeodatabaseStatusInfo status, UserCredentials credentials) {
    super(null, status.getUpdateUrl(), credentials);
    _pollingHelper = new PollingHelper<GeodatabaseStatusInfo, GeodatabaseStatusInfo.Status>();
    _status = status;
  }

  public PollAndFetchGeodatabaseTask(GeodatabaseStatusInfo status, UserCredentials credentials, TaskListener<ServerFile> listener) {
    super(null, status.getUpdateUrl(), credentials, listener);
    _pollingHelper = new PollingHelper<GeodatabaseStatusInfo, GeodatabaseStatusInfo.Status>();
    _status = status;
  }
  
  /**
   * Registers the callbacks on the polling helper that execute later polls with.
   */
  public void setStatusCallback(GeodatabaseStatusCallback callback, CallbackListener<?> errorListener) {
    _pollingHelper.setCallbacks(callback, errorListener);
  }  
  
   @Override
  public ServerFile execute() throws MalformedURLException {
    UserCredentials credentials = getCredentials();
    // Skips polling when the status has already finished, whether or not it finished with errors.
    if (!(GeodatabaseStatusInfo.Status.COMPLETED.equals(_status.getStatus()) || GeodatabaseStatusInfo.Status.COMPLETED_WITH_ERRORS.equals(_status.getStatus()))){
      _status = _pollingHelper.poll(
              1000, 
              getServiceURL(), 
              credentials, 
              GeodatabaseStatusInfo.Status.PENDING, 
              new GeodatabaseStatusPollHelper());
    }

    ServerFile file = null;
    // Only a plain COMPLETED status yields a file. COMPLETED_WITH_ERRORS or any other status
    // returns null.
    if (GeodatabaseStatusInfo.Status.COMPLETED.equals(_status.getStatus())) {
      file = new ServerFile(_status.getResultUrl());
      file.setCredentials(getCredentials());
    }
    return file;
  }
}
