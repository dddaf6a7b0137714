package com.esri.core.internal.tasks.wms;

/**
 * A WMS GetCapabilities request.
 */
public class DestinationEntry extends WmsRequest {

  private static final long serialVersionUID = 1L;

  public DestinationEntry() {
    super("GetCapabilities");
  }

  @Override
  public boolean validate() {
    return true;
  }
}
