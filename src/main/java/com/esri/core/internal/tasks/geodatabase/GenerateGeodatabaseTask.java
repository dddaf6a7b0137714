package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GenerateGeodatabaseParameters;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Task that requests the creation of a replica and returns the id of the task processing it.
 */
public class GenerateGeodatabaseTask extends ServiceTask {
  private static final long serialVersionUID = 1L;

  public GenerateGeodatabaseTask(GenerateGeodatabaseParameters actionInput, String serviceURL, UserCredentials credentials) {
    super(actionInput, serviceURL, credentials);

    // super runs before this check, so a null actionInput ends in a NullPointerException here.
    // validate returning false becomes an EsriServiceException.
    if (!actionInput.validate()) {
      throw new EsriServiceException("At least one parameter is missing or incorrect. Note that geodatabase extent and layers parameter are required.");
    }
  }

  public GenerateGeodatabaseTask(GenerateGeodatabaseParameters actionInput, String serviceURL, UserCredentials credentials, TaskListener<String> listener) {
    super(actionInput, serviceURL, credentials, listener);

    if (!actionInput.validate()) {
      throw new EsriServiceException("At least one parameter is missing or incorrect. Note that geodatabase extent and layers parameter are required.");
    }
  }

  /**
   * Get the Id of the task processing the replica request.
   *
   * @return the last path segment of the returned status URL
   * @throws IOException if the request or the parsing of the response fails
   * @throws URISyntaxException if the status URL is malformed
   */
  public String getReplicaStatusId() throws Exception, URISyntaxException {
    // The response is searched for "statusUrl" anywhere in the tree, because findValue walks
    // nested nodes.
    JsonParser jp = JsonRequestHandler.fetchJsonPost(this.getServiceURL() + "/createReplica", actionInput.generateRequestParams(), false, this.getServiceCredentials());
    String statusUrlStr;
    String[] pathTokens;
    try {
      ObjectMapper mapper = GeometryJsonUtils.getMapper();
      JsonNode root = mapper.readTree(jp);

      JsonNode statusUrlNode = root.findValue("statusUrl");
      // If "statusUrl" is missing, the empty string gives path "", which splits to [""], so "" is
      // returned.
      statusUrlStr = statusUrlNode != null ? statusUrlNode.getTextValue() : "";

      URI uri = new URI(statusUrlStr);
      String path = uri.getPath();
      pathTokens = path.split("/");
    } finally {
      jp.close();
    }

    // split drops trailing empty strings, so ".../jobs/j7/" still gives "j7". Only a path of "/"
    // splits to nothing and falls through to return the whole status URL.
    if (pathTokens != null && pathTokens.length > 0) {
      return pathTokens[pathTokens.length - 1];
    }

    return statusUrlStr;
  }

    @Override
    public Object execute() throws Exception, URISyntaxException {
      return getReplicaStatusId();
    }
}
