package com.esri.android.map.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class PopupContainerView extends LinearLayout {

	PopupViewPager viewPager = null;

	PopupContainerView(Context context, PopupPageListener listener) {
		super(context);

		// set Container style
		setBackgroundColor(Color.BLACK);
		setOrientation(LinearLayout.VERTICAL);

		// initialize view pager
		viewPager = new PopupViewPager(context, listener);
		// A WRAP_CONTENT height with weight 1 lets the pager take the space left in the vertical
		// layout.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		addView(viewPager, layoutParams);
	}

	/**
	 * Disable the swipe functionality.
	 * 
	 */
	public void disableSwipe() {
		viewPager.setSwipeEnabled(false);
	}

	/**
	 * Enable the swipe functionality.
	 * 
	 */
	public void enableSwipe() {
		viewPager.setSwipeEnabled(true);
	}

	/**
	 * Get the current popup's index.
	 * 
	 * @return The index of the current popup in the list of popups attached to pager
	 */
	public int getCurrentPopupIndex() {
		return viewPager.getCurrentItem();
	}

	/**
	 * Get the number of popups.
	 * 
	 * @return The number of popups attached to pager
	 */
	public int getPopupCount() {
		return viewPager.getAdapter().getCount();
	}

	/**
	 * Set the item index for current selection
	 * 
	 * @param position
	 *            - Index of the position to select
	 * @param smooth
	 *            - True to smoothly scroll to the new item, false to transition immediately
	 */
	public void setCurrentPopup(int position, boolean smooth) {
		viewPager.setCurrentItem(position, smooth);
	}

	/**
	 * Sets a listener to be notified for changes in the ViewPager's scroll state. The listener's callbacks are
	 * invoked on the UI thread of the ViewPager.
	 * 
	 * @param listener
	 */
	public void setOnPageChangelistener(ViewPager.OnPageChangeListener listener) {
		viewPager.setOnPageChangeListener(listener);
	}

	class PopupViewPager extends ViewPager {
		private PopupPageListener pageListener;
		private boolean swipeEnabled = true;

		public PopupViewPager(Context context, PopupPageListener listener) {
			super(context);
			pageListener = listener;
			// super is called because the override below only stores a delegate. This call
			// registers the internal listener on the pager itself.
			super.setOnPageChangeListener(pageListener);
		}

		public void setSwipeEnabled(boolean enabled) {
			swipeEnabled = enabled;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent arg0) {
			// Returning false while disabled keeps the pager from starting a drag, while touches
			// still reach the page's children.
			if (swipeEnabled)
				return super.onInterceptTouchEvent(arg0);
			else
				return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent arg0) {
			// While disabled, the pager also ignores drag events it receives directly.
			if (swipeEnabled)
				return super.onTouchEvent(arg0);
			else
				return false;
		}

		// the internal listener stays registered and forwards to the given one
		@Override
		public void setOnPageChangeListener(OnPageChangeListener listener) {
			// Stores the listener as a delegate, so the internal listener that tracks the selected
			// page is never replaced.
			pageListener.setDelegate(listener);
		}

	}

	/**
	 * Forwards every callback to an optional delegate. Subclasses override onPageSelected and call
	 * super to keep forwarding.
	 */
	static abstract class PopupPageListener implements ViewPager.OnPageChangeListener {

		ViewPager.OnPageChangeListener delegate;

		void setDelegate(ViewPager.OnPageChangeListener delegate) {
			this.delegate = delegate;
		}

		public void onPageScrollStateChanged(int arg0) {
			if (delegate != null)
				delegate.onPageScrollStateChanged(arg0);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (delegate != null)
				delegate.onPageScrolled(arg0, arg1, arg2);

		}

		@Override
		public void onPageSelected(int arg0) {
			if (delegate != null)
				delegate.onPageSelected(arg0);
		}

	}
}
