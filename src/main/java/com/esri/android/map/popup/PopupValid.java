package com.esri.android.map.popup;

/**
 * An interface to be implemented by Popup views to tell whether their content is valid.
 * <p>
 * {@link Popup#isPopupValid()} checks every view of the layout that implements this interface.
 * </p>
 */

public interface PopupValid {
	/**
	 * Called to check whether the view's content is valid.
	 * 
	 * @return {@code true} if is valid; otherwise {@code false}.
	 */
	boolean isValid();
}
