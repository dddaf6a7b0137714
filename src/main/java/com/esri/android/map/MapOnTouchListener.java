package com.esri.android.map;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import java.util.Timer;
import java.util.TimerTask;

public class MapOnTouchListener implements View.OnTouchListener, MapGestureDetector.OnGestureListener {
	
  	/**
  	 * Minimum pointer movement, in screen pixels, before the mode of a pinch
  	 * operation is decided.
  	 */
  	public static final int SENSITIVITY_TOLERANCE_INPIXEL = 5;
	
	/** The last distance between the two pointers of a pinch. */
	private float previousDistance = Float.NaN;
	
	/** Zoom factor applied on each zoom timer tick. */
	private float zoomFactor = 1.0f;
	
	/** Timer used to trigger zoom ticks. */
	Timer zoomTimer;
	
	/** True if a double-tap zoom is in progress. */
	private boolean zooming = false;
	
	/** True if a double-tap zoom occurred. */
	private boolean doubleTapZoomed = false;
	
	/** The last rotation angle reported. */
	private double previousAngle = Double.NaN;
	
	/** The MapView that this Listener modifies. */
	private final MapView mapView;
	
	/** The GestureDetector that recognizes touch events. */
	private final MapGestureDetector gestureDetector;

	/**
	 * Constructs the listener for the specified {@link MapView}.
	 * @param context android Context for map view.
	 * @param mapView MapView that this listener handles touch events for.
	 */
	public MapOnTouchListener(Context context, MapView mapView) {
		this.gestureDetector = new MapGestureDetector(context, this);
		this.mapView = mapView;
		initScreenSize(context);
	}
	
	/**
	 * Returns the change in spread between the previous and the current pair of
	 * points as a ratio.
	 * @param pointer1X The x coordinate of the first pointer.
	 * @param pointer1Y The y coordinate of the first pointer.
	 * @param pointer2X The x coordinate of the second pointer.
	 * @param pointer2Y The y coordinate of the second pointer.
	 * @return the scale change of the separation between the first and second points
	 */
	private float scaleDelta(float pointer1X, float pointer1Y, float pointer2X,
			float pointer2Y) {
		float spreadX = Math.abs(pointer1X - pointer2X);
		float spreadY = Math.abs(pointer1Y - pointer2Y);

		float currentSpread = (float) Math.sqrt((spreadX * spreadX)
				+ (spreadY * spreadY));
		
		float scale = 1;
		// The first call after a reset has no baseline and returns 1, meaning no scale change.
		if (!Float.isNaN(previousDistance))
			scale = currentSpread / previousDistance;
		
		this.previousDistance = currentSpread;
		return scale;
	}

	@Override
	public boolean onDoubleTap(MotionEvent point) {
		mapView.setLogoVisibility(false);
		mapView.zoomInAt(point.getX(), point.getY(), true);
		return true;
	}
	
	@Override
	public boolean onDoubleTapDrag(MotionEvent from, MotionEvent to) {
		
		// If one finger zoom was disabled, don't respond to this event
		if (!(mapView != null && mapView.isAllowOneFingerZoom()))
			return false;
		
		float startY = from.getY(0);
		float currentY = to.getY(0);
		// The drag distance is a fraction of the screen height. For example, 40 px on a 2000 px
		// screen gives 0.02, the threshold below.
		float distY = (currentY - startY) / screenHeight;

		// start the zoom timer only once the drag has moved far enough
		// vertically from the double-tap position
		if (Math.abs(distY) > 0.02f) {
			// The clamp keeps the factor between 0.975 and 1.025 per tick. A drag of 0.1 screen
			// heights downward gives 1.01; an upward drag gives a factor below 1.
			zoomFactor = clamp(distY, ZOOM_RATE_MIN, ZOOM_RATE_MAX) / 10 + 1;

			// The zooming flag keeps further drag events from scheduling a second task on the same
			// timer.
			if (!zooming) {
				zooming = true;
				doubleTapZoomed = true;
				hideCallout();
				mapView.setLogoVisibility(true);
				
				if (zoomTimer == null)
					zoomTimer = new Timer();
				
				// start the zoom timer
				zoomTimer.schedule(new ZoomTask(), 0, 16);
			} 
		} else
			stopZoom();

		return false;
	}
	
	@Override
	public boolean onDoubleTapDragUp(MotionEvent point) {
		stopZoom();
		
		// If the drag never passed the threshold, the gesture is treated as a plain double tap.
		if (!doubleTapZoomed)
			return onDoubleTap(point);
		
		doubleTapZoomed = false;
		return true;
	}
	
	@Override
	public boolean onDragPointerMove(MotionEvent pointerDown,
			MotionEvent pointerMove) {
		mapView.setLogoVisibility(true);
		if (mapView.showMagnifierOnLongPress & panning) {

			mapView.setPivotPoint(pointerMove.getX(), pointerMove.getY());

			if (mapView.allowMagnifierToPanMap) {
				Point currentCenter = mapView.getCenter();
				Envelope viewExt = new Envelope();
				mapView.getExtent().queryEnvelope(viewExt);

				double deltaX = viewExt.getWidth() / edgeScrollDivisor;
				double deltaY = viewExt.getHeight() / edgeScrollDivisor;

				double newX = 0;
				double newY = 0;

			    // Near an edge, each move shifts the center by 1/edgeScrollDivisor of the extent.
			    // Screen y grows downward, so the bottom edge uses -deltaY.
			    if (screenWidth - pointerMove.getX() < edgeMargin) {
			    	newX = deltaX;
			    } else if (pointerMove.getX() < edgeMargin) {
			    	newX = -deltaX;
			    } else {
			    	newX = 0;
			    }

			    if (screenHeight - pointerMove.getY() < edgeMargin) {
			    	newY = -deltaY;
			    } else if (pointerMove.getY() < edgeMargin) {
			    	newY = deltaY;
			    } else {
			    	newY = 0;
			    }

			    if (newX != 0 || newY != 0)
			    	mapView.centerAt(new Point(currentCenter.getX() + newX, currentCenter.getY()
			    			+ newY), false);
			}
		} else if (calloutActive)
			CalloutPopupWindow.onDragPointerMove(mapView, pointerMove);
		else
			mapView.panOnPointerMove(pointerDown.getX(),
					pointerDown.getY(), pointerMove.getX(), pointerMove.getY(),
					false);
		return true;
	}

	@Override
	public boolean onDragPointerUp(MotionEvent pointerDown,
			MotionEvent pointerMove) {
		mapView.setLogoVisibility(false);
		if (mapView.showMagnifierOnLongPress && panning) {
			mapView.stopMapAnimation();
			panning = false;
			return true;
		}
		
		if (calloutActive) {
			CalloutPopupWindow.onDragPointerUp(mapView, pointerMove);
			calloutActive = false;
			return true;
		}
		
		// When a pan listener is set, its hooks bracket the final pan call.
		if (mapView.panListener == null)
			mapView.panOnPointerMove(pointerDown.getX(), pointerDown.getY(), 
					pointerMove.getX(), pointerMove.getY(), true);
		else {
			mapView.panListener.prePointerUp(pointerDown.getX(), pointerDown.getY(), 
					pointerMove.getX(), pointerMove.getY());
			mapView.panOnPointerMove(pointerDown.getX(), pointerDown.getY(), 
					pointerMove.getX(), pointerMove.getY(), true);
			mapView.panListener.postPointerUp(pointerDown.getX(), pointerDown.getY(), 
					pointerMove.getX(), pointerMove.getY());
		}
				
		return true;
	}

	@Override
	public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
		mapView.setLogoVisibility(false);
		mapView.dragPan(from, to, velocityX, velocityY, true);

		return true;
	}
		
	@Override
	public void onLongPress(MotionEvent point) {
		calloutActive = false;
		
		// A long-press listener that returns true consumes the press. Otherwise the magnifier
		// takes precedence over the callout.
		if (mapView.longPressListener != null && mapView.longPressListener.onLongPress(point.getX(), point.getY())) {
			return;
		} else if (mapView.showMagnifierOnLongPress) {
			panning = true;
			mapView.setPivotPoint(point.getX(), point.getY());
		} else if (CalloutPopupWindow.onLongPress(point)) {
			calloutActive = true;
		}
		
	}

	@Override
	public boolean onLongPressUp(MotionEvent point) {
		if (mapView.showMagnifierOnLongPress) {
			mapView.stopMapAnimation();
			panning = false;
		}
		return true;
	}
	
	@Override
	public void onMultiPointersSingleTap(MotionEvent event) {
		mapView.setLogoVisibility(false);
		mapView.zoomout();
	}
	
	@Override
	public boolean onPinchPointersDown(MotionEvent pointerDown) {
		hideCallout();

		float pointer1X = pointerDown.getX(0);
		float pointer1Y = pointerDown.getY(0);
		float pointer2X = pointerDown.getX(1);
		float pointer2Y = pointerDown.getY(1);

		mapView.pinchStart(pointer1X, pointer1Y, pointer2X, pointer2Y);

		mapView.setLogoVisibility(true);
		previousAngle = Double.NaN;
		previousDistance = Float.NaN;

		this.pointer1X = pointerDown.getX(0); 
		this.pointer1Y = pointerDown.getY(0);
		this.pointer2X = pointerDown.getX(1); 
		this.pointer2Y = pointerDown.getY(1); 

		// Records the start angle of the line between both pointers; mode detection compares later
		// movement against it.
		initialAngle = Math.atan2(this.pointer2Y - this.pointer1Y, this.pointer2X
				- this.pointer1X);

		rotating = false;
		startAngle = Math.toDegrees(initialAngle);

		previousAngle = startAngle;

		previousDistance = (float) Math.sqrt((this.pointer2Y - this.pointer1Y)
				* (this.pointer2Y - this.pointer1Y) + (this.pointer2X - this.pointer1X)
				* (this.pointer2X - this.pointer1X));

		return true;
	}

	@Override
	public boolean onPinchPointersMove(MotionEvent pointerMove) {
		float pointer1X = pointerMove.getX(0);
		float pointer1Y = pointerMove.getY(0);
		float pointer2X = pointerMove.getX(1); 
		float pointer2Y = pointerMove.getY(1);
	
		// The mode is decided once per pinch; rotating stays true after the first decision.
		if (!rotating)
			pinchPan = detectPinchMode(pointer1X, pointer1Y, pointer2X,
					pointer2Y);
		
		// Stored only after detectPinchMode, which measures movement from the previous positions.
		this.pointer1X = pointer1X;
		this.pointer1Y = pointer1Y;
		this.pointer2X = pointer2X;
		this.pointer2Y = pointer2Y;

		if (rotating) {
			double angleDelta = 0;
			
			// A pinch without rotation passes an angle change of 0.
			if (!pinchPan)
				angleDelta = rotationDelta(pointer1X, pointer1Y, pointer2X,
						pointer2Y);
			
			float scaleDelta = scaleDelta(pointer1X, pointer1Y, pointer2X,
					pointer2Y);

			mapView.pinchMove(pointer1X, pointer1Y, pointer2X, pointer2Y,
					scaleDelta, angleDelta, !pinchPan);
		} else {
			// Until the mode is decided, the baseline angle and distance follow the pointers. The
			// first deltas are then measured from the moment of decision.
			startAngle = Math.toDegrees(Math.atan2(pointer2Y - pointer1Y, pointer2X - pointer1X));
			previousAngle = startAngle;
	
			previousDistance = (float) Math.sqrt((pointer1X - pointer2X)
					* (pointer1X - pointer2X) + (pointer1Y - pointer2Y)
					* (pointer1Y - pointer2Y));
		}
		return true;
	}
	
	@Override
	public boolean onPinchPointersUp(MotionEvent pointerUp) {
		mapView.setLogoVisibility(false);
		float pointer1X = pointerUp.getX(0);
		float pointer1Y = pointerUp.getY(0);
		float pointer2X = pointerUp.getX(1); 
		float pointer2Y = pointerUp.getY(1);
	
		float scaleDelta = scaleDelta(pointer1X, pointer1Y, pointer2X, pointer2Y);
		mapView.pinchEnd(pointer1X, pointer1Y, pointer2X, pointer2Y, scaleDelta);
	
		previousDistance = Float.NaN;
		previousAngle = Double.NaN;
		CalloutPopupWindow.refreshAll(mapView);
		showCallout();
		
		if (mapView.showMagnifierOnLongPress) {
			mapView.stopMapAnimation();
			panning = false;
		}
		
		return true;
	}
	
	@Override
	public boolean onSingleTap(MotionEvent point) {
		OnSingleTapListener listener = mapView.singleTapListener;
		
		if (listener != null)
			listener.onSingleTap(point.getX(), point.getY());
		
		return true;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		
		return gestureDetector.onTouchEvent(e);
	}
	
	private float clamp(float value, float min, float max) {
		if (value < min)
			return min;

		if (value > max)
			return max;

		return value;
	}
	
	/** The task triggered to animate the map during a zoom operation. */
	private class ZoomTask extends TimerTask {
		@Override
		public void run() {
			mapView.rotateAroundCenter(zoomFactor);
		}
	}

	/**
	 * Angle tolerance, in degrees, between the pointer movement and the axis
	 * through both pointers for a pinch without rotation.
	 */
	public static final int PINCH_ZOOM_TOLERANECE_INDEGREE = 60;
	
	/** lower bound of the zoom rate during a double tap zoom */
	private static final float ZOOM_RATE_MIN = -0.25f;
	
	/** upper bound of the zoom rate during a double tap zoom */
	private static final float ZOOM_RATE_MAX = 0.25f;
	
	/** angle, in degrees, of the axis through both pointers at the start of a pinch operation */
	private double startAngle;
	
	/** True once the mode of the current pinch operation has been decided. */
	private boolean rotating;
	
	/** storage of the width of the screen */
	private float screenWidth;
	
	/** storage of the height of the screen */
	private float screenHeight;
	
	/** True if the current pinch operation does not rotate the map. */
	private boolean pinchPan;
	
	/** last x position of the first pointer on the screen in a pinch operation */
	private float pointer1X = Float.NaN;
	
	/** last y position of the first pointer on the screen in a pinch operation */
	private float pointer1Y = Float.NaN;

	/** last x position of the second pointer on the screen in a pinch operation */
	private float pointer2X;
	
	/** last y position of the second pointer on the screen in a pinch operation */
	private float pointer2Y;
	
	/** initial angle in a rotate operation */
	private double initialAngle = Double.NaN;
	
	/** True while a magnifier drag started by a long press is in progress. */
	private boolean panning = false;
	
	// Takes place during an edge drag - minimum pixels from edge in which to start scrolling
	private int edgeMargin = 70;
	
	// Takes place during an edge drag - divisor of the map's extent giving
	// the scroll step
	private int edgeScrollDivisor = 150;
	
	private boolean calloutHidden = false;
	private boolean calloutActive;

	/**
	 * Returns the change in angle between the previous and the current pair of
	 * points.
	 * @param pointer1X The x coordinate of the first pointer.
	 * @param pointer1Y The y coordinate of the first pointer.
	 * @param pointer2X The x coordinate of the second pointer.
	 * @param pointer2Y The y coordinate of the second pointer.
	 * @return The change of the angle between the two pointers.
	 */
	private double rotationDelta(float pointer1X, float pointer1Y,
			float pointer2X, float pointer2Y) {
		double currentAngle = Math.toDegrees(Math.atan2(pointer2Y - pointer1Y,
				pointer2X - pointer1X));

		double rotationAngle = 0;
		// The sign is previous minus current; the first call after a reset returns 0.
		if (!Double.isNaN(previousAngle))
			rotationAngle = previousAngle - currentAngle;

		previousAngle = currentAngle;

		return rotationAngle;
	}
	
	private void hideCallout() {
		if (mapView.getCallout().isShowing()) {
			mapView.getCallout().hide();
			calloutHidden = true;
		}
	}
	
	private void showCallout() {
		if (calloutHidden) {
			mapView.getCallout().show();
			calloutHidden = false;
		}
	}
	
	/**
	 * Initializes the screenWidth and screenHeight.
	 */
	private void initScreenSize(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayData = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayData);
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();
	
		// Double the edge margin on 320 dpi displays
		if (displayData.densityDpi == 320) {
			edgeMargin *= 2;
		}
	}
	
	/**
	 * Detects and sets the mode of a pinch operation to rotation or pinch pan.
	 * @param pointer1X The x coordinate of the first pointer.
	 * @param pointer1Y The y coordinate of the first pointer.
	 * @param pointer2X The x coordinate of the second pointer.
	 * @param pointer2Y The y coordinate of the second pointer.
	 * @return True for a pinch without rotation, false otherwise.
	 */
	private boolean detectPinchMode(float pointer1X, float pointer1Y,
			float pointer2X, float pointer2Y) {
	
		// If we haven't moved beyond the threshold, don't set the
		// mode yet
		int pointer1MoveInPixel = (int) Math.sqrt((pointer1X - this.pointer1X)
				* (pointer1X - this.pointer1X) + (pointer1Y - this.pointer1Y)
				* (pointer1Y - this.pointer1Y));
		int pointer2MoveInPixel = (int) Math.sqrt((pointer2X - this.pointer2X)
				* (pointer2X - this.pointer2X) + (pointer2Y - this.pointer2Y)
				* (pointer2Y - this.pointer2Y));
	
		// Under 5 px of movement for both pointers leaves the mode undecided.
		if ((pointer1MoveInPixel < SENSITIVITY_TOLERANCE_INPIXEL)
				&& (pointer2MoveInPixel < SENSITIVITY_TOLERANCE_INPIXEL))
			return false;
	
		// Determine the angle of any movement from the previous pointer positions
		double pointer1AngleDegrees = Math.toDegrees(Math.atan2(pointer1Y
				- this.pointer1Y, pointer1X - this.pointer1X));
		// Angles are folded from (-180, 180] into (0, 180], so direction along an axis does not
		// matter; -90 becomes 90.
		if (pointer1AngleDegrees < 0)
			pointer1AngleDegrees += 180;
	
		double pointer2AngleDegrees = Math.toDegrees(Math.atan2(pointer2Y
				- this.pointer2Y, pointer2X - this.pointer2X));
		if (pointer2AngleDegrees < 0)
			pointer2AngleDegrees += 180;
	
		// startAngle is folded the same way so the comparisons below are on the same range.
		if (startAngle < 0)
			startAngle += 180;
	
		// One pointer stationary and the other moving along the axis
		// through both pointers: pinch without rotation
		if (pointer1MoveInPixel == 0
				&& Math.abs(pointer2AngleDegrees - startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE) {
			rotating = true;
			return true;
		}
		if (pointer2MoveInPixel == 0
				&& Math.abs(pointer1AngleDegrees - startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE) {
			rotating = true;
			return true;
		}
	
		// Both pointers moving along the axis through both pointers:
		// pinch without rotation
		if (Math.abs(pointer2AngleDegrees - startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE && Math
				.abs(pointer1AngleDegrees - startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE) {
			rotating = true;
			return true;
		}
		// A decision is always recorded; false selects rotation.
		rotating = true;
		return false;
	}
	
	/**
	 * Stops the current zoom operation.
	 */
	private void stopZoom() {

		if (zoomTimer != null) {
			// stop the zoom timer
			zoomTimer.cancel();
			// A cancelled Timer cannot take new tasks, so it is dropped and recreated on the next
			// zoom.
			zoomTimer = null;
		}

		zooming = false;
		mapView.setLogoVisibility(false);
		showCallout();
	}
}
