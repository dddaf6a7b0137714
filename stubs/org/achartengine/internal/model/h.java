/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A titled series of x/y points, in the order added. */
public class h implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String title;
  final List<double[]> points = new ArrayList<double[]>();

  public h(String title) {
    this.title = title;
  }

  /** Adds the point (x, y). */
  public void a(double x, double y) {
    points.add(new double[] { x, y });
  }

  public String getTitle() {
    return title;
  }

  public int size() {
    return points.size();
  }

  public double getX(int i) {
    return points.get(i)[0];
  }

  public double getY(int i) {
    return points.get(i)[1];
  }
}
