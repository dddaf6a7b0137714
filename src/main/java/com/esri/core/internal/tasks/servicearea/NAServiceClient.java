package com.esri.core.internal.tasks.servicearea;

import static com.esri.core.internal.util.GeometryJsonUtils.asParseException;
import static com.esri.core.internal.util.GeometryJsonUtils.close;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.na.NetworkDescription;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * The requests the clients of a network analysis layer share: the layer's description (its
 * network and default parameters) and a solve.
 */
abstract class NAServiceClient {

  final NATaskParameters params;
  final String url;
  final UserCredentials credentials;

  NAServiceClient(NATaskParameters params, String url, UserCredentials credentials) {
    this.params = params;
    this.url = url;
    this.credentials = credentials;
  }

  /** The layer's description; the caller reads it and closes the parser. */
  JsonParser fetchDescription() {
    Map<String, String> query = new HashMap<String, String>();
    query.put("f", "json");
    return JsonRequestHandler.fetchJsonWithCredentials(url, query, ServiceCredentials.create(url, credentials));
  }

  /** Posts the parameters to the layer's solve operation; the caller reads the answer. */
  JsonParser solve(String operation) throws IOException {
    return JsonRequestHandler.fetchJsonPost(url + "/" + operation, params.generateRequestParams(), true,
        ServiceCredentials.create(url, credentials));
  }

  /** The network the layer solves on, with its attributes and defaults. */
  public NetworkDescription getNetworkDescription() {
    JsonParser parser = fetchDescription();
    try {
      return NetworkDescription.fromJson(parser);
    } catch (IOException e) {
      throw new EsriServiceException("The network description could not be read: " + e.getMessage());
    } finally {
      close(parser);
    }
  }
}
