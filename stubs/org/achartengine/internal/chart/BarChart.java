/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.internal.model.g_2;
import org.achartengine.internal.model.h;
import org.achartengine.internal.renderer.XYMultipleSeriesRenderer;
import org.achartengine.internal.renderer.b_2;

/** Bars from the zero line to each value; one series' bars take their colours from the renderers in turn. */
public class BarChart extends k {
  private static final long serialVersionUID = 1L;

  public enum Type {
    DEFAULT
  }

  public BarChart(g_2 dataset, XYMultipleSeriesRenderer renderer, Type type) {
    super(dataset, renderer);
  }

  @Override
  void drawSeries(Canvas canvas, Paint paint, RectF plot, double[] range, int index, h series,
      boolean vertical) {
    XYMultipleSeriesRenderer r = e();
    int seriesCount = f().getSeriesCount();
    double slot = 1.0 / seriesCount;
    double half = slot * (1 - r.getBarSpacing()) / 2;
    double base = Math.max(range[2], Math.min(0, range[3]));
    for (int i = 0; i < series.size(); i++) {
      int ri = seriesCount > 1 ? index : i;
      b_2 sr = r.a() == 0 ? new b_2() : r.a(ri % r.a());
      double center = series.getX(i) - 0.5 + slot * (index + 0.5);
      float[] a = toScreen(plot, range, center - half, base, vertical);
      float[] b = toScreen(plot, range, center + half, series.getY(i), vertical);
      RectF bar = new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]),
          Math.max(a[1], b[1]));
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(sr.getColor());
      canvas.drawRect(bar, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(sr.getEdgeColor());
      canvas.drawRect(bar, paint);
    }
  }
}
