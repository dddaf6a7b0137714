/*
 * Keeps the four Popup content views, the root group and the style, and can bind each content view
 * to a ViewGroup placeholder. Setting a view records it and, if that slot already has a
 * placeholder, makes the view the placeholder's only child. Setting a placeholder only stores it,
 * so a view set earlier is not moved into it. In Popup's default setup all four placeholders are
 * set before any view.
 */
package com.esri.android.map.popup;

import android.view.View;
import android.view.ViewGroup;

/**
 * Default {@link PopupLayout} that puts each view into a {@link ViewGroup} placeholder. For custom layout,
 * implement {@link PopupLayout} and assign it to {@link Popup}.
 * 
 */
public class PopupLayoutInfo implements PopupLayout {

	private View attachmentsView;

	private View attributesView;

	private View mediaView;

	private View titleView;

	/**
	 * Never null: it starts as an ArcGISPopupStyle, and setStyle swaps null for a new one.
	 */
	private PopupStyle style = new ArcGISPopupStyle();

	/**
	 * Root group returned by getLayout, which PopupScrollView adds as its child; protected, so a
	 * subclass may assign it directly.
	 */
	protected ViewGroup mLayout;

	private ViewGroup attachmentsViewPlaceHolder;

	private ViewGroup attributesViewPlaceHolder;

	private ViewGroup mediaViewPlaceHolder;

	private ViewGroup titleViewPlaceHolder;

	@Override
	public View getAttachmentsView() {
		return attachmentsView;
	}

	public ViewGroup getAttachmentsViewPlaceHolder() {
		return attachmentsViewPlaceHolder;
	}

	@Override
	public View getAttributesView() {
		return attributesView;
	}

	public ViewGroup getAttributesViewPlaceHolder() {
		return attributesViewPlaceHolder;
	}

	@Override
	public ViewGroup getLayout() {
		return mLayout;
	}

	@Override
	public View getMediaView() {
		return mediaView;
	}

	public ViewGroup getMediaViewPlaceHolder() {
		return mediaViewPlaceHolder;
	}

	@Override
	public PopupStyle getStyle() {
		return style;
	}

	@Override
	public View getTitleView() {
		return titleView;
	}

	public ViewGroup getTitleViewPlaceHolder() {
		return titleViewPlaceHolder;
	}

	@Override
	public void setAttachmentsView(View view) {
		this.attachmentsView = view;
		if (attachmentsViewPlaceHolder != null) {
			// Clearing first keeps only the newest view in the slot; Android's addView throws if
			// the view already has another parent.
			attachmentsViewPlaceHolder.removeAllViews();
			attachmentsViewPlaceHolder.addView(view);
		}
	}

	/**
	 * Only stores the group; a view already set for this slot stays out of it until
	 * setAttachmentsView is called again.
	 */
	public void setAttachmentsViewPlaceHolder(ViewGroup viewPlaceHolder) {
		this.attachmentsViewPlaceHolder = viewPlaceHolder;
	}

	@Override
	public void setAttributesView(View view) {
		this.attributesView = view;
		if (attributesViewPlaceHolder != null) {
			attributesViewPlaceHolder.removeAllViews();
			attributesViewPlaceHolder.addView(view);
		}
	}

	public void setAttributesViewPlaceHolder(ViewGroup viewPlaceHolder) {
		this.attributesViewPlaceHolder = viewPlaceHolder;
	}

	/*
	 * Set the layout to be attached to Popup
	 */
	public void setLayout(ViewGroup layout) {
		this.mLayout = layout;
	}

	@Override
	public void setMediaView(View view) {
		this.mediaView = view;
		if (mediaViewPlaceHolder != null) {
			mediaViewPlaceHolder.removeAllViews();
			mediaViewPlaceHolder.addView(view);
		}
	}

	public void setMediaViewPlaceHolder(ViewGroup viewPlaceHolder) {
		this.mediaViewPlaceHolder = viewPlaceHolder;
	}

	/*
	 * Sets the style; null falls back to the default ArcGISPopupStyle
	 */
	public void setStyle(PopupStyle style) {
		this.style = style != null ? style : new ArcGISPopupStyle();
	}

	@Override
	public void setTitleView(View view) {
		this.titleView = view;
		if (titleViewPlaceHolder != null) {
			titleViewPlaceHolder.removeAllViews();
			titleViewPlaceHolder.addView(view);
		}
	}

	public void setTitleViewPlaceHolder(ViewGroup viewPlaceHolder) {
		this.titleViewPlaceHolder = viewPlaceHolder;
	}
}
