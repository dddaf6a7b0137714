package com.esri.android.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Callout is a bubble {@link View} that is graphically anchored to a point
 * of the map.
 * <p>
 * {@link Callout#setContent} sets the content, such as TextViews, shown in
 * the bubble. The location of the callout is set with {@link Callout#show}
 * or {@link Callout#setCoordinates}. The anchor position defines the part of
 * the bubble that is connected to the point.
 * <p>
 * The view that is actually displayed is held by the Callout.
 */
public class Callout {

  public static final int ANCHOR_POSITION_UPPER_LEFT_CORNER = 0;
  public static final int ANCHOR_POSITION_UPPER_MIDDLE = 1;
  public static final int ANCHOR_POSITION_UPPER_RIGHT_CORNER = 2;
  public static final int ANCHOR_POSITION_RIGHT_MIDDLE = 3;
  public static final int ANCHOR_POSITION_LOWER_RIGHT_CORNER = 4;
  public static final int ANCHOR_POSITION_LOWER_MIDDLE = 5;
  public static final int ANCHOR_POSITION_LOWER_LEFT_CORNER = 6;
  public static final int ANCHOR_POSITION_LEFT_MIDDLE = 7;
  public static final int ANCHOR_POSITION_FLOATING = 8;

  // Size of the arrow in dps
  private static final int CORNER_CURVE_DP = 12;

  boolean passTouchEvents = true;

  CalloutView calloutView;

  private boolean showAnimated  = false;

  /**
   * Construct a Callout linked to MapView
   *
   * @param aView MapView that generated it
   */
  @TargetApi(17)
  Callout(MapView aView){
    calloutView = new CalloutView(aView);
    if (Build.VERSION.SDK_INT >= 17){
      // Keeps the callout frame left-to-right so its absolute pixel geometry is not mirrored;
      // applyLayoutDirection lets the content itself follow the locale.
      calloutView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
  }

  /**
   * Hide the Callout with an animation
   */
  public void animatedHide(){
    calloutView.animatedHide();
  }

  /**
   * Show the callout at a specific coordinates, with initial content
   *
   * @param coordinatesToShow coordinates used to show the callout
   * @param contentToSet contents of the callout
   */
  public void animatedShow(Point coordinatesToShow, View contentToSet){
    calloutView.animatedShow(coordinatesToShow, contentToSet, false);
    showAnimated = true;
  }

  /**
   * Get the coordinates of the callout in the map
   *
   * @return the coordinates of the callout in the map
   * @note if the callout is not showing, the coordinates will be the last
   * @note used coordinates by show(Point p)
   */
  public Point getCoordinates(){
    return calloutView.getCoordinates();
  }

  /**
   * @return maximum Callout height in pixels
   */
  public int getMaxHeight(){
    return calloutView.style.getMaxHeight();
  }

  /**
   * @return maximum Callout height in default device dependent pixels
   */
  public int getMaxHeightDp(){
    return calloutView.style.
            getMaxHeightDp(calloutView.getContext());
  }

  /**
   * @return maximum Callout width in pixels
   */
  public int getMaxWidth(){
    return calloutView.style.getMaxWidth();
  }

  /**
   * @return maximum Callout width in default device dependent pixels
   */
  public int getMaxWidthDp(){
    return calloutView.style.getMaxWidthDp(calloutView.getContext());
  }

  /**
   * @return offset position in pixels
   */
  public int[] getOffset(){
    return calloutView.getOffsetPx();
  }

  /**
   * @return offset position in default device dependent pixels
   */
  public int[] getOffsetDp(){
    return calloutView.getOffsetDp();
  }

  /**
   * @return the active style of the Callout.
   */
  public CalloutStyle getStyle(){
    return calloutView.getStyle();
  }

  /**
   * Hides the callout if it is showing.
   */
  public void hide(){
    calloutView.hideView();
  }

  /**
   * @return true if Touch events are passed to the MapView behind the
   * Callout.
   */
  public boolean isPassTouchEventsToMapView(){
    return passTouchEvents;
  }

  /**
   * @return true if callout is visible or about to be shown.
   */
  public boolean isShowing(){
    return calloutView.isShowing();
  }

  /**
   * Moves the Callout to new coordinates and refreshes it.
   *
   * @param point
   */
  public void move(Point point){
    calloutView.move(point);
  }

  /**
   * Tell the MapView to re-layout the Bubble.
   * You do not need to call this unless you're adding to, replacing or
   * removing content from the Bubble.
   */
  public void refresh(){
    calloutView.refreshContent();
  }

  /**
   * Set a custom view to be what is displayed by the callout.
   *
   * @param view the view to be shown inside the callout
   */
  public void setContent(View view){
    calloutView.setContent(view);
  }

  /**
   * Set the callout in the location specified by the coordinates passed in
   * as parameter.
   *
   * @param coordinates the coordinate of the location to which the callout
   * should have its offset pointing at.
   */
  public void setCoordinates(Point coordinates){
    calloutView.setCoordinates(coordinates);
  }

  /**
   * Sets the maximum Callout height in pixels.
   *
   * @param height desired maximum height in pixels
   */
  public void setMaxHeight(int height){
    calloutView.style.setMaxHeight(height);
  }

  /**
   * Sets the maximum Callout height in default device dependent pixels.
   *
   * @param height desired maximum height in dps
   */
  public void setMaxHeightDp(int height){
    calloutView.style.setMaxHeightDp(height, calloutView.getContext());
  }

  /**
   * Sets the maximum Callout width in pixels.
   *
   * @param width desired maximum width in pixels
   */
  public void setMaxWidth(int width){
    calloutView.style.setMaxWidth(width);
  }

  /**
   * Sets the maximum Callout width in default device dependent pixels.
   *
   * @param width desired maximum width in dps
   */
  public void setMaxWidthDp(int width){
    calloutView.style.setMaxWidthDp(width, calloutView.getContext());
  }

  /**
   * Sets the offset of the callout from its anchor point in pixels.
   *
   * @param x indicating the offset position along x axis, The offset value is
   *          in pixels.
   * @param y indicating the offset position along y axis, The offset value is
   *          in pixels.
   * @see #setOffsetDp(int, int)
   */
  public void setOffset(int x, int y){
    calloutView.setOffsetPx(x, y);
  }

  /**
   * Sets the offset of the callout from its anchor point in default device
   * dependent pixels.
   *
   * @param x indicating the offset position along x axis, The offset value is
   *          in dps.
   * @param y indicating the offset position along y axis, The offset value is
   *          in dps.
   */
  public void setOffsetDp(int x, int y){
    calloutView.setOffsetDp(x, y);
  }

  /**
   * If true (default) touch events on the callout are passed on to the
   * MapView. If false the callout consumes them.
   *
   * @param passTouchEvents
   */
  public void setPassTouchEventsToMapView(boolean passTouchEvents){
    this.passTouchEvents = passTouchEvents;
  }

  /**
   * Sets a style by specifying an XML resource id containing a
   * calloutViewStyle element. -1 restores the default style.
   */
  public void setStyle(int resourceId){
    calloutView.setStyleResource(resourceId);
  }

  /**
   * Show the callout at the coordinates previously used
   */
  public void show(){
    calloutView.showAtCoordinates();
    showAnimated = false;
  }

  /**
   * Show a previously set callout again, animated if it was last shown
   * animated
   */
  void reshow(){
    calloutView.reshow();
  }

  /**
   * @param style to set
   */
  public void setStyle(CalloutStyle style){
    calloutView.setStyle(style);
  }

  /**
   * Style from attributes.
   *
   * @param attrs
   */
  void applyAttributes(AttributeSet attrs){

    calloutView.setStyleFromAttributes(attrs);
  }

  /**
   * Show the callout at given coordinates with the last set content
   *
   * @param coordinates coordinates which the offset point of the callout
   *        shall be pointing at.
   */
  public void show(Point coordinates){
    calloutView.show(coordinates);
    showAnimated = false;
  }

  /**
   * Show the callout at given coordinates with the content specified.
   *
   * @param coordinates coordinates which the offset point of the callout
   *        shall be pointing at.
   * @param content the view to set the callout's content to.
   */
  public void show(Point coordinates, View content){
    calloutView.showAt(coordinates, content, false);
    showAnimated = false;
  }

  /**
   * The view that draws the callout bubble and hosts the content view.
   */
  class CalloutView extends FrameLayout {

    /**
     * FrameLayout holding the content set by the user. Its background is the
     * bubble drawable.
     */
    private class ContentHolder extends FrameLayout {

      private FrameLayout contentFrame;
      private int insetRight = 0, insetBottom = 0;

      public ContentHolder(Context context){
        super(context);
        contentFrame = new FrameLayout(context);
        addView(contentFrame);
      }

      public void setPaddingAll(int padding){
        contentFrame.setPadding(
            padding, padding, padding, padding);
      }


      public void setInsets(int insetRight, int insetBottom){
        this.insetRight = insetRight;
        this.insetBottom = insetBottom;
      }

      public void setSize(int width, int height){
        // Sets the measured size directly; the parent's onMeasure calls this after
        // super.onMeasure.
        setMeasuredDimension(width, height);
      }


      @Override
      protected void onLayout(boolean changed, int l, int t, int r, int b){
        // The content frame is shortened on the right and bottom by the arrow insets set in
        // buildOutline.
        contentFrame.layout(l, t, r - insetRight, b - insetBottom);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event){
        // Consumes the touch only when pass-through to the MapView is turned off.
        return !Callout.this.passTouchEvents;
      }

      /**
       * Populate the ContentHolder with the content View
       *
       * @param view - view provided by users to add to CalloutHolder
       */
      public void setContentView(View view){
        // Only one content view is held at a time; it is wrapped to its own size.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
      }

      /**
       * @param x
       * @param y pixels to translate the content inside the CalloutView.
       */
      public void setTranslation(int x, int y){
        contentFrame.setTranslationX(x);
        contentFrame.setTranslationY(y);
      }

    }

    /**
     * Fills the bubble shape with the paint's color and strokes its outline
     * with the frame color.
     */
    private class BubbleDrawable extends ShapeDrawable {

      int strokeColor = 0;

      public BubbleDrawable(
          Shape shape){
        super(shape);
      }

      public void setStrokeColor(int strokeColor){
        this.strokeColor = strokeColor;
      }

      @Override
      protected void onDraw(
          Shape s, Canvas c, Paint p){

        p.setAntiAlias(true);
        // fill with background color
        p.setStyle(Paint.Style.FILL);
        s.draw(c, p);

        // stroke with stroke color
        int previousColor = p.getColor();
        // A frame color of 0 reuses the fill color for the stroke. The paint color is restored
        // afterwards so the next fill pass uses the background color again.
        int currentColor = strokeColor == 0 ? p.getColor(): strokeColor;
        p.setColor(currentColor);
        p.setStyle(Paint.Style.STROKE);
        s.draw(c, p);
        p.setColor(previousColor);
      }
    }

    private static final int DEFAULT_SIZE_PX = 20;
    private static final int DEFAULT_SIZE_PX_ALT = 20;
    private static final int NO_VALUE = -1;
    private static final int STATE_NONE = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private static final int ANCHOR_STATE_MAX = 3;
    // Duration of the show and hide animations
    private static final int ANIMATION_DURATION_MS = 200;

    // The screen point that must be at the anchor point
    Point	screenPoint;
    // The map coordinates of the callout
    Point	mapPoint;
    // The outline from which the BubbleDrawable is created
    public Path	outlinePath;
    // Handler message codes: set content, show the bubble, refresh the MapView
    private static final int MSG_SET_CONTENT = 0, MSG_SHOW=1, MSG_REFRESH=2;
    // Display density for density independent pixels support
    private final float density = getResources().getDisplayMetrics().density;
    // Offset to the anchor point
    private Point offset = new Point(0, 0);
    // The pixel location of the anchor point relative to the top left of the
    // callout
    PointF anchorOffset = new PointF(0, 0);
    int		strokeWidth = 1;
    RectF		bounds = new RectF();
    View		contentView = null;
    // The last available width and height. Used to check if it has
    // changed during measuring
    private int lastWidth = NO_VALUE, lastHeight = NO_VALUE;
    // Whether a callout is pending show
    private boolean pendingShow = false;
    /**
     * Runs after the FrameLayout constructor, so getContext() is already set.
     */
    CalloutStyle style = new CalloutStyle(getContext());
    final Handler handler = new Handler(new Handler.Callback(){
      @Override
      public boolean handleMessage(Message inputMessage)
      {
        switch(inputMessage.what)
        {
          case MSG_SET_CONTENT:

            CalloutView.this.setContentView((View)inputMessage.obj);
            break;

          case MSG_SHOW:

            setVisibility(VISIBLE);
            pendingShow = false;
            break;

          case MSG_REFRESH:

            invalidateAll();
            break;
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
      }
    });
    MapView	mapView;
    // Arrow sizes in raw pixels
    private final int cornerCurvePx, halfCornerCurvePx;
    // Layout hosting the content view provided by the user
    private ContentHolder contentHolder;

    CalloutView(MapView aView)
    {
      super(aView.getContext());
      mapView = aView;
      // A ViewGroup flagged not to draw can have draw() skipped, and the override of draw below
      // must run.
      setWillNotDraw(false);

      // Example: at density 2.0 the arrow is 24 px deep and half of it is 12 px.
      cornerCurvePx = (int) (density * CORNER_CURVE_DP);
      halfCornerCurvePx = cornerCurvePx / 2;
      contentHolder = new ContentHolder(aView.getContext());
      // The holder is at least two corner radii in each dimension so both rounded corners fit.
      contentHolder.setMinimumHeight(style.getCornerCurve() * 2);
      contentHolder.setMinimumWidth(style.getCornerCurve() * 2);
      addView(contentHolder);
      // Hidden until one of the show paths makes it visible.
      setVisibility(GONE);
    }


    private void measureContent(int maxw, int maxh){
      if (null != contentView){
        int widthSpec = MeasureSpec.makeMeasureSpec(maxw, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(maxh, MeasureSpec.AT_MOST);
        contentView.measure(widthSpec, heightSpec);
      }
    }

    private void buildOutline() {
      // The same Path is reused; reset clears the previous outline before rebuilding.
      if (outlinePath == null)
        outlinePath = new Path();
      else
        outlinePath.reset();

      int contentWidth = DEFAULT_SIZE_PX, contentHeight = DEFAULT_SIZE_PX;

      // Get the actual size of the view
      if (contentView != null) {
        // Content measured as zero falls back to a 20 px placeholder. Without content, the 20 × 20
        // default is used.
        contentWidth =
              (contentView.getMeasuredWidth() == 0) ? DEFAULT_SIZE_PX_ALT
                  : contentView.getMeasuredWidth();
        // The content is never allowed to exceed the available area.
        contentWidth = Math.min(contentWidth, availableWidth());

      contentHeight =
              (contentView.getMeasuredHeight() == 0) ? DEFAULT_SIZE_PX_ALT
                  : contentView.getMeasuredHeight();
        contentHeight = Math.min(contentHeight, availableHeight());

    }
      // Adds one corner radius on each side. Example: 100 px content with a corner of 10 gives a
      // 120 px body.
      contentWidth += style.getCornerCurve() * 2;
      contentHeight += style.getCornerCurve() * 2;

    final int arcAdvance = 90;
    PointF[] cornerPins = new PointF[8];
    cornerPins[0] = new PointF(0, style.getCornerCurve());
    cornerPins[1] = new PointF(style.getCornerCurve(), 0);
    cornerPins[2] =
            new PointF(contentWidth - style.getCornerCurve(), 0);
    cornerPins[3] =
            new PointF(contentWidth, style.getCornerCurve());
    cornerPins[4] =
            new PointF(contentWidth, contentHeight
                    - style.getCornerCurve());
    cornerPins[5] =
            new PointF(contentWidth - style.getCornerCurve(),
                    contentHeight);
    cornerPins[6] =
            new PointF(style.getCornerCurve(), contentHeight);
    cornerPins[7] =
            new PointF(0, contentHeight - style.getCornerCurve());

    outlinePath.moveTo(cornerPins[0].x, cornerPins[0].y);
    for (int i = 0; i < 8; ++i) {
      // Each pin pair marks the two ends of one corner arc, clockwise from the upper end of the
      // left edge. Even indices start a corner, and odd indices start the straight edge to the
      // next pin. The pin whose index equals the stored anchor is replaced by the arrow. A stored
      // anchor outside 0–7 matches no pin, so the outline is a plain rounded rectangle.
      if (i == style.getStoredAnchor()) {
        switch (style.getStoredAnchor()) {
          case ANCHOR_POSITION_UPPER_LEFT_CORNER: // Top left corner
            outlinePath.lineTo(-halfCornerCurvePx,
                    -halfCornerCurvePx);
            outlinePath.lineTo(cornerPins[1].x, cornerPins[1].y);

            anchorOffset = new PointF(0, 0);
            contentHolder.setInsets(halfCornerCurvePx,
                    halfCornerCurvePx);
            contentHolder.setTranslation(halfCornerCurvePx,
                    halfCornerCurvePx);

            break;

          case ANCHOR_POSITION_UPPER_MIDDLE: // Centered top
            outlinePath.lineTo(contentWidth / 2.0f
                            - halfCornerCurvePx,
                    0);
            outlinePath.lineTo(contentWidth / 2.0f,
                    -cornerCurvePx);
            outlinePath.lineTo(contentWidth / 2.0f
                            + halfCornerCurvePx,
                    0);

            outlinePath.lineTo(cornerPins[2].x, cornerPins[2].y);

            // anchorOffset is the arrow tip's pixel position inside the callout; onLayout
            // subtracts it so the tip lands on the screen point. Insets shrink the content frame
            // by the arrow's depth, and the translation pushes the content past an arrow on the
            // top or left side.
            anchorOffset = new PointF(contentWidth / 2.0f + strokeWidth, 0);
            contentHolder.setInsets(0, cornerCurvePx);
            contentHolder.setTranslation(0, cornerCurvePx);

            break;

          case ANCHOR_POSITION_UPPER_RIGHT_CORNER: // Top right
            outlinePath.lineTo(contentWidth
                    + halfCornerCurvePx,
                    -halfCornerCurvePx);
            outlinePath.lineTo(cornerPins[3].x, cornerPins[3].y);

            anchorOffset = new PointF(halfCornerCurvePx + contentWidth
                    + strokeWidth * 2, 0);
            contentHolder.setInsets(halfCornerCurvePx,
                    halfCornerCurvePx);
            contentHolder.setTranslation(0, halfCornerCurvePx);

            break;

          case ANCHOR_POSITION_RIGHT_MIDDLE: // Centered right
            outlinePath.lineTo(contentWidth, contentHeight / 2.0f
                    - halfCornerCurvePx);
            outlinePath.lineTo(contentWidth
                    + cornerCurvePx, contentHeight / 2.0f);
            outlinePath.lineTo(contentWidth, contentHeight / 2.0f
                    + halfCornerCurvePx);

            outlinePath.lineTo(cornerPins[4].x, cornerPins[4].y);

            anchorOffset = new PointF(cornerCurvePx + contentWidth
                    + strokeWidth * 2, contentHeight / 2.0f + strokeWidth);
            contentHolder.setInsets(cornerCurvePx, 0);
            contentHolder.setTranslation(0, 0);

            break;

          case ANCHOR_POSITION_LOWER_RIGHT_CORNER: // Bottom right
            // corner
            outlinePath.lineTo(contentWidth + halfCornerCurvePx,
                    contentHeight + halfCornerCurvePx);
            outlinePath.lineTo(cornerPins[5].x, cornerPins[5].y);

            anchorOffset = new PointF(contentWidth + halfCornerCurvePx
                    + strokeWidth * 2, halfCornerCurvePx + contentHeight
                    + strokeWidth * 2);
            contentHolder.setInsets(halfCornerCurvePx,
                    halfCornerCurvePx);
            contentHolder.setTranslation(0, 0);

            break;

          case ANCHOR_POSITION_LOWER_MIDDLE: // Centered bottom
            outlinePath.lineTo(contentWidth / 2.0f
                    + halfCornerCurvePx, contentHeight);
            outlinePath.lineTo(contentWidth / 2.0f,
                    contentHeight + cornerCurvePx);
            outlinePath.lineTo(contentWidth / 2.0f
                    - halfCornerCurvePx, contentHeight);
            outlinePath.lineTo(cornerPins[6].x, cornerPins[6].y);

            anchorOffset = new PointF(contentWidth / 2.0f + strokeWidth,
                    cornerCurvePx + contentHeight + strokeWidth * 2);
            contentHolder.setInsets(0, cornerCurvePx);
            contentHolder.setTranslation(0, 0);

            break;

          case ANCHOR_POSITION_LOWER_LEFT_CORNER: // Bottom left
            // corner
            outlinePath.lineTo(-halfCornerCurvePx, contentHeight
                    + halfCornerCurvePx);
            outlinePath.lineTo(cornerPins[7].x, cornerPins[7].y);

            anchorOffset = new PointF(0, halfCornerCurvePx + contentHeight
                    + strokeWidth * 2);
            contentHolder.setInsets(halfCornerCurvePx,
                    halfCornerCurvePx);
            contentHolder.setTranslation(halfCornerCurvePx, 0);

            break;

          case ANCHOR_POSITION_LEFT_MIDDLE: // Centered left
            outlinePath.lineTo(0, contentHeight / 2.0f + halfCornerCurvePx);
            outlinePath.lineTo(-cornerCurvePx, contentHeight / 2.0f);
            outlinePath.lineTo(0, contentHeight / 2.0f - halfCornerCurvePx);

            outlinePath.lineTo(cornerPins[0].x, cornerPins[0].y);

            anchorOffset = new PointF(0, contentHeight / 2.0f + strokeWidth);
            contentHolder.setInsets(cornerCurvePx, 0);
            contentHolder.setTranslation(cornerCurvePx, 0);

            break;
            default:
                break;
        }
      } else if (i < 7) {
        // Index 7, the left edge back to pin 0, is only drawn here when it carries the arrow;
        // otherwise close() draws it.
        if ((i % 2) != 0)
          outlinePath.lineTo(cornerPins[i + 1].x, cornerPins[i + 1].y);
        else {
          // If we're on a corner, then curve it.
          float left = Math.min(cornerPins[i].x, cornerPins[i + 1].x);
          float top = Math.min(cornerPins[i].y, cornerPins[i + 1].y);
          float right = Math.max(cornerPins[i].x, cornerPins[i + 1].x);
          float bottom = Math.max(cornerPins[i].y, cornerPins[i + 1].y);

          // The arc's oval is twice the size of the corner
          float angle;
          // The oval handed to arcTo is twice the corner box, so a quarter of it is the rounded
          // corner. Start angles are -180, -90, 0 and 90 for the top-left, top-right, bottom-right
          // and bottom-left corners, each swept 90 degrees clockwise.
          switch (i) {
            case 0:
              right += right - left;
              bottom += bottom - top;
              angle = -arcAdvance * 2;
              break;

            case 2:
              left -= right - left;
              bottom += bottom - top;
              angle = -arcAdvance;
              break;

            case 4:
              left -= right - left;
              top -= bottom - top;
              angle = 0;
              break;

            case 6:
              right += right - left;
              top -= bottom - top;
              angle = arcAdvance;
              break;
            default:
              angle = 0;
              break;
          }

          outlinePath.arcTo(new RectF(left, top, right, bottom), angle,
                  arcAdvance);

        }
      }

    }
    // close() draws the final left edge back to pin 0 when the anchor is not on it.
    outlinePath.close();
    outlinePath.computeBounds(bounds, true);
    // The bounds grow by the stroke width on every side so the stroked outline is not clipped at
    // the drawable's edges.
    bounds.inset(-strokeWidth, -strokeWidth);
    // Arrow tips lie at negative coordinates, so the path is shifted until its grown bounds start
    // at 0,0. Every anchorOffset above is measured in this shifted frame, which is why strokeWidth
    // terms appear in it. Example: with the upper-middle arrow, bounds.left is -1, so the tip
    // lands at contentWidth/2 + 1.
    outlinePath.offset(-bounds.left, -bounds.top);
    PathShape outlineShape =
            new PathShape(outlinePath, bounds.width(),
                    bounds.height());
    BubbleDrawable background = new BubbleDrawable(outlineShape);
    // The paint for the Callout
    background.getPaint().setColor(
            style.getBackgroundColor());
    background.getPaint().setAlpha(
            style.getBackgroundAlpha());
    background.getPaint().setStrokeWidth(strokeWidth);
    background.setStrokeColor(style.getFrameColor());
    contentHolder.setBackgroundDrawable(background);
  }

  private int availableWidth(){
    int w = getWidth();
    // Before the first layout the view width is 0, so the display width is used instead.
    if (w == 0)
      w = getDisplayMetrics().widthPixels;
    // Remove padding from width
    int widthPadding =
            (style.getCornerCurve() + strokeWidth + cornerCurvePx * 2) * 2;
    // Leaves room for the rounded corners, the stroke and an arrow on either side. Example: corner
    // 10, stroke 1 and cornerCurvePx 24 give (10 + 1 + 48) * 2 = 118 px.
    w -= widthPadding;

    int maxw = style.getMaxWidth() - widthPadding;
    // A maximum that is not positive after the padding is removed is ignored.
    if ((maxw > 0) && (maxw < w))
      w = maxw;

    return w;
  }

  private int availableHeight(){
    final int h;
    int h0 = getHeight();
    if (h0 == 0)
      h = getDisplayMetrics().heightPixels;
    else
      h = h0;

    // Remove padding from height
    int heightPadding =
            (style.getCornerCurve() + strokeWidth + cornerCurvePx * 2) * 2;

    h0 = h - heightPadding;
    int maxh = style.getMaxHeight() - heightPadding;
    // A maximum that is not positive after the padding is removed is ignored.
    if ((maxh > 0) && (maxh < h0))
      h0 = maxh;

    return h0;
  }

  private DisplayMetrics getDisplayMetrics()
  {
    WindowManager wm =
            (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    return metrics;
  }

  @TargetApi(17)
  private void applyLayoutDirection(){
    if (contentView != null && Build.VERSION.SDK_INT >= 17)
      contentView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

  }

  /**
   * @return the rect occupied by this instance relative to its anchor point
   */
  Rect getAnchorRect(){
    Rect ret = new Rect();
    // The rectangle is relative to the anchor point and uses integer halves for the middle
    // anchors. A stored anchor outside 0–7 yields an empty rectangle at the origin.
    switch (style.getStoredAnchor()){
      case ANCHOR_POSITION_UPPER_LEFT_CORNER:

        ret = new Rect(0, 0, (int)bounds.width(),
            (int)bounds.height());
        break;
      case ANCHOR_POSITION_UPPER_MIDDLE:

        ret = new Rect(-(int)bounds.width()/2, 0,
            (int)bounds.width()/2, (int)bounds.height());
        break;

      case ANCHOR_POSITION_UPPER_RIGHT_CORNER:

        ret = new Rect(-(int)bounds.width(), 0,
            0, (int)bounds.height());
        break;
      case ANCHOR_POSITION_RIGHT_MIDDLE:

        ret = new Rect(-(int)bounds.width(),
            -(int)bounds.height()/2, 0, (int)(bounds.height()/2.0f));
        break;
      case ANCHOR_POSITION_LOWER_RIGHT_CORNER:

        ret = new Rect(-(int)bounds.width(),
            (int)-bounds.height(), 0, 0);
        break;
      case ANCHOR_POSITION_LOWER_MIDDLE:

        ret = new Rect(-(int)bounds.width()/2,
            (int)-bounds.height(), (int)bounds.width()/2, 0);
        break;
      case ANCHOR_POSITION_LOWER_LEFT_CORNER:

        ret = new Rect(0, (int)-bounds.height(),
            (int)bounds.width(), 0);
        break;
      case ANCHOR_POSITION_LEFT_MIDDLE:

        ret = new Rect(0, -(int)bounds.height()/2,
            (int)bounds.width(), (int)(bounds.height()/2.0f));
        break;
      default:
        break;
    }
    return ret;
  }

  /**
   * Get the offset position as pixels
   *
   * @see Callout#getOffsetDp()
   */
  int[] getOffsetPx()
  {
    int[] offsetPx = new int[2];

    // A new array is returned on each call, so writing into it does not change the offset.
    offsetPx[0] = (int) offset.getX();
    offsetPx[1] = (int) offset.getY();

    return offsetPx;
  }

  /**
   * Draws only when shown and anchored to a loaded map. Each draw raises the callout above its
   * sibling views.
   */
  @Override
  public void draw(Canvas canvas) {
    // update screen point according to last know map coordinates
    if ((null == screenPoint) && (null != mapPoint) && mapView.isLoaded()) {
      setCoordinates(mapPoint);
    }
    if (isShown() && ((null != screenPoint) && mapView.isLoaded())) {
      bringToFront();
      super.draw(canvas);
    }
  }

  /**
   * returns the offset from the callout's origin
   *
   * @return offset position as dps
   */
  int[] getOffsetDp()
  {
    int[] offsetDp = new int[2];
    // Round to the nearest integer
    offsetDp[0] = (int) ((offset.getX() / density) + (Integer.signum((int) (offset.getX() / density)) * 0.5));
    offsetDp[1] = (int) ((offset.getY() / density) + (Integer.signum((int) (offset.getY() / density)) * 0.5));

    return offsetDp;
  }

  /**
   * Show the callout at the coordinates previously used
   */
  public void showAtCoordinates(){
    show(mapPoint);
  }

  /**
   * Show a previously set callout again
   */
  void reshow(){
    // showAnimated is the outer Callout's flag: animatedShow sets it and the show methods clear
    // it.
    if (showAnimated){
      animatedShow(mapPoint, contentView, true);
    }
    else{
      showAt(mapPoint, contentView, true);
    }
  }

  /**
   * Hides the callout if it is visible and refreshes its content
   */
  public void hideView(){
    if (getVisibility() == VISIBLE){
      setVisibility(GONE);
      // The content is posted again after hiding.
      refreshContent();
    }
  }

  /**
   * Hides the callout with a shrinking animation
   */
  public void animatedHide(){
    // Returns without hiding when the map is not loaded.
    if (!mapView.isLoaded()) return;

    // Shrinks toward the arrow tip; the view is only set to GONE when the animation ends.
    ScaleAnimation in = new ScaleAnimation(1, 0, 1, 0, anchorOffset.x, anchorOffset.y);
    in.setDuration(ANIMATION_DURATION_MS);
    startAnimation(in);
    in.setAnimationListener(new Animation.AnimationListener(){
      @Override
      public void onAnimationEnd(Animation animation){
        hideView();
      }

      @Override
      public void onAnimationRepeat(Animation animation){}

      @Override
      public void onAnimationStart(Animation animation){}
    });
  }

  /**
   * @return the active style
   */
  public CalloutStyle getStyle(){
    return style;
  }

  /**
   * Recomputes the screen point from the map coordinates and requests a
   * new layout
   */
  protected void updateScreenPoint(){
    // The screen point is only recomputed once one has already been set; requestLayout runs either
    // way.
    if (mapView.isLoaded() && screenPoint != null){
      screenPoint = mapView.toScreenPoint(mapPoint);
    }
    requestLayout();
  }

  void invalidateAll(){
    // Re-lays out and redraws both the map and this view; only the region covered by the outline
    // bounds is invalidated here.
    mapView.requestLayout();
    mapView.invalidate();
    requestLayout();
    invalidate((int) bounds.left, (int) bounds.top,
        (int) bounds.right, (int) bounds.bottom);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
                          int bottom) {

    // A map that was not loaded when the coordinates were set leaves screenPoint null; it is
    // resolved here once the map is loaded.
    if ((null == screenPoint) && (null != mapPoint) && mapView.isLoaded()) {
      setCoordinates(mapPoint);
    }
    // Without a screen point there is nothing to anchor to, so the default frame layout is kept.
    if ((null == screenPoint)) {
      super.onLayout(changed, left, top, right, bottom);
      return;
    }

    // Places the callout so the anchor pixel sits on the screen point, then shifts it further by
    // the user offset. Example: screen x 300, anchorOffset.x 61 and offset x 10 give left = 229.
    left =
            (int) (screenPoint.getX() - anchorOffset.x - offset
                    .getX());
    top =
            (int) (screenPoint.getY() - anchorOffset.y - offset
                    .getY());
    offsetLeftAndRight(left);
    offsetTopAndBottom(top);
    super.onLayout(true, left, top, left + right, top + bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    contentHolder.setPaddingAll(style.getCornerCurve() + strokeWidth);
    buildOutline();

    // The available size obeys the maximum width and height of the style
    int newWidth = availableWidth(), newHeight = availableHeight();

    // Content is only re-measured when the available size changes; setContentView resets lastWidth
    // and lastHeight to NO_VALUE to force the next re-measure.
    if ((lastWidth != newWidth) || (lastHeight != newHeight)) {
      measureContent(newWidth, newHeight);
      lastWidth = newWidth;
      lastHeight = newHeight;
      // The refresh is posted, so the layout requests in invalidateAll run after this measure pass
      // rather than inside it.
      handler.sendEmptyMessage(MSG_REFRESH);
    }

    // Create a width and height for the content holder
    int sizeW, sizeH;

    // A zero-size outline falls back to the whole available area.
    sizeW = (bounds.width() == 0) ? newWidth : (int) bounds.width();

    sizeH = (bounds.height() == 0) ? newHeight : (int) bounds.height();

    // Overrides the measurement made by super.onMeasure with the outline's size.
    contentHolder.setSize(sizeW, sizeH);

    return;
  }

  /**
   * Moves a floating callout's anchor so that it fits within the MapView
   *
   * @return true if the anchor was changed
   */
  boolean adjustToFit(){
    // Only a style whose anchor is ANCHOR_POSITION_FLOATING is adjusted; the anchor actually drawn
    // is the stored anchor, which reposition rewrites.
    if (!mapView.isLoaded() || (null == screenPoint)
        || (style.getAnchor() != ANCHOR_POSITION_FLOATING))
      return false;
    if (null == outlinePath)
      buildOutline();
    //determine if the contents of the bubble must be adjusted
    Rect anchor= getAnchorRect();
    boolean isChanged = false;

    // Horizontal overflow is checked before vertical overflow, and both tests use the rectangle
    // computed before any repositioning.
    if (screenPoint.getX()+anchor.right > mapView.viewWidth){
      isChanged = reposition(ANCHOR_POSITION_RIGHT_MIDDLE, anchor);
    }else if (screenPoint.getX()+anchor.left < 0){
      isChanged = reposition(ANCHOR_POSITION_UPPER_RIGHT_CORNER, anchor);
    }

    // The vertical result is combined with the horizontal one in isChanged.
    if (screenPoint.getY()+anchor.bottom > mapView.viewHeight){
      isChanged |= reposition(ANCHOR_POSITION_UPPER_LEFT_CORNER, anchor);
    }else if (screenPoint.getY()+anchor.top < 0){
      isChanged |= reposition(ANCHOR_POSITION_UPPER_MIDDLE, anchor);
    }
    //the geometry changed due to adjustment
    if (isChanged)
      refreshContent();

    return isChanged;
  }

  /**
   * The map coordinates of the callout
   */
  public Point getCoordinates(){
    return (Point)mapPoint.copy();
  }

  /**
   * Sets the map coordinates of the callout and its screen point
   *
   * @param coordinates map coordinates of the callout
   */
  public void setCoordinates(Point coordinates)
  {
    mapPoint = (Point) coordinates.copy();
    screenPoint = mapView.toScreenPoint(coordinates);
  }

  /**
   * @param position side on which the callout leaves the MapView:
   * ANCHOR_POSITION_RIGHT_MIDDLE the right edge,
   * ANCHOR_POSITION_UPPER_RIGHT_CORNER the left edge,
   * ANCHOR_POSITION_UPPER_LEFT_CORNER the bottom edge and
   * ANCHOR_POSITION_UPPER_MIDDLE the top edge
   * @param anchor rectangle of the callout relative to its anchor point
   * @return true if the anchor was changed
   */
  private boolean reposition(int position, Rect anchor){

    boolean didReposition = false;
    // A callout no wider than half the map always moves its anchor. A wider one moves only when
    // the screen point has passed the threshold, so the new anchor gains room. Example: on a 900
    // px map a 500 px callout anchored upper-left moves to upper-middle only when x > 300.
    boolean preferX = anchor.width() <= mapView.viewWidth/2;
    boolean preferY = anchor.height() <= mapView.viewHeight/2;
    switch (position){
      case ANCHOR_POSITION_RIGHT_MIDDLE:

        switch (style.getStoredAnchor()){
          case ANCHOR_POSITION_UPPER_LEFT_CORNER:

            if (preferX || screenPoint.getX() > mapView.viewWidth/3)
              didReposition = setAnchor(ANCHOR_POSITION_UPPER_MIDDLE);
            break;
          case ANCHOR_POSITION_UPPER_MIDDLE:

            if (preferX || screenPoint.getX() > mapView.viewWidth*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_UPPER_RIGHT_CORNER);
            break;
          case ANCHOR_POSITION_LOWER_MIDDLE:

            if (preferX || screenPoint.getX() > mapView.viewWidth*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_LOWER_RIGHT_CORNER);
            break;
          case ANCHOR_POSITION_LOWER_LEFT_CORNER:

            if (preferX || screenPoint.getX() > mapView.viewWidth/3)
              didReposition = setAnchor(ANCHOR_POSITION_LOWER_MIDDLE);
            break;
          case ANCHOR_POSITION_LEFT_MIDDLE:

            if (preferX || screenPoint.getX() > mapView.viewWidth/2)
              didReposition = setAnchor(ANCHOR_POSITION_RIGHT_MIDDLE);
            break;
        }
        break;

      case ANCHOR_POSITION_UPPER_RIGHT_CORNER:

        switch (style.getStoredAnchor()){
          case ANCHOR_POSITION_UPPER_MIDDLE:

            if (preferX || screenPoint.getX() < mapView.viewWidth/3)
              didReposition = setAnchor(ANCHOR_POSITION_UPPER_LEFT_CORNER);
            break;
          case ANCHOR_POSITION_UPPER_RIGHT_CORNER:

            if (preferX || screenPoint.getX() < mapView.viewWidth*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_UPPER_MIDDLE);
            break;
          case ANCHOR_POSITION_RIGHT_MIDDLE:

            if (preferX || screenPoint.getX() < mapView.viewWidth/2)
              didReposition = setAnchor(ANCHOR_POSITION_LEFT_MIDDLE);
            break;
          case ANCHOR_POSITION_LOWER_RIGHT_CORNER:

            if (preferX || screenPoint.getX() < mapView.viewWidth*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_LOWER_MIDDLE);
            break;
          case ANCHOR_POSITION_LOWER_MIDDLE:

            if (preferX || screenPoint.getX() < mapView.viewWidth/3)
              didReposition = setAnchor(ANCHOR_POSITION_LOWER_LEFT_CORNER);
            break;
        }

        break;

      case ANCHOR_POSITION_UPPER_MIDDLE:

        switch (style.getStoredAnchor()){
          case ANCHOR_POSITION_RIGHT_MIDDLE:

            if (preferY || screenPoint.getY() < mapView.viewHeight/3)
              didReposition = setAnchor(ANCHOR_POSITION_UPPER_RIGHT_CORNER);
            break;
          case ANCHOR_POSITION_LOWER_RIGHT_CORNER:

            if (preferY || screenPoint.getY() < mapView.viewHeight*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_RIGHT_MIDDLE);
            break;
          case ANCHOR_POSITION_LOWER_MIDDLE:

            if (preferY || screenPoint.getY() < mapView.viewHeight/2)
              didReposition = setAnchor(ANCHOR_POSITION_UPPER_MIDDLE);
            break;
          case ANCHOR_POSITION_LOWER_LEFT_CORNER:

            if (preferY || screenPoint.getY() < mapView.viewHeight*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_LEFT_MIDDLE);
            break;
          case ANCHOR_POSITION_LEFT_MIDDLE:

            if (preferY || screenPoint.getY() < mapView.viewHeight/3)
              didReposition = setAnchor(ANCHOR_POSITION_UPPER_LEFT_CORNER);
            break;
         }
        break;

      case ANCHOR_POSITION_UPPER_LEFT_CORNER:

        switch (style.getStoredAnchor()){
          case ANCHOR_POSITION_UPPER_LEFT_CORNER:

            if (preferY || screenPoint.getY() > mapView.viewHeight/3)
              didReposition = setAnchor(ANCHOR_POSITION_LEFT_MIDDLE);
            break;
          case ANCHOR_POSITION_UPPER_MIDDLE:

            if (preferY || screenPoint.getY() > mapView.viewHeight/2)
              didReposition = setAnchor(ANCHOR_POSITION_LOWER_MIDDLE);
            break;
          case ANCHOR_POSITION_UPPER_RIGHT_CORNER:

            if (preferY || screenPoint.getY() > mapView.viewHeight/3)
              didReposition = setAnchor(ANCHOR_POSITION_RIGHT_MIDDLE);
            break;
          case ANCHOR_POSITION_RIGHT_MIDDLE:

            if (preferY || screenPoint.getY() > mapView.viewHeight*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_LOWER_RIGHT_CORNER);
            break;
          case ANCHOR_POSITION_LEFT_MIDDLE:

            if (preferY || screenPoint.getY() > mapView.viewHeight*2/3)
              didReposition = setAnchor(ANCHOR_POSITION_LOWER_LEFT_CORNER);
            break;
        }
        break;
    }
    return didReposition;
  }

  /**
   * Sets the anchor position stored in the style
   *
   * @param newAnchor anchor position to assign
   * @return always true
   */
  private boolean setAnchor(int newAnchor){
    // The anchor is stored in the style, so it persists across outline rebuilds until the style is
    // replaced.
    style.setStoredAnchor(newAnchor);
    return true;
  }

  /**
   * Sets the offset of the callout from its anchor point in default device
   * dependent pixels, rounded to the nearest pixel.
   *
   * @param x indicating the offset position along x axis, The offset value is
   *          in dps.
   * @param y indicating the offset position along y axis, The offset value is
   *          in dps.
   */
  void setOffsetDp(int x, int y){
    // Rounds half away from zero. Example: 5 dp at density 1.5 gives 7.5 + 0.5, which is 8 px, and
    // -5 dp gives -8 px.
    setOffsetPx((int)((x * density) + (Integer.signum(x) * 0.5)), (int)((y * density) + (Integer.signum(y) * 0.5)));
  }

  /**
   * Show the callout at given coordinates with the content specified.
   * Animated version.
   *
   * @param coordinates coordinates which the offset point of the callout
   *        shall be pointing at.
   * @param content the view to set the callout's content to.
   * @param isReshow whether or not this a re-show
   */
  public void animatedShow(Point coordinates, View content, boolean isReshow){
    // Returns before storing the coordinates when the map is not loaded, unlike showAt.
    if (!mapView.isLoaded()) return;
    showAt (coordinates, content, isReshow);
    // The content is measured and the outline built here, before the handler lays it out, so
    // anchorOffset, the scale pivot, matches the new content.
    measureContent(availableWidth(), availableHeight());
    buildOutline();

    // Grows from the arrow tip, because the pivot is the anchor's position inside the callout.
    ScaleAnimation out = new ScaleAnimation( 0, 1, 0, 1, anchorOffset.x, anchorOffset.y);
    out.setDuration(ANIMATION_DURATION_MS);
    startAnimation(out);
  }


  /**
   * Moves the Callout by setting new coordinates and refreshing it.
   *
   * @param coordinates
   */
  void move(Point coordinates){
    setCoordinates(coordinates);
    refreshContent();
  }

  /**
   * Tell the MapView to re-layout this Bubble
   */
  public void refreshContent() {
    setContent(contentView);
  }

  /**
   * Setup the Bubble with the {@link View} provided by the user.
   */
  void setContentView(View content) {
    // A null view leaves the previously added content in place and only re-lays out.
    if (content != null) {
      contentHolder.setContentView(content);
      lastWidth = NO_VALUE;
      lastHeight = NO_VALUE;
    }

    invalidateAll();
  }

  /**
   * Sets the offset in pixels.
   */
  void setOffsetPx(int x, int y) {

    offset = new Point(x,y);
  }

  /**
   * Show the callout at given coordinates with the last set content
   *
   * @param coordinates to use
   */
  public void show(Point coordinates){
    showAt(coordinates, contentView, false);
  }

  /**
   * Show or move the callout to the given coordinate with the given content.
   *
   * @param coordinates to use
   * @param content view to use
   * @param isReshow whether or not this a re-show
   * @see #showAtCoordinates
   */
  public void showAt(Point coordinates, View content, boolean isReshow)
  {

    // A null coordinate leaves the callout unchanged.
    if (coordinates == null) {
      return;
    }

    setCoordinates(coordinates);

    contentView = content;
    applyLayoutDirection();

    // Other calls only store the coordinates and content. Visibility is set later through the
    // handler, and pendingShow makes isShowing report true until then.
    if (isReshow|| !mapView.isRecycled()) {
      pendingShow = true;
      // MSG_SHOW is queued before the MSG_SET_CONTENT posted by setContent, so the handler
      // applies them in that order.
      handler.sendEmptyMessage(MSG_SHOW);
      setContent(contentView);
      adjustToFit();
    }
  }

  /**
   * Sets the style from an XML resource.
   *
   * @param resourceId id of an XML resource containing a calloutViewStyle
   *          element, or -1 for the default style
   */
  public void setStyleResource(int resourceId) {
    if (resourceId != NO_VALUE) {
      XmlResourceParser xmlParser =
          getContext().getResources().getXml(resourceId);
      try {
        int eventType = xmlParser.getEventType();
        // The parser is moved to the calloutViewStyle start tag so asAttributeSet reads that
        // element's attributes.
        while ((eventType != XmlPullParser.END_DOCUMENT)
            && !((eventType == XmlPullParser.START_TAG) && xmlParser.getName()
            .equals("calloutViewStyle")))
          eventType = xmlParser.next();
      } catch (XmlPullParserException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      setStyleFromAttributes(Xml.asAttributeSet(xmlParser));
      xmlParser.close();
    } else {
      // NO_VALUE (-1) restores a default style.
      setStyle(new CalloutStyle(getContext()));
    }
  }

  /**
   * @param attrs to use
   */
  public void setStyleFromAttributes(AttributeSet attrs){
    setStyle(new CalloutStyle(getContext(), attrs));
  }

  /**
   * @param style to use
   */
  public void setStyle(CalloutStyle style){

    // A null style keeps the current one, but the content is still refreshed.
    if (null != style){
      this.style = style;
    }
    refreshContent();
  }

  /**
   * Sets the content view. The view is added to the layout through the
   * Handler.
   */
  public void setContent(View contentView)
  {
    this.contentView = contentView;
    applyLayoutDirection();

    // Content changes always go through the handler, so the view is added on the handler's thread.
    Message message = handler.obtainMessage(MSG_SET_CONTENT);
    message.obj = contentView;
    message.sendToTarget();
  }

  /**
   * @return true if the callout is visible or a show is pending.
   */
  public boolean isShowing() {
    // isShown also requires every ancestor to be visible.
    if (pendingShow)
      return true;

    return isShown();
  }
  }
}
