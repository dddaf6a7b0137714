/*
 * Turns a capabilities text into three flags through case-insensitive substring searches for map,
 * query and data, and keeps the original text for toString.
 */
package com.esri.core.ags;

public class MapServiceCapabilities {

  /**
   * MapService has Data resources.
   */
  private boolean dataSupported;

  /**
   * MapService has Map resources.
   */
  private boolean mapSupported;

  /**
   * MapService has Query resources.
   */
  private boolean querySupported;

  private String capabilities;

  public MapServiceCapabilities(String capabilities) {

    this.capabilities = capabilities;

    // parse the capabilities string for specifics.
    if (capabilities != null && capabilities.length() > 0) {
      // The original text is stored before the parameter is lower-cased, so "Map,Query" sets map
      // and query, leaves data false, and toString still returns "Map,Query".
      capabilities = capabilities.toLowerCase();
      if (capabilities.contains("map"))
        mapSupported = true;

      if (capabilities.contains("query"))
        querySupported = true;

      if (capabilities.contains("data"))
        dataSupported = true;
    }
  }

  public boolean isDataSupported() {
    return dataSupported;
  }

  public boolean isMapSupported() {
    return mapSupported;
  }

  public boolean isQuerySupported() {
    return querySupported;
  }

  @Override
  public String toString() {
    return capabilities;
  }

}
