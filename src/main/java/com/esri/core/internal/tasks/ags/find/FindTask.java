/*
 * Runs a find request against a map service. find sends the FindParams-generated parameters to the
 * service URL with /find appended, using the task's credentials. parseResults streams the reply
 * and turns each element of its results array into a FindResult. execute returns that list, which
 * is null rather than empty when nothing was found.
 */
package com.esri.core.internal.tasks.ags.find;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.find.FindResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The task that queries a map service given the paramaters specified
 * {@link FindParams}. The query returns results of type {@link FindResult}.
 */
public class FindTask extends ServiceTask {

  private static final long serialVersionUID = 1L;

  public FindTask(FindParams params, String endPoint, UserCredentials creds,
      TaskListener<List<FindResult>> listener) {

    super(params, endPoint, creds, listener);
  }
  public List<FindResult> find() throws Exception {

    List<FindResult> results = null;
    // Starts as null so the finally block can tell whether the request got as far as returning a
    // parser.
    JsonParser jsonParser = null;
    
    try {
      jsonParser = JsonRequestHandler.fetchJsonAuthenticated(getServiceURL() + "/find", 
          actionInput.generateRequestParams(), getServiceCredentials());
          
      results = parseResults(jsonParser);
    } finally {
      if (jsonParser != null) {
        jsonParser.close();
      }
    }

    return results;
  }

  @Override
  public Object execute() throws Exception {
    return find();
  }

  /**
   * Same as the other constructor but with no listener.
   */
  public FindTask(FindParams params, String endPoint, UserCredentials creds) {
    super(params, endPoint, creds);
  }

  private List<FindResult> parseResults(JsonParser jsonParser)
      throws IOException {
    List<FindResult> results = null;

    if (!GeometryJsonUtils.isStartObject(jsonParser))
      return null;

    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String id = jsonParser.getCurrentName();
      jsonParser.nextToken();
      if ("results".equals(id)) {
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            // The list is only created on the first element, so a missing or empty results array
            // leaves the return value null.
            if(results == null) {
            	results = new ArrayList<FindResult>();
            }
            results.add(FindResult.fromJson(jsonParser));
            
          }
        }
      } else {
        // Any other top-level field, nested or scalar, is skipped whole.
        jsonParser.skipChildren();
      }
    }
    
    return results;
  }
}
