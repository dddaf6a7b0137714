package com.esri.android.map.popup;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.Set;

public class ArcGISPopupStyle implements PopupStyle {

	// Popup_title
	/** Text size of titles in a {@link PopupInfo}. */
	private int popupTitleFontSize;

	private Typeface popupTitleFontType;

	private int popupTitleFontStyle;

	private int popupTitleColor;

	// field_label
	/** Text size of labels for fields in a {@link PopupInfo}. */
	private int fieldLabelFontSize;

	/** Typeface of labels for fields in a {@link PopupInfo}. */
	private Typeface fieldLabelFontType;

	private int fieldLabelFontStyle;

	/** Text color of labels for fields in a {@link PopupInfo}. */
	private int fieldLabelColor;

	// separator
	/** Toggle field separators on popups. */
	private boolean showFieldSeparator;

	/** Color for field separators (if shown). */
	private int fieldSeparatorColor;

	/** Width of field separators (if shown). */
	private int fieldSeparatorWidth;

	/** Custom view for field separators (if shown). */
	private View customFieldSeparator;

	// field_value
	/** Text size of fields in a {@link PopupInfo}. */
	private int fieldValueFontSize;

	/** Typeface of fields in a {@link PopupInfo}. */
	private Typeface fieldValueFontType;

	private int fieldValueFontStyle;

	/** Text color of fields in a {@link PopupInfo}. */
	private int fieldValueColor;

	private int editFieldColor;

	//popup_background
	private int popupBackgroundColor;

	//media_caption
	/** Text size of caption in the media section of a {@link PopupInfo}. */
	private int mediaCaptionFontSize;

	/** Typeface of caption in the media section of a {@link PopupInfo}. */
	private Typeface mediaCaptionFontType;

	private int mediaCaptionFontStyle;

	/** Text color of caption in the media section of a {@link PopupInfo}. */
	private int mediaCaptionColor;

	//media_fullscreen_caption
	/** Text size of caption in the fullscreen media section of a {@link PopupInfo}. */
	private int mediaFullScreenCaptionFontSize;

	/** Typeface of caption in the fullscreen media section of a {@link PopupInfo}. */
	private Typeface mediaFullScreenCaptionFontType;

	private int mediaFullScreenCaptionFontStyle;

	/** Text color of caption in the fullscreen media section of a {@link PopupInfo}. */
	private int mediaFullScreenCaptionColor;

	//media_fullscreen_title
	/** Text size of title in the fullscreen media section of a {@link PopupInfo}. */
	private int mediaFullScreenTitleFontSize;

	/** Typeface of title in the fullscreen media section of a {@link PopupInfo}. */
	private Typeface mediaFullScreenTitleFontType;

	private int mediaFullScreenTitleFontStyle;

	/** Text color of title in the fullscreen media section of a {@link PopupInfo}. */
	private int mediaFullScreenTitleColor;

	//media_values
	/** Text size of values in a chart in the media section of a {@link PopupInfo}. */
	private int mediaChartValuesFontSize;

	/** Typeface of values in a chart in the media section of a {@link PopupInfo}. */
	private Typeface mediaChartValuesFontType;

	private int mediaChartValuesFontStyle;

	/** Text color of values in a chart in the media section of a {@link PopupInfo}. */
	private int mediaChartValuesColor;

	/** Pie chart default colors. */
	private String[] pieChartColors;

	/** Bar (and stacked bar) chart default colors. */
	private int[] chartColors;

	/** Default color ramp. */
	private static final String rampHexColors[] = { "#FFB9D6F7", "#FF284B70",
			"#FFFBB7B5", "#FF702828", "#FFB8C0AC", "#FF5F7143", "#FFFDE79C",
			"#FFF6BC0C", "#FFA9A3BD", "#FF382C6C", "#FFB1A1B1", "#FF50224F",
			"#FF9DC2B3", "#FF1D7554", "#FFB5B5B5", "#FF4C4C4C", "#FF98C1DC",
			"#FF0271AE", "#FFC1C0AE", "#FF706E41", "#FFADBDC0", "#FF446A73",
			"#FF2F8CE2", "#FF0C3E69", "#FFDCDCDC", "#FF757575", "#FFF4F4F4",
			"#FFB7B7B7", "#FFF4F4F4", "#FFA3A3A3" };

	/**
	 * Enum to individually change the style of a popup element
	 * <ul>
	 * <li>POPUP_BACKGROUND: Style for the whole popup window.
	 * <li>POPUP_TITLE: Style attributes that are attached to the title of the
	 * popup.
	 * <li>FIELD_LABEL: Determines how field label has to be displayed.
	 * <li>EDIT_FIELD: Determines how an editable field has to be displayed.
	 * <li>FIELD_VALUE: Determines how field value has to be displayed.
	 * <li>SEPARATOR: Determines how the separator between fields has to be
	 * displayed. A custom separator can be set via
	 * {@link ArcGISPopupStyle#setCustomFieldSeparator(View)}.
	 * <li>MEDIA_CAPTION: Style for the caption below media (images/attachments
	 * and charts) in the media section.
	 * <li>MEDIA_VALUES: Style for values in a chart in the media section.
	 * <li>MEDIA_FULLSCREEN_CAPTION: Style for the caption below media
	 * (images/attachments and charts) in the fullscreen media section.
	 * <li>MEDIA_FULLSCREEN_TITLE: Style for the title above media (images/audio
	 * files and charts) in the fullscreen media section.
	 * <li>MEDIA_FULLSCREEN_VALUES: Style for values in a chart in the fullscreen
	 * media section.
	 * </ul>
	 */
	public static enum STYLE_ELEMENT {
		POPUP_BACKGROUND, POPUP_TITLE, FIELD_LABEL, SEPARATOR, EDIT_FIELD, FIELD_VALUE, MEDIA_CAPTION, MEDIA_VALUES, MEDIA_FULLSCREEN_CAPTION, MEDIA_FULLSCREEN_TITLE, MEDIA_FULLSCREEN_VALUES
	}

	interface IPopupStylable {
		/**
		 * Enumerates elements that are stylable with
		 * {@link ArcGISPopupStyle}. Stylable elements are defined in
		 * {@link ArcGISPopupStyle#STYLE_ELEMENT}.
		 */
		public Set<STYLE_ELEMENT> getRegisteredStyle();

		/**
		 * This method is called whenever an attached {@link ArcGISPopupStyle}
		 * has been changed. Components can then query the popup style and update
		 * themselves, according to the properties that have been changed.
		 * 
		 * @param style
		 *            {@link ArcGISPopupStyle} of the popup.
		 * @param changedElement
		 *            Element in the popup that has been changed in the
		 *            style.
		 */
		public void applyStyle(ArcGISPopupStyle style,
				STYLE_ELEMENT changedElement);
	}

	private ArrayList<IPopupStylable> stylables;

	/**
	 * Constructs a ArcGISPopupStyle object
	 */
	public ArcGISPopupStyle() {
		stylables = new ArrayList<IPopupStylable>();
		popupBackgroundColor = Color.WHITE;

		//popupTitle
		popupTitleFontType = Typeface.SANS_SERIF;
		popupTitleFontStyle = Typeface.BOLD;
		popupTitleColor = Color.BLACK;
		popupTitleFontSize = 16;

		//fieldLabel
		fieldLabelFontSize = 14;
		fieldLabelFontType = Typeface.SANS_SERIF;
		fieldLabelFontStyle = Typeface.BOLD;
		fieldLabelColor = Color.parseColor("#FF0099CC");

		//separator
		showFieldSeparator = true;
		fieldSeparatorColor = Color.parseColor("#FF0099CC");
		fieldSeparatorWidth = 2;
		customFieldSeparator = null;

		//fieldValue
		fieldValueFontSize = 14;
		fieldValueFontType = Typeface.SANS_SERIF;
		fieldValueFontStyle = Typeface.NORMAL;
		fieldValueColor = Color.BLACK;
		editFieldColor = Color.BLACK;

		//media section
		mediaCaptionFontSize = 14;
		mediaCaptionFontType = Typeface.SANS_SERIF;
		mediaCaptionFontStyle = Typeface.NORMAL;
		mediaCaptionColor = Color.BLACK;

		mediaFullScreenCaptionFontSize = 14;
		mediaFullScreenCaptionFontType = Typeface.SANS_SERIF;
		mediaFullScreenCaptionFontStyle = Typeface.ITALIC;
		mediaFullScreenCaptionColor = Color.BLACK;

		mediaFullScreenTitleFontSize = 14;
		mediaFullScreenTitleFontType = Typeface.SANS_SERIF;
		mediaFullScreenTitleFontStyle = Typeface.BOLD;
		mediaFullScreenTitleColor = Color.BLACK;

		mediaChartValuesFontSize = 14;
		mediaChartValuesFontType = Typeface.SANS_SERIF;
		mediaChartValuesFontStyle = Typeface.NORMAL;
		mediaChartValuesColor = Color.BLACK;

		pieChartColors = rampHexColors;
		chartColors = null; // use default colors
	}

	@Override
	public void setPopupBackgroundColor(int color) {
		popupBackgroundColor = color;
		notifyStylables(STYLE_ELEMENT.POPUP_BACKGROUND);
	}

	/**
	 * Returns the background color of the popup.
	 * 
	 * @return background color of the popup.
	 */
	@Override
	public int getPopupBackgroundColor() {
		return popupBackgroundColor;
	}

	/**
	 * Sets the font type of the popup title.
	 * 
	 * @param type
	 *            font type of the popup title
	 */
	public void setPopupTitleFontType(Typeface type) {
		popupTitleFontType = type;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}
	
	/**
	 * Sets the font type and style of the popup title.
	 * 
	 * @param type
	 *            font type of the popup title
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setPopupTitleFontTypeAndStyle(Typeface type, int style) {
		popupTitleFontType = type;
		popupTitleFontStyle = style;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}

	/**
	 * Returns the font type of the popup title.
	 * 
	 * @return font type of the the popup title.
	 */
	public Typeface getPopupTitleFontType() {
		return popupTitleFontType;
	}
	
	/**
	 * Returns the font style of the popup title.
	 * 
	 * @return font style of the the popup title.
	 */
	public int getPopupTitleFontStyle() {
		return popupTitleFontStyle;
	}

	/**
	 * Sets the font size of the popup title.
	 * 
	 * @param size
	 *            in dip, device-independent pixel
	 */
	public void setPopupTitleFontSize(int size) {
		popupTitleFontSize = size;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}

	/**
	 * Returns the font size of the popup title.
	 * 
	 * @return size in dip, device-independent pixel
	 */
	public int getPopupTitleFontSize() {
		return popupTitleFontSize;
	}

	/**
	 * Sets the text color of the popup title.
	 * 
	 * @param color
	 *            text color of the popup title
	 */
	public void setPopupTitleColor(int color) {
		popupTitleColor = color;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}

	/**
	 * Returns the text color of the popup title.
	 * 
	 * @return text color of the popup title
	 */
	public int getPopupTitleColor() {
		return popupTitleColor;
	}

	/**
	 * Sets the font type of the labels for the fields in the popup.
	 * 
	 * @param type
	 *            font type of the labels for the fields in the popup
	 */
	public void setFieldLabelFontType(Typeface type) {
		fieldLabelFontType = type;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}
	
	/**
	 * Sets the font type and style of the labels for the fields in the popup.
	 * 
	 * @param type
	 *            font type of the labels for the fields in the popup
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setFieldLabelFontTypeAndStyle(Typeface type, int style) {
		fieldLabelFontType = type;
		fieldLabelFontStyle = style;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}

	/**
	 * Returns the font type of the labels for the fields in the popup.
	 * 
	 * @return the font type of the labels for the fields in the popup
	 */
	public Typeface getFieldLabelFontType() {
		return fieldLabelFontType;
	}
	
	/**
	 * Returns the font style of the labels for the fields in the popup.
	 * 
	 * @return the font style of the labels for the fields in the popup
	 */
	public int getFieldLabelFontStyle() {
		return fieldLabelFontStyle;
	}

	/**
	 * Sets the font size of the labels for the fields in the popup.
	 * 
	 * @param fontSize
	 *            in dip, device-independent pixel
	 */
	public void setFieldLabelFontSize(int fontSize) {
		fieldLabelFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}

	/**
	 * Returns the font size of the labels for the fields in the popup.
	 * 
	 * @return size in dip, device-independent pixel
	 */
	public int getFieldLabelFontSize() {
		return fieldLabelFontSize;
	}

	/**
	 * Sets the text color of the labels for the fields in the popup.
	 * 
	 * @param color
	 *            text color of the labels for the fields in the popup
	 */
	public void setFieldLabelColor(int color) {
		fieldLabelColor = color;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}

	/**
	 * Returns the text color of the labels for the fields in the popup.
	 * 
	 * @return text color of the labels for the fields in the popup
	 */
	public int getFieldLabelColor() {
		return fieldLabelColor;
	}

	/**
	 * Sets whether separators between the fields in the popup should be
	 * displayed or not.
	 * 
	 * @param showSeparator
	 *            true if the separator should be displayed
	 */
	public void setShowFieldSeparator(boolean showSeparator) {
		showFieldSeparator = showSeparator;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}

	/**
	 * Returns whether separators between the fields in the popup are shown or
	 * not.
	 * 
	 * @return true if the separator is shown
	 */
	public boolean isShowFieldSeparator() {
		return showFieldSeparator;
	}

	/**
	 * Sets the color of the separators between the fields in the popup.
	 * 
	 * @param color
	 *            color of the separators between the fields in the popup
	 */
	public void setFieldSeparatorColor(int color) {
		fieldSeparatorColor = color;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}

	/**
	 * Returns the color of the separators between the fields in the popup.
	 * 
	 * @return the color of the separators between the fields in the popup
	 */
	public int getFieldSeparatorColor() {
		return fieldSeparatorColor;
	}

	/**
	 * Sets the width of the separators between the fields in the popup.
	 * 
	 * @param width
	 *            in dip, device-independent pixel
	 */
	public void setFieldSeparatorWidth(int width) {
		fieldSeparatorWidth = width;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}

	/**
	 * Returns the width of the separators between the fields in the popup.
	 * 
	 * @return width in dip, device-independent pixel
	 */
	public int getFieldSeparatorWidth() {
		return fieldSeparatorWidth;
	}

	/**
	 * Sets a custom view for the separators between the fields in the popup.
	 * 
	 * @param separatorView
	 *            custom view for the separators between the fields in the popup
	 */
	public void setCustomFieldSeparator(View separatorView) {
		customFieldSeparator = separatorView;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}

	/**
	 * Returns the custom view for the separators between the fields in the
	 * popup.
	 * 
	 * @return view for the separator between the fields in the popup
	 */
	public View getCustomFieldSeparator() {
		return customFieldSeparator;
	}

	/**
	 * Sets the font type of the the text for the fields in the popup.
	 * 
	 * @param type
	 *            font type of the text for the fields in the popup
	 */
	public void setFieldValueFontType(Typeface type) {
		fieldValueFontType = type;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	/**
	 * Sets the font style of the the text for the fields in the popup.
	 * 
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setFieldValueFontStyle(int style) {
		fieldValueFontStyle = style;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}
	
	/**
	 * Sets the font type and style of the the text for the fields in the popup.
	 * 
	 * @param type
	 *            font type of the text for the fields in the popup
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setFieldValueFontTypeAndStyle(Typeface type, int style) {
		fieldValueFontType = type;
		fieldValueFontStyle = style;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	/**
	 * Returns the font type of the the text for the fields in the popup.
	 * 
	 * @return the font type of the text for the fields in the popup
	 */
	public Typeface getFieldValueFontType() {
		return fieldValueFontType;
	}
	
	/**
	 * Returns the font style of the the text for the fields in the popup.
	 * 
	 * @return the font style of the text for the fields in the popup
	 */
	public int getFieldValueFontStyle() {
		return fieldValueFontStyle;
	}

	/**
	 * Sets the font size of the text for the fields in the popup.
	 * 
	 * @param fontSize
	 *            in dip, device-independent pixel
	 */
	public void setFieldValueFontSize(int fontSize) {
		fieldValueFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	/**
	 * Returns the font size of the text for the fields in the popup.
	 * 
	 * @return size in dip, device-independent pixel
	 */
	public int getFieldValueFontSize() {
		return fieldValueFontSize;
	}

	/**
	 * Sets the text color of the text for the fields in the popup.
	 * 
	 * @param color
	 *            text color of the text for the fields in the popup
	 */
	public void setFieldValueColor(int color) {
		fieldValueColor = color;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	/**
	 * Returns the text color of the text for the fields in the popup.
	 * 
	 * @return text color of the text for the fields in the popup
	 */
	public int getFieldValueColor() {
		return fieldValueColor;
	}

	/**
	 * Sets the text color when editing a value for a field.
	 * 
	 * @param color
	 *            text color when editing a value for a field.
	 */
	public void setEditFieldColor(int color) {
		editFieldColor = color;
		notifyStylables(STYLE_ELEMENT.EDIT_FIELD);
	}

	/**
	 * Returns the text color when editing a value for a field.
	 * 
	 * @return text color when editing a value for a field
	 */
	public int getEditFieldColor() {
		return editFieldColor;
	}

	/**
	 * Returns the font type of the the caption below media (images/attachments
	 * and charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @return the font type of the caption below media (images/attachments and
	 *         charts) in the media section of a {@link PopupInfo}
	 */
	public Typeface getMediaCaptionFontType() {
		return mediaCaptionFontType;
	}
	
	/**
	 * Returns the font style of the the caption below media (images/attachments
	 * and charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @return the font style of the caption below media (images/attachments and
	 *         charts) in the media section of a {@link PopupInfo}
	 */
	public int getMediaCaptionFontStyle() {
		return mediaCaptionFontStyle;
	}

	/**
	 * Sets the font type of the the caption below media (images/attachments and
	 * charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @param type
	 *            font type of the caption below media (images/attachments and
	 *            charts) in the media section of popup
	 */
	public void setMediaCaptionFontType(Typeface type) {
		mediaCaptionFontType = type;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}

	/**
	 * Sets the font style of the the caption below media (images/attachments and
	 * charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaCaptionFontStyle(int style) {
		mediaCaptionFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}
	
	/**
	 * Sets the font type and style of the the caption below media (images/attachments and
	 * charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @param type
	 *            font type of the caption below media (images/attachments and
	 *            charts) in the media section of popup
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaCaptionFontTypeAndStyle(Typeface type, int style) {
		mediaCaptionFontType = type;
		mediaCaptionFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}

	/**
	 * Returns the font size of the caption below media (images/attachments and
	 * charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @return size in dip, device-independent pixel
	 */
	public int getMediaCaptionFontSize() {
		return mediaCaptionFontSize;
	}

	/**
	 * Sets the font size of the caption below media (images/attachments and
	 * charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @param fontSize
	 *            in dip, device-independent pixel
	 */
	public void setMediaCaptionFontSize(int fontSize) {
		mediaCaptionFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}

	/**
	 * Returns the text color of the caption below media (images/attachments and
	 * charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @return text color of the caption below media (images/attachments and
	 *         charts) in the media section of a {@link PopupInfo}.
	 */
	public int getMediaCaptionColor() {
		return mediaCaptionColor;
	}

	/**
	 * Sets the text color of the caption below media (images/attachments and
	 * charts) in the media section of a {@link PopupInfo}.
	 * 
	 * @param color
	 *            text color of the caption below media (images/attachments and
	 *            charts) in the media section of a {@link PopupInfo}.
	 */
	public void setMediaCaptionColor(int color) {
		mediaCaptionColor = color;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}

	/**
	 * Returns the font type of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @return the font type of the caption below media (images/attachments and
	 *         charts) in the fullscreen media section of a {@link PopupInfo}
	 */
	public Typeface getMediaFullScreenCaptionFontType() {
		return mediaFullScreenCaptionFontType;
	}

	/**
	 * Returns the font style of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @return the font style of the caption below media (images/attachments and
	 *         charts) in the fullscreen media section of a {@link PopupInfo}
	 */
	public int getMediaFullScreenCaptionFontStyle() {
		return mediaFullScreenCaptionFontStyle;
	}
	
	/**
	 * Sets the font type of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @param type
	 *            font type of the caption below media (images/attachments and
	 *            charts) in the fullscreen media section of popup
	 */
	public void setMediaFullScreenCaptionFontType(Typeface type) {
		mediaFullScreenCaptionFontType = type;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	/**
	 * Sets the font style of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaFullScreenCaptionFontStyle(int style) {
		mediaFullScreenCaptionFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	/**
	 * Sets the font type and style of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @param type
	 *            font type of the caption below media (images/attachments and
	 *            charts) in the fullscreen media section of popup
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaFullScreenCaptionFontTypeAndStyle(Typeface type, int style) {
		mediaFullScreenCaptionFontType = type;
		mediaFullScreenCaptionFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	
	/**
	 * Returns the font size of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @return size in dip, device-independent pixel
	 */
	public int getMediaFullScreenCaptionFontSize() {
		return mediaFullScreenCaptionFontSize;
	}

	/**
	 * Sets the font size of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @param fontSize
	 *            in dip, device-independent pixel
	 */
	public void setMediaFullScreenCaptionFontSize(int fontSize) {
		mediaFullScreenCaptionFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	/**
	 * Returns the text color of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @return text color of the caption below media (images/attachments and
	 *         charts) in the fullscreen media section of a {@link PopupInfo}.
	 */
	public int getMediaFullScreenCaptionColor() {
		return mediaFullScreenCaptionColor;
	}

	/**
	 * Sets the text color of the caption below media (images/attachments and
	 * charts) in the fullscreen media section of a {@link PopupInfo}.
	 * 
	 * @param color
	 *            text color of the caption below media (images/attachments and
	 *            charts) in the fullscreen media section of a {@link PopupInfo}.
	 */
	public void setMediaFullScreenCaptionColor(int color) {
		mediaFullScreenCaptionColor = color;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	/**
	 * Returns the font type of the title above media (images/audio files and
	 * charts) in the fullscreen media section of the popup.
	 * 
	 * @return the font type of the title above media (images/audio files and
	 *         charts) in the fullscreen media section of the popup
	 */
	public Typeface getMediaFullScreenTitleFontType() {
		return mediaFullScreenTitleFontType;
	}

	/**
	 * Returns the font style of the title above media (images/audio files and
	 * charts) in the fullscreen media section of the popup.
	 * 
	 * @return the font style of the title above media (images/audio files and
	 *         charts) in the fullscreen media section of the popup
	 */
	public int getMediaFullScreenTitleFontStyle() {
		return mediaFullScreenTitleFontStyle;
	}
	
	/**
	 * Sets the font type of the title above media (images/audio
	 * files and charts) in the fullscreen media section of the popup.
	 * 
	 * @param type
	 *            font type of the title above media (images/audio files and
	 *            charts) in the fullscreen media section of the popup
	 */
	public void setMediaFullScreenTitleFontType(Typeface type) {
		mediaFullScreenTitleFontType = type;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}

	/**
	 * Sets the font style of the title above media (images/audio
	 * files and charts) in the fullscreen media section of the popup.
	 * 
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaFullScreenTitleFontStyle(int style) {
		mediaFullScreenTitleFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}

	/**
	 * Sets the font type and style of the title above media (images/audio
	 * files and charts) in the fullscreen media section of the popup.
	 * 
	 * @param type
	 *            font type of the title above media (images/audio files and
	 *            charts) in the fullscreen media section of the popup
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaFullScreenTitleFontTypeAndStyle(Typeface type, int style) {
		mediaFullScreenTitleFontType = type;
		mediaFullScreenTitleFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}
	
	/**
	 * Returns the font size of the title above media (images/audio files and
	 * charts) in the fullscreen media section of the popup.
	 * 
	 * @return size in dip, device-independent pixel
	 */
	public int getMediaFullScreenTitleFontSize() {
		return mediaFullScreenTitleFontSize;
	}

	/**
	 * Sets the font size of the title above media (images/audio files and
	 * charts) in the fullscreen media section of the popup.
	 * 
	 * @param fontSize
	 *            in dip, device-independent pixel
	 */
	public void setMediaFullScreenTitleFontSize(int fontSize) {
		mediaFullScreenTitleFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}

	/**
	 * Returns the text color of the title above media (images/audio files and
	 * charts) in the fullscreen media section of the popup.
	 * 
	 * @return text color of the title above media (images/audio files and
	 *         charts) in the fullscreen media section of the popup
	 */
	public int getMediaFullScreenTitleColor() {
		return mediaFullScreenTitleColor;
	}

	/**
	 * Sets the text color of the title above media (images/audio files and
	 * charts) in the fullscreen media section of the popup.
	 * 
	 * @param color
	 *            text color of the title above media (images/audio files and
	 *            charts) in the fullscreen media section of the popup
	 */
	public void setMediaFullScreenTitleColor(int color) {
		mediaFullScreenTitleColor = color;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}

	/**
	 * Returns the font type of values in a chart in the media section of a
	 * {@link PopupInfo}.
	 * 
	 * @return the font type of values in a chart in the media section of a
	 *         {@link PopupInfo}
	 */
	public Typeface getMediaChartValuesFontType() {
		return mediaChartValuesFontType;
	}

	/**
	 * Sets the font type of values in a chart in the media section of
	 * a {@link PopupInfo}.
	 * 
	 * @param type
	 *            font type of values in a chart in the media section of a
	 *            {@link PopupInfo}.
	 */
	public void setMediaChartValuesFontType(Typeface type) {
		mediaChartValuesFontType = type;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}
	
	/**
	 * Returns the font style of values in a chart in the media section of a
	 * {@link PopupInfo}.
	 * 
	 * @return the font style of values in a chart in the media section of a
	 *         {@link PopupInfo}
	 */
	public int getMediaChartValuesFontStyle() {
		return mediaChartValuesFontStyle;
	}

	/**
	 * Sets the font style of values in a chart in the media section of
	 * a {@link PopupInfo}.
	 * 
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaChartValuesFontStyle(int style) {
		mediaChartValuesFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	/**
	 * Sets the font type and style of values in a chart in the media section of
	 * a {@link PopupInfo}.
	 * 
	 * @param type
	 *            font type of values in a chart in the media section of a
	 *            {@link PopupInfo}.
	 * @param style
	 *            the typeface style value
	 *            (android.graphics.Typeface.{BOLD | ITALIC | BOLD_ITALIC})
	 */
	public void setMediaChartValuesFontTypeAndStyle(Typeface type, int style) {
		mediaChartValuesFontType = type;
		mediaChartValuesFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	/**
	 * Returns the font size of values in a chart in the media section of a
	 * {@link PopupInfo}.
	 * 
	 * @return in dip, device-independent pixel
	 */
	public int getMediaChartValuesFontSize() {
		return mediaChartValuesFontSize;
	}

	/**
	 * Sets the font size of values in a chart in the media section of a
	 * {@link PopupInfo}.
	 * 
	 * @param fontSize
	 *            in dip, device-independent pixel
	 */
	public void setMediaChartValuesFontSize(int fontSize) {
		mediaChartValuesFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	/**
	 * Returns the text color of values in a chart in the media section of a
	 * {@link PopupInfo}.
	 * 
	 * @return text color of values in a chart in the media section of a
	 *         {@link PopupInfo}.
	 */
	public int getMediaChartValuesColor() {
		return mediaChartValuesColor;
	}

	/**
	 * Sets the text color of values in a chart in the media section of a
	 * {@link PopupInfo}.
	 * 
	 * @param color
	 *            text color of values in a chart in the media section of a
	 *            {@link PopupInfo}.
	 */
	public void setMediaChartValuesColor(int color) {
		mediaChartValuesColor = color;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	/**
	 * Returns the pie chart default colors.
	 * 
	 * @return pie chart default colors
	 */
	public String[] getPieChartColors() {
		return pieChartColors;
	}

	/**
	 * Sets the pie chart default colors.
	 * 
	 * @param colorsHexStrings
	 *            pie chart default colors
	 */
	public void setPieChartColors(String[] colorsHexStrings) {
		pieChartColors = colorsHexStrings;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	/**
	 * Returns the Bar (and stacked bar) chart default colors.
	 * 
	 * @return Bar (and stacked bar) chart default colors
	 */
	public int[] getChartColors() {
		return chartColors;
	}

	/**
	 * Sets the Bar (and stacked bar) chart default colors.
	 * 
	 * @param colors
	 *            Bar (and stacked bar) chart default colors.
	 */
	public void setChartColors(int[] colors) {
		chartColors = colors;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	/**
	 * Returns a color ramp.
	 * 
	 * @param index
	 *            index of the color ramp to be requested
	 * @return color ramp
	 */
	public int[] getColorRamp(int index) {
		if (index >= rampHexColors.length / 2)
			index %= rampHexColors.length / 2;
		int[] colors = new int[2];
		if (chartColors == null || index >= chartColors.length / 2) {
			colors[0] = Color.parseColor(rampHexColors[index * 2]);
			colors[1] = Color.parseColor(rampHexColors[index * 2 + 1]);
		} else {
			colors[0] = chartColors[index * 2];
			colors[1] = chartColors[index * 2 + 1];
		}
		return colors;
	}

	// Notifies every registered stylable that listens to the changed element. A copy is walked,
	// since a separator unregisters itself when it applies a custom separator.
	private void notifyStylables(STYLE_ELEMENT element) {
		for (IPopupStylable stylable : new ArrayList<IPopupStylable>(stylables)) {
			if (stylable.getRegisteredStyle().contains(element))
				stylable.applyStyle(this, element);
		}
	}

	/**
	 * Register a stylable element that will be notified when the stylable
	 * elements change.
	 */
	public void registerStylable(IPopupStylable stylable) {
		stylables.add(stylable);
	}

	/**
	 * Unregister a stylable element that will be notified when the stylable
	 * elements change.
	 */
	public void unregisterStylable(IPopupStylable stylable) {
		if (stylables.contains(stylable))
			stylables.remove(stylable);
	}
}
