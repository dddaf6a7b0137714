package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.value.ImageServiceInfo;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonParseException;
import java.io.IOException;

/**
 * Reads service metadata into an ImageServiceInfo. No action input is set, so only the URL and
 * credentials shape the request.
 */
public class ServiceMetadataTask extends ServiceTask{

  private static final long serialVersionUID = 1L;
  
  /**
   * Creates a ServiceMetadataTask which fetches the JSON metadata of the given
   * service URL.
   * @param serviceURL the URL of the service
   * @param callback the listener of the task
   */
  public ServiceMetadataTask(String serviceURL, UserCredentials userCredentials,
      TaskListener<ImageServiceInfo> callback) {
    super(null, serviceURL, userCredentials, callback);
  }
  
  public ServiceMetadataTask(String service, UserCredentials userCredentials){
    super(null, service, userCredentials);
  }
  
  public ImageServiceInfo fetchServiceMetadata() throws IOException {
    
    // JsonParseException is the only checked exception this declares, so parse failures reach the
    // caller as that type.
    return ImageServiceInfo.parse(JsonRequestHandler.
        fetchJsonWithCredentials(serviceURL, null, 
            getServiceCredentials()), serviceURL);
  }

  @Override
  public Object execute() throws IOException {
    
    return fetchServiceMetadata();
  }

}
