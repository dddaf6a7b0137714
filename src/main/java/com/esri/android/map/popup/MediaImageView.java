/*
 * An image in a full-screen media page that keeps its page and position so LinkGestureListener can
 * find its media item, and passes every touch to that listener's gesture detector.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

class MediaImageView extends ImageView {
  final int position;
  final ArcGISMediaFullScreenPageAdapter.PageLayout pageLayout;

  // implement a link listener
  GestureDetector gestureDetector = new GestureDetector(getContext(), new LinkGestureListener(this));

  MediaImageView(ArcGISMediaFullScreenPageAdapter.PageLayout pageLayout, Context context, int position) {
    super(context);
    this.pageLayout = pageLayout;
    this.position = position;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning the detector's result, which onDown makes true, lets this view claim whole
    // gestures so taps reach the link listener.
    return gestureDetector.onTouchEvent(event);
  }

}
