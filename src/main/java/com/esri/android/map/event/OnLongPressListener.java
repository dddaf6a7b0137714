package com.esri.android.map.event;

import java.io.Serializable;

/**
 * The call back interface definition for responding to a long press on the
 * screen.
 * 
 */
public interface OnLongPressListener extends Serializable {

  /**
   * @param x
   *          x pixel coordinate
   * @param y
   *          y pixel coordinate
   * @return true if the event is handled and false otherwise.
   */
  public boolean onLongPress(float x, float y);
}
