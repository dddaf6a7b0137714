package com.esri.core.internal.tasks.servicearea;

import static com.esri.core.internal.util.GeometryJsonUtils.asParseException;
import static com.esri.core.internal.util.GeometryJsonUtils.close;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.na.ClosestFacilityResult;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * The client of a closest facility layer of a network analysis service: its description and
 * default parameters, and solveClosestFacility.
 */
public class FileItemData extends NAServiceClient {

  public FileItemData(ClosestFacilityParams params, String url, UserCredentials credentials) {
    super(params, url, credentials);
  }

  /** The defaults the layer's description gives. */
  public ClosestFacilityParams getDefaultParams() throws JsonParseException {
    JsonParser parser = fetchDescription();
    try {
      return ClosestFacilityParams.fromJson(parser);
    } catch (Exception e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }

  public ClosestFacilityResult solve() throws JsonParseException {
    JsonParser parser = null;
    try {
      parser = solve("solveClosestFacility");
      return ClosestFacilityResult.fromJson(parser);
    } catch (Exception e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }
}
