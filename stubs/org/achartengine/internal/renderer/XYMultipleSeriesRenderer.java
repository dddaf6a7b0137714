/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.renderer;

import android.graphics.Paint;

import java.util.TreeMap;

/** An x/y chart's axes: ranges, text labels along x, label counts, bar spacing, grid and point size. */
public class XYMultipleSeriesRenderer extends a_2 {
  private static final long serialVersionUID = 1L;

  public enum Orientation {
    /** Bars stand up from the x axis. */
    HORIZONTAL,
    /** Bars lie along the x axis, which runs down the left side. */
    VERTICAL
  }

  Orientation orientation = Orientation.HORIZONTAL;
  double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
  final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
  int xLabels = 5;
  int yLabels = 5;
  double barSpacing = 0;
  boolean showGrid = true;
  float pointSize = 3;

  public void a(Orientation orientation) {
    this.orientation = orientation;
  }

  /** Lowest x shown. */
  public void a(double x) {
    this.xMin = x;
  }

  /** Highest x shown. */
  public void b(double x) {
    this.xMax = x;
  }

  /** Lowest y shown. */
  public void c(double y) {
    this.yMin = y;
  }

  /** Highest y shown. */
  public void d(double y) {
    this.yMax = y;
  }

  /** Bar spacing as a share of a bar's width. */
  public void e(double spacing) {
    this.barSpacing = spacing;
  }

  /** Size of the axis label text (the plain drawing uses the text size). */
  public void e(float size) {
  }

  /** How many evenly spaced number labels along x; 0 leaves only the text labels. */
  public void f(int count) {
    this.xLabels = count;
  }

  /** How many evenly spaced number labels along y. */
  public void g(int count) {
    this.yLabels = count;
  }

  /** Whether the grid is drawn. */
  public void i(boolean show) {
    this.showGrid = show;
  }

  /** Size of the point markers. */
  public void j(float size) {
    this.pointSize = size;
  }

  /** A text label at x. */
  public void a(double x, String text) {
    xTextLabels.put(x, text);
  }

  /** Alignment of the x labels (the plain drawing places the labels itself). */
  public void a(Paint.Align align) {
  }

  /** Alignment of the y labels (the plain drawing places the labels itself). */
  public void b(Paint.Align align) {
  }

  public Orientation getOrientation() {
    return orientation;
  }

  public double getXMin() {
    return xMin;
  }

  public double getXMax() {
    return xMax;
  }

  public double getYMin() {
    return yMin;
  }

  public double getYMax() {
    return yMax;
  }

  public TreeMap<Double, String> getXTextLabels() {
    return xTextLabels;
  }

  public int getXLabels() {
    return xLabels;
  }

  public int getYLabels() {
    return yLabels;
  }

  public double getBarSpacing() {
    return barSpacing;
  }

  public boolean isShowGrid() {
    return showGrid;
  }

  public float getPointSize() {
    return pointSize;
  }
}
