package com.esri.android.map;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that displays a view inside a drawn balloon and a pointed arrow.
 * CalloutPopupWindow tracks an application-specified location on the MapView
 * and updates its view accordingly.
 */
@Deprecated
public class CalloutPopupWindow {

	static class CalloutShape extends Shape {

		private ANCHOR anchor;
		private boolean floating;
		private float[] arrowPoints;
		private CalloutStyle style;
		private boolean highlighted;

		public CalloutShape(CalloutStyle style) {
			super();
			setStyle(style);
		}

		private CalloutStyle getStyle() {
			return style;
		}

		void setBaseAnchor(ANCHOR anchor) {
			this.anchor = anchor;
			// FLOATING is never stored as the shape's anchor. It starts as LOWER_MIDDLE and only
			// the floating flag records it, so the getInsets, getInsetBounds and getArrowPoints
			// default branches are never reached through a shape.
			if (anchor == ANCHOR.FLOATING) {
				// default for floating is down and center
				this.anchor = ANCHOR.LOWER_MIDDLE;
				floating = true;
			} else
				floating = false;
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			Rect rect = canvas.getClipBounds();
			// The clip bounds are the drawable's bounds, which is the popup size. The body is
			// inset on the arrow side so the arrow fits in the freed strip.
			RectF rectF = anchor.getInsetBounds(rect);
			paint.setAntiAlias(true);

			arrowPoints = anchor.getArrowPoints(rect);

			Path path = new Path();

			// retrieve angle bounds
			int strokeRadius = Math.min(style.getCornerCurve() * 2,
					(int) Math.min(rectF.bottom - rectF.top, rectF.right
							- rectF.left) / 2);
			RectF r = new RectF(0, 0, strokeRadius, strokeRadius);
			r.offsetTo(rectF.left, rectF.top);
			// top-left corner
			if (anchor == ANCHOR.UPPER_LEFT_CORNER) {
				// With the upper-left anchor there is no arc to start from, so the outline begins
				// at the arrow's first base point.
				path.moveTo(arrowPoints[4], arrowPoints[5]);
				appendArrow(arrowPoints, path);
			} else {
				// addArc starts the outline at the top-left corner. The later arcTo calls join
				// each arc to the current point with a straight edge, so the corners must be
				// appended in clockwise order.
				path.addArc(r, 180, 90);
			}

			// top-middle: top edge
			if (anchor == ANCHOR.UPPER_MIDDLE) {
				appendArrow(arrowPoints, path);
			}

			// top-right corner
			r.offsetTo(rectF.right - strokeRadius, rectF.top);
			if (anchor == ANCHOR.UPPER_RIGHT_CORNER) {
				appendArrow(arrowPoints, path);
			} else {
				path.arcTo(r, 270, 90);
			}

			// right-middle: right edge
			if (anchor == ANCHOR.RIGHT_MIDDLE) {
				appendArrow(arrowPoints, path);
			}

			// bottom-right corner
			r.offsetTo(rectF.right - strokeRadius, rectF.bottom - strokeRadius);
			if (anchor == ANCHOR.LOWER_RIGHT_CORNER) {
				appendArrow(arrowPoints, path);
			} else {
				path.arcTo(r, 0, 90);
			}

			// lower-middle: lower edge
			if (anchor == ANCHOR.LOWER_MIDDLE) {
				appendArrow(arrowPoints, path);
			}

			// bottom-left corner
			r.offsetTo(rectF.left, rectF.bottom - strokeRadius);
			if (anchor == ANCHOR.LOWER_LEFT_CORNER) {
				appendArrow(arrowPoints, path);
			} else {
				path.arcTo(r, 90, 90);
			}

			// left-middle: left edge
			if (anchor == ANCHOR.LEFT_MIDDLE) {
				appendArrow(arrowPoints, path);
			}

			path.close();

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(style.getBackgroundColor());
			// The alpha is applied after the color because setting the color also replaces the
			// alpha.
			paint.setAlpha(style.getBackgroundAlpha());
			canvas.drawPath(path, paint);

			paint.setStyle(Paint.Style.STROKE);
			// The frame is drawn cyan and thicker while the callout is being dragged; see
			// onLongPress and onDragPointerUp.
			if (highlighted) {
				paint.setColor(Color.CYAN);
				paint.setStrokeWidth(3);
			} else {
				paint.setColor(style.getFrameColor());
				paint.setStrokeWidth(1);
			}
			canvas.drawPath(path, paint);
		}

		void updateAnchor(ANCHOR anchor) {
			// Fixed anchors ignore adjustments; only a floating callout changes sides.
			if (floating) {
				this.anchor = anchor;
			}
		}

		void setAnchorIndex(int index) {
			setBaseAnchor(ANCHOR.fromIndex(index));
		}

		public void setStyle(CalloutStyle style) {
			if (style == null) {
				return;
			}
			this.style = style;
			// With a null style, setStyle returns before this line, so the anchor stays null until
			// a style is set.
			setAnchorIndex(style.getAnchor());
		}

		boolean isFloating() {
			return floating;
		}

		ANCHOR getAnchor() {
			return anchor;
		}

		/**
		 * Points are taken in the order 4, 2, 0 (base, tip, base) because draw traces the outline
		 * clockwise. getArrowPoints puts the base point met first on that walk at index 4, so each
		 * anchor's arrow joins the edge without crossing itself.
		 */
		private void appendArrow(float[] p, Path path) {
			path.lineTo(p[4], p[5]);
			path.lineTo(p[2], p[3]);
			path.lineTo(p[0], p[1]);
		}

		public void setHighlighted(boolean highlighted) {
			this.highlighted = highlighted;
		}

	}

	/**
	 * Location constants for which the window is anchored.
	 */
	enum ANCHOR {
		/** anchor at upper left */
		UPPER_LEFT_CORNER,
		/** anchor at upper middle */
		UPPER_MIDDLE,
		/** anchor at upper right */
		UPPER_RIGHT_CORNER,
		/** anchor at right center */
		RIGHT_MIDDLE,
		/** anchor at lower right */
		LOWER_RIGHT_CORNER,
		/** anchor at lower middle */
		LOWER_MIDDLE,
		/** anchor at lower left */
		LOWER_LEFT_CORNER,
		/** anchor at left center */
		LEFT_MIDDLE,
		/** dynamic anchor that floats to stay in the MapView */
		FLOATING;

		final static int ARROW_LENGTH = 20;

		/**
		 * Half the base of an equilateral arrow whose height is ARROW_LENGTH: 20 / sin(60°) / 2 ≈
		 * 11.55 px, so the base is about 23.1 px wide.
		 */
		final static float ARROW_HALF_WIDTH = (float) (ARROW_LENGTH / Math
				.sin(Math.PI / 3)) / 2;

		/**
		 * How far along each edge a corner arrow's base reaches from the corner: 23.1 * sin(45°) +
		 * 20 ≈ 36.3 px.
		 */
		final static float ARROW_CORNER_OFFSET = (float) (ARROW_HALF_WIDTH
				* 2 * Math.sin(Math.PI / 4.0)) + ARROW_LENGTH;

		/**
		 * Adjust the anchor for floating anchor and when anchored window does
		 * not fit
		 */
		public ANCHOR adjust(int viewWidth, int viewHeight, int x, int y,
				int containerWidth, int containerHeight) {

			// Each case moves to a neighbouring anchor when the callout would leave the view on
			// one side. For example, LOWER_MIDDLE at x = 30 with a callout 100 px wide flips to
			// LOWER_LEFT_CORNER, so the body extends to the right. Only one step is taken per
			// call; a later refresh may step again. FLOATING falls through unchanged.
			switch (this) {
			case LEFT_MIDDLE:
				if (x + containerWidth > viewWidth)
					return RIGHT_MIDDLE;
				else if (y + containerHeight / 2 > viewHeight)
					return LOWER_LEFT_CORNER;
				else if (y < containerHeight / 2)
					return UPPER_LEFT_CORNER;
				return this;
			case RIGHT_MIDDLE:
				if (x < containerWidth)
					return LEFT_MIDDLE;
				else if (y + containerHeight / 2 > viewHeight)
					return LOWER_RIGHT_CORNER;
				else if (y < containerHeight / 2)
					return UPPER_RIGHT_CORNER;
				return this;
			case LOWER_MIDDLE:
				if (x < containerWidth / 2) {
					return LOWER_LEFT_CORNER;
				} else if (x + containerWidth / 2 > viewWidth) {
					return LOWER_RIGHT_CORNER;
				} else if (y < containerHeight) {
					return UPPER_MIDDLE;
				}
				return this;
			case UPPER_MIDDLE:
				if (x < containerWidth / 2) {
					return UPPER_LEFT_CORNER;
				} else if (x + containerWidth / 2 > viewWidth) {
					return UPPER_RIGHT_CORNER;
				} else if (y + containerHeight > viewHeight) {
					return LOWER_MIDDLE;
				}
				return this;
			case LOWER_LEFT_CORNER:
				if (x + containerWidth > viewWidth) {
					return LOWER_MIDDLE;
				} else if (y < containerHeight) {
					return LEFT_MIDDLE;
				}
				return this;
			case UPPER_LEFT_CORNER:
				if (x + containerWidth > viewWidth) {
					return UPPER_MIDDLE;
				} else if (y + containerHeight > viewHeight) {
					return LEFT_MIDDLE;
				}
				return this;
			case UPPER_RIGHT_CORNER:
				if (x < containerWidth) {
					return UPPER_MIDDLE;
				} else if (y + containerHeight > viewHeight) {
					return RIGHT_MIDDLE;
				}
				return this;
			case LOWER_RIGHT_CORNER:
				if (x < containerWidth) {
					return LOWER_MIDDLE;
				} else if (y < containerHeight) {
					return RIGHT_MIDDLE;
				}
				return this;
			}
			return this;
		}

		/**
		 * Return the bounds for the requested anchor point and frame
		 */
		private RectF getInsetBounds(Rect rect) {
			switch (this) {
			case LEFT_MIDDLE:
				// left-middle: left edge
				return new RectF(rect.left + ARROW_LENGTH, rect.top + 10,
						rect.right, rect.bottom - 10);
			case RIGHT_MIDDLE:
				// right-middle: right edge
				return new RectF(rect.left, rect.top + 10, rect.right
						- ARROW_LENGTH, rect.bottom - 10);
			case LOWER_MIDDLE:
				// lower-middle: lower edge
				return new RectF(rect.left, rect.top, rect.right, rect.bottom
						- ARROW_LENGTH);
			case UPPER_MIDDLE:
				// top-middle: top edge
				return new RectF(rect.left, rect.top + ARROW_LENGTH,
						rect.right, rect.bottom);
			case LOWER_LEFT_CORNER:
				// bottom-left corner
				return new RectF(rect.left + ARROW_LENGTH, rect.top,
						rect.right, rect.bottom - ARROW_LENGTH);
			case UPPER_LEFT_CORNER:
				// top-left corner
				return new RectF(rect.left + ARROW_LENGTH, rect.top
						+ ARROW_LENGTH, rect.right, rect.bottom);
			case UPPER_RIGHT_CORNER:
				// top-right corner
				return new RectF(rect.left, rect.top + ARROW_LENGTH, rect.right
						- ARROW_LENGTH, rect.bottom);
			case LOWER_RIGHT_CORNER:
				// bottom-right corner
				return new RectF(rect.left, rect.top, rect.right
						- ARROW_LENGTH, rect.bottom - ARROW_LENGTH);
			default:
				return new RectF(rect.left, rect.top, rect.right, rect.bottom
						- ARROW_LENGTH);
			}
		}

		/**
		 * Get anchor point from index
		 * 
		 * @param anchor
		 *            the anchor index
		 * @return the corresponding anchor enum value
		 */
		static ANCHOR fromIndex(int anchor) {
			// Indices follow the enum's declaration order, with 8 meaning floating. Any other
			// value falls back to the lower-left corner.
			switch (anchor) {
			case 0:
				return ANCHOR.UPPER_LEFT_CORNER;
			case 1:
				return ANCHOR.UPPER_MIDDLE;
			case 2:
				return ANCHOR.UPPER_RIGHT_CORNER;
			case 3:
				return ANCHOR.RIGHT_MIDDLE;
			case 4:
				return ANCHOR.LOWER_RIGHT_CORNER;
			case 5:
				return ANCHOR.LOWER_MIDDLE;
			case 6:
				return ANCHOR.LOWER_LEFT_CORNER;
			case 7:
				return ANCHOR.LEFT_MIDDLE;
			case 8:
				return ANCHOR.FLOATING;
			default:
				// default anchors to bottom-left
				return ANCHOR.LOWER_LEFT_CORNER;
			}
		}

		/**
		 * Returns the insets for this anchor point
		 * 
		 * @return an array of integer values, in this order: Left, Top, Right
		 *         and Bottom
		 */
		private int[] getInsets() {
			switch (this) {
			case LEFT_MIDDLE:
				// left-middle: left edge
				return new int[] { ARROW_LENGTH, 10, 0, 10 };
			case RIGHT_MIDDLE:
				// right-middle: right edge
				return new int[] { 0, 10, ARROW_LENGTH, 10 };
			case LOWER_MIDDLE:
				// lower-middle: lower edge
				return new int[] { 0, 0, 0, ARROW_LENGTH };
			case UPPER_MIDDLE:
				// top-middle: top edge
				return new int[] { 0, ARROW_LENGTH, 0, 0 };
			case LOWER_LEFT_CORNER:
				// bottom-left corner
				return new int[] { ARROW_LENGTH, 0, 0, ARROW_LENGTH };
			case UPPER_LEFT_CORNER:
				// top-left corner
				return new int[] { ARROW_LENGTH, ARROW_LENGTH, 0, 0 };
			case UPPER_RIGHT_CORNER:
				// top-right corner
				return new int[] { 0, ARROW_LENGTH, ARROW_LENGTH, 0 };
			case LOWER_RIGHT_CORNER:
				// bottom-right corner
				return new int[] { 0, 0, ARROW_LENGTH, ARROW_LENGTH };
			default:
				return new int[] { 0, 0, 0, 0 };
			}
		}

		/**
		 * Utility function to return the polygon's arrow points
		 * 
		 * @param rect
		 *            the bounds of the input window
		 * @return array with the x and y coordinates of arrow points
		 */
		private float[] getArrowPoints(Rect rect) {
			int left = rect.left;
			int right = rect.right;
			int top = rect.top;
			int bottom = rect.bottom;
			float[] points;

			switch (this) {
			case LEFT_MIDDLE:
				points = new float[6];
				points[0] = left + ARROW_LENGTH;
				points[2] = 0;
				points[4] = left + ARROW_LENGTH;

				points[1] = (bottom - top) / 2 - ARROW_HALF_WIDTH;
				points[3] = (bottom - top) / 2;
				points[5] = (bottom - top) / 2 + ARROW_HALF_WIDTH;

				return points;
			case RIGHT_MIDDLE:
				points = new float[6];
				points[0] = right - ARROW_LENGTH;
				points[2] = right;
				points[4] = right - ARROW_LENGTH;

				points[1] = (bottom - top) / 2 + ARROW_HALF_WIDTH;
				points[3] = (bottom - top) / 2;
				points[5] = (bottom - top) / 2 - ARROW_HALF_WIDTH;

				return points;
			case LOWER_MIDDLE:
				points = new float[6];
				points[0] = left + (right - left) / 2 - ARROW_HALF_WIDTH;
				points[2] = left + (right - left) / 2;
				points[4] = left + (right - left) / 2 + ARROW_HALF_WIDTH;

				points[1] = bottom - ARROW_LENGTH;
				points[3] = bottom;
				points[5] = bottom - ARROW_LENGTH;

				return points;
			case UPPER_MIDDLE:
				points = new float[6];
				points[0] = left + (right - left) / 2 + ARROW_HALF_WIDTH;
				points[2] = left + (right - left) / 2;
				points[4] = left + (right - left) / 2 - ARROW_HALF_WIDTH;

				points[1] = top + ARROW_LENGTH;
				points[3] = top;
				points[5] = top + ARROW_LENGTH;

				return points;
			case LOWER_LEFT_CORNER:
				points = new float[6];
				points[0] = left + ARROW_LENGTH;
				points[2] = left;
				points[4] = left + ARROW_CORNER_OFFSET;

				points[1] = bottom - ARROW_CORNER_OFFSET;
				points[3] = bottom;
				points[5] = bottom - ARROW_LENGTH;

				return points;
			case UPPER_LEFT_CORNER:
				points = new float[6];
				points[0] = left + ARROW_CORNER_OFFSET;
				points[2] = left;
				points[4] = left + ARROW_LENGTH;

				points[1] = top + ARROW_LENGTH;
				points[3] = top;
				points[5] = top + ARROW_CORNER_OFFSET;

				return points;
			case UPPER_RIGHT_CORNER:
				points = new float[6];
				points[0] = right - ARROW_LENGTH;
				points[2] = right;
				points[4] = right - ARROW_CORNER_OFFSET;

				points[1] = top + ARROW_CORNER_OFFSET;
				points[3] = top;
				points[5] = top + ARROW_LENGTH;

				return points;
			case LOWER_RIGHT_CORNER:
				points = new float[6];
				points[0] = right - ARROW_CORNER_OFFSET;
				points[2] = right;
				points[4] = right - ARROW_LENGTH;

				points[1] = bottom - ARROW_LENGTH;
				points[3] = bottom;
				points[5] = bottom - ARROW_CORNER_OFFSET;

				return points;
			default:
				points = new float[6];
				points[0] = left + (right - left) / 2 - ARROW_HALF_WIDTH;
				points[2] = left + (right - left) / 2;
				points[4] = left + (right - left) / 2 + ARROW_HALF_WIDTH;

				points[1] = bottom - ARROW_LENGTH;
				points[3] = bottom;
				points[5] = bottom - ARROW_LENGTH;

				return points;
			}
		}

		/**
		 * Utility function to return the offset from the ANCHOR point when
		 * position the popup window for this anchor
		 * 
		 * @param width
		 *            window width
		 * @param height
		 *            window height
		 * @return new offset in pixels
		 */
		private int[] getArrowOffset(int width, int height) {
			// This moves the popup's top-left corner so the arrow tip lands on the screen point.
			// For example, LOWER_MIDDLE with a 100x60 popup gives (-50, -60). UPPER_LEFT_CORNER
			// uses the default (0, 0) because its tip is already the top-left corner.
			switch (this) {
			case LEFT_MIDDLE:
				// left edge
				return new int[] { 0, -height / 2 };
			case RIGHT_MIDDLE:
				// right edge
				return new int[] { -width, -height / 2 };
			case LOWER_MIDDLE:
				// lower edge
				return new int[] { -width / 2, -height };
			case UPPER_MIDDLE:
				// top edge
				return new int[] { -width / 2, 0 };
			case LOWER_LEFT_CORNER:
				// bottom-left corner
				return new int[] { 0, -height };
			case UPPER_RIGHT_CORNER:
				// top-right corner
				return new int[] { -width, 0 };
			case LOWER_RIGHT_CORNER:
				// bottom-right corner
				return new int[] { -width, -height };
			default:
				return new int[] { 0, 0 };
			}
		}

	}

	public enum MODE {
		/** Always clip */
		CLIP,
		/** Overflow beyond the MapView bounds by up to the callout size */
		OVERFLOW
	};

	static final String TAG = "CalloutPopupWindow";

	/** Tolerance for pointer distance. */
	private final static int DEFAULT_TOLERANCE = 20;

	private final static int MIN_PADDING = 6;

	/** The popup window currently being dragged */
	static private CalloutPopupWindow pressedWindow;
	static private List<CalloutPopupWindow> windows = Collections
			.synchronizedList(new ArrayList<CalloutPopupWindow>());

	/** Current map coordinates. */
	private Point coordinates;

	/** The popup window displaying the callout. */
	private PopupWindow popupWindow;

	private GraphicsLayer snappingLayer;

	/** Default shrink method. */
	private MODE mode = MODE.CLIP;

	/** Current wrapped content view on map screen. */
	private View content;

	/** Container layout holding the content view. */
	private RelativeLayout layout;

	/** current screen point used internally */
	private Point screenPoint;

	private int[] location = new int[2];
	private int tolerance = -1;
	private int offsetX;
	private int offsetY;
	private int calloutX = -1;
	private int calloutY = -1;

	private int maxHeight;
	private int maxWidth;

	private boolean sizeSet = false;
	private int width;
	private int height;
	private boolean outOfBounds;
	private CalloutShape shape;

	/**
	 * Initializes this callout popup window using the specified content View
	 * and a balloon frame.
	 * 
	 * @param v
	 *            The content.
	 */
	public CalloutPopupWindow(View v) {
		this(v, MODE.CLIP);
	}

	/**
	 * Initializes this callout popup window using the specified content view,
	 * shrink mode and a balloon frame.
	 * 
	 * @param view
	 *            The content
	 * @param mode
	 *            The shrink mode.
	 */
	public CalloutPopupWindow(View view, MODE mode) {
		this(view, mode, null);
	}

	/**
	 * Initializes this callout popup window with a View, a shrink mode and a
	 * frame. The popup window adopts the given content and uses the mode to
	 * determine how to display the content. The balloon frame is specified by
	 * the CalloutStyle parameter.
	 * 
	 * @param view
	 *            The content.
	 * @param mode
	 *            The shrink mode.
	 * @param style
	 *            The balloon frame.
	 */
	public CalloutPopupWindow(View view, MODE mode, CalloutStyle style) {
		this.content = view;
		applyMinimumPadding(view);
		// A null mode falls back to CLIP.
		this.mode = mode == null ? MODE.CLIP : mode;
		// The placeholder view is replaced by the layout on the first attachContent call.
		popupWindow = new PopupWindow(new View(view.getContext()));
		shape = new CalloutShape(style);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		popupWindow.setBackgroundDrawable(drawable);
	}

	/**
	 * Ensures that each padding of the view (left, top, right, bottom) is at
	 * least MIN_PADDING pixels.
	 * 
	 * @param view
	 *            The content.
	 */
	private void applyMinimumPadding(View view) {
		// Each padding is raised to at least MIN_PADDING; larger values are kept. This changes the
		// caller's view.
		int left = view.getPaddingLeft() > MIN_PADDING ? view.getPaddingLeft()
				: MIN_PADDING;
		int top = view.getPaddingTop() > MIN_PADDING ? view.getPaddingTop()
				: MIN_PADDING;
		int right = view.getPaddingRight() > MIN_PADDING ? view
				.getPaddingRight() : MIN_PADDING;
		int bottom = view.getPaddingBottom() > MIN_PADDING ? view
				.getPaddingBottom() : MIN_PADDING;
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * Process pointer move event. This method should be invoked from a
	 * registered pointer move event handler of the MapView widget. The event is
	 * useful only when you move a popup window with pointer.
	 * 
	 * @param mapView
	 *            the calling MapView
	 * @param e
	 *            the event which happens on the PopupWindow in the screen
	 *            coordinate.
	 */
	public static void onDragPointerMove(MapView mapView, MotionEvent e) {
		if (pressedWindow != null) {
			// The callout follows the pointer in map coordinates; repositioning is posted through
			// scheduleRefresh.
			pressedWindow.coordinates = mapView.toMapPoint(e.getX(), e.getY());
			pressedWindow.scheduleRefresh(mapView);
		}
	}

	/**
	 * Process pointer release event. This method should be invoked from a
	 * registered pointer release event handler of the MapView widget. The event
	 * is useful only when you move a popup window with pointer.
	 * 
	 * @param mapView
	 *            the calling MapView
	 * @param e
	 *            the event which happens on the PopupWindow in the screen
	 *            coordinate.
	 */
	public static void onDragPointerUp(MapView mapView, MotionEvent e) {
		if (pressedWindow != null) {
			pressedWindow.coordinates = mapView.toMapPoint(e.getX(), e.getY());
			// snap to graphic if is a point and within tolerance
			if (pressedWindow.snappingLayer != null) {
				// Only point geometries are snapped to; the search asks for at most one graphic
				// within tolerance.
				float tolerance = pressedWindow.tolerance <= 0 ? DEFAULT_TOLERANCE
						: pressedWindow.tolerance;
				int ids[] = pressedWindow.snappingLayer.getGraphicIDs(
						e.getX(), e.getY(), (int) tolerance, 1);
				if (ids != null && ids.length > 0) {
					// a graphic was found
					Geometry g = pressedWindow.snappingLayer.getGraphic(ids[0])
							.getGeometry();
					if (Geometry.isPoint(g.getType().value())) {
						pressedWindow.coordinates = (Point) g;
					}
				}
			}
			pressedWindow.shape.setHighlighted(false);
			pressedWindow.refresh();
			// Clearing the field ends the drag, so later move events are ignored.
			pressedWindow = null;
		}
	}

	/**
	 * Process the long-press event. This method should be invoked from
	 * registered long press event handler so that if a pressed event happens
	 * within the MapView widget, and within a CalloutPopupWindow, we'll start
	 * watching the drag behavior.
	 * 
	 * @param e
	 *            the event which occurred in the MapView widget.
	 * @return boolean
	 */
	public static boolean onLongPress(MotionEvent e) {
		for (CalloutPopupWindow win : windows) {
			if (win.isShowing()) {
				// calculate absolute distance between event point and window
				// point
				double distance = Math
						.sqrt((win.screenPoint.getX() - e.getX())
								* (win.screenPoint.getX() - e.getX()) + (win.screenPoint
								.getY() - e.getY())
								* (win.screenPoint.getY() - e.getY()));
				// set default tolerance to 20
				float tolerance = win.tolerance <= 0 ? DEFAULT_TOLERANCE
						: win.tolerance;

				if (distance < tolerance) {
					pressedWindow = win;
					win.shape.setHighlighted(true);
					pressedWindow.refresh();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes all the callout popup windows.
	 */
	public static void removeAll() {
		Iterator<CalloutPopupWindow> it = windows.iterator();
		while (it.hasNext()) {
			CalloutPopupWindow win = it.next();
			if (win != null)
				win.popupWindow.dismiss();
			// Entries are removed through the iterator, which leaves the list empty after the
			// loop.
			it.remove();
		}
	}

	/**
	 * Attaches content to the PopupWindow used in this balloon instance.
	 */
	private int[] attachContent() {
		int[] insets = shape.getAnchor().getInsets();
		int[] sizes = computeSize();
		LayoutParams params = new LayoutParams(sizes[0], sizes[1]);
		params.setMargins(insets[0], insets[1], insets[2], insets[3]);
		// The first call creates the container and sets it as the popup's content. Later calls
		// only update the content's size and margins.
		if (layout == null) {
			layout = new RelativeLayout(content.getContext());
			layout.addView(content, params);
			popupWindow.setContentView(layout);
		} else {
			content.setLayoutParams(params);
			layout.invalidate();
		}
		return sizes;
	}

	private int[] computeSize() {
		measureContent();
		int w = width;
		// A max of 0 or less means no cap. The anchor's insets are then added. For example,
		// content 200x100 with maxWidth 150 under LOWER_MIDDLE yields {150, 120}.
		if (maxWidth > 0) {
			w = Math.min(maxWidth, width);
		}
		int h = height;
		if (maxHeight > 0) {
			h = Math.min(maxHeight, height);
		}
		int[] insets = shape.getAnchor().getInsets();
		return new int[] { w + insets[0] + insets[2], h + insets[1] + insets[3] };
	}

	/**
	 * @return the coordinates
	 */
	public Point getCoordinates() {
		return coordinates;
	}

	/**
	 * @return the maxHeight
	 */
	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * @return the maxWidth
	 */
	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * @return the offset
	 */
	public int[] getOffset() {
		return new int[] { offsetX, offsetY };
	}

	/**
	 * Get the style of this callout
	 * 
	 * @return the style
	 */
	public CalloutStyle getStyle() {
		return shape.getStyle();
	}

	/**
	 * Hides the callout.
	 */
	public void hide() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (windows.contains(this)) {
			// Removal stops map-driven refreshes and long-press hit tests for this callout.
			windows.remove(this);
		}
	}

	/**
	 * Test whether the callout is currently visible.
	 * 
	 * @return boolean The PopupWindow show status.
	 */
	public boolean isShowing() {
		// An out-of-bounds callout reports not showing even while it remains registered.
		return popupWindow.isShowing() && !outOfBounds;
	}

	private void measureContent() {
		// After setSize the given width and height are used as they are, with no measuring and no
		// 46 px minimum.
		if (sizeSet) {
			return;
		}

		content.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// The content is kept at least four arrow half-widths in each direction (≈46.2, truncated
		// to 46 px), so the arrow base and the corner arcs fit beside it.
		width = (int) Math.max(ANCHOR.ARROW_HALF_WIDTH * 2 * 2,
				content.getMeasuredWidth());
		height = (int) Math.max(ANCHOR.ARROW_HALF_WIDTH * 2 * 2,
				content.getMeasuredHeight());
	}

	/**
	 * Updates the position and size of this visible callout.
	 */
	public void refresh() {
		// This uses the screen point cached by the last show or scheduled refresh, so it resizes
		// and repaints but does not follow map motion.
		if (popupWindow.isShowing() && !outOfBounds) {
			layout.invalidate();

			int[] sizes = computeSize();
			int[] arrowOffset = shape.getAnchor().getArrowOffset(sizes[0],
					sizes[1]);
			int x = (int) screenPoint.getX() + arrowOffset[0] + offsetX
					+ location[0];
			// need to negate the y-offset since pixel (0,0) is upper-left
			int y = (int) screenPoint.getY() + arrowOffset[1] - offsetY
					+ location[1];
			popupWindow.update(x, y, sizes[0], sizes[1]);
		}
	}

	/**
	 * Sets the anchor point for this callout. The anchor point is a
	 * pre-determined location (see {@link ANCHOR} options) that describes the
	 * origin points from which the callout is positioned.
	 * 
	 * @param pos
	 *            The anchor point.
	 */
	public void setAnchor(int pos) {
		shape.setAnchorIndex(pos);
	}

	/**
	 * Sets content wrapped by this callout. This will remove the existing View
	 * if the callout is already initialized with one.
	 * 
	 * @param v
	 *            The view instance.
	 */
	public void setContent(View v) {
		this.content = v;
		applyMinimumPadding(v);
		if (layout != null) {
			// The previous view is dropped from the container once it exists; otherwise just the
			// reference changes.
			layout.removeAllViews();
			int[] insets = shape.getAnchor().getInsets();
			int[] sizes = computeSize();
			LayoutParams params = new LayoutParams(sizes[0], sizes[1]);
			params.setMargins(insets[0], insets[1], insets[2], insets[3]);
			layout.addView(v, params);
			refresh();
		}
	}

	/**
	 * Sets the coordinate location for the center of this callout.
	 * 
	 * @param coordinates
	 *            the coordinates to set
	 */
	public void setCoordinates(Point coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * @param maxHeight
	 *            the maxHeight to set the max height of the popup window
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * @param maxWidth
	 *            the maxWidth to set the max width of the popup window
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Sets the popup window content's shrink mode.
	 * 
	 * @param mode
	 *            the shrink mode of this window.
	 */
	public void setMode(MODE mode) {
		this.mode = mode;
	}

	/**
	 * Sets the pixel offset for the x and y dimension of the callout location.
	 * <p/>
	 * A positive x offset moves the callout to the right, a positive y offset
	 * moves it up.
	 * 
	 * @param offsetX
	 *            x offset in pixels
	 * @param offsetY
	 *            y offset in pixels
	 */
	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Constrains the size of this balloon popup window.
	 */
	public void setSize(int width, int height) {
		sizeSet = true;
		this.width = width;
		this.height = height;
	}

	/**
	 * Sets the GraphicsLayer to use for snapping when dragging the
	 * CalloutPopupWindow
	 */
	public void setSnappingLayer(GraphicsLayer snappingLayer) {
		this.snappingLayer = snappingLayer;
	}

	/**
	 * Set the new frame for this callout.
	 * 
	 * @param s
	 *            the style
	 */
	public void setStyle(CalloutStyle s) {
		if (s == null)
			return;
		shape.setStyle(s);
	}

	/**
	 * Configure the style using resources from the application resources
	 * 
	 * @param context
	 *            the application context
	 * @param styleResource
	 *            the style resource id
	 */
	public void setStyle(Context context, int styleResource) {
		// -1 selects the default style.
		if (styleResource != -1) {
			XmlResourceParser parser = context.getResources().getXml(
					styleResource);
			try {
				// Advances to the calloutViewStyle start tag so the attribute set reads that
				// element's attributes. On a parse error the attributes come from wherever the
				// parser stopped.
				while ((parser.getEventType() != XmlPullParser.START_TAG
						|| !parser.getName().equals("calloutViewStyle"))
						&& parser.getEventType() != XmlPullParser.END_DOCUMENT)
					parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			AttributeSet attrs = Xml.asAttributeSet(parser);

			CalloutStyle s = new CalloutStyle(context, attrs);
			parser.close();
			setStyle(s);
		} else {
			// use the default style
			setStyle(new CalloutStyle(context));
		}
	}

	/**
	 * Sets the sensitivity tolerance of a popup window; the radius around the
	 * pointer within which a pointer press will trigger the drag -and-drop
	 * behavior (by default, it is 20).
	 * 
	 * @param tolerance
	 *            sensitivity radius in pixels
	 */
	public void setTolerance(int tolerance) {
		// Negative values are ignored; 0 is kept but is treated as the default at use.
		if (tolerance > -1) {
			this.tolerance = tolerance;
		}
	}

	/**
	 * Shows the callout given a previously set anchor point/location to position the content
	 *
	 * @param mapView The MapView that hosts the callout.
	 */
	public void showCallout(MapView mapView) {
		showCallout(mapView, coordinates,offsetX,offsetY);
	}

    /**
     * Displays a callout at the specified location and offset. Generally, the offset can be left 0;
     * however it may be necessary depending on the height of the MapView and the location of the
     * Callout on the screen.
     *
     * @param mapView The MapView to render the Callout on.
     * @param ptCallout The MapLocation to place the Callout.
     * @param xoff Any X offset with respect to ptCallout.
     * @param yoff Any Y offset with respect to ptCallout.
     */
    public void showCallout(MapView mapView, Point ptCallout, int xoff, int yoff) {
		// A visible or parked callout is dismissed first so it can be shown again at the new
		// place.
		if (popupWindow.isShowing() || outOfBounds) {
			popupWindow.dismiss();
			outOfBounds = false;
		}
		if (!windows.contains(this)) {
			windows.add(this);
		}
		
		this.coordinates = ptCallout;

		// retrieves current location
		mapView.getLocationOnScreen(location);
		screenPoint = mapView.toScreenPoint(coordinates);

		// This must run before computeSize: a callout built without a style has a null anchor, and
		// computeSize reads the anchor's insets.
		if (shape.getStyle() == null) {
			shape.setStyle(mapView.callout.getStyle());
		}

		int[] sizes = computeSize();
		// Only a floating callout re-picks its side to fit the view.
		if (shape.isFloating()) {
			shape.updateAnchor(shape.getAnchor().adjust(mapView.viewWidth,
					mapView.viewHeight, (int) screenPoint.getX(),
					(int) screenPoint.getY(), sizes[0], sizes[1]));
		}

		// When the point is out of bounds the method returns before xoff and yoff are stored, so
		// the popup is not shown. It stays registered for scheduleRefresh.
		if (isOutOfBounds(mapView, (int) screenPoint.getX(),
				(int) screenPoint.getY())) {
			outOfBounds = true;
			return;
		}
		
		this.offsetX = xoff;
		this.offsetY = yoff;

		// Lets the popup extend past the screen edges, which OVERFLOW mode relies on.
		popupWindow.setClippingEnabled(false);
		sizes = attachContent();
		popupWindow.setWidth(sizes[0]);
		popupWindow.setHeight(sizes[1]);

		int[] arrowOffset = shape.getAnchor().getArrowOffset(sizes[0], sizes[1]);

		calloutX = (int) screenPoint.getX()
				+ arrowOffset[0] + offsetX + location[0];

		// need to negate the y-offset since pixel (0,0) is upper-left
		calloutY = (int) screenPoint.getY()
				+ arrowOffset[1] - offsetY + location[1];

		popupWindow.showAtLocation(mapView, 0, calloutX, calloutY);
	}

	/** Retrieves the total number of registered popup windows. */
	static int getWindowCount() {
		if (windows == null) {
			return 0;
		}
		return windows.size();
	}

	static void refreshAll(MapView mapView) {
		Iterator<CalloutPopupWindow> it = windows.iterator();
		while (it.hasNext()) {
			CalloutPopupWindow win = it.next();
			win.scheduleRefresh(mapView);
		}
	}

	/**
	 * Performs the heavy-lifting, re-positioning of each callout popup windows.
	 */
	private void scheduleRefresh(final MapView mapView) {
		if (coordinates == null || !mapView.isLoaded()) {
			return;
		}

		// A callout that was hidden explicitly is not revived. One that went out of bounds stays
		// registered so it can reappear when its point returns to view.
		if (!popupWindow.isShowing() && !outOfBounds) {
			return;
		}

		// post the layout update to the MapView so the computations are
		// carried out with current layout information
		mapView.post(new Runnable() {
			@Override
			public void run() {
				// retrieves updated screen point
				screenPoint = mapView.toScreenPoint(coordinates);
				mapView.getLocationOnScreen(location);

				ANCHOR anchor = shape.getAnchor();
				int[] size = computeSize();
				ANCHOR adjusted = anchor;
				if (shape.isFloating()) {
					adjusted = anchor.adjust(mapView.viewWidth,
							mapView.viewHeight, (int) screenPoint.getX(),
							(int) screenPoint.getY(), size[0], size[1]);
				}
				int[] arrowOffset = adjusted.getArrowOffset(size[0], size[1]);

				int x = (int) screenPoint.getX() + arrowOffset[0] + offsetX + location[0];
				// need to negate the y-offset since pixel (0,0) is upper-left
				int y = (int) screenPoint.getY() + arrowOffset[1] - offsetY + location[1];

				if (isOutOfBounds(mapView, (int) screenPoint.getX(),
						(int) screenPoint.getY())) {
					popupWindow.dismiss();
					outOfBounds = true;
					return;
				}

				// Returning into view requires a new showAtLocation, because the popup was
				// dismissed when it left.
				if (outOfBounds) {
					outOfBounds = false;
					if (anchor != adjusted) {
						shape.updateAnchor(adjusted);
					}
					size = attachContent();
					popupWindow.setWidth(size[0]);
					popupWindow.setHeight(size[1]);
					popupWindow.showAtLocation(mapView, 0, x, y);
				} else {
					// Changing the shape's anchor alters the insets, so the content is
					// reattached before the popup is resized.
					if (anchor != adjusted) {
						shape.updateAnchor(adjusted);
					}
					size = attachContent();
					popupWindow.update(x, y, size[0], size[1]);
				}
			}
		});
	}

	private boolean isOutOfBounds(MapView mapView, int x, int y) {
		// In CLIP mode the callout is out of bounds as soon as its anchor point leaves the view.
		// In OVERFLOW mode the point may lie outside by up to the callout's size. For example,
		// with a 120 px wide callout in a 500 px view, x may range from -120 to 620.
		if (mode == MODE.CLIP) {
			return x < 0 || y < 0 || x > mapView.viewWidth
					|| y > mapView.viewHeight;
		}
		
		int[] sizes = computeSize();
		return sizes[0] + x < 0 || sizes[1] + y < 0
				|| x - sizes[0] > mapView.viewWidth
				|| y - sizes[1] > mapView.viewHeight;
	}
}
