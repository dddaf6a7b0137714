/*
 * Polls a geodatabase job's status URL for JSON and turns the reply into a GeodatabaseStatusInfo,
 * with the last path segment of the URL as the task id. Any query string on the URL is moved into
 * the request parameters. Every exception is caught and wrapped in the returned result, so
 * fetchStatus reports failures instead of throwing them.
 */
package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * Task for checking the status of other geodatabase tasks.
 */
public class GeodatabaseStatusTask  extends ServiceTask {
	  private static final long serialVersionUID = 1L;

	  public GeodatabaseStatusTask(String serviceURL, UserCredentials credentials) {
	      // There is no action input; the request is built from the service URL alone.
	      super(null, serviceURL, credentials);
	  }

	  public GeodatabaseStatusTask(String serviceURL, UserCredentials credentials, TaskListener<GeodatabaseStatusInfo> listener) {
	      super(null, serviceURL, credentials, listener);
	  }

	  /**
	   *
	   * @return The status of the task.
	   */
	  public GeodatabaseStatusInfo fetchStatus() {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("f", "json");

        String url = this.getServiceURL();
        GeodatabaseStatusInfo result;

	    try {
	      URL uri = new URL(url); 
	      String query = uri.getQuery();

          // Parameters already present in the URL's query are merged into the request and can
          // override "f". "a" with no '=' maps to "". "a=b=c" keeps "b=c". Values are not
          // decoded.
          if(query != null && query.length() > 0) {
        	  String[] paramArray  = query.split("&");
        	  for(String param : paramArray) {
        	    String[] pValues = param.split("=", 2);
        	    params.put(pValues[0], pValues.length>1?pValues[1]:"");
        	  }

        	  // The query is now carried by params, so it is cut off the URL and is not sent
        	  // twice.
        	  url = url.substring(0, url.indexOf('?'));
          }

          String path = new URI(url).getPath();
          // For ".../jobs/j1/" the split drops the trailing empty string, so the last token is
          // "j1"; an empty path splits to [""] and gives "".
          String[] pathTokens = path.split("/");

          String taskId = null;
          if (pathTokens != null && pathTokens.length > 0) {
              taskId = pathTokens[pathTokens.length - 1];
          }

          JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(url, params, this.getServiceCredentials());
          try {
          result =  GeodatabaseStatusInfo.fromJson(jp, taskId);
          // When the reply has no update URL, the original service URL is used, query included.
          if(result.getUpdateUrl() == null)
          {
        	  result.setUpdateUrl(this.getServiceURL());
          }
          } finally {
          jp.close();
          }
        } catch (Exception e) {
          // The failure travels inside the result, so callers check the result rather than
          // catching.
          result = new GeodatabaseStatusInfo(e);
        }

	    return result;
	  }

	  @Override
	  public Object execute() {
	       return fetchStatus();
	  }

}
