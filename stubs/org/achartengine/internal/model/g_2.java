/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The x/y series an x/y chart draws. */
public class g_2 implements Serializable {
  private static final long serialVersionUID = 1L;
  private final List<h> series = new ArrayList<h>();

  /** Adds a series. */
  public void a(h s) {
    series.add(s);
  }

  public int getSeriesCount() {
    return series.size();
  }

  public h getSeriesAt(int i) {
    return series.get(i);
  }
}
