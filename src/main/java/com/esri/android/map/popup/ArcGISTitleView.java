package com.esri.android.map.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.internal.util.DateUtil;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.EditInfo;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Widget that is used to display content in the Popup Title section.
 * 
 */
public class ArcGISTitleView extends RelativeLayout implements ArcGISPopupStyle.IPopupStylable, PopupRefreshable
{
  MapView mapView;
  ArcGISValueFormat valueFormat;
  Popup popup;
  protected Symbol mSymbol;
  protected TextView mTitle;
  protected TextView mGeometryInfo;
  protected TextView mEditInfo;
  protected ImageView mSymbolView;
  private int paddingLeft = 1;
  private int paddingTop = 1;
  private int paddingRight = 2;
  private int paddingBottom = 2;
  private boolean symbolOverridden;

  static final int DEFAULT_SYMBOL_SIZE_DP = 48;


  /**
   * Constructor
   * 
   * @param context
   * @param popup
   * @param mapView
   */
  public ArcGISTitleView(Context context, Popup popup, MapView mapView)
  {
    // Views are created after the style is registered but before refresh() fills them, so
    // refresh() must stay the last step.
    super(context);

    this.popup = popup;

    this.mapView = mapView;

    // Captured once here; refresh() only falls back to a symbol built from the graphic while this
    // is still null.
    this.mSymbol = popup.feature.getSymbol();

    valueFormat = new ArcGISValueFormat(popup);


    ArcGISPopupStyle style = (ArcGISPopupStyle) this.popup.getLayout().getStyle();

    style.registerStylable(this);

    this.mTitle = new TextView(getContext());
    // The ids 1 to 4 are what the RIGHT_OF and BELOW rules refer to, so each view needs a distinct
    // id before the rules that name it are added.
    mTitle.setId(1);
    mTitle.setPadding(10, 0, 0, 0);
    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getPopupTitleFontSize());
    mTitle.setTypeface(style.getPopupTitleFontType(), style.getPopupTitleFontStyle());
    mTitle.setTextColor(style.getPopupTitleColor());

    this.mGeometryInfo = new TextView(getContext());
    mGeometryInfo.setId(2);
    mGeometryInfo.setPadding(10, 0, 0, 0);

    this.mEditInfo = new TextView(getContext());
    mEditInfo.setId(3);
    mEditInfo.setPadding(10, 0, 0, 0);

    this.mSymbolView = new ImageView(getContext());
    mSymbolView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    mSymbolView.setId(4);
    mSymbolView.setFocusable(true);
    mSymbolView.setFocusableInTouchMode(true);
    mSymbolView.setScaleType(ImageView.ScaleType.CENTER);

    int defaultSize = PopupUtil.convertDpInPixels(getContext(), DEFAULT_SYMBOL_SIZE_DP);

    RelativeLayout.LayoutParams symbolLayoutParams = new LayoutParams(defaultSize, defaultSize);
    symbolLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

    this.addView(mSymbolView, symbolLayoutParams);

    // Stacking to the right of the symbol is title, then edit info, then geometry info.
    RelativeLayout.LayoutParams titlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	LayoutParams.WRAP_CONTENT);
    titlParams.addRule(RelativeLayout.RIGHT_OF, mSymbolView.getId());
    this.addView(mTitle, titlParams);

    RelativeLayout.LayoutParams editInfoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	LayoutParams.WRAP_CONTENT);
    editInfoParams.addRule(RelativeLayout.RIGHT_OF, mSymbolView.getId());
    editInfoParams.addRule(RelativeLayout.BELOW, mTitle.getId());
    this.addView(mEditInfo, editInfoParams);

    RelativeLayout.LayoutParams geometryInfoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	LayoutParams.WRAP_CONTENT);
    geometryInfoParams.addRule(RelativeLayout.RIGHT_OF, mSymbolView.getId());
    geometryInfoParams.addRule(RelativeLayout.BELOW, mEditInfo.getId());
    this.addView(mGeometryInfo, geometryInfoParams);


    refresh();

  }

  private static final String CREATED_TEXT = "Created";
  private static final String EDITED_TEXT = "Edited";
  private static final String CREATED_BY_TEMPLATE = "Created by ${userId}";
  private static final String EDITED_BY_TEMPLATE = "Edited by ${userId}";

  private static final int MILLIS_PER_MINUTE = 60000;
  private static final int MILLIS_PER_HOUR = 3600000;
  private static final int MILLIS_PER_DAY = 86400000;
  private static final int MILLIS_PER_WEEK = 604800000;

  private static final String SECONDS_AGO_SUFFIX = " seconds ago";
  private static final String A_MINUTE_AGO_SUFFIX = " a minute ago";
  private static final String MINUTES_AGO_SUFFIX = " ${minutes} minutes ago";
  private static final String AN_HOUR_AGO_SUFFIX = " an hour ago";
  private static final String HOURS_AGO_SUFFIX = " ${hours} hours ago";
  private static final String WEEKDAY_SUFFIX = " on ${weekday} at ${formattedTime}";
  /** default format string for dates if there is no text resource defining one */
  private static final String FULL_DATE_SUFFIX = " on ${formattedDate} at ${formattedTime}";

  /** Indices of the macro variables in the macro list */
  private static final int INDEX_USER_ID = 0;
  private static final int INDEX_MINUTES = 1;
  private static final int INDEX_HOURS = 2;
  private static final int INDEX_WEEKDAY = 3;
  private static final int INDEX_FORMATTED_DATE = 4;
  private static final int INDEX_FORMATTED_TIME = 5;

  /**
   * Builds the created/edited information.
   * 
   * Text resources can be provided to customize this. The text can include formatting
   * <p>
   * ${userId} - expands to the name of the user who created or edited the feature <br/> ${minutes} - expands to the
   * number of minutes since the event occurred <br/>
   * ${hours} - expands to the number of hours since the event occurred <br/>
   * ${weekday} - expands to the day of the week when the event occurred <br/>
   * ${formattedDate} - expands to the date when the event occurred <br/>
   * ${formattedTime} - expands to the time of day when the event occurred <br/>
   * <p>
   * Standard text resources can be <br>
   * ags_creation <br/>
   * ags_creation_user <br/>
   * ags_edit <br/>
   * ags_edit_user <br/>
   * 
   * Suffixes can be appended for more specific text: <br/>
   * ags_creation_seconds_ago <br/>
   *
   * ags_creation_a_minute_ago <br/>
   * ags_creation_minutes_ago <br/>
   *
   * ags_creation_an_hour_ago <br/>
   * ags_creation_hours_ago <br/>
   *
   * ags_creation_weekday <br/>
   * ags_creation_full <br/>
   */
  private String buildEditInfoText()
  {
    // Returns null, which hides the edit line, when there is no edit-fields info or no date or
    // user name. Returns "" for a non-ArcGIS popup info, which leaves the line visible but blank.
    ArcGISPopupInfo arcgispopupinfo;
    PopupInfo popupinfo = popup.popupInfo;

    if (!(popupinfo instanceof ArcGISPopupInfo))
      return "";

    arcgispopupinfo = (ArcGISPopupInfo) popupinfo;

    if (arcgispopupinfo == null)
    {
      return "";
    } else
    {
      String editInfoStr; // to be built by this method
      EditFieldsInfo editfieldinfo = arcgispopupinfo.getEditFieldsInfo();

      if (editfieldinfo == null)
        return null;

      // Get edit info from graphic
      String editorName = editfieldinfo.getEditorField() == null ? null : (String) popup.feature
	  .getAttributeValue(editfieldinfo.getEditorField());
      Object editDateRaw = editfieldinfo.getEditDateField() == null ? null : popup.feature
	  .getAttributeValue(editfieldinfo.getEditDateField());

      // determine if it has been edited or created based on whether or not
      // the editor or date attributes exist - default to created
      EditInfo.ACTION_TYPE action_type = (editorName == null && editDateRaw == null) ? EditInfo.ACTION_TYPE.CREATION
	  : EditInfo.ACTION_TYPE.EDIT;

      int id;
      Calendar editDate = null;

      // default to top-level text
      String defaultFormat;
      String resourcePrefix;
      Matcher matcher;

      // Order matches the INDEX_* constants, which formatTimeField switches on.
      final String[] macros = { "userId", // frequently expanded first
	  // for efficiency
	  "minutes", "hours", "weekday", "formattedDate", "formattedTime" };

      switch (action_type)
      {
      case EDIT:
	editorName = (String) popup.feature.getAttributeValue(editfieldinfo.getEditorField());
	resourcePrefix = "ags_edit";
	defaultFormat = EDITED_TEXT;
	// look for a string like ags_edit_user
	if (editorName != null && editorName.length() != 0)
	{
	  resourcePrefix += "_user";
	  defaultFormat = EDITED_BY_TEMPLATE;
	}

	editDateRaw = popup.feature.getAttributeValue(editfieldinfo.getEditDateField());
	break;
      case CREATION:
      default:
	// look for a string like ags_creation_user
	editorName = (String) popup.feature.getAttributeValue(editfieldinfo.getCreatorField());
	resourcePrefix = "ags_creation";
	defaultFormat = CREATED_TEXT;
	if (editorName != null && editorName.length() != 0)
	{
	  resourcePrefix += "_user";
	  defaultFormat = CREATED_BY_TEMPLATE;
	}

	editDateRaw = popup.feature.getAttributeValue(editfieldinfo.getCreationDateField());
	break;
      }
      // Buckets by elapsed time, each with its own resource suffix. For example, 90,000 ms gives
      // _a_minute_ago, 30 minutes gives _minutes_ago, and 3 days gives _weekday. A negative
      // elapsed time, from a date in the future, lands in the seconds bucket.
      if (editDateRaw != null && String.valueOf(editDateRaw).length() != 0)
      {
	// determine a more specific resourceId based on how long ago the
	// change happened. The granularity of the text will be less with older changes.
	long editDateVal = DateUtil.toMillis(editDateRaw);

	final long now = System.currentTimeMillis();

	editDate = Calendar.getInstance();
	editDate.setTimeInMillis(editDateVal);

	long timeElapsed = now - editDateVal;
	String resourceId; // id of the resource in strings.xml to be loaded

	if (timeElapsed < MILLIS_PER_MINUTE)
	{
	  // within the last minute
	  resourceId = resourcePrefix + "_seconds_ago";
	  defaultFormat += SECONDS_AGO_SUFFIX;
	  editInfoStr = resolveString(resourceId, defaultFormat);
	} else if (MILLIS_PER_MINUTE <= timeElapsed && timeElapsed < 2 * MILLIS_PER_MINUTE)
	{
	  // maintain this granularity for up to 2 minutes
	  resourceId = resourcePrefix + "_a_minute_ago";
	  defaultFormat += A_MINUTE_AGO_SUFFIX;
	  editInfoStr = resolveString(resourceId, defaultFormat);

	} else if (timeElapsed < MILLIS_PER_HOUR)
	{
	  // keep this granularity up to an hour
	  resourceId = resourcePrefix + "_minutes_ago";
	  defaultFormat += MINUTES_AGO_SUFFIX;
	  editInfoStr = resolveString(resourceId, defaultFormat);
	} else if (MILLIS_PER_HOUR <= timeElapsed && timeElapsed < MILLIS_PER_HOUR * 2)
	{
	  // maintain this granularity for up to 2 hours
	  resourceId = resourcePrefix + "_an_hour_ago";
	  defaultFormat += AN_HOUR_AGO_SUFFIX;
	  editInfoStr = resolveString(resourceId, defaultFormat);
	} else if (timeElapsed < MILLIS_PER_DAY)
	{
	  // keep this granularity up to a day
	  resourceId = resourcePrefix + "_hours_ago"; //$NON-NLS-1$
	  defaultFormat += HOURS_AGO_SUFFIX;
	  editInfoStr = resolveString(resourceId, defaultFormat);
	} else if (MILLIS_PER_DAY <= timeElapsed && timeElapsed < MILLIS_PER_WEEK)
	{
	  // maintain this granularity for less than a week.
	  resourceId = resourcePrefix + "_weekday";
	  defaultFormat += WEEKDAY_SUFFIX;
	  editInfoStr = resolveString(resourceId, defaultFormat);
	}

	else
	{
	  // convert to a specific date far into the past
	  resourceId = resourcePrefix + "_full"; //$NON-NLS-1$
	  defaultFormat += FULL_DATE_SUFFIX;
	  editInfoStr = resolveString(resourceId, defaultFormat);
	}
      }

      else if (editorName != null && editorName.length() != 0)
      {
	// just display a line with the user name and "creation"
	editInfoStr = resolveString(resourcePrefix, defaultFormat);
      }

      else
      {
	// neither a date nor a user name is available
	return null;
      }

      // now macro substitute variable names for values
      for (id = 0; id < macros.length; id++)
      {
	String txt;
	// A macro missing from the resolved text is skipped. Every occurrence of a present one is
	// replaced at once.
	matcher = Pattern.compile(String.format("\\$\\{%1$s\\}", macros[id])).matcher(editInfoStr);
	if (matcher.find())
	{
	  if (id == INDEX_USER_ID)
	  {
	    txt = editorName; // charsequence ok
	  } else
	  {
	    // Must be a time field.
	    txt = formatTimeField(id, editDate);
	  }

	  if (txt == null)
	    txt = ""; //$NON-NLS-1$

	  // quoteReplacement keeps '$' and '\' in user names or dates literal instead of being read as
	  // group references.
	  editInfoStr = matcher.replaceAll(Matcher.quoteReplacement(txt));

	}
      }

      return editInfoStr;
    }
  }


  @Override
  public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element)
  {
    switch (element)
    {
    case POPUP_TITLE:
      this.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getPopupTitleFontSize());

      this.mTitle.setTypeface(style.getPopupTitleFontType(), style.getPopupTitleFontStyle());
      this.mTitle.setTextColor(style.getPopupTitleColor());

      break;
    case POPUP_BACKGROUND:
      this.setBackgroundColor(style.getPopupBackgroundColor());

    default:
      break;

    }

  }


  /**
   * Gets the MapView that contains this widget
   * 
   * @return MapView
   */
  public MapView getMapView()
  {
    return mapView;
  }

  @Override
  public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle()
  {
    return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND, ArcGISPopupStyle.STYLE_ELEMENT.POPUP_TITLE);
  }

  /**
   * Helper function to get user-customizable text
   * 
   * @param id
   *          string identifier for tag
   * @param defaultStr
   *          default string in case user does not supply one
   * @return custom string of English string
   */
  private String resolveString(String id, String defaultStr)
  {
    Resources res = getContext().getResources();

    // A string resource with this name in the host application's package overrides the built-in
    // English default.
    int resId = res.getIdentifier(id, "string", getContext().getPackageName());
    if (resId != 0)
    {
      return res.getString(resId);
    }
    return defaultStr;
  }

  /**
   * Gets the symbol.
   * 
   * @return symbol
   */
  public Symbol getSymbol()
  {
    return mSymbol;
  }

    /**
     * Refreshes the content in this Title View.
     */
    @Override
  public void refresh()
  {
    PopupInfo popupInfo;
    String title;


    popupInfo = popup.popupInfo;

    // With no popup info, the title text is left as it was.
    if (popupInfo != null)
    {
      title = valueFormat.formatValue(popup.mFeatureType, popupInfo.getTitle(), null);
      // A template that resolves to the literal text "null" is shown as an empty title.
      if (title == null || "null".equalsIgnoreCase(title))
        title = "";
      mTitle.setText(title);
    }

    String editInfoStr;

    editInfoStr = buildEditInfoText();

    setEditInfo(editInfoStr);

    // mSymbol instanceof Symbol is true for any non-null symbol. A bitmap set through setSymbol
    // only survives refresh while mSymbol is null.
    if (this.mapView != null && (this.mSymbol == null && !symbolOverridden || this.mSymbol instanceof Symbol))
    {
      Bitmap symbolBitmap;

      Geometry mSymbolTestGeometry;

      int defaultPixelSizeX = PopupUtil.convertDpInPixels(getContext(), DEFAULT_SYMBOL_SIZE_DP);
      int defaultPixelSizeY = defaultPixelSizeX;

      // A feature without geometry is drawn as a point.
      Geometry.Type geometrytype = (popup.feature.getGeometry() == null) ? Geometry.Type.Point : popup.feature
	  .getGeometry().getType();

      switch (geometrytype)
      {
      // Area-like types are sampled with a square the size of the image, a line with its diagonal.
      case Polygon:
      case Envelope:
      case MultiPoint:

	Polygon mSymbolTestPolygon;

	mSymbolTestPolygon = new Polygon();
	mSymbolTestPolygon.startPath(0, 0);
	mSymbolTestPolygon.lineTo(0, defaultPixelSizeX);
	mSymbolTestPolygon.lineTo(defaultPixelSizeX, defaultPixelSizeX);
	mSymbolTestPolygon.lineTo(defaultPixelSizeX, 0);
	mSymbolTestPolygon.lineTo(0, 0);

	mSymbolTestGeometry = mSymbolTestPolygon;
	break;
      case Line:
      case Polyline:

	Polyline mSymbolTestPolyline;

	mSymbolTestPolyline = new Polyline();
	mSymbolTestPolyline.startPath(0, 0);
	mSymbolTestPolyline.lineTo(defaultPixelSizeX, defaultPixelSizeX);

	mSymbolTestGeometry = mSymbolTestPolyline;
	break;
      case Point:
      default:
	double assumedSymbolHeight = defaultPixelSizeX;
	double assumedSymbolWidth = defaultPixelSizeY;

	// Marker height and width are converted from dp. A non-positive result falls back to 48 as is,
	// without conversion.
	if (mSymbol != null && mSymbol instanceof MarkerSymbol)
	{
	  assumedSymbolHeight = ((MarkerSymbol) mSymbol).getHeight();
	  assumedSymbolHeight = PopupUtil.convertDpInPixels(getContext(), (int) assumedSymbolHeight);

	  if (assumedSymbolHeight <= 0)
	    assumedSymbolHeight = DEFAULT_SYMBOL_SIZE_DP;

	  assumedSymbolWidth = ((MarkerSymbol) mSymbol).getWidth();
	  assumedSymbolWidth = PopupUtil.convertDpInPixels(getContext(), (int) assumedSymbolWidth);

	  if (assumedSymbolWidth <= 0)
	    assumedSymbolWidth = DEFAULT_SYMBOL_SIZE_DP;

	}

	if (mSymbol != null && mSymbol instanceof TextSymbol)
	{
	  ((TextSymbol) mSymbol).setText("abc");
	  mSymbolTestGeometry = new Point(0, 0);
	} else
	  // center of the symbol image in whole pixels
	  mSymbolTestGeometry = new Point((int) assumedSymbolWidth / 2, (int) assumedSymbolHeight / 2);
	defaultPixelSizeX = (int) assumedSymbolWidth;
	defaultPixelSizeY = (int) assumedSymbolHeight;
	break;
      }

      // Only reached when the feature had no symbol. The graphic-based symbol is then kept for
      // later refreshes.
      if (mSymbol == null && popup.popupInfo != null && popup.feature != null)
	if (popup.popupInfo instanceof ArcGISPopupInfo && popup.feature instanceof Graphic)
	  mSymbol = ((ArcGISPopupInfo) popup.popupInfo).createSymbolFromGraphic((Graphic) popup.feature);

      symbolBitmap = mapView.createSymbolImage(this.mSymbol, mSymbolTestGeometry, defaultPixelSizeX,
	  defaultPixelSizeY, this.popup.getLayout().getStyle().getPopupBackgroundColor());

      if (this.mSymbolView != null)
      {
	this.mSymbolView.setImageBitmap(symbolBitmap);
      }
    }
  }


  /**
   * Sets the text for the EditInfo.
   *
   * @param sInfo
   */
  public void setEditInfo(String sInfo)
  {
    // null hides the line, while any other value, including "", shows it in italics.
    if (this.mEditInfo != null)
    {
      if (sInfo == null)
      {
	this.mEditInfo.setVisibility(View.GONE);
      } else
      {
	Spannable spannableText = SpannableString.valueOf(sInfo);
	spannableText.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableText.length(), 0);
	this.mEditInfo.setText(spannableText);
	this.mEditInfo.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Sets the geometry information (area/length/coordinates) for this view.
   * 
   * @param sInfo
   */
  public void setGeometryInfo(String sInfo)
  {
    // The whole text is set in italics.
    if (this.mGeometryInfo != null && sInfo != null)
    {

      Spannable spannableText = SpannableString.valueOf(sInfo);
      spannableText.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableText.length(), 0);
      this.mGeometryInfo.setText(spannableText);
      this.mGeometryInfo.setVisibility(View.VISIBLE);
    } else if (this.mGeometryInfo != null)
    {
      this.mGeometryInfo.setVisibility(View.GONE);
    }

  }


  /**
   * Sets the MapView for this widget
   * 
   * @param mapView
   */
  public void setMapView(MapView mapView)
  {
    this.mapView = mapView;
  }


  /**
   * Sets the map symbol from the bitmap
   * 
   * @param bitmap
   */
  public void setSymbol(Bitmap bitmap)
  {
    // Marks the image as overridden, so refresh() will not redraw it while mSymbol is null.
    if (this.mSymbolView != null)
    {
      this.mSymbolView.setImageBitmap(bitmap);
      symbolOverridden = true;
    }
  }

  /**
   * Sets the title for this view
   * 
   * @param title
   */
  public void setTitle(String title)
  {
    if (mTitle != null)
      this.mTitle.setText(title);

  }

  /**
   * Sets the map symbol from a Drawable
   * 
   * @param drawable
   */
  public void setSymbol(Drawable drawable)
  {
    if (mSymbolView != null)
    {
      this.mSymbolView.setImageDrawable(drawable);
      symbolOverridden = true;
    }
  }

  /**
   * Sets the map symbol from the resource ID
   * 
   * @param resourceid
   */
  public void setSymbol(int resourceid)
  {
    if (mSymbolView != null)
    {
      this.mSymbolView.setImageResource(resourceid);
      symbolOverridden = true;
    }

  }

  /* Gets the difference in milliseconds between the time at which the call is made and the given Calendar's date. */
  private long elapsedMillis(Calendar date)
  {
    // Measured at call time, so it can be slightly later than the "now" used to pick the text
    // bucket.
    return System.currentTimeMillis() - date.getTimeInMillis();
  }

  /**
   * Function that returns a string with for the requested part of a time object
   * 
   * @param id
   * @param date
   *          the date Object to use for value extraction
   * @return the requested text in string form
   */
  private String formatTimeField(int id, Calendar date)
  {
    // Returns null for a null date, an unknown id or a formatting failure. The caller turns null
    // into "".
    String fieldText = null;

    if (date == null)
      return fieldText;

    try
    {
      switch (id)
      {
      case INDEX_MINUTES:
	// Integer division truncates. For example, 150,000 ms gives "2".
	fieldText = Long.toString(elapsedMillis(date) / MILLIS_PER_MINUTE);
	break;
      case INDEX_HOURS:
	fieldText = Long.toString(elapsedMillis(date) / MILLIS_PER_HOUR);
	break;
      case INDEX_WEEKDAY:

	// Full weekday name in the default locale.
	fieldText = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date.getTime());

	break;
      case INDEX_FORMATTED_DATE:
	// Short date and time use the default locale's formats.
	fieldText = DateFormat.getDateInstance(DateFormat.SHORT).format(date.getTime());
	break;
      case INDEX_FORMATTED_TIME:
	fieldText = DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime());
	break;
      default:

	break;
      }
    } catch (Exception exc)
    {
      Log.e("PopupView", "Date = " + date.getTime().toLocaleString(), exc);
    }
    return fieldText;

  }

}
