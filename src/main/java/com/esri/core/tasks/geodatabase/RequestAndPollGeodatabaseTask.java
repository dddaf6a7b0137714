/*
 * Submits a generate-geodatabase request and waits for the job. execute asks a
 * GenerateGeodatabaseTask for a status id, tells the optional request listener that the request
 * was accepted, polls that id through a PollingHelper, and stores the id as the returned status's
 * update URL. PollAndFetchGeodatabaseTask later uses that URL as its service URL, so a caller can
 * resume waiting from the returned status.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.geodatabase.GenerateGeodatabaseTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.io.IOException;
import java.net.URISyntaxException;

class RequestAndPollGeodatabaseTask extends ServiceTask<GeodatabaseStatusInfo> {
  private static final long serialVersionUID = 1L;
  
  private PollingHelper<GeodatabaseStatusInfo, GeodatabaseStatusInfo.Status> _pollingHelper;
  /**
   * Set only by the five-argument constructor. When it is null, the acceptance notice is skipped.
   */
  private TaskListener<GeodatabaseStatusInfo> _requestAcceptedListener = null;

  public RequestAndPollGeodatabaseTask(GenerateGeodatabaseParameters parameters, String serviceURL, UserCredentials credentials) {
    super(parameters, serviceURL, credentials);
    _pollingHelper = new PollingHelper<GeodatabaseStatusInfo, GeodatabaseStatusInfo.Status>();
  }

  public RequestAndPollGeodatabaseTask(GenerateGeodatabaseParameters parameters, String serviceURL, UserCredentials credentials, TaskListener<GeodatabaseStatusInfo> requestListener, TaskListener<GeodatabaseStatusInfo>  listener) {
    super(parameters, serviceURL, credentials, listener);
    _pollingHelper = new PollingHelper<GeodatabaseStatusInfo, GeodatabaseStatusInfo.Status>();
    _requestAcceptedListener = requestListener;
  }
  
  /**
   * Registers the callbacks on the polling helper that execute later polls with.
   */
  public void setStatusCallback(GeodatabaseStatusCallback callback, CallbackListener<?> errorListener) {
    _pollingHelper.setCallbacks(callback, errorListener);
  }    
  
  @Override
  public GeodatabaseStatusInfo execute() throws Exception, URISyntaxException {
    
    GeodatabaseStatusInfo status = null;
    String statusId;

    UserCredentials credentials = getCredentials();
    // The cast holds because both constructors take GenerateGeodatabaseParameters as the action
    // input.
    GenerateGeodatabaseParameters actionInput = ((GenerateGeodatabaseParameters)getActionInput());

    statusId = new GenerateGeodatabaseTask(actionInput, getServiceURL(), credentials).getReplicaStatusId();
    if (null != _requestAcceptedListener){
      // The listener gets a new status built from the service URL and the id before polling
      // starts, so it receives the id even if polling later fails.
      _requestAcceptedListener.onCompletion((short)1, new GeodatabaseStatusInfo(getServiceURL(), statusId));
    }
        
	// The status id is passed where PollAndFetchGeodatabaseTask passes its service URL.
	status = _pollingHelper.poll(
              1000, 
              statusId, 
              credentials, 
              GeodatabaseStatusInfo.Status.PENDING, 
              new GeodatabaseStatusPollHelper());
	
    // Recording the id on the result lets a later PollAndFetchGeodatabaseTask poll the same job.
    status.setUpdateUrl(statusId);
    return status;
  }
  
}
