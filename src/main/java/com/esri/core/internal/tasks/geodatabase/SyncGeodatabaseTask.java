package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.SyncGeodatabaseParameters;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Task that requests the synchronization of a replica and returns the id of the task processing it.
 */
public class SyncGeodatabaseTask  extends ServiceTask {
  private static final long serialVersionUID = 1L;

  public SyncGeodatabaseTask(
      SyncGeodatabaseParameters actionInput, String serviceURL, UserCredentials credentials) {
    super(actionInput, serviceURL, credentials);
  }

  public SyncGeodatabaseTask(SyncGeodatabaseParameters actionInput, String serviceURL, UserCredentials credentials, TaskListener<String> listener) {
    super(actionInput, serviceURL, credentials, listener);
  }

  /**
   * Get the Id of the task processing the synchronization request.
   *
   * @return the last path segment of the returned status URL
   * @throws IOException if the request or the parsing of the response fails
   * @throws URISyntaxException if the status URL is malformed
   */
  public String getSyncStatusId() throws Exception, URISyntaxException  {
    // The synchronize request is a POST of the parameters' request map. The id comes from the
    // "statusUrl" field, found at any depth of the response.
    JsonParser jp = JsonRequestHandler.fetchJsonPost(this.getServiceURL() + "/synchronizeReplica", actionInput.generateRequestParams(), false, this.getServiceCredentials());

    String statusURLStr;
    String[] pathTokens;
    try {
      ObjectMapper mapper = GeometryJsonUtils.getMapper();
      JsonNode root  = mapper.readTree(jp);
      JsonNode statusNode = root.findValue("statusUrl");
      // A missing "statusUrl" becomes "", whose path splits to [""], so the method returns "".
      statusURLStr = statusNode != null ? statusNode.getTextValue() : "";

      URI uri = new URI(statusURLStr);
      String path = uri.getPath();
      pathTokens = path.split("/");
    } finally {
      jp.close();
    }

    // For example, ".../jobs/s9" gives "s9", and a trailing slash is ignored. A bare "/" path
    // splits to an empty array and falls through to the full URL.
    if (pathTokens != null && pathTokens.length > 0) {
      return pathTokens[pathTokens.length - 1];
    }

    return statusURLStr;
  }


    @Override
    public Object execute() throws Exception, URISyntaxException {
        return getSyncStatusId();
    }
}
