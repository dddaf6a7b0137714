package com.esri.android.map.event;

import java.io.Serializable;

/**
 * The call back interface definition for responding to Single Tap.
 * 
 */
public interface OnSingleTapListener extends Serializable {
	/**
	 * This will be called when a single tap happens.
	 * 
	 * @param x x-coordinate of pointer in screen units
	 * @param y y-coordinate of pointer in screen units
	 */
	public void onSingleTap(float x, float y);
}
