/*
 * Stand-in for the chart library that the map popups (ArcGISMediaAdapter, ArcGISMediaFullScreenPageAdapter) call under
 * its shrunk org.achartengine.internal names; no version of it is served. Only the names and members those two files
 * call, written from their calls; charts are drawn plainly on a Canvas.
 */
package org.achartengine.internal.renderer;

import android.graphics.Color;
import android.graphics.Typeface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What every chart shares: text size and face, colours, margins, legend and the series renderers. */
public class a_2 implements Serializable {
  private static final long serialVersionUID = 1L;
  float textSize = 10;
  transient Typeface typeface = Typeface.DEFAULT;
  int axesColor = Color.LTGRAY;
  int labelsColor = Color.LTGRAY;
  int backgroundColor = Color.TRANSPARENT;
  /** top, right, left, bottom, as the popup hands them. */
  int[] margins = new int[] { 20, 30, 10, 20 };
  boolean showLegend = true;
  final List<b_2> renderers = new ArrayList<b_2>();

  /** Text size of labels and values. */
  public void a(float size) {
    this.textSize = size;
  }

  /** Text face: the given typeface in the given style. */
  public void a(Typeface face, int style) {
    this.typeface = Typeface.create(face, style);
  }

  /** Colour of the axes. */
  public void c(int color) {
    this.axesColor = color;
  }

  /** Colour of the labels. */
  public void d(int color) {
    this.labelsColor = color;
  }

  /** Background colour. */
  public void h(int color) {
    this.backgroundColor = color;
  }

  /** Margins: top, right, left, bottom. */
  public void a(int[] margins) {
    this.margins = margins;
  }

  /** Whether the legend is drawn. */
  public void f(boolean show) {
    this.showLegend = show;
  }

  /** Adds a series renderer. */
  public void a(b_2 r) {
    renderers.add(r);
  }

  /** Removes a series renderer. */
  public void b(b_2 r) {
    renderers.remove(r);
  }

  /** The number of series renderers. */
  public int a() {
    return renderers.size();
  }

  /** The series renderer at index i. */
  public b_2 a(int i) {
    return renderers.get(i);
  }

  public Typeface getTypeface() {
    return typeface == null ? Typeface.DEFAULT : typeface;
  }

  public float getTextSize() {
    return textSize;
  }

  public int getLabelsColor() {
    return labelsColor;
  }

  public int getAxesColor() {
    return axesColor;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public int[] getMargins() {
    return margins;
  }

  public boolean isShowLegend() {
    return showLegend;
  }
}
