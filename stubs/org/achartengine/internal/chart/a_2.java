/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

import org.achartengine.internal.model.ValueObject;

/** A chart that draws itself into a rectangle of a canvas. */
public abstract class a_2 implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Draws the chart into the rectangle at (x, y) of the given width and height. */
  public abstract void a(Canvas canvas, int x, int y, int width, int height, Paint paint);

  /** The item drawn under (x, y) by the last draw, or null. */
  public ValueObject itemAt(float x, float y) {
    return null;
  }
}
