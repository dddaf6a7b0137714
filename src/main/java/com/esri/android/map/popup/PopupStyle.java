package com.esri.android.map.popup;

/**
 * Hint for implementing style for Popup. Class implementing this interface can customize the Popup view's
 * background.
 * 
 */
public interface PopupStyle {
	/**
	 * Return the color for popup's background view
	 * 
	 * @return the color for popup's background view
	 */
	public int getPopupBackgroundColor();

	/**
	 * Set the color for popup's background view
	 * 
	 * @param color
	 */
	public void setPopupBackgroundColor(int color);
}
