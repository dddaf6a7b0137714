/*
 * Reuses the map export flow but sends the request to the service URL exactly as stored, without
 * adding a path segment.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import java.io.IOException;

/**
 * Export map task that requests the service URL as given, without appending
 * /export.
 */
public class ExportMapUrlTask extends ExportMapTask {

  private static final long serialVersionUID = 1L;

public ExportMapUrlTask(ExportMapParams params, String url, UserCredentials credentials) {
    super(params, url, credentials);
  }

  public ExportMapUrlTask(ExportMapParams params, String url, UserCredentials credentials,
      TaskListener<byte[]> taskCallback) {
    super(params, url, credentials, taskCallback);
  }

  /**
   * Because the inherited execute calls exportMap, this override alone reroutes the request, and
   * the execute override here calls it as well.
   */
  @Override
  public byte[] exportMap() throws Exception {
    return PortalRequestHandler.fetchBytesIntercepted(getServiceURL(),
        actionInput.generateRequestParams(), getServiceCredentials(), null);
  }

  @Override
  public byte[] execute() throws Exception {
    return exportMap();
  }

}
