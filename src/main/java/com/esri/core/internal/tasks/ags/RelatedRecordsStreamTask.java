/*
 * Queries related records at serviceURL plus /queryRelatedRecords and returns the response as an
 * open InputStream. Nothing here reads or closes the stream.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.ags.query.RelatedRecordsInput;
import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.util.Map;
import java.io.IOException;

public class RelatedRecordsStreamTask extends ServiceTask {
	
	private static final long serialVersionUID = 1L;
	
	public RelatedRecordsStreamTask(RelatedRecordsInput params, String serviceURL, 
      UserCredentials userCredentials) {
    super(params, serviceURL, userCredentials);
  }
	
	@Override
  public Object execute() throws Exception {
    return queryRelatedRecordsStream();
  }
	
	public InputStream queryRelatedRecordsStream() throws Exception{
    Map<String, String> requestParams = actionInput.generateRequestParams();
    // f is forced to json, replacing any value the input generated, and jsonStream=true is added
    // before the stream is opened.
    requestParams.put("f", "json");
    requestParams.put("jsonStream", "true");

    return PortalRequestHandler.openStreamWithAuth(
        serviceURL + "/queryRelatedRecords",
        requestParams, this.getServiceCredentials());
  }
}
