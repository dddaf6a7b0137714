package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;

/**
 * The base of the export requests of map and image services (export, exportImage): whether a
 * spatial reference may be sent as well-known text, for services that take WKT, and its JSON.
 */
public abstract class ExportRequestParams extends ActionInput {

  private static final long serialVersionUID = 1L;

  /** Whether the service takes spatial references as WKT; false sends well-known ids. */
  protected boolean wktSupported;
  /** Whether WKT is to be sent where the service takes it. */
  protected boolean wktEnabled;

  /** How the layer asking for the image handles the dateline; set from the layer on each request. */
  protected boolean wrapAroundEnabled;
  protected double centerMeridian;
  protected boolean crossDateline;

  public void setWrapAroundEnabled(boolean wrapAroundEnabled) {
    this.wrapAroundEnabled = wrapAroundEnabled;
  }

  public void setCenterMeridian(double centerMeridian) {
    this.centerMeridian = centerMeridian;
  }

  public void setCrossDateline(boolean crossDateline) {
    this.crossDateline = crossDateline;
  }

  public boolean isWktSupported() {
    return wktSupported;
  }

  public boolean isWktEnabled() {
    return wktEnabled;
  }

  /**
   * The spatial reference as a JSON object with its "wkt", or with its "wkid" when it has no
   * text; null for none.
   */
  protected String toWktJson(SpatialReference sr) {
    if (sr == null)
      return null;
    String wkt = sr.getText();
    if (wkt == null)
      return "{\"wkid\":" + sr.getID() + "}";
    return "{\"wkt\":" + GeometryJsonUtils.toJson(wkt) + "}";
  }
}
