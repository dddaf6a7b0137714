package com.esri.android.map.event;

import java.io.Serializable;

/**
 * The call back interface definition for responding to Pan.
 * 
 */
public interface OnPanListener extends Serializable {

  /**
   * This is the entry point for pointerup event handling.
   * 
   * @param x1
   *          the latest x coordinate of first pointer
   * @param y1
   *          the latest y coordinate of first pointer
   * @param x2
   *          the latest x coordinate of second pointer
   * @param y2
   *          the latest y coordinate of second pointer
   */
  public void prePointerUp(float x1, float y1, float x2, float y2);

  /**
   * This is the exit point for pointerup event handling.
   * 
   * @param x1
   *          the latest x coordinate of first pointer
   * @param y1
   *          the latest y coordinate of first pointer
   * @param x2
   *          the latest x coordinate of second pointer
   * @param y2
   *          the latest y coordinate of second pointer
   */
  public void postPointerUp(float x1, float y1, float x2, float y2);

  /**
   * This is the entry point for pointermove event handling.
   * 
   * @param x1
   *          the latest x coordinate of first pointer
   * @param y1
   *          the latest y coordinate of first pointer
   * @param x2
   *          the latest x coordinate of second pointer
   * @param y2
   *          the latest y coordinate of second pointer
   */
  public void prePointerMove(float x1, float y1, float x2, float y2);

  /**
   * This is the exit point for pointermove event handling.
   * 
   * @param x1
   *          the latest x coordinate of first pointer
   * @param y1
   *          the latest y coordinate of first pointer
   * @param x2
   *          the latest x coordinate of second pointer
   * @param y2
   *          the latest y coordinate of second pointer
   * 
   */
  public void postPointerMove(float x1, float y1, float x2, float y2);
}
