/*
 * Turns raw touch events into map gestures and reports them to an OnGestureListener. onTouchEvent
 * clones each event and sends multi-pointer events to handleMultiTouch and single-pointer events
 * to handleSingleTouch, which also feeds the platform GestureDetector. That detector calls back
 * into GestureAdapter for taps, double taps, flings and long presses. Both paths and the adapter
 * share the state flags, so the order in which a step sets a flag and then feeds the detector
 * matters.
 */
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class MapGestureDetector {

	@Deprecated
	public interface OnGestureListener {
		boolean onSingleTap(MotionEvent point);

		boolean onDoubleTap(MotionEvent point);

		boolean onDoubleTapDrag(MotionEvent from, MotionEvent to);

		boolean onDoubleTapDragUp(MotionEvent point);

		boolean onDragPointerMove(MotionEvent from, MotionEvent to);

		boolean onDragPointerUp(MotionEvent from, MotionEvent to);

		boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY);

		void onLongPress(MotionEvent point);

		boolean onLongPressUp(MotionEvent point);

		boolean onPinchPointersDown(MotionEvent event);

		boolean onPinchPointersUp(MotionEvent event);

		boolean onPinchPointersMove(MotionEvent event);

		void onMultiPointersSingleTap(MotionEvent event);
	}

	final Handler handler;
	/**
	 * Milliseconds after the second touch-down of a double tap before a move is reported as a
	 * double-tap drag.
	 */
	private final int dragDelay = 50;
	final GestureDetector gestureDetector;
	final OnGestureListener listener;
	private MotionEvent lastDragEvent = null;
	private int tapTimeout;
	private int doubleTapTimeout;
	private int touchSlop;
	private boolean multiTouch = false;
	private boolean dragging = false;
	private boolean touchDown = false;
	private boolean longPressed = false;
	private MotionEvent doubleTapDownEvent = null;
	private boolean inDoubleTap = false;
	private boolean flingEnabled = true;
	private boolean doubleTapDragged = false;
	private boolean longPressWasEnabled = false;
	private final GestureAdapter gestureAdapter = new GestureAdapter();
	private boolean singleTapPending = false;
	/**
	 * Set when two pointers go down. onPinchPointersDown is held back until the pointers move or
	 * stay down long enough, and this flag is cleared when it fires or the pointers lift.
	 */
	private AtomicBoolean pinchDownPending = new AtomicBoolean(false);
	private MotionEvent pinchStartEvent = null;
	private float firstDownX;
	private float firstDownY;
	private float secondDownX;
	private float secondDownY;
	private float pinchCenterX;
	private float pinchCenterY;

	public MapGestureDetector(Context ctx, OnGestureListener listener) {
		this.handler = new Handler();
		this.gestureDetector = new GestureDetector(ctx, gestureAdapter,
				this.handler);

		this.listener = listener;

		readViewConfig(ctx);
	}

	public boolean onTouchEvent(MotionEvent e) {

		boolean recognized = false;

		// The copy is stored in fields such as lastDragEvent and pinchStartEvent past this call,
		// and Android may reuse the incoming event after dispatch.
		MotionEvent clonedEvent = MotionEvent.obtain(e);
		int action = clonedEvent.getAction();
		int pointerCount = clonedEvent.getPointerCount();
		
		// A second pointer first ends any one-finger drag, so the listener gets onDragPointerUp
		// before any pinch callback. It also drops the pending single tap.
		if (pointerCount > 1) {
			finishDrag(clonedEvent);
			multiTouch = true;
			singleTapPending = false;
			recognized = handleMultiTouch(action, clonedEvent);
		} else if (pointerCount == 1) {
			// Once a pinch has started, the remaining finger's events are ignored until a
			// one-pointer event resets multiTouch below.
			if (!multiTouch)
				recognized = handleSingleTouch(action, clonedEvent);
		}

		// The up cases fall through to clearMultiTouch. A POINTER_UP still carries two pointers,
		// so multiTouch stays set until the last finger's ACTION_UP.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			touchDown = false;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			clearMultiTouch(pointerCount);
		}

		return recognized;
	}

	private void readViewConfig(Context ctx) {

		float scale = ctx.getResources().getDisplayMetrics().density;
		tapTimeout = ViewConfiguration.getTapTimeout();
		doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		// 100 dp in pixels, rounded. It is compared against squared distances: at density 2.0 it
		// is 200, so a pointer counts as still while it moves under about 14 px.
		touchSlop = (int) (100 * scale + 0.5f);
	}

	private boolean handleSingleTouch(int action, MotionEvent clonedEvent) {
		boolean handled = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown = true;
			singleTapPending = true;
			handled = true;
			dragging = false;
			lastDragEvent = clonedEvent;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled sequence ends any double tap in progress and restores the long press.
			if (longPressWasEnabled) {
				gestureDetector.setIsLongpressEnabled(true);
				longPressWasEnabled = false;
			}
			doubleTapDownEvent = null;
			doubleTapDragged = false;
			inDoubleTap = false;
			break;
		case MotionEvent.ACTION_UP:

			// Reset on every lift, before the detector below reports a fling for this same UP.
			flingEnabled = true;

			long upDownDelta = clonedEvent.getEventTime()
					- clonedEvent.getDownTime();

			if (dragging && !inDoubleTap) {
				handled |= listener.onDragPointerUp(lastDragEvent, clonedEvent);
				dragging = false;
				lastDragEvent = null;

				// A drag held longer than the double-tap timeout ends without a fling.
				if (upDownDelta > doubleTapTimeout)
					flingEnabled = false;
			}

			if (longPressed) {
				longPressed = false;
				handled |= listener.onLongPressUp(clonedEvent);
			}

			break;
		case MotionEvent.ACTION_MOVE:

			// During a double tap, moves belong to the double-tap drag and are not panned.
			if (!inDoubleTap) {
				handled |= listener.onDragPointerMove(lastDragEvent,
						clonedEvent);
				dragging = true;
			}
			// Each move is paired with the event before it, so onDragPointerMove receives
			// consecutive pairs.
			lastDragEvent = clonedEvent;
			break;
		}

		// Fed last, so the detector's callbacks see the flags this method just updated.
		handled |= gestureDetector.onTouchEvent(clonedEvent);

		return handled;

	}

	private void finishDrag(MotionEvent clonedEvent) {
		if (dragging) {
			listener.onDragPointerUp(lastDragEvent, clonedEvent);
			dragging = false;
		}
	}

	private void clearMultiTouch(int pointerCount) {
		if (pointerCount == 1)
			multiTouch = false;
	}

	/**
	 * Reads pointer indexes 0 and 1, so the caller must pass only events with at least two
	 * pointers.
	 */
	private boolean handleMultiTouch(int action, MotionEvent clonedEvent) {
		boolean handled = false;
		float x1 = clonedEvent.getX(0);
		float y1 = clonedEvent.getY(0);
		float x2 = clonedEvent.getX(1);
		float y2 = clonedEvent.getY(1);

		switch (action) {
		case MotionEvent.ACTION_POINTER_1_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_DOWN:
			if (clonedEvent.getPointerCount() > 1) {

				firstDownX = clonedEvent.getX(0);
				firstDownY = clonedEvent.getY(0);
				secondDownX = clonedEvent.getX(1);
				secondDownY = clonedEvent.getY(1);

				// Truncated to whole pixels. MOVE treats a positive center as proof that a
				// two-pointer down was recorded.
				pinchCenterX = (int) ((firstDownX + secondDownX) / 2);
				pinchCenterY = (int) ((firstDownY + secondDownY) / 2);

				pinchStartEvent = clonedEvent;
				pinchDownPending.set(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_1_UP:
			
			// When the first pointer lifts, the stored drag event takes the remaining pointer's
			// position before the shared up handling runs.
			MotionEvent upEv = lastDragEvent;
			if (upEv != null) {
				upEv.setLocation(clonedEvent.getX(1), clonedEvent.getY(1));
			}
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			if (clonedEvent.getPointerCount() > 1) {

				if (!pinchDownPending.get()) {
					handled = listener.onPinchPointersUp(clonedEvent);
				} else {
					long upTimeDiff = clonedEvent.getEventTime()
							- clonedEvent.getDownTime();

					// getDownTime is the first pointer's down time, so the whole touch must be
					// shorter than the tap timeout to count as a two-finger tap.
					if (upTimeDiff < tapTimeout) {
						float ldx = firstDownX - x1;
						float ldy = firstDownY - y1;
						float mdx = secondDownX - x2;
						float mdy = secondDownY - y2;
						
						if (ldx * ldx + ldy * ldy < touchSlop && mdx * mdx + mdy * mdy < touchSlop) {
							listener.onMultiPointersSingleTap(clonedEvent);
						}
					}
				}

				// Zeroing the center stops later moves from passing the pinchCenter > 0 test until
				// pointers go down again.
				firstDownX = 0;
				firstDownY = 0;
				secondDownX = 0;
				secondDownY = 0;
				pinchCenterX = 0;
				pinchCenterY = 0;
			}
			pinchDownPending.set(false);
			pinchStartEvent = null;
			
			touchDown = false;
			break;
		case MotionEvent.ACTION_MOVE:

			if (clonedEvent.getPointerCount() > 1) {
				long dragTime = clonedEvent.getEventTime()
						- clonedEvent.getDownTime();
				// The pinch begins once 100 ms have passed since the first down, or once either
				// pointer's squared movement exceeds touchSlop.
				if (pinchCenterX > 0 && pinchCenterY > 0
						&& (dragTime > 100 || (firstDownX - x1)
								* (firstDownX - x1) + (firstDownY - y1)
								* (firstDownY - y1) > touchSlop
								|| (secondDownX - x2) * (secondDownX - x2)
										+ (secondDownY - y2)
										* (secondDownY - y2) > touchSlop)) {
					
					// getAndSet makes onPinchPointersDown fire at most once per pinch, using the
					// stored start event.
					if (pinchDownPending.getAndSet(false)) {
						listener.onPinchPointersDown(pinchStartEvent);
					}

					if (!pinchDownPending.get())
						handled |= listener.onPinchPointersMove(clonedEvent);
				}
			}
			
			lastDragEvent = clonedEvent;
			break;
		}
		return handled;
	}

	class GestureAdapter implements GestureDetector.OnDoubleTapListener,
			GestureDetector.OnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			switch (e.getAction()) {
			 	case MotionEvent.ACTION_MOVE:

					// Once dragDelay has passed, each move reports a drag measured from the second
					// touch-down.
					if (e.getEventTime() - doubleTapDownEvent.getEventTime() > dragDelay) {
						doubleTapDragged = true;
						listener.onDoubleTapDrag(doubleTapDownEvent, e);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Restores the long press that the second touch-down disabled, so a held
					// double tap does not also become a long press.
					if (longPressWasEnabled) {
						gestureDetector.setIsLongpressEnabled(true);
						longPressWasEnabled = false;
					}
					
					doubleTapDownEvent = null;
					inDoubleTap = false;

					if (doubleTapDragged) {
						doubleTapDragged = false;
						return listener.onDoubleTapDragUp(e);
					} else {
						return listener.onDoubleTap(e);
					}
					
				case MotionEvent.ACTION_DOWN:

					doubleTapDownEvent = e;
					inDoubleTap = true;
					
					if (gestureDetector.isLongpressEnabled()) {
						longPressWasEnabled = true;
						gestureDetector.setIsLongpressEnabled(false);
					}
					break;
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Multi-touch clears singleTapPending, so a tap that turned into a pinch is not
			// reported.
			if (singleTapPending) {
				singleTapPending = false;
				return listener.onSingleTap(e);
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			if (flingEnabled)
				return listener.onFling(e1, e2, velocityX, velocityY);
			else
				return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			// Fires only while one finger is still down. It ends any drag first and marks
			// longPressed, so the next UP reports onLongPressUp.
			if (!multiTouch && touchDown) {
				finishDrag(e);
				longPressed = true;
				listener.onLongPress(e);
			}

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

	}
}
