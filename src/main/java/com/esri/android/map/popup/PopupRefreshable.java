package com.esri.android.map.popup;

/**
 * An interface for Popup to notify the Popup view to refresh itself.
 * 
 */
public interface PopupRefreshable {
	/**
	 * Popup will call this method to instruct the view to refresh itself
	 */
	public void refresh();
}
