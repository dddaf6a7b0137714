/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.renderer;

import org.achartengine.internal.chart.PointStyle;

/** A line series: its colour, the marker drawn at each point and whether markers are filled. */
public class c_2 extends b_2 {
  private static final long serialVersionUID = 1L;
  PointStyle pointStyle;
  boolean fillPoints;

  /** The marker drawn at each point. */
  public void a(PointStyle style) {
    this.pointStyle = style;
  }

  /** Whether markers are filled. */
  public void b(boolean fill) {
    this.fillPoints = fill;
  }

  public PointStyle getPointStyle() {
    return pointStyle;
  }

  public boolean isFillPoints() {
    return fillPoints;
  }
}
