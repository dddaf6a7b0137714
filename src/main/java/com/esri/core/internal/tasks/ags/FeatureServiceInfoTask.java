/*
 * Fetches a feature service's JSON description from its URL with no extra request parameters and
 * parses it into a FeatureServiceInfo. The task carries no action input, and execute delegates to
 * fetchFeatureServiceInfo.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class FeatureServiceInfoTask extends ServiceTask{

  private static final long serialVersionUID = 1L;
  
  public FeatureServiceInfoTask(String url, UserCredentials userCredentials){
    // The null gives the base task no action input.
    super(null, url, userCredentials);
  }
  
  public FeatureServiceInfoTask(String url, UserCredentials userCredentials,
      TaskListener<FeatureServiceInfo> taskCallback) {
    super(null, url, userCredentials, taskCallback);
  }
  
  public FeatureServiceInfo fetchFeatureServiceInfo() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    
    // The parser from the credentialed request and the service URL are both handed to
    // FeatureServiceInfo.fromJson, which produces the result.
    return FeatureServiceInfo.fromJson(JsonRequestHandler.fetchJsonWithCredentials(this.serviceURL, null, getServiceCredentials()), this.serviceURL);
  }

  
  @Override
  public Object execute() throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException {
    
    return fetchFeatureServiceInfo();
  }
}
