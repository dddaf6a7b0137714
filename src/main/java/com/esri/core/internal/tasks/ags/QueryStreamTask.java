/*
 * Runs a layer query and returns the response as an open InputStream, choosing /query or
 * /dynamicLayer/query as QueryJsonTask does. The stream is returned unread, and nothing here
 * closes it, so reading and closing it fall to the caller.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.ags.query.DynamicLayerQueryInput;
import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.util.Map;
import java.io.IOException;

public class QueryStreamTask extends ServiceTask {

  private static final long serialVersionUID = 1L;

  public QueryStreamTask(DynamicLayerQueryInput params, String serviceURL, 
      UserCredentials userCredentials) {
    super(params, serviceURL, userCredentials);
  }

  @Override
  public Object execute() throws Exception {
    return queryStream();
  }

  public InputStream queryStream() throws Exception{
    DynamicLayerQueryInput information = (DynamicLayerQueryInput) actionInput;
    Map<String, String> requestParams = actionInput.generateRequestParams();
    // These puts overwrite any f value from the input and ask the service for streamed JSON.
    requestParams.put("f", "json");
    requestParams.put("jsonStream", "true");

    return PortalRequestHandler.openStreamWithAuth(serviceURL + (information.isDynamicLayer() ? "/dynamicLayer" : "") + "/query",
        requestParams, this.getServiceCredentials());
  }
}
