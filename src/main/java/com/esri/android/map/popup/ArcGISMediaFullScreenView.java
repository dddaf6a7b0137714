package com.esri.android.map.popup;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * A view to display a media item in full screen mode.
 */
public class ArcGISMediaFullScreenView extends ViewPager {
  /**
   * Constructor
   * 
   * @param context may not be null.
   * @param adapter may not be null.
   * @param position indicates the initial screen to display.
   */
  public ArcGISMediaFullScreenView(Context context, ArcGISMediaAdapter adapter, int position) {
    super(context);
    setBackgroundColor(adapter.popup.getLayout().getStyle().getPopupBackgroundColor());
    // setCurrentItem runs after setAdapter because the pager needs the page count to accept the
    // position.
    setAdapter(new ArcGISMediaFullScreenPageAdapter(context, adapter));
    setCurrentItem(position);
  }

}
