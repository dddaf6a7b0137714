/*
 * Shows a popup's description as HTML in a single WebView that the constructor builds on the UI
 * thread. The constructor resolves the description template against the feature type found by the
 * base class, registers this adapter with the layout's style and applies the background and
 * field-value styles. Later style changes come back through applyStyle. getView returns that same
 * WebView for every position and attaches its touch listener only once.
 */
package com.esri.android.map.popup;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.esri.android.map.popup.ArcGISPopupStyle.IPopupStylable;
import com.esri.android.map.popup.ArcGISPopupStyle.STYLE_ELEMENT;
import com.esri.core.map.popup.PopupInfo;

import java.util.EnumSet;
import java.util.Set;

/**
 * Adapter responsible for managing the description field of a field-based
 * popup.
 */
@Deprecated
public class ArcGISDescriptionAdapter extends ArcGISAttributesAdapter implements IPopupStylable {

	@Override
	protected ViewGroup createDefaultLayout(FIELD_TYPE type) {
		return null;
	}

	@Override
	public int getCount() {
		// There is always exactly one item, the description, however many attributes the base
		// class found.
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Until the constructor's Runnable has run, webView is null and no view is returned.
		if (this.webView == null)
			return null;
		if (!touchListenerAttached) {
			this.webView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {

					// forward a copy of the event to the parent
					parent.onTouchEvent(MotionEvent.obtain(motionEvent));

					// Move events are left unconsumed so the parent, which already got a copy, can
					// scroll. Other events go to the WebView itself.
					if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

						return false;
					} else {

						return ArcGISDescriptionAdapter.this.webView
								.onTouchEvent(motionEvent);
					}
				}
			});
			// The flag stops a new listener from being set on each getView call for the same
			// WebView.
			touchListenerAttached = true;
		}
		return this.webView;
	}

	@Override
	public void refresh() {
		// NO-OP
		
	}

	WebView webView;
	String htmlDescription;
	private boolean touchListenerAttached = false;

	public ArcGISDescriptionAdapter(Context context, Popup popup) throws Exception {
		super(context, popup);

		// runOnUiThread needs an Activity, so any other context throws.
		if ((context instanceof Activity)) {

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView = new WebView(mContext);
					PopupInfo popupInfo = mPopup.popupInfo;
					if (popupInfo != null) {
						htmlDescription = ArcGISDescriptionAdapter.this.mValueFormat
								.resolveTemplate(mFeatureType,
										popupInfo.getDescription());
					}
					ArcGISPopupStyle popupStyle = (ArcGISPopupStyle) mPopup
							.getLayout().getStyle();
					popupStyle.registerStylable(ArcGISDescriptionAdapter.this);
					applyStyle(popupStyle, STYLE_ELEMENT.POPUP_BACKGROUND);
					applyStyle(popupStyle, STYLE_ELEMENT.FIELD_VALUE);
				}
			});
		} else
			throw new Exception(
					"The WebView cannot be created");

	}

	@Override
	public void applyStyle(ArcGISPopupStyle popupStyle, STYLE_ELEMENT element) {
		if (STYLE_ELEMENT.POPUP_BACKGROUND.equals(element))
			this.webView.setBackgroundColor(popupStyle.getPopupBackgroundColor());
		else if (STYLE_ELEMENT.FIELD_VALUE.equals(element)){
			// A null or empty description loads nothing and keeps the WebView's earlier content.
			if (this.htmlDescription != null
					&& !"".equals(this.htmlDescription)) {
				// The mask drops alpha, so 0xFF336699 gives "#336699".
				String html = "<font color='"
						+ String.format("#%06X", 0xFFFFFF & popupStyle.getFieldValueColor())
						+ "'>" + this.htmlDescription + "</font>";
				this.webView.loadDataWithBaseURL(null, html, "text/html",
						"utf-8", null);
			}
		}
	}

	@Override
	public Set<STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(STYLE_ELEMENT.POPUP_BACKGROUND,STYLE_ELEMENT.FIELD_VALUE);
	}
}
