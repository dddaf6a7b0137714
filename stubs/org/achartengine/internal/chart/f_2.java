/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.internal.model.g_2;
import org.achartengine.internal.model.h;
import org.achartengine.internal.renderer.XYMultipleSeriesRenderer;
import org.achartengine.internal.renderer.b_2;
import org.achartengine.internal.renderer.c_2;

/** A line through each series' points, with a marker at each point. */
public class f_2 extends k {
  private static final long serialVersionUID = 1L;

  public f_2(g_2 dataset, XYMultipleSeriesRenderer renderer) {
    super(dataset, renderer);
  }

  @Override
  void drawSeries(Canvas canvas, Paint paint, RectF plot, double[] range, int index, h series,
      boolean vertical) {
    XYMultipleSeriesRenderer r = e();
    b_2 sr = r.a() == 0 ? new c_2() : r.a(index % r.a());
    paint.setColor(sr.getColor());
    paint.setStrokeWidth(2);
    paint.setStyle(Paint.Style.STROKE);
    Path line = new Path();
    for (int i = 0; i < series.size(); i++) {
      float[] p = toScreen(plot, range, series.getX(i), series.getY(i), vertical);
      if (i == 0) {
        line.moveTo(p[0], p[1]);
      } else {
        line.lineTo(p[0], p[1]);
      }
    }
    canvas.drawPath(line, paint);
    if (!(sr instanceof c_2) || ((c_2) sr).getPointStyle() == null) {
      return;
    }
    float size = r.getPointSize();
    paint.setStyle(((c_2) sr).isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
    for (int i = 0; i < series.size(); i++) {
      float[] p = toScreen(plot, range, series.getX(i), series.getY(i), vertical);
      Path diamond = new Path();
      diamond.moveTo(p[0], p[1] - size);
      diamond.lineTo(p[0] + size, p[1]);
      diamond.lineTo(p[0], p[1] + size);
      diamond.lineTo(p[0] - size, p[1]);
      diamond.close();
      canvas.drawPath(diamond, paint);
    }
  }
}
