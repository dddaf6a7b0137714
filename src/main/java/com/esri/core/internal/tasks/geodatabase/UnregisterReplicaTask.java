package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GeodatabaseTaskResult;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import java.io.IOException;

/**
 * Task for unregistering a replica.
 */
public class UnregisterReplicaTask  extends ServiceTask {
  private static final long serialVersionUID = 1L;

  /**
   * actionInput must not be null, because unRegisterReplica builds the POST body from it.
   */
  public UnregisterReplicaTask(ActionInput actionInput, String serviceURL, UserCredentials credentials) {
    super(actionInput, serviceURL, credentials);
  }

  public UnregisterReplicaTask(ActionInput actionInput, String serviceURL, UserCredentials credentials, TaskListener listener) {
    super(actionInput, serviceURL, credentials, listener);
  }

  /**
   * Sends the unregister request as a POST and parses the reply directly into a result. The parser
   * is closed once fromJson returns or throws.
   */
  public GeodatabaseTaskResult unRegisterReplica() throws Exception {
    JsonParser jp = JsonRequestHandler.fetchJsonPost(this.getServiceURL() + "/unRegisterReplica", actionInput.generateRequestParams(), false, this.getServiceCredentials());
    try {
      return GeodatabaseTaskResult.fromJson(jp);
    } finally {
      jp.close();
    }
  }

  @Override
  public Object execute() throws Exception {
      return unRegisterReplica();
  }
}
