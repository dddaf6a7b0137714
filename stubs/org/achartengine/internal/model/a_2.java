/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A titled list of values, each with an optional label (the categories of a bar or pie chart). */
public class a_2 implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String title;
  private final List<String> labels = new ArrayList<String>();
  private final List<Double> values = new ArrayList<Double>();

  public a_2(String title) {
    this.title = title;
  }

  /** Adds a value without a label. */
  public void a(double value) {
    a(null, value);
  }

  /** Adds a labelled value. */
  public void a(String label, double value) {
    labels.add(label);
    values.add(value);
  }

  /** The value at index i. */
  public double b(int i) {
    return values.get(i);
  }

  /** The number of values. */
  public int c() {
    return values.size();
  }

  public String getLabel(int i) {
    return labels.get(i);
  }

  /** The values as an x/y series, value i at x = i + 1. */
  public h d() {
    h series = new h(title);
    for (int i = 0; i < values.size(); i++) {
      series.a(i + 1, values.get(i));
    }
    return series;
  }
}
