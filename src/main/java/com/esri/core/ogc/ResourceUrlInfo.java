package com.esri.core.ogc;

/**
 * A ResourceURL of a WMTS layer's capabilities: the URL template of one resource type (tile,
 * FeatureInfo) in one format, for the service's RESTful encoding.
 */
public class ResourceUrlInfo {

  private final String format;
  private final String resourceType;
  private final String template;

  public ResourceUrlInfo(String format, String resourceType, String template) {
    this.format = format;
    this.resourceType = resourceType;
    this.template = template;
  }

  /**
   * The template with placeholders such as {TileMatrix}, {TileRow} and {TileCol}.
   */
  public String getTemplate() {
    return template;
  }

  @Override
  public String toString() {
    return resourceType + ":" + format + " " + template;
  }
}
