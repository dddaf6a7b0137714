package com.esri.android.map.event;

/**
 * This is the base interface for map event listeners.
 * 
 * <p>
 * Implement a specific level of map event listener such as
 * {@link OnWebMapLoadListener} to gain entry points for some event handling.
 */
public interface OnMapEventListener {

}
