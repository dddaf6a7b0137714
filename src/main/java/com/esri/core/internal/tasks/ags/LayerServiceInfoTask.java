/*
 * Fetches a layer's JSON description and parses it into a LayerServiceInfo tagged with the service
 * URL. With the DynamicLayerParams constructor, the request carries that input's generated
 * parameters. The other constructors pass a null input, and then no parameters are sent.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.codehaus.jackson.JsonParser;

public class LayerServiceInfoTask extends ServiceTask{
  
  private static final long serialVersionUID = 1L;

  public LayerServiceInfoTask(String url, UserCredentials userCredentials){
    super(null, url, userCredentials);
  }
  
  public LayerServiceInfoTask(DynamicLayerParams params, String url, UserCredentials userCredentials) {
    super(params, url, userCredentials);
  }
  
  public LayerServiceInfoTask(String url, UserCredentials userCredentials, TaskListener<LayerServiceInfo> callback){
    super(null, url, userCredentials, callback);
  }
  
  public LayerServiceInfo fetchLayerServiceInfo() throws Exception, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

    JsonParser jsonInfo = JsonRequestHandler.fetchJsonWithCredentials(
        this.serviceURL,
        actionInput != null ? actionInput.generateRequestParams() : null,
        getServiceCredentials());
    
    final LayerServiceInfo layerServiceInfo;
    // The parser is closed in finally, so it is released even when parsing throws. If the fetch
    // itself throws, there is no parser to close.
    try {
      layerServiceInfo = LayerServiceInfo.fromJson(jsonInfo);
    } finally {
      jsonInfo.close();
    }

    // Set after parsing, so the returned info carries this task's serviceURL.
    layerServiceInfo.setURL(this.serviceURL);

    return layerServiceInfo;
  }

  
  @Override
  public Object execute() throws Exception, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException {
    
    return fetchLayerServiceInfo();
  }
}
