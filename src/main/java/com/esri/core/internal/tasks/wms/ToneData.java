package com.esri.core.internal.tasks.wms;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

/**
 * Sends a GetMap request to a WMS map URL and returns the image bytes.
 */
public class ToneData extends ServiceTask<byte[]> {

  private static final long serialVersionUID = 1L;

  public ToneData(BaseMapActivity request, String mapUrl, UserCredentials credentials) {
    super(request, mapUrl, credentials);
  }

  @Override
  public byte[] execute() {
    return PortalRequestHandler.fetchBytesWithAuth(serviceURL, ((BaseMapActivity) actionInput).generateRequestParams(),
        ServiceCredentials.create(serviceURL, credentials));
  }
}
