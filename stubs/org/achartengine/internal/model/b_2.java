/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.model;

/** One pie slice found under a tap: its label, its value and its share of the whole. */
public class b_2 extends ValueObject {
  private final String label;
  private final double value;
  private final double share;

  public b_2(String label, double value, double share) {
    this.label = label;
    this.value = value;
    this.share = share;
  }

  /** The label. */
  public String a() {
    return label;
  }

  /** The value. */
  public double b() {
    return value;
  }

  /** The share of the total, 0..1; NaN when the total is zero. */
  public double c() {
    return share;
  }
}
