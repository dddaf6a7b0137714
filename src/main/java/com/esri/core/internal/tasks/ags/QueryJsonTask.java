/*
 * Runs a layer query and returns the whole response as a JSON string. The path is serviceURL plus
 * /query, or plus /dynamicLayer/query when the DynamicLayerQueryInput reports a dynamic layer. The
 * response is read into a Jackson tree and serialized back to text.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.ags.query.DynamicLayerQueryInput;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class QueryJsonTask extends ServiceTask{
  
  private static final long serialVersionUID = 1L;

 
  public QueryJsonTask(DynamicLayerQueryInput params, String serviceURL, 
      UserCredentials userCredentials) {
    super(params, serviceURL, userCredentials);
  }
  
  @Override
  public Object execute() throws Exception {
    return queryJson();
  }

  public String queryJson() throws Exception{
    JsonParser parser = null;
    try {

      // The cast requires the action input to be a DynamicLayerQueryInput, which the only
      // constructor ensures.
      DynamicLayerQueryInput information = (DynamicLayerQueryInput) actionInput;
      parser = JsonRequestHandler.fetchJsonAuthenticated(serviceURL + (information.isDynamicLayer() ? "/dynamicLayer" : "") + "/query",
          actionInput.generateRequestParams(), this.getServiceCredentials());

      return new ObjectMapper().readTree(parser).toString();

    } finally {
      // The parser stays null if the fetch throws, hence the check before closing.
      if (parser != null)
        parser.close();
    }
  }

}
