/*
 * Builds the full-screen pages a ViewPager shows for a popup's media, one page per item of the
 * wrapped ArcGISMediaAdapter, whose count, items, formatter, style and cached media views it
 * reads. Each page is a PageLayout that stacks a title, the media and a caption. The media view
 * comes from the adapter's cache, is loaded on demand, and a progress placeholder is swapped for
 * the real view once loading reports LOADED. Chart media write the tapped value into the caption,
 * image media open their link on tap, and failed media show error text. Tapping a caption too long
 * for two lines opens a scrollable full-text panel, which a further tap hides.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.popup.ArcGISMediaAdapter.MediaView;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupMediaInfo;

import java.text.DecimalFormat;

import org.achartengine.internal.GraphicalView;
import org.achartengine.internal.chart.k;
import org.achartengine.internal.model.ValueObject;
import org.achartengine.internal.model.b_2;

/**
 * A page adapter for full screen mode.
 */
public class ArcGISMediaFullScreenPageAdapter extends PagerAdapter {

  /**
   * Source of the page count, items, value formatting, popup style and cached media views for
   * every page.
   */
  ArcGISMediaAdapter adapter;
  Context context;

  public ArcGISMediaFullScreenPageAdapter(Context context, ArcGISMediaAdapter adapter) {
    this.adapter = adapter;
    this.context = context;
  }

  /**
   * Page layout consists of a title, the media and a caption
   */
  class PageLayout extends RelativeLayout {

    TextView titleView;
    TextView captionView;
    ScrollView scrollView;

    /**
     * Builds the whole page in the constructor: title at the top, media between title and caption,
     * caption at the bottom, plus click handling that can add an expanded caption panel; position
     * indexes both adapter.getItem and mMediaViewCache.
     */
    public PageLayout(Context context, int position) {
      super(context);

      // Assumes the popup layout's style is an ArcGISPopupStyle; the cast fails otherwise.
      final ArcGISPopupStyle style = (ArcGISPopupStyle) adapter.popup.getLayout().getStyle();
      setBackgroundColor(style.getPopupBackgroundColor());
      setGravity(Gravity.CENTER_VERTICAL);

      titleView = new TextView(getContext());
      // Ids are set before any layout rule is built, so the media params below can name the title
      // and caption with BELOW and ABOVE even though the caption is added last.
      titleView.setId(1);
      captionView = new TextView(getContext());
      captionView.setId(2);

      scrollView = new ScrollView(getContext());

      // create the title
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getMediaFullScreenTitleFontSize());
      titleView.setTypeface(style.getMediaFullScreenTitleFontType(),
          style.getMediaFullScreenTitleFontStyle());
      titleView.setTextColor(style.getMediaFullScreenTitleColor());
      String title = adapter.getItem(position).getTitle();
      // The raw title goes through the adapter's value formatter, with the popup's feature type,
      // before it is shown.
      titleView.setText(adapter.valueFormat.formatValue(adapter.popup.mFeatureType, title, null));
      titleView.setGravity(Gravity.CENTER);
      // Two fixed lines keep the title block the same height on every page.
      titleView.setLines(2);

      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              PopupUtil.convertDpInPixels(context, 80));

      params.alignWithParent = true;

      addView(titleView, params);

      // create the media view
      final ArcGISMediaAdapter.MediaView mediaView = adapter.mMediaViewCache.get(position);
      // Starts loading only for items never loaded, so revisiting a page does not reload a cached
      // view.
      if (mediaView.getStatus() == MediaView.STATUS.NOT_LOADED) {
        mediaView.load();
      }

      params =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);

      params.alignWithParent = false;
      // align with title
      params.addRule(RelativeLayout.BELOW, titleView.getId());
      // align with caption
      params.addRule(RelativeLayout.ABOVE, captionView.getId());
      // center horizontally and vertically
      params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      // 20 dp side margins and 50 dp top and bottom gaps keep the media clear of the title and
      // caption blocks.
      params.leftMargin = PopupUtil.convertDpInPixels(context, 20);
      params.rightMargin = PopupUtil.convertDpInPixels(context, 20);
      params.bottomMargin = PopupUtil.convertDpInPixels(context, 50);
      params.topMargin = PopupUtil.convertDpInPixels(context, 50);

      View view = null;
      // Final alias so the load listener can add the finished view with the same rules the
      // placeholder used.
      final RelativeLayout.LayoutParams mediaParams = params;

      // A media view that is not yet LOADED gets a progress placeholder plus a listener that
      // replaces it when loading reports LOADED; otherwise the real view is built at once.
      synchronized (mediaView.getStatus()) {
        if (!MediaView.STATUS.LOADED.equals(mediaView.getStatus())) {
          final ImageView placeholder = new ImageView(getContext());
          ProgressBar progress = new ProgressBar(getContext());
          placeholder.setImageDrawable(progress.getProgressDrawable());
          view = placeholder;

          // Assigning the single listener field replaces any listener set on this media view
          // before, so only the page built most recently for this position gets the swap.
          mediaView.listener = new MediaView.LoadStatusListener() {
            @Override
            public void onLoadStatusChanged(MediaView.STATUS status) {
              if (MediaView.STATUS.LOADED.equals(status)) {
                removeView(placeholder);
                View loadedView = createMediaView(style, mediaView, position);
                addView(loadedView, mediaParams);
              }
            }
          };
        } else {

          view = createMediaView(style, mediaView, position);
        }
      }

      addView(view, params);

      // create the caption
      captionView.setTypeface(style.getMediaCaptionFontType(), style.getMediaCaptionFontStyle());
      captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getMediaCaptionFontSize());
      captionView.setTextColor(style.getMediaCaptionColor());
      captionView.setText(adapter.valueFormat.formatValue(adapter.getItem(position).getCaption(),
          null));
      captionView.setGravity(Gravity.CENTER_HORIZONTAL);
      captionView.setLines(2);
      // Captions longer than two lines end in an ellipsis; the full text is reached by tapping.
      captionView.setEllipsize(TextUtils.TruncateAt.END);

      params =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              PopupUtil.convertDpInPixels(context, 80));
      params.alignWithParent = true;
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      addView(captionView, params);

      captionView.setOnClickListener(new View.OnClickListener() {

        // Created on the first tap that needs it and reused afterwards, so each page holds at most
        // one full caption view.
        private TextView fullCaptionView;

        @Override
        public void onClick(View v) {
          // Assumes the caption text is a String; its measured pixel width decides whether the
          // caption overflows.
          String originalCaption = (String) captionView.getText();
          float expectedLength = captionView.getPaint().measureText(originalCaption);

          // do nothing if caption fits into caption view.
          if (expectedLength < v.getWidth() * 1.99) {
            return;
          }
          // this formula coupled with the max to produce a reasonable expansion of the caption view
          final int height =
              PopupUtil.convertDpInPixels(context,
                  Math.min(350, (int) (expectedLength / v.getWidth() * 55)));

          // The panel height is 55 dp per view width of text, capped at 350 dp: 2000 px of text in
          // 400 px gives 275 dp, while 4000 px gives 550 and is capped to 350. The first tap
          // builds the full-text view and adds the scroll panel; later taps reuse both.
          if (scrollView == null || fullCaptionView == null) {
            scrollView.setBackgroundColor(style.getPopupBackgroundColor());
            fullCaptionView = new TextView(getContext());

            fullCaptionView.setTextSize(style.getMediaFullScreenCaptionFontSize());
            fullCaptionView.setTextColor(style.getMediaFullScreenCaptionColor());
            fullCaptionView.setTypeface(style.getMediaFullScreenCaptionFontType(),
                style.getMediaFullScreenCaptionFontStyle());
            fullCaptionView.setBackgroundColor(style.getPopupBackgroundColor());
            fullCaptionView.setText(((TextView) v).getText());
            fullCaptionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            scrollView.addView(fullCaptionView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.alignWithParent = true;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Added after the caption and aligned to the parent's bottom, so the panel is drawn
            // over the caption.
            addView(scrollView, params);

            fullCaptionView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Hiding keeps the panel and its text for the next tap to reuse.
                scrollView.setVisibility(View.GONE);
              }
            });

          } else {
            // The text is copied again because a chart tap may have changed the caption since the
            // panel was built.
            fullCaptionView.setText(((TextView) v).getText());

            scrollView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.alignWithParent = true;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            scrollView.setLayoutParams(params);
            scrollView.invalidate();
            // A new height needs a layout pass on the page, not only a redraw of the panel.
            requestLayout();

          }

        }
      });

    }

    /**
     * Picks the view by what the cached media holds: a chart becomes a tappable chart view, a
     * bitmap becomes an image view that opens links, and anything else becomes a red error
     * message; every result gets id 4.
     */
    View createMediaView(final ArcGISPopupStyle style, final MediaView view, final int position) {
      View v = null;
      final org.achartengine.internal.chart.a_2 chart = view.getChart();

      if (chart != null) {
        if (chart instanceof k) {
          // Set the background color of the chart
          ((k) chart).e().h(style.getPopupBackgroundColor());
        }
        final GraphicalView graphicalView = new GraphicalView(getContext(), chart);
        v = graphicalView;

        // Add a listener that provides value for the tapped location
        GestureDetector gestureDetector =
            new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                  @Override
                  public boolean onDown(MotionEvent event) {
                    // Claiming the down event lets the detector receive the rest of the gesture
                    // and report confirmed single taps.
                    return true;
                  }

                  @Override
                  public boolean onSingleTapConfirmed(MotionEvent e) {
                    ValueObject obj = graphicalView.a(e.getX(), e.getY());
                    // For a hit of this type the caption shows two values and, unless the third is
                    // NaN, that value times 100 in ##.00 form: 0.256 gives " (25.60%)" and 0.005
                    // gives " (.50%)".
                    if (obj instanceof b_2) {
                      b_2 pie = (b_2) obj;
                      // Display the values of the tapped chart item in the caption.
                      String text =
                          pie.a() + " " + pie.b()
                              + (Double.isNaN(pie.c()) ? "" : " (" + (new DecimalFormat("##.00"))
                                  .format(pie.c() * 100d) + "%)");
                      captionView.setText(text);
                    } else {
                      // Display the caption of the media item
                      captionView.setText(adapter.valueFormat.formatValue(
                          adapter.getItem(position).getCaption(), null));
                    }
                    // A tap also hides the expanded caption panel so the new caption text is
                    // visible.
                    if (scrollView != null) {
                      scrollView.setVisibility(View.GONE);
                    }

                    captionView.invalidate();
                    return true;
                  }

                });

        graphicalView.setGestureDetector(gestureDetector);

      } else if (view.getBitmap() != null) {
        // Passing this page lets the image's link listener reach the adapter through outerAdapter.
        final MediaImageView imageView = new MediaImageView(this, getContext(), position);
        v = imageView;

        // While the status is not LOADED, a progress drawable shows until a status change sets the
        // current bitmap; this listener also replaces any earlier one on the media view.
        if (!MediaView.STATUS.LOADED.equals(view.getStatus())) {
          ProgressBar progress = new ProgressBar(getContext());
          imageView.setImageDrawable(progress.getProgressDrawable());
          view.listener = new MediaView.LoadStatusListener() {
            @Override
            public void onLoadStatusChanged(MediaView.STATUS status) {
                imageView.setImageBitmap(view.getBitmap());
            }
          };
        } else {
          imageView.setImageBitmap(view.getBitmap());
        }
        imageView.setId(4);
      } else {
        // With neither a chart nor a bitmap, shows the media's error message in large bold red
        // text.
        TextView tv = new TextView(getContext());
        v = tv;
        tv.setGravity(Gravity.CENTER);
        tv.setText(view.getErrorMessage());
        tv.setTextColor(Color.RED);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
      }

      v.setId(4);
      return v;
    }

    /**
     * Lets MediaImageView and LinkGestureListener reach the enclosing pager adapter and, through
     * it, the media adapter.
     */
    final ArcGISMediaFullScreenPageAdapter outerAdapter() {
      return ArcGISMediaFullScreenPageAdapter.this;
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The page object is the PageLayout itself, so removing it undoes the addView done in
    // instantiateItem.
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    // Page positions match the media adapter's item positions.
    return adapter.getCount();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Get PopupInfo from the popup container
    PopupInfo popupInfo = adapter.popup.popupInfo;
    // No page is built when the popup info is not an ArcGISPopupInfo or lists no media; null is
    // returned instead.
    if (!(popupInfo instanceof ArcGISPopupInfo)) {
      return null;
    }
    PopupMediaInfo[] mediaInfos =
        popupInfo == null ? null : ((ArcGISPopupInfo) popupInfo).getMediaInfos();
    if (mediaInfos == null || mediaInfos.length <= 0) {
      return null;
    }

    PageLayout layout;
    layout = new PageLayout(context, position);

    // The pager contract requires the adapter to add the page to the container itself.
    container.addView(layout);

    return layout;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // An identity check is enough because instantiateItem returns the added view itself as the
    // page key.
    return ((PageLayout) object) == view;
  }

}
