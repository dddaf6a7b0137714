package com.esri.android.map.popup;

/**
 * An interface for the Popup view to notify changes its edit mode.
 * 
 * <p>
 * When a Popup view wants to indicate whether the view is in edit mode or not, it implements this interface.
 * </p>
 * 
 */
public interface PopupEditable {
	/**
	 * Popup will call this method to change the edit mode
	 * 
	 * @param isInEditing
	 *            if true, the view will be set to be in edit mode otherwise the view will stop being in edit
	 *            mode
	 */
	public void setEditMode(boolean isInEditing);
}
