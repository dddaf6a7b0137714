/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.renderer;

import android.graphics.Color;

import java.io.Serializable;

/** How one series (or one bar or slice) is painted: its fill colour and its edge colour. */
public class b_2 implements Serializable {
  private static final long serialVersionUID = 1L;
  int color = Color.BLUE;
  int edgeColor = Color.TRANSPARENT;

  /** The edge colour. */
  public void a(int color) {
    this.edgeColor = color;
  }

  /** The fill colour. */
  public void b(int color) {
    this.color = color;
  }

  public int getColor() {
    return color;
  }

  public int getEdgeColor() {
    return edgeColor;
  }
}
