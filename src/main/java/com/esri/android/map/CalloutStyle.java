package com.esri.android.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Defines how the Callout is displayed.
 */
public class CalloutStyle {
  /**
   * Default value for corner curve in dip's
   */
  private static final int DEFAULT_CORNER_CURVE_DP = 5;
  /**
   * The position of the anchor is undefined.
   */
	static final int NONE = 0;
	
	
	/**
	 * Returns a pixel value for a dimension attribute. If the attribute ends in "Dp"
	 * it is assumed to be the dip value, otherwise it is the pixels value and param
	 * attributeDefault should be provided. If value undefined, return attributeDefault.
	 * @param context  - Application Context used to get resources
	 * @param atts - AttributeSet retrieved from inflation
	 * @param existsAttribute - Attribute name that could exist in the AttributeSet
	 *                        in dp's - should end with 'Dp'
	 * @param assumedAttribute - Attribute name that is presumed to exist in
	 *                         the AttributeSet in pixels'
	 * @param defaultValue - Value to return if the attribute is not defined.
	 * @return a pixel value
	 */
	private int readDimensionAttr(Context context, AttributeSet atts, 
					String existsAttribute, String assumedAttribute, int defaultValue) {
		int value = -1;
		value = atts.getAttributeIntValue(null, existsAttribute, -1);
		if (value >= 0) {
			value = dpToPx(value, context);
		} else {
      // Return the assumedAttribute or its default
		  value = atts.getAttributeIntValue(null, assumedAttribute, -1);
			//zero may be significant value, such as corner curve radius, so leave zero alone
		  if (value < 0)
				value = dpToPx(defaultValue, context);
		}
		return value;
	}
	
	/**
	 * Converts dip (dp) to pixels.  
	 * Pixels (px) corresponds to actual pixels on screen. 
	 * Dips (dp) corresponds to pixels normalized to a baseline 160 dpi screen, then allowed 
	 * pre-device density adjustment.
	 * @param dp - dip to be converted into pixels
	 * @return number of pixels with same dimension as dp would have on any density screen
	 */
	private int dpToPx(int dp, Context context) {
    final float density = context.getResources().getDisplayMetrics().density;
    double pxValue = dp * density;
    //Add 0.5 and truncate, add 0.5 if positive, -0.5 if negative so same dp has same px no matter left or right
    pxValue = pxValue + (0.5 * Math.signum(pxValue));
		return (int)pxValue;
	}
	/**
   * Converts a pixel dimension value to a dip dimension value
*/
  private int pxToDp(int pxValue, Context context){
    final float density = context.getResources().getDisplayMetrics().density;
        double dpValue = pxValue/density;
           //Add 0.5 and truncate, add 0.5 if positive, -0.5 if negative so same value has same px no matter left or right
        dpValue = dpValue + (0.5 * Math.signum(dpValue));
        return (int)dpValue;
  }
	
	/**
	 * Default constructor
	 */
	public CalloutStyle() {
	}
	
  /**
   * Public constructor requires context to convert dip to pixels for corner curve
   */
  public CalloutStyle(Context context) {
    //pixel value for size-based value defined in dip
    cornerCurve = dpToPx(DEFAULT_CORNER_CURVE_DP, context);
  }

  /**
	 * Returns a minimal CalloutStyle based on 
	 * anything in the XML layout attributes 
	 * @param context  - Application Context used to get resources
	 * @param atts     - attributes such as defined in R.styleable.CalloutStyle
	 */
	public CalloutStyle(Context context, AttributeSet atts) {
	    //get pixel values for dimensions found in layout, with defaults
	    maxWidth    = readDimensionAttr(context, atts, "maxWidthDp",    "maxWidth",    maxWidth);
	    maxHeight   = readDimensionAttr(context, atts, "maxHeightDp",   "maxHeight",   maxHeight);
	    backgroundColor = readColorAttr(context, atts, "backgroundColor",  backgroundColor);
	    backgroundAlpha = atts.getAttributeIntValue(null, "backgroundAlpha", 255);
	    frameColor = readColorAttr(context, atts, "frameColor",  frameColor);
	    titleTextColor = readColorAttr(context, atts, "titleTextColor", titleTextColor);
	    titleTextSize = atts.getAttributeIntValue(null, "titleTextSize", 10);
	    titleTextStyle = atts.getAttributeIntValue(null, "titleTextStyle", Typeface.NORMAL);
	    titleTextTypeface = Typeface.create(atts.getAttributeValue(null, "titleTextTypeface"), Typeface.NORMAL);
	    cornerCurve = readDimensionAttr(context, atts, "cornerCurveDp", "cornerCurve", cornerCurve);
	    setAnchor(atts.getAttributeIntValue(null, "anchor", anchor));
	}
	
	private int readColorAttr(Context context, AttributeSet atts, String attrName, int attrDefault) {
	  //Attribute may be a resource or raw color value
	  int attrValue = -1;
	  //Convert R value to actual color
	  int colorId = atts.getAttributeResourceValue(null, attrName, -1);
	  if(colorId > -1) {
	    attrValue = context.getResources().getColor(colorId);
	  } else {
	    attrValue = atts.getAttributeIntValue(null, attrName, attrDefault);
	  }
	  return attrValue;
	}
	
  @Deprecated
	public int getTitleTextColor() {
		return titleTextColor;
	}
	
	@Deprecated
	public int getTitleTextSize() {
		return titleTextSize;
	}
	
	@Deprecated
	public int getTitleTextStyle() {
		return titleTextStyle;
	}
	
  @Deprecated
	public Typeface getTitleTextTypeFace() {
		return titleTextTypeface;
	}
	
	
	/**
	 * When showing the callout for a location on the Map, 
	 * the anchor is that location, specified anchor describes 
	 * where to position the callout relative to anchor. 
	 * 
	 * @return anchor - 8 when floating, else the stored anchor
	 */
	public int getAnchor() {
	  return anchorFloating ? Callout.ANCHOR_POSITION_FLOATING : anchor;
	}

  /**
   * When showing the callout for a location on the Map, 
   * the anchor is that location, specified anchor describes 
   * where to position the callout relative to anchor. 
   * @param anchor the anchor position; 8 makes the callout floating
   */
  public void setAnchor(int anchor) {
    if ((this.anchor != anchor) || ((anchor != Callout.ANCHOR_POSITION_FLOATING) && anchorFloating)){
      //floating anchoring is kept as a flag and leaves the stored anchor alone
      if (anchor == Callout.ANCHOR_POSITION_FLOATING){
        anchorFloating = true;
      } else {
        anchorFloating = false;
        this.anchor = anchor;
      }
    }
  }
  
  public int getBackgroundAlpha() {
    return backgroundAlpha;
  }

  public void setBackgroundAlpha(int backgroundAlpha) {
    this.backgroundAlpha = backgroundAlpha;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  /**
   * Returns fillet radius for the callout's box corners.
   */
  public int getCornerCurve() {
    return cornerCurve;
  }
  /**
   * Returns fillet radius for the callout's box corners in dip's.
   * @param context - Pass context from Main Activity or Application Context
   *                   to convert the pixels to dip's
   */
  public int getCornerCurveDp(Context context) {
    return pxToDp(cornerCurve, context);
  }
  /**
   * Sets the radius of the rounding for the corners in pixels
   */
  public void setCornerCurve(int radius) {
    this.cornerCurve = radius;
  }
  /**
   * Sets the radius of the rounding for the corners in dp with
   * pixel conversion for the current device being done
    * @param radius - Value in dips to be converted to pixels
    * @param context - Pass context from Main Activity or Application Context
    *                   to convert dip's to pixels
    */
   public void setCornerCurveDp(int radius, Context context) {
     this.cornerCurve = dpToPx(radius, context);
   }
	
	public int getFrameColor() {
    return frameColor;
  }

  public void setFrameColor(int frameColor) {
    this.frameColor = frameColor;
  }

  /**
   * Return the height of the callout box in pixels, regardless of underlying device.
   */
	public int getMaxHeight() {
    return maxHeight;
  }
	
	 /**
	   * Return the height of the callout box in dip's. This can be used on multiple
	   * devices and scale from display to display'
	   */
  public int getMaxHeightDp(Context context) {
    return pxToDp(maxHeight, context);
  }

  /**
   * Return the width of the callout box in pixels, regardless of underlying device
   */
  public int getMaxWidth() {
    return maxWidth;
  }
  
  /**
  * Return the width of the callout box in dip's. This can be used on multiple
  * devices and scale from display to display'
  */
  public int getMaxWidthDp(Context context) {
    return pxToDp(maxWidth, context);
  }

  public void setMaxHeight(int maxHeight) {
    if (maxHeight > 0) {
      this.maxHeight = maxHeight;
    }
  }

  public void setMaxHeightDp(int height, Context context) {
    if (height > 0) {
      maxHeight = dpToPx(height, context);
    }
  }

  public void setMaxWidth(int maxWidth) {
    if (maxWidth > 0) {
      this.maxWidth = maxWidth;
    }
  }

  public void setMaxWidthDp(int width, Context context) {
    if (width > 0) {
      maxWidth = dpToPx(width, context);
    }
  }

  @Deprecated
  public void setTitleTextColor(int titleTextColor) {
    this.titleTextColor = titleTextColor;
  }

  @Deprecated
  public void setTitleTextSize(int titleTextSize) {
    this.titleTextSize = titleTextSize;
  }

  @Deprecated
  public void setTitleTextStyle(int titleTextStyle) {
    this.titleTextStyle = titleTextStyle;
  }

  @Deprecated
  public void setTitleTextTypeFace(Typeface titleTextTypeface) {
    this.titleTextTypeface = titleTextTypeface;
  }

  /**
   * Stores and returns one of the position values
   */
  private int anchor = Callout.ANCHOR_POSITION_LOWER_MIDDLE;
	
	/**
	 * Fillet radius for the corners on the callout rectangle
	 */
	private int cornerCurve = 5;
	
	/*
	 * TitleColor is black by default
	 */
	private int titleTextColor = Color.BLACK;
	
	/*
	 * TitleTextSize is 10px by default
	 */
	private int titleTextSize = 10;
	
	/**
	 * TitleTextStyle is normal by default
	 */
	private int titleTextStyle = Typeface.NORMAL;
	
	/**
	 * TitleTypeFace is normal by default
	 */
	private Typeface titleTextTypeface = Typeface.DEFAULT;
	
	/**
	 * Background color of the Callout
	 */
	private int backgroundColor = Color.WHITE;

	/**
	 * Background alpha of the Callout
	 */
	private int backgroundAlpha = 255;//visible
	
  /**
   * Callout Frame color
   **/
  private int frameColor = Color.BLACK;

  /**
	 * Specifies maximum width of the Callout in pixels. This is usually determined by the view
	 * that is used in the Callout.
	 */
	private int maxWidth = 0;

	/**
	 * Specifies maximum height of the Callout in pixels. This is usually determined by the view
	 * that is used in the Callout.
	 */	
	private int maxHeight = 0;
	
	/**
	 * Whether the callout is floating
	 */
	private boolean anchorFloating = false;
	
	int getStoredAnchor() {
	  return anchor;
	}
	
	void setStoredAnchor(int anchor_) {
	  anchor = anchor_;
	}
}
