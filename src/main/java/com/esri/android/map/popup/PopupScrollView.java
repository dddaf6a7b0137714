/*
 * Wraps a PopupLayout's root group in a scroll view and passes edit-mode switches and refreshes on
 * to the title, attributes, media and attachments views, each only if it implements the matching
 * interface. Popup creates one lazily and calls setEditMode and refreshPopupViews on it.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.widget.ScrollView;

import java.util.EnumSet;
import java.util.Set;

class PopupScrollView extends ScrollView implements ArcGISPopupStyle.IPopupStylable {

	PopupLayout layout;

	PopupScrollView(Context context, PopupLayout layout) {
		super(context);
		this.layout = layout;

		// Only an ArcGISPopupStyle is applied here; other PopupStyle implementations leave the
		// default background.
		if (layout.getStyle() instanceof ArcGISPopupStyle)
			applyStyle((ArcGISPopupStyle) layout.getStyle(), ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND);

		// The root group gets this scroll view as its parent, so one layout root can sit in only
		// one PopupScrollView at a time.
		addView(layout.getLayout());
	}

	public void setEditMode(boolean isEditing) {

		if (layout.getTitleView() instanceof PopupEditable)
			((PopupEditable) layout.getTitleView()).setEditMode(isEditing);
		if (layout.getAttributesView() instanceof PopupEditable)
			((PopupEditable) layout.getAttributesView()).setEditMode(isEditing);
		if (layout.getMediaView() instanceof PopupEditable)
			((PopupEditable) layout.getMediaView()).setEditMode(isEditing);
		if (layout.getAttachmentsView() instanceof PopupEditable)
			((PopupEditable) layout.getAttachmentsView()).setEditMode(isEditing);

	}

	// Implements IPopupStylable

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		this.setBackgroundColor(style.getPopupBackgroundColor());
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND);
	}

	public void refreshPopupViews() {
		if (layout.getTitleView() instanceof PopupRefreshable)
			((PopupRefreshable) layout.getTitleView()).refresh();

		if (layout.getAttributesView() instanceof PopupRefreshable)
			((PopupRefreshable) layout.getAttributesView()).refresh();

		if (layout.getMediaView() instanceof PopupRefreshable)
			((PopupRefreshable) layout.getMediaView()).refresh();

		if (layout.getAttachmentsView() instanceof PopupRefreshable)
			((PopupRefreshable) layout.getAttachmentsView()).refresh();

		// postInvalidate schedules a redraw and may be called off the UI thread.
		postInvalidate();
	}

}
