/*
 * Turns a confirmed single tap on a full-screen image into opening that image's link in another
 * app. The URL comes from the image media value at the view's position, is formatted with the
 * popup's feature type, and is sent as an ACTION_VIEW intent.
 */
package com.esri.android.map.popup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.esri.core.map.popup.PopupImageMediaValue;

class LinkGestureListener extends GestureDetector.SimpleOnGestureListener {
  final MediaImageView mediaImageView;

  LinkGestureListener(MediaImageView mediaImageView) {
    super();
    this.mediaImageView = mediaImageView;
  }

  @Override
  public boolean onDown(MotionEvent event) {
    // Returning true on down lets the detector go on to report confirmed single taps.
    return true;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // Assumes the item at this position holds an image media value; the cast fails otherwise.
    PopupImageMediaValue value =
        (PopupImageMediaValue) (mediaImageView.pageLayout.outerAdapter().adapter.getItem(mediaImageView.position))
            .getValue();

    String url =
        mediaImageView.pageLayout.outerAdapter().adapter.valueFormat.formatValue(
            mediaImageView.pageLayout.outerAdapter().adapter.popup.mFeatureType, value.getLinkURL(), null);

    // A null or empty formatted URL opens nothing.
    if (url != null && url.length() > 0) {
      Uri uri = Uri.parse(url);
      // The media item has a link
      Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
      // The activity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
      linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        mediaImageView.getContext().getApplicationContext().startActivity(linkIntent);
      } catch (ActivityNotFoundException ex) {
        // No installed app can open this link; the tap is consumed and nothing opens.
      }

    }

    // The tap is reported as handled whether or not a link opened.
    return true;
  }

}
