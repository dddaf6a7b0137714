package com.esri.android.map.event;

import java.io.Serializable;

/**
 * The call back interface definition for responding to pinch gesture.
 * 
 */
public interface OnPinchListener extends Serializable {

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
   * @param factor
   *          the distance ratio
   */
  public void prePointersUp(float x1, float y1, float x2, float y2, double factor);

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
   * @param factor
   *          the distance ratio
   */
  public void postPointersUp(float x1, float y1, float x2, float y2,
      double factor);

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
   * @param factor
   *          the distance ratio
   */
  public void prePointersMove(float x1, float y1, float x2, float y2,
      double factor);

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
   * @param factor
   *          the distance ratio
   */
  public void postPointersMove(float x1, float y1, float x2, float y2,
      double factor);

  /**
   * This is the entry point for pointerdown event handling.
   * 
   * @param x1
   *          the latest x coordinate of first pointer
   * @param y1
   *          the latest y coordinate of first pointer
   * @param x2
   *          the latest x coordinate of second pointer
   * @param y2
   *          the latest y coordinate of second pointer
   * @param factor
   *          the distance ratio
   */
  public void prePointersDown(float x1, float y1, float x2, float y2,
      double factor);

  /**
   * This is the exit point for pointerdown event handling.
   * 
   * @param x1
   *          the latest x coordinate of first pointer
   * @param y1
   *          the latest y coordinate of first pointer
   * @param x2
   *          the latest x coordinate of second pointer
   * @param y2
   *          the latest y coordinate of second pointer
   * @param factor
   *          the distance ratio
   */
  public void postPointersDown(float x1, float y1, float x2, float y2,
      double factor);
}
