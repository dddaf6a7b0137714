package com.esri.android.map.popup;

import com.esri.core.map.Feature;

/**
 * Tells for a feature how its Popup may be edited.
 * 
 * 
 */

public interface PopupLayer {
	/**
	 * Return true if allow feature to be deleted. See Popup.
	 * 
	 * @param feature
	 * @return true if allow feature to be deleted
	 */
	boolean isPopupDeletable(Feature feature);

	/**
	 * Return true if feature's geometry can be modified. See Popup.
	 * 
	 * @param feature
	 * @return true if feature's geometry can be modified
	 */
	boolean isPopupAllowGeometryUpdate(Feature feature);

	/**
	 * Return true if feature is editable. See Popup.
	 * 
	 * @param feature
	 * @return true if feature is editable
	 */
	boolean isPopupEditable(Feature feature);
}
