package com.esri.core.internal.tasks.servicearea;

import static com.esri.core.internal.util.GeometryJsonUtils.asParseException;
import static com.esri.core.internal.util.GeometryJsonUtils.close;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.na.ServiceAreaResult;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * The client of a service area layer of a network analysis service: its default parameters, and
 * solveServiceArea.
 */
public class ServiceAreaService extends NAServiceClient {

  public ServiceAreaService(ServiceAreaParameters params, String url, UserCredentials credentials) {
    super(params, url, credentials);
  }

  /** The defaults the layer's description gives. */
  public ServiceAreaParameters defaultParameters() throws JsonParseException {
    JsonParser parser = fetchDescription();
    try {
      return ServiceAreaParameters.fromJson(parser);
    } catch (Exception e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }

  public ServiceAreaResult execute() throws JsonParseException {
    JsonParser parser = null;
    try {
      parser = solve("solveServiceArea");
      return ServiceAreaResult.fromJson(parser);
    } catch (Exception e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }
}
