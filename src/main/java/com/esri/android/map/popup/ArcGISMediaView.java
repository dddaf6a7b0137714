/*
 * Shows a popup's media as a grid backed by ArcGISMediaAdapter and opens a tapped item in a
 * full-screen dialog whose pager starts at that item. Visibility follows the adapter: the view
 * will not become visible with no items, hides in edit mode, and refresh either redraws the grid
 * or hides the view. setMediaAdapter swaps the grid's data and rechecks visibility.
 */
package com.esri.android.map.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class ArcGISMediaView extends ArcGISAbstractMediaView implements PopupEditable,
    PopupRefreshable {
  protected ArcGISMediaAdapter mMediaAdapter;

  /**
   * @param context may not be null.
   * @param popup may not be null.
   */
  public ArcGISMediaView(Context context, Popup popup) {
    super(context, popup, "Media");

    mMediaAdapter = new ArcGISMediaAdapter(context, popup);

    mGrid.setAdapter(mMediaAdapter);

    // set up full screen mode
    mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The full-screen pager shares this grid's adapter, so its pages use the same items and
        // cached media views.
        ArcGISMediaFullScreenView fullScreenView =
            new ArcGISMediaFullScreenView(getContext(), mMediaAdapter, position);

        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(fullScreenView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
      }
    });

    // Hides the view right away when the popup has no media.
    refresh();
  }

  public ArcGISMediaAdapter getMediaAdapter() {
    return mMediaAdapter;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (mMediaAdapter != null) {
      // Pushes the column width from the latest measure pass to the adapter so the grid cells
      // follow size changes.
      mMediaAdapter.setColumnWidth(mAdjustedColumnWidth);
    }
  }

  @Override
  public void refresh() {
    if ((mMediaAdapter != null) && (mMediaAdapter.getCount() >= 1)) {
      mGrid.postInvalidate();
    } else {
      setVisibility(View.GONE);
    }
  }

  @Override
  public void setEditMode(boolean isEnabled) {
    if ((mMediaAdapter != null) && (mMediaAdapter.getCount() > 0)) {
      // Without items nothing changes here, and setVisibility below would block VISIBLE anyway.
      setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }
  }

  public void setMediaAdapter(ArcGISMediaAdapter adapter) {
    mMediaAdapter = adapter;
    mGrid.setAdapter(mMediaAdapter);
    refresh();
  }

  @Override
  public void setVisibility(int visibility) {
    // VISIBLE is ignored while there are no items, so no caller can show an empty media section;
    // GONE and INVISIBLE always apply.
    if (visibility == View.VISIBLE && ((mMediaAdapter == null) || (mMediaAdapter.getCount() < 1))) {
      return;
    } else {
      super.setVisibility(visibility);
    }

  }

}
