/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

import org.achartengine.internal.model.g_2;
import org.achartengine.internal.model.h;
import org.achartengine.internal.renderer.XYMultipleSeriesRenderer;

/** An x/y chart: background, axes, grid and labels; subclasses draw the series into the plot area. */
public abstract class k extends a_2 {
  private static final long serialVersionUID = 1L;
  private final g_2 dataset;
  private final XYMultipleSeriesRenderer renderer;

  protected k(g_2 dataset, XYMultipleSeriesRenderer renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  /** The renderer. */
  public XYMultipleSeriesRenderer e() {
    return renderer;
  }

  /** The dataset. */
  public g_2 f() {
    return dataset;
  }

  @Override
  public void a(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    paint.setAntiAlias(true);
    if (renderer.getBackgroundColor() != 0) {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(renderer.getBackgroundColor());
      canvas.drawRect(x, y, x + width, y + height, paint);
    }
    int[] m = renderer.getMargins();
    float labelRoom = renderer.getTextSize() * 3;
    RectF plot = new RectF(x + m[2] + labelRoom, y + m[0], x + width - m[1],
        y + height - m[3] - labelRoom);
    double[] range = range();
    boolean vertical = renderer.getOrientation() == XYMultipleSeriesRenderer.Orientation.VERTICAL;

    paint.setTypeface(renderer.getTypeface());
    paint.setTextSize(renderer.getTextSize());
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    // grid and y (value) labels
    int yLabels = Math.max(renderer.getYLabels(), 1);
    for (int i = 0; i <= yLabels; i++) {
      double v = range[2] + (range[3] - range[2]) * i / yLabels;
      float[] p = toScreen(plot, range, range[0], v, vertical);
      paint.setColor(renderer.getAxesColor());
      if (renderer.isShowGrid()) {
        if (vertical) {
          canvas.drawLine(p[0], plot.top, p[0], plot.bottom, paint);
        } else {
          canvas.drawLine(plot.left, p[1], plot.right, p[1], paint);
        }
      }
      paint.setColor(renderer.getLabelsColor());
      paint.setStyle(Paint.Style.FILL);
      String text = format(v);
      if (vertical) {
        canvas.drawText(text, p[0], plot.bottom + renderer.getTextSize() * 1.5f, paint);
      } else {
        canvas.drawText(text, plot.left - paint.measureText(text) - 4, p[1], paint);
      }
      paint.setStyle(Paint.Style.STROKE);
    }
    // x (category) labels: the text labels, and the evenly spaced numbers when asked for
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(renderer.getLabelsColor());
    for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
      drawXLabel(canvas, paint, plot, range, label.getKey(), label.getValue(), vertical);
    }
    for (int i = 0; i < renderer.getXLabels() && renderer.getXTextLabels().isEmpty(); i++) {
      double v = range[0] + (range[1] - range[0]) * i / Math.max(renderer.getXLabels() - 1, 1);
      drawXLabel(canvas, paint, plot, range, v, format(v), vertical);
    }
    // axes
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(renderer.getAxesColor());
    canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
    canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);

    for (int s = 0; s < dataset.getSeriesCount(); s++) {
      drawSeries(canvas, paint, plot, range, s, dataset.getSeriesAt(s), vertical);
    }
  }

  /** Draws one series into the plot area. */
  abstract void drawSeries(Canvas canvas, Paint paint, RectF plot, double[] range, int index,
      h series, boolean vertical);

  /** xMin, xMax, yMin, yMax: the renderer's where set, else the data's. */
  double[] range() {
    double[] r = { renderer.getXMin(), renderer.getXMax(), renderer.getYMin(), renderer.getYMax() };
    double[] d = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    for (int s = 0; s < dataset.getSeriesCount(); s++) {
      h series = dataset.getSeriesAt(s);
      for (int i = 0; i < series.size(); i++) {
        d[0] = Math.min(d[0], series.getX(i));
        d[1] = Math.max(d[1], series.getX(i));
        d[2] = Math.min(d[2], series.getY(i));
        d[3] = Math.max(d[3], series.getY(i));
      }
    }
    for (int i = 0; i < 4; i++) {
      if (Double.isNaN(r[i])) {
        r[i] = d[i] == Double.MAX_VALUE || d[i] == -Double.MAX_VALUE ? i % 2 : d[i];
      }
    }
    if (r[1] == r[0]) {
      r[1] = r[0] + 1;
    }
    if (r[3] == r[2]) {
      r[3] = r[2] + 1;
    }
    return r;
  }

  /** The screen point of (xv, yv); with a vertical orientation x runs down and y runs right. */
  static float[] toScreen(RectF plot, double[] range, double xv, double yv, boolean vertical) {
    double fx = (xv - range[0]) / (range[1] - range[0]);
    double fy = (yv - range[2]) / (range[3] - range[2]);
    if (vertical) {
      return new float[] { (float) (plot.left + fy * plot.width()),
          (float) (plot.top + fx * plot.height()) };
    }
    return new float[] { (float) (plot.left + fx * plot.width()),
        (float) (plot.bottom - fy * plot.height()) };
  }

  private void drawXLabel(Canvas canvas, Paint paint, RectF plot, double[] range, double v,
      String text, boolean vertical) {
    float[] p = toScreen(plot, range, v, range[2], vertical);
    if (vertical) {
      canvas.drawText(text, plot.left - paint.measureText(text) - 4, p[1], paint);
    } else {
      canvas.drawText(text, p[0] - paint.measureText(text) / 2,
          plot.bottom + renderer.getTextSize() * 1.5f, paint);
    }
  }

  private static String format(double v) {
    return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
  }
}
