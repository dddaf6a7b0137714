package com.esri.core.internal.tasks.servicearea;

import static com.esri.core.internal.util.GeometryJsonUtils.asParseException;
import static com.esri.core.internal.util.GeometryJsonUtils.close;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.na.RouteResult;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * The client of a route layer of a network analysis service: its description and default
 * parameters, and solve.
 */
public class RouteTaskClient extends NAServiceClient {

  public RouteTaskClient(RouteTaskParameters params, String url, UserCredentials credentials) {
    super(params, url, credentials);
  }

  /** The defaults the layer's description gives. */
  public RouteTaskParameters retrieveDefaultParameters() throws JsonParseException {
    JsonParser parser = fetchDescription();
    try {
      return RouteTaskParameters.fromJson(parser);
    } catch (Exception e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }

  public RouteResult solve() throws JsonParseException {
    JsonParser parser = null;
    try {
      parser = solve("solve");
      return RouteResult.fromJson(parser);
    } catch (Exception e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }
}
