/*
 * Shows a popup's attributes as read-only label and value rows, or, when the popup info has a
 * description, replaces all rows with one web view that renders that description. The constructor
 * builds the description view on the UI thread. Once that view exists, getCount reports one item,
 * getView returns it and createDefaultLayout yields null. The description view and each field
 * value view register with the popup's ArcGISPopupStyle, so later style setters restyle them.
 */
package com.esri.android.map.popup;

import static com.esri.android.map.popup.ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE;
import static com.esri.android.map.popup.ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND;

import android.app.Activity;

import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.popup.ArcGISPopupStyle.IPopupStylable;
import com.esri.android.map.popup.ArcGISPopupStyle.STYLE_ELEMENT;
import com.esri.core.map.popup.PopupInfo;

import java.util.EnumSet;
import java.util.Set;

/**
 * {@link ArcGISAttributesAdapter} that displays the attributes of a
 * {@link Popup} read-only, or its description in a web view if the popup has
 * one. Components can be styled via {@link ArcGISPopupStyle}.
 */
public class ArcGISReadOnlyAttributesAdapter extends ArcGISAttributesAdapter {
	/**
	 * Stays null until the Runnable posted by the constructor runs; when set, it switches
	 * getCount, getView and createDefaultLayout into description mode.
	 */
	private WebView descriptionView;
	public class DescriptionView extends WebView implements IPopupStylable {

		String description;

		public DescriptionView(Context context, PopupInfo popupInfo) {
			super(context);
			// With null popup info the description is an empty string, which later stops
			// FIELD_VALUE from loading any HTML; otherwise it is formatted through mValueFormat
			// with no field info.
			description = popupInfo == null ? "" : mValueFormat.formatValue(
					mFeatureType, popupInfo.getDescription(), null);
			ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
					.getStyle();
			style.registerStylable(this);
			// registerStylable does not notify, so both registered elements are applied once here;
			// without this the view stays unstyled until the next style change.
			applyStyle(style, STYLE_ELEMENT.POPUP_BACKGROUND);
			applyStyle(style, STYLE_ELEMENT.FIELD_VALUE);
		}

		@Override
		public void applyStyle(ArcGISPopupStyle style,
				STYLE_ELEMENT changedElement) {
			if (style == null)
				return;

			if (POPUP_BACKGROUND.equals(changedElement))
				setBackgroundColor(style.getPopupBackgroundColor());
			else if (FIELD_VALUE.equals(changedElement)) {
				if (description == null || "".equals(description))
					return;
				String supportedUnicodeString = description;
				// The mask drops the alpha byte so exactly six hex digits remain; for example
				// Color.BLACK, 0xFF000000, becomes "#000000".
				String hexColor = String.format("#%06X",
						(0xFFFFFF & style.getFieldValueColor()));

				StringBuilder sb = new StringBuilder();
				sb.append("<font color='").append(hexColor).append("'>");
				sb.append(supportedUnicodeString).append("</font>");

				// The description is wrapped in a font tag and loaded as HTML with no base URL, so
				// each value-color change reloads the whole page.
				this.loadDataWithBaseURL(null, sb.toString(), "text/html",
						"utf-8", null);

			}
		}

		@Override
		public Set<STYLE_ELEMENT> getRegisteredStyle() {
			return EnumSet.of(POPUP_BACKGROUND, FIELD_VALUE);
		}
	}

	/**
	 * Constructs a {@link ArcGISReadOnlyAttributesAdapter} for the given
	 * {@link Popup}.
	 * 
	 * @param ctx
	 *            application {@link Context}
	 * @param popup
	 *            {@link Popup} with content to be displayed
	 */
	public ArcGISReadOnlyAttributesAdapter(Context ctx, Popup popup) {
		super(ctx, popup);
		final PopupInfo info = mPopup.popupInfo;
		// The text "null" in any letter case counts as no description. The view is built only when
		// ctx is an Activity; otherwise the adapter always shows attribute rows. Off the UI thread
		// the Runnable is posted, so descriptionView stays null until it runs.
		if (info != null && info.getDescription() != null
				&& !info.getDescription().equalsIgnoreCase("null")
				&& ctx instanceof Activity)
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					descriptionView = new DescriptionView(mContext, info);
				}
			});
		
	}

	@Override
	public void refresh() {
		// intentionally does nothing
	}

	@Override
	protected ViewGroup createDefaultLayout(FIELD_TYPE fieldType) {
		// In description mode no row layout is built, because getView returns descriptionView
		// instead.
		if (descriptionView != null)
			return null;
		LinearLayout linearLayout = new LinearLayout(this.mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
				.getStyle();

		View labelView = new FieldLabelView(this.mContext, "", style);
		labelView.setId(FIELD_LABEL_ID);
		linearLayout.addView(labelView);

		// The custom separator can have one parent only: the first row shows it.
		if (style.getCustomFieldSeparator() != null && style.getCustomFieldSeparator().getParent() == null)
			linearLayout.addView(style.getCustomFieldSeparator());
		else
			linearLayout.addView(new SeparatorView(this.mContext, style));

		View valueView = new FieldValueView(this.mContext, "", style);
		valueView.setId(FIELD_VALUE_ID);
		linearLayout.addView(valueView);

		return linearLayout;
	}

	@Override
	public int getCount() {
		// In description mode the list holds exactly one item, the web view; otherwise the base
		// adapter's attribute count applies.
		return descriptionView != null ? 1 : super.getCount();
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		if (descriptionView != null) {
			descriptionView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A copy of each event goes to the parent. Move events are then reported as
					// unhandled, while all other events are also handled by the web view.
					parent.onTouchEvent((MotionEvent.obtain(event)));
					return event.getAction() == MotionEvent.ACTION_MOVE ? false :  descriptionView.onTouchEvent(event);
				}
			});
			return descriptionView;
		}
		AttributeInfo attributeInfo;
		FIELD_TYPE fieldType;
		LayoutResource layoutResource;
		String titleText;
		String valueText;
		ViewGroup linearLayout;
		attributeInfo = this.getAttributeInfo(position);
		// Hidden fields and fields of unsupported type yield null instead of a row.
		if (attributeInfo.fieldInfo != null
				&& !attributeInfo.fieldInfo.isVisible())
			return null;
		fieldType = determineFieldType(attributeInfo);
		if (fieldType == FIELD_TYPE.UNSUPPORTED)
			return null;
		layoutResource = this.getLayoutResource(fieldType);
		linearLayout = layoutResource.createLayout();
		// Without field info the raw attribute name serves as the label.
		titleText = attributeInfo.fieldInfo == null ? getAttributeName(
				position) : attributeInfo.fieldInfo.getLabel();
		((TextView) linearLayout.findViewById(layoutResource.mLabelViewId))
				.setText(titleText);
		valueText = this.mValueFormat.formatValue(mFeatureType,
				attributeInfo.value, attributeInfo.fieldInfo);
		((TextView) linearLayout.findViewById(layoutResource.mValueViewId))
				.setText(valueText);
		return linearLayout;
	}

	/**
	 * Displays a field value in the form of a text string
	 */
	public static class FieldValueView extends TextView implements
			IPopupStylable {

		public FieldValueView(Context context, String val, ArcGISPopupStyle style) {
			super(context);
			// set padding
			int padStart = 0;
			// Padding is given in dp and converted to pixels, so rows keep the same size across
			// screen densities.
			int padTop = PopupUtil.convertDpInPixels(context, 13);
			int padEnd = PopupUtil.convertDpInPixels(context, 10);
			int padBottom = PopupUtil.convertDpInPixels(context, 5);
			setPadding(padStart, padTop, padEnd, padBottom);

			// set style on field value
			applyStyle(style, STYLE_ELEMENT.FIELD_VALUE);

			setText(val);
			setAutoLinkMask(Linkify.WEB_URLS);
			setGravity(Gravity.CENTER_VERTICAL);
			// The view registers only after its first applyStyle call, so only later FIELD_VALUE
			// changes reach it through notifications.
			style.registerStylable(this);
		}

		@Override
		public void applyStyle(ArcGISPopupStyle style,
				STYLE_ELEMENT changedElement) {
			if (style == null) {
				return;
			}
			// update text size
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getFieldValueFontSize());
			// update typeface
			setTypeface(style.getFieldValueFontType(), style.getFieldValueFontStyle());
			// update text color
			setTextColor(style.getFieldValueColor());
		}

		@Override
		public Set<STYLE_ELEMENT> getRegisteredStyle() {
			return EnumSet.of(STYLE_ELEMENT.FIELD_VALUE);
		}
	}

}
