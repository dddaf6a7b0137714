/*
 * Fetches a map service's JSON description from its URL with no request parameters and parses it,
 * together with that URL, into a MapServiceInfo. The constructors pass no action input, and
 * execute delegates to fetchMapServiceInfo.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.ags.MapServiceInfo;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class MapServiceInfoTask extends ServiceTask{

  private static final long serialVersionUID = 1L;
  
  public MapServiceInfoTask(String url, UserCredentials userCredentials){
    // With no action input, the request carries no parameters.
    super(null, url, userCredentials);
  }
  
  public MapServiceInfoTask(String url, UserCredentials userCredentials,
      TaskListener<MapServiceInfo> callback) {
    super(null, url, userCredentials, callback);
  }
  
  public MapServiceInfo fetchMapServiceInfo() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    
    // The parser from the credentialed request is passed directly to MapServiceInfo.fromJson along
    // with the URL.
    return MapServiceInfo.fromJson(JsonRequestHandler.fetchJsonWithCredentials(this.serviceURL, null, getServiceCredentials()), this.serviceURL);
  }

  
  @Override
  public Object execute() throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException {
    
    return fetchMapServiceInfo();
  }
}
