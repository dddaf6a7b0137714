package com.esri.android.map.popup;

import android.view.View;
import android.view.ViewGroup;

/**
 * A layout manager that enables you to set a View into different placeholders. PopupLayout is used along with
 * {@link Popup} when the Popup views are constructed.
 * 
 */
public interface PopupLayout {
	/**
	 * Return the view that controls Attachments
	 * 
	 * @return the view that controls Attachments
	 */
	View getAttachmentsView();

	/**
	 * Return the view that controls Attributes
	 * 
	 * @return the view that controls Attributes
	 */
	View getAttributesView();

	/**
	 * Return the Layout to be attached to Popup
	 * 
	 * @return the Layout to be attached to Popup
	 */
	ViewGroup getLayout();

	/**
	 * Return the view that controls Media
	 * 
	 * @return the view that controls Media
	 */
	View getMediaView();

	/**
	 * Return the style for Popup
	 * 
	 * @return The PopupStyle
	 */
	PopupStyle getStyle();

	/**
	 * Return the view that controls Title
	 * 
	 * @return the view that controls Title
	 */
	View getTitleView();

	/**
	 * Set the view that controls Attachments
	 * 
	 * @param view
	 */
	void setAttachmentsView(View view);

	/**
	 * Set the view that controls Attributes
	 * 
	 * @param view
	 */
	void setAttributesView(View view);

	/**
	 * Set the view that controls Media
	 * 
	 * @param view
	 */
	void setMediaView(View view);

	/**
	 * Set the view that controls Title
	 * 
	 * @param view
	 */
	void setTitleView(View view);
}
