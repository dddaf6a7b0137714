/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.internal.model.ValueObject;
import org.achartengine.internal.model.a_2;
import org.achartengine.internal.model.b_2;

/** A pie of the category values, a slice per value, clockwise from the top. */
public class g_2 extends org.achartengine.internal.chart.a_2 {
  private static final long serialVersionUID = 1L;
  private final a_2 dataset;
  private final org.achartengine.internal.renderer.a_2 renderer;
  // where the last draw put the pie, for taps
  private float centerX, centerY, radius;

  public g_2(a_2 dataset, org.achartengine.internal.renderer.a_2 renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  /** The dataset. */
  public a_2 a() {
    return dataset;
  }

  /** The renderer. */
  public org.achartengine.internal.renderer.a_2 b() {
    return renderer;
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
    float left = x + m[2], top = y + m[0], right = x + width - m[1], bottom = y + height - m[3];
    radius = Math.max(0, Math.min(right - left, bottom - top) / 2 - renderer.getTextSize() * 2);
    centerX = (left + right) / 2;
    centerY = (top + bottom) / 2;
    RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    double total = total();
    float start = -90;
    paint.setTypeface(renderer.getTypeface());
    paint.setTextSize(renderer.getTextSize());
    for (int i = 0; i < dataset.c() && total > 0; i++) {
      float sweep = (float) (dataset.b(i) / total * 360);
      org.achartengine.internal.renderer.b_2 sr = renderer.a() == 0 ? null : renderer.a(i % renderer.a());
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(sr == null ? 0xFF3366CC : sr.getColor());
      canvas.drawArc(oval, start, sweep, true, paint);
      String label = dataset.getLabel(i);
      if (label != null) {
        double mid = Math.toRadians(start + sweep / 2);
        float lx = (float) (centerX + Math.cos(mid) * (radius + renderer.getTextSize()));
        float ly = (float) (centerY + Math.sin(mid) * (radius + renderer.getTextSize()));
        paint.setColor(renderer.getLabelsColor());
        canvas.drawText(label, Math.cos(mid) < 0 ? lx - paint.measureText(label) : lx, ly, paint);
      }
      start += sweep;
    }
  }

  /** The slice under (x, y) with its label, value and share. */
  @Override
  public ValueObject itemAt(float x, float y) {
    double dx = x - centerX, dy = y - centerY;
    double total = total();
    if (radius <= 0 || dx * dx + dy * dy > radius * radius || total <= 0) {
      return null;
    }
    // degrees clockwise from the top, as drawn
    double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
    double start = 0;
    for (int i = 0; i < dataset.c(); i++) {
      double sweep = dataset.b(i) / total * 360;
      if (angle < start + sweep) {
        return new b_2(dataset.getLabel(i), dataset.b(i), dataset.b(i) / total);
      }
      start += sweep;
    }
    return null;
  }

  private double total() {
    double total = 0;
    for (int i = 0; i < dataset.c(); i++) {
      total += dataset.b(i);
    }
    return total;
  }
}
