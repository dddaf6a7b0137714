/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.internal.chart.a_2;
import org.achartengine.internal.model.ValueObject;

/** A view that draws a chart over its whole area and tells what lies under a point. */
public class GraphicalView extends View {
  private final a_2 chart;
  private final Paint paint = new Paint();
  private GestureDetector gestureDetector;

  public GraphicalView(Context context, a_2 chart) {
    super(context);
    this.chart = chart;
  }

  /** The chart item drawn under (x, y), or null. */
  public ValueObject a(float x, float y) {
    return chart.itemAt(x, y);
  }

  /** Touches go to this detector. */
  public void setGestureDetector(GestureDetector detector) {
    this.gestureDetector = detector;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    chart.a(canvas, 0, 0, getWidth(), getHeight(), paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
      return true;
    }
    return super.onTouchEvent(event);
  }
}
