package com.esri.android.map.event;

import java.io.Serializable;

/**
 * The call back interface definition for responding to Zoom In/Out.
 * 
 */
public interface OnZoomListener extends Serializable {

  /**
   * This is the entry point for zoom event handling.
   * 
   * @param pivotX
   *          pivot point of zooming - x coordinate
   * @param pivotY
   *          pivot point of zooming - y coordinate
   * @param factor
   *          scale factor
   */
  public void preAction(float pivotX, float pivotY, double factor);

  /**
   * This is the exit point for zoom event handling.
   * 
   * @param pivotX
   *          pivot point of zooming - x coordinate
   * @param pivotY
   *          pivot point of zooming - y coordinate
   * @param factor
   *          scale factor
   */
  public void postAction(float pivotX, float pivotY, double factor);
}
