/*
 * Supplies a list or grid with one square tile per popup media entry. Each tile draws either a
 * chart built from the feature's attribute values or an image fetched from the entry's formatted
 * URL. The constructor filters the entries once. getView then builds or reuses a RelativeLayout
 * holding a MediaView (id 1) and a title strip (id 2), and calls load() whenever a tile gets a new
 * entry. MediaView.load marks the view LOADING, renders or downloads on a shared executor, and
 * posts the outcome to the view's Handler. There the bitmap or an error text is swapped in and the
 * view is marked LOADED, and each message carries its load's number so only the newest load of a
 * reused view takes effect.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.map.popup.PopupChartMediaValue;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupMediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.achartengine.internal.chart.BarChart;
import org.achartengine.internal.chart.PointStyle;
import org.achartengine.internal.chart.f_2;
import org.achartengine.internal.model.g_2;
import org.achartengine.internal.model.h;
import org.achartengine.internal.renderer.XYMultipleSeriesRenderer;

public class ArcGISMediaAdapter implements ListAdapter {

  /**
   * Starts as 300 in dp and is turned into pixels by the constructor; every tile, media view and
   * title strip is sized from it.
   */
  private int columnWidth = 300;
  private Context context;
  private final static int MEDIA_VIEW_TYPE = 1;
  /**
   * getView fills this with each newly created MediaView at its position. It is created only when
   * the popup info supplies a media array; otherwise it stays null while the entry list stays
   * empty and getCount returns 0.
   */
  protected ArrayList<MediaView> mMediaViewCache;
  protected ArrayList<PopupMediaInfo> mMediaInfos = new ArrayList<PopupMediaInfo>();
  Popup popup;
  ArcGISValueFormat valueFormat;
  /**
   * Turned from dp into pixels in the constructor, like columnWidth.
   */
  private int gridSpacing = 1;

  public ArcGISMediaAdapter(Context context, Popup popup) {
    super();
    this.popup = popup;
    this.valueFormat = new ArcGISValueFormat(this.popup);

    // Only ArcGIS popup info carries media entries; for any other popup info the list stays empty
    // and the adapter reports no items.
    if (this.popup.popupInfo != null && this.popup.popupInfo instanceof ArcGISPopupInfo) {
      ArcGISPopupInfo popupInfo = (ArcGISPopupInfo) this.popup.popupInfo;
      PopupMediaInfo[] infos = popupInfo.getMediaInfos();
      if (infos != null) {
        for (PopupMediaInfo info : infos) {
          if (info.getValue() instanceof PopupImageMediaValue) {
            // skip image media whose formatted URL is null or empty
            PopupImageMediaValue mediaValue = (PopupImageMediaValue) info.getValue();
            // The URL is formatted with the same call MediaView.load makes later, so a tile is
            // made only for an image whose formatted URL is non-empty at this point.
            String url = this.valueFormat.formatValue(this.popup.mFeatureType, 
                mediaValue.getSourceURL(), null);
            if (url == null || url.length() <= 0) {
              continue;
            }
          }

          // valid media, add to our list
          mMediaInfos.add(info);
        }

        mMediaViewCache = new ArrayList<MediaView>(mMediaInfos.size());
      }
    }

    this.context = context;
    // Both sizes are turned into pixels once, here; setColumnWidth later stores its argument
    // unchanged.
    this.columnWidth = PopupUtil.convertDpInPixels(context, this.columnWidth);
    this.gridSpacing = PopupUtil.convertDpInPixels(context, this.gridSpacing);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  public int getColumnWidth() {
    return columnWidth;
  }

  @Override
  public int getCount() {
    return mMediaInfos == null ? 0 : mMediaInfos.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions; hasStableIds can return true because this class never changes the entry
    // list after construction.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  // Return a view that displays the data at the indicated position in the adapter
  public View getView(int position, View convertView, ViewGroup parent) {

    final PopupMediaInfo info = this.mMediaInfos.get(position);

    if (info == null) {
      return null;
    }
    RelativeLayout rl;
    // A recycled tile already holds a MediaView with id 1 and a title with id 2, made by the else
    // branch below. Layout params are rebuilt so a changed columnWidth takes effect on reuse.
    if (convertView != null) {
      rl = (RelativeLayout) convertView;
      MediaView mediaView = (MediaView) rl.findViewById(MEDIA_VIEW_TYPE);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          this.columnWidth, this.columnWidth);
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      mediaView.setLayoutParams(layoutParams);

      TextView titleView = (TextView) rl.findViewById(2);
      RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
          this.columnWidth, this.columnWidth / 5);
      textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
      textParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
      titleView.setLayoutParams(textParams);
      // check it it's the same one
      if (!info.equals(mediaView.getMediaInfo())) {
        // reuse the view for the new media info and load it
        mediaView.setMediaInfo(info);
        mediaView.load();

        // add title
        String textTitle = this.valueFormat.formatValue(this.popup.mFeatureType, info.getTitle(), null);
        titleView.setText(textTitle);
      }
    } else {
      rl = new RelativeLayout(context);

      // create the view
      final MediaView mediaView = new MediaView(context, this.popup, info);
      mediaView.setId(MEDIA_VIEW_TYPE);
      mediaView.load();
      // Pads the cache with nulls until index position exists, then inserts the new view at that
      // index; a slot that already holds a view is left alone.
      if (position >= mMediaViewCache.size() || mMediaViewCache.get(position) == null) {
        for (int i = mMediaViewCache.size(); i <= position; i++) {
          mMediaViewCache.add(null);
        }
        mMediaViewCache.add(position, mediaView);
      }
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          this.columnWidth, this.columnWidth);
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      mediaView.setLayoutParams(layoutParams);
      rl.addView(mediaView);
      // create the title
      String textTitle = this.valueFormat.formatValue(this.popup.mFeatureType, info.getTitle(), null);

      TextView titleView = new TextView(context);
      titleView.setId(2);
      titleView.setSingleLine();
      titleView.setText(textTitle);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      titleView.setTextColor(Color.WHITE);
      titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      titleView.setBackgroundColor(Color.argb(180, 100, 100, 100));
      // The strip is a fifth of the tile's height, e.g. a 600 pixel tile gets a 120 pixel strip.
      RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(this.columnWidth,
          this.columnWidth / 5);
      textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
      // Anchor 1 is the media view's id, so the strip lines up with the bottom edge of the media
      // and overlays it.
      textParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
      titleView.setLayoutParams(textParams);
      rl.addView(titleView);
    }
    // AbsListView params because the tile is a direct child of the list or grid that asked for it.
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(columnWidth, columnWidth);
    rl.setLayoutParams(lp);

    return rl;
  }

  // get the view type count
  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return getCount() == 0;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
 // do nothing not required;
  }

  /**
   * The value is used as pixels with no dp conversion, unlike the default; only tiles built or
   * rebound afterwards pick it up.
   */
  public void setColumnWidth(int columnWidth) {
    this.columnWidth = columnWidth;
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
 // do nothing not required;
  }

@Override
public PopupMediaInfo getItem(int position) {
	return mMediaInfos == null ? null : mMediaInfos.get(position);
}
static interface MediaAdapterListener {
  public void onNoMediaToDisplay();
}
  /**
   * One square tile. Child 0 is always the image view made in the constructor, which first shows a
   * spinner and later the bitmap; any error text is added after it.
   */
  static class MediaView extends RelativeLayout {
    /**
     * Codes for the Handler; each message's arg1 holds the number of the load that sent it.
     */
    protected static final int MSG_BITMAP = 0;
    protected static final int MSG_ERROR = 1;
    protected static final int MSG_OUT_OF_MEMORY = 2;
    protected static final int MSG_NO_URL = 3;

    protected interface LoadStatusListener {
      void onLoadStatusChanged(STATUS status);
    }

    /**
     * NOT_LOADED until the first load(), LOADING while its background task runs, and LOADED after
     * any outcome, including errors and running out of memory.
     */
    protected static enum STATUS {
      NOT_LOADED, LOADING, LOADED
    }
    Bitmap bitmap;
    STATUS status = STATUS.NOT_LOADED;
    /** Counts calls of load(); each load's messages carry its count. */
    int loads;
    Popup popup;
    ImageView imageView;
    String errorMessage;

    /**
     * Built with only a Callback, so it delivers on the looper of the thread that constructs the
     * view, where changing child views is allowed.
     */
    final Handler handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        // A result of an older load, still running when the view was reused, is dropped.
        if (msg.arg1 != loads) {
          return true;
        }
        switch (msg.what) {
          case MSG_BITMAP:
            // A success message carries a Bundle with the decoded bitmap and the chart object; for
            // an image the chart is null.
            Bundle b = (Bundle) msg.obj;
            Bitmap bmp = b.getParcelable("bitmap");
            bitmap = bmp;
            chart = (org.achartengine.internal.chart.a_2) b.getSerializable("chart");

            // The bitmap replaces the spinner and is cropped to fill the square tile.
            imageView.setImageBitmap(bmp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);
            imageView.setOnTouchListener(null);
            imageView.setBackgroundColor(Color.argb(255, 250, 250, 250));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(lp);
            status = STATUS.LOADED;
            if (MediaView.this.listener != null) {
              MediaView.this.listener.onLoadStatusChanged(status);
            }
            MediaView.this.requestLayout();
            MediaView.this.postInvalidate();
            break;
          case MSG_ERROR:
          case MSG_NO_URL:
            // Error and no-URL messages carry their text in obj, as set by postMessage.
            imageView.setVisibility(View.GONE);
            errorMessage = (String) msg.obj;
            // hide the image view and show the error message
            if (errorMessage != null) {
              TextView textView = new TextView(getContext());
              textView.setText(errorMessage);
              textView.setGravity(Gravity.CENTER);
              textView.setTextColor(Color.RED);
              textView.setTypeface(Typeface.DEFAULT_BOLD);
              LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT,
                  LayoutParams.WRAP_CONTENT);
              lparam.setMargins(10, 10, 10, 10);
              lparam.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
              MediaView.this.addView(textView, lparam);
            }
            // fall through
          case MSG_OUT_OF_MEMORY:
            status = STATUS.LOADED;
            if (MediaView.this.listener != null) {
              MediaView.this.listener.onLoadStatusChanged(status);
            }
            MediaView.this.requestLayout();
            MediaView.this.postInvalidate();
            break;
        }
        return true;
      }
    });
    PopupMediaInfo mediaInfo;
    protected LoadStatusListener listener;
    private org.achartengine.internal.chart.a_2 chart;
    private ArcGISPopupStyle style;
    ArcGISValueFormat valueFormat;

    public MediaView(Context context, Popup popup, PopupMediaInfo mediaInfo) {
      super(context);
      this.mediaInfo = mediaInfo;
      this.popup = popup;
      this.valueFormat = new ArcGISValueFormat(this.popup);
      // The charts read their fonts, colors and color ramp from this style.
      this.style = (ArcGISPopupStyle) this.popup.getLayout().getStyle();
      // setup the view, start with background color
      this.setBackgroundColor(Color.argb(255, 250, 250, 250));
      // add the spinning progress bar
      ProgressBar progressBar = new ProgressBar(getContext());
      imageView = new ImageView(getContext());
      imageView.setPadding(4, 4, 4, 4);
      // The progress bar is never added to the layout; it only supplies its indeterminate
      // drawable. The drawable is started and given the image view as its callback, so each
      // animation frame redraws the image view.
      Drawable drawable = progressBar.getIndeterminateDrawable();
      if (drawable instanceof Animatable) {
        ((Animatable) drawable).start();
        drawable.setCallback(imageView);
      }
      imageView.setImageDrawable(drawable);
      LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
      this.addView(imageView, layoutParams);

    }

    public org.achartengine.internal.chart.a_2 getChart() {
      return chart;
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    PopupMediaInfo getMediaInfo() {
      return mediaInfo;
    }

    /**
     * Passed to every chart renderer, in the order top, right, left, bottom.
     */
    int[] getPadding() {
      int top = 10;
      int right = 20;
      int left = 10;
      int bottom = 20;
      return new int[] { top, right, left, bottom };
    }

    public STATUS getStatus() {
      return status;
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    /**
     * Can run again on the same view when getView rebinds it to another entry; each call
     * supersedes the results of earlier ones.
     */
    public void load() {
      // A reused view drops what a failed earlier load left: the hidden image view and the red text.
      imageView.setVisibility(View.VISIBLE);
      // Removes every child after index 0, leaving only the image view.
      removeViews(1, getChildCount() - 1);
      status = STATUS.LOADING;
      if (this.listener != null) {
        this.listener.onLoadStatusChanged(status);
      }
      // The number is captured before submitting, so the handler can tell this load's messages
      // from those of any later load.
      final int load = ++loads;

      // asynchronous canvas operation, so run in the background
      SharedExecutors.getExecutor().submit(new Runnable() {

        @Override
        public void run() {
          // Locals, not the view's fields: a reused view may run two loads at once.
          org.achartengine.internal.chart.a_2 chart = null;
          Bitmap bitmap = null;
          try {
            // create the chart
            switch (mediaInfo.getType()) {
              case COLUMNCHART:
                chart = new BarChartView(style, true);
                bitmap = renderChart(chart);
                break;
              case BARCHART:
                chart = new BarChartView(style, false);
                bitmap = renderChart(chart);
                break;
              case LINECHART:
                chart = new LineChartView(style);
                bitmap = renderChart(chart);
                break;
              case PIECHART:
                chart = new PieChartView(style);
                bitmap = renderChart(chart);
                break;
              case IMAGE:
                PopupImageMediaValue imageValue = (PopupImageMediaValue) mediaInfo
                    .getValue();
                String link = imageValue.getSourceURL();
                String url = valueFormat.formatValue(popup.mFeatureType, link, null);
                if (url != null && !url.isEmpty()) {
                  bitmap = fetchBitmap(url);
                } else {
                  postMessage("No URL provided", MSG_NO_URL, load);
                  return;
                }
                break;
            }
          } catch (ChartException e) {
            postMessage(e.getMessage(), MSG_ERROR, load);
            return;
          } catch (RuntimeException e) {
            // A chart field with a non-numeric value, or a line chart without fields.
            postMessage("Invalid chart", MSG_ERROR, load);
            return;
          } catch (OutOfMemoryError exception) {
            postMessage("Ran out of memory when retrieving this media", MSG_OUT_OF_MEMORY, load);
            return;
          }
          // arg1 carries the load number that the handler compares with loads.
          Message message = handler.obtainMessage(MSG_BITMAP, load, 0);
          Bundle bundle = new Bundle();
          bundle.putParcelable("bitmap", bitmap);
          bundle.putSerializable("chart", chart);
          message.obj = bundle;
          message.sendToTarget();
        }
      });
    }

    void setMediaInfo(PopupMediaInfo info) {
      this.mediaInfo = info;
    }

    /**
     * The text goes into obj, where the handler reads it as a String; a null text hides the image
     * with no message.
     */
    void postMessage(String message, int tag, int load) {
      Message msg = handler.obtainMessage(tag, load, 0);
      msg.obj = message;
      msg.sendToTarget();
    }
    
    /**
     * Uses purgeable, input-shareable decode options. BitmapFactory returns null for bytes it
     * cannot decode.
     */
    private Bitmap decodeBitmap(byte[] imageData) {
      BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
      decodeOptions.inInputShareable = true;
      decodeOptions.inPurgeable = true;
      return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOptions);
    }
    
    /**
     * Every failure becomes a ChartException with a short text, including running out of memory,
     * so each one reaches the handler as MSG_ERROR and shows in red.
     */
    Bitmap fetchBitmap(String url) throws ChartException {

      if (url == null) {
        return null;
      }

      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      try {
        byte[] imageData = PortalRequestHandler.fetchBytes(url, (Map) null);
        return decodeBitmap(imageData);

      } catch (MalformedURLException e) {
        throw new ChartException("Cannot load image due to an invalid url");
      } catch (IOException e) {
        throw new ChartException("Cannot load image");
      } catch (OutOfMemoryError e) {
        throw new ChartException("cannot load image due to low memory");
      } catch (Exception e) {
        e.printStackTrace();
        throw new ChartException("Cannot load image");
      } finally {
        // Close the stream
        try {
          baos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Draws the chart onto a 512 by 512 ARGB_8888 bitmap (512 × 512 × 4 = 1,048,576 bytes),
     * encodes it as PNG and decodes that into a new bitmap. The drawn bitmap is then recycled, and
     * only the decoded copy is returned.
     */
    Bitmap renderChart(org.achartengine.internal.chart.a_2 chart) {
      Bitmap mark = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(mark);
      chart.a(canvas, 0, 0, 512, 512, new Paint());

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] b = null;

      // PNG is lossless, so the round trip keeps every drawn pixel.
      if (mark.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
        b = baos.toByteArray();
      }
      try {
        // Close the stream
        baos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      Bitmap bitmap = decodeBitmap(b);
      mark.recycle();
      return bitmap;
    }

    /**
     * Builds one series with one bar per chart field. Each value comes from the feature's
     * attribute, and each label is the field info's label or else the field name. The chart
     * registers with the style so later style changes reach applyStyle.
     */
    private class BarChartView extends BarChart implements ArcGISPopupStyle.IPopupStylable {
      private static final long serialVersionUID = 1L;

      private XYMultipleSeriesRenderer renderer;

      private int fieldCount;

      public BarChartView(ArcGISPopupStyle style, boolean isColumn) {
        super(new g_2(), new XYMultipleSeriesRenderer(), BarChart.Type.DEFAULT);
        PopupChartMediaValue value = (PopupChartMediaValue) mediaInfo.getValue();
        // No fields gives a count of 0, which leaves the dataset without a series.
        this.fieldCount = value.getFields() == null ? 0 : value.getFields().length;
        this.renderer = e();

        applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_VALUES);
        style.registerStylable(this);

        // COLUMNCHART passes true and gets HORIZONTAL; BARCHART gets VERTICAL.
        this.renderer.a(isColumn ? XYMultipleSeriesRenderer.Orientation.HORIZONTAL
            : XYMultipleSeriesRenderer.Orientation.VERTICAL);
        this.renderer.i(false);
        this.renderer.f(false);
        this.renderer.a(MediaView.this.getPadding());
        this.renderer.e(0.2);
        this.renderer.a(Paint.Align.RIGHT);
        this.renderer.b(Paint.Align.RIGHT);
        g_2 dataset = f();
        // maxY starts at Double.MIN_VALUE, the smallest positive double, and minY starts at 0, so
        // the range always covers zero. For example, values 4.2, -1.5 and 3 give -1.5 and 4.2;
        // only negative values leave maxY just above zero.
        double maxY = Double.MIN_VALUE;
        double minY = 0.;
        if (fieldCount > 0) {
          org.achartengine.internal.model.a_2 valueSet = new org.achartengine.internal.model.a_2(
              mediaInfo.getTitle());
          String[] fields = value.getFields();
          double position = 1.0;
          for (String field : fields) {

            String label;
            PopupFieldInfo fieldInfo = popup.popupInfo == null ? null : popup.popupInfo
                .getFieldInfo(field);
            if (fieldInfo != null && fieldInfo.getLabel() != null) {
              label = fieldInfo.getLabel();
            } else {
              label = field;
            }

            double yValue = 0.;
            Object obj = popup.feature.getAttributeValue(field);

            if (obj == null) {
              yValue = 0.;
            } else {
              // A non-numeric attribute makes this throw NumberFormatException, which load() shows
              // as an invalid chart.
              BigDecimal bd = new BigDecimal(obj.toString());
              // Rounds half up to one decimal: "2.45" gives 2.5, "7" gives 7.0, and "-1.25" gives
              // -1.3, since ties round away from zero.
              yValue = bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
            }
            // Labels sit at positions 1, 2, 3 and so on, in field order, matching the values added
            // to the series.
            renderer.a(position++, label);
            valueSet.a(yValue);
            if (yValue > maxY) {
              maxY = yValue;
            }
            if (yValue < minY) {
              minY = yValue;
            }
          }
          dataset.a(valueSet.d());
        }
        // The bounds 0.5 and fieldCount + 0.5 leave half a unit around the positions; for 3 fields
        // at 1 to 3, they are 0.5 and 3.5.
        renderer.a(0.5);
        renderer.c(minY);
        renderer.d(maxY);
        renderer.b(fieldCount + 0.5);
        renderer.f(0);
        renderer.g(fieldCount);
      }

      @Override
      public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT ele) {

        renderer.a((float) style.getMediaChartValuesFontSize());
        renderer.a(style.getMediaChartValuesFontType(),
            style.getMediaChartValuesFontStyle());
        renderer.c(style.getMediaChartValuesColor());
        renderer.d(style.getMediaChartValuesColor());

        for (int i = 0; i < fieldCount; i++) {
          int[] colorRamp = style.getColorRamp(i);
          org.achartengine.internal.renderer.b_2 r = new org.achartengine.internal.renderer.b_2();
          r.b(colorRamp[0]);
          r.a(colorRamp[1]);
          renderer.a(r);
        }

      }

      @Override
      public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
        return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_VALUES);
      }

    }

    private class ChartException extends Exception {

      public ChartException(String string) {
        super(string);
      }

      private static final long serialVersionUID = 1L;

    }

    /**
     * Draws one red diamond line through the points x = 1 to n. The y values are rounded like the
     * bar chart's, and the labels are placed at the same x positions.
     */
    private class LineChartView extends f_2 implements ArcGISPopupStyle.IPopupStylable {
      private static final long serialVersionUID = 1L;
      XYMultipleSeriesRenderer renderer;

      LineChartView(ArcGISPopupStyle style) {
        super(new g_2(), new XYMultipleSeriesRenderer());
        PopupChartMediaValue value = (PopupChartMediaValue) mediaInfo.getValue();
        renderer = e();

        renderer.f(false);
        renderer.j(5.0F);
        renderer.a(MediaView.this.getPadding());
        renderer.a(Paint.Align.RIGHT);
        renderer.b(Paint.Align.RIGHT);

        applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_VALUES);
        style.registerStylable(this);

        // setup default series
        int[] colors = new int[] { Color.RED };
        PointStyle[] styles = new PointStyle[] { PointStyle.DIAMOND };

        for (int i = 0; i < colors.length; i++) {
          org.achartengine.internal.renderer.c_2 r = new org.achartengine.internal.renderer.c_2();
          r.b(true);
          r.b(colors[i]);
          r.a(styles[i]);
          renderer.a(r);
        }
        g_2 dataset = f();
        h yValueSeries = new h(mediaInfo.getTitle());
        String[] fields = value.getFields();
        int fsize = fields.length;
        double[] xValueList = new double[fsize];
        double[] yValueList = new double[fields.length];
        for (int i = 0; i < fields.length; i++) {
          xValueList[i] = i + 1;
          double yValue = 0.;
          Object obj = popup.feature.getAttributeValue(fields[i]);

          if (obj == null) {
            yValue = 0.;
          } else {
            BigDecimal bd = new BigDecimal(obj.toString());
            yValue = bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
          }
          yValueList[i] = yValue;
        }
        // The range again covers zero, but the upper bound passed is maxY + 1. For example, values
        // 2, 7.5 and 3 give bounds of 0 and 8.5.
        double maxY = Double.MIN_VALUE;
        double minY = 0.;

        for (int i = 0; i < fsize; i++) {
          if (yValueList[i] > maxY) {
            maxY = yValueList[i];
          }
          if (yValueList[i] < minY) {
            minY = yValueList[i];
          }
          yValueSeries.a(xValueList[i], yValueList[i]);
        }
        dataset.a(yValueSeries);

        // This second pass walks the fields in the same order as the values, so label k lands at x
        // = k.
        String[] allfields = value.getFields();

        double position = 1.0;
        for (String field : allfields) {

          String label;
          PopupFieldInfo fieldInfo = popup.popupInfo == null ? null : popup.popupInfo
              .getFieldInfo(field);
          if (fieldInfo == null || fieldInfo.getLabel() == null) {
            label = field;
          } else {
            label = fieldInfo.getLabel();
          }
          renderer.a(position++, label);
        }
        renderer.a(0.5);
        // For three fields the bounds are 0.5 and 3.5, half a unit beyond the first and last
        // points.
        renderer.b(fsize + 0.5);
        renderer.c(minY);
        renderer.d(maxY + 1);
        renderer.f(0);
        renderer.g(fsize + 1);
      }

      @Override
      public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT ele) {

        renderer.a((float) style.getMediaChartValuesFontSize());
        renderer.e((float) style.getMediaChartValuesFontSize());
        renderer.a(style.getMediaChartValuesFontType(),
            style.getMediaChartValuesFontStyle());
        renderer.c(style.getMediaChartValuesColor());
        renderer.d(style.getMediaChartValuesColor());
      }

      @Override
      public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
        return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_VALUES);
      }

    }

    /**
     * Builds one slice per field, labeled like the bar chart's bars. Any negative value, or no
     * value above zero, throws a ChartException whose text the tile shows.
     */
    private class PieChartView extends org.achartengine.internal.chart.g_2 implements
        ArcGISPopupStyle.IPopupStylable {
      private static final long serialVersionUID = 1L;
      private int fieldCount;
      private org.achartengine.internal.renderer.a_2 renderer;

      public PieChartView(ArcGISPopupStyle style) throws ChartException {
        super(new org.achartengine.internal.model.a_2(mediaInfo.getTitle()),
            new org.achartengine.internal.renderer.a_2());

        PopupChartMediaValue value = (PopupChartMediaValue) mediaInfo.getValue();
        String[] fields = value.getFields();
        this.fieldCount = fields == null ? 0 : value.getFields().length;
        this.renderer = b();

        applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_VALUES);
        style.registerStylable(this);

        this.renderer.a(MediaView.this.getPadding());
        this.renderer.f(false);
        org.achartengine.internal.model.a_2 dataset = a();
        if (fieldCount > 0) {
          for (String field : value.getFields()) {

            String label;
            PopupFieldInfo fieldInfo = popup.popupInfo == null ? null : popup.popupInfo
                .getFieldInfo(field);
            if (fieldInfo == null || fieldInfo.getLabel() == null) {
              label = field;
            } else {
              label = fieldInfo.getLabel();
            }

            double yValue = 0.;
            Object obj = popup.feature.getAttributeValue(field);

            if (obj == null) {
              yValue = 0.;
            } else {
              // Unlike the bar and line charts, the value is not rounded. A non-numeric value
              // throws NumberFormatException, which load() reports as an invalid chart.
              yValue = Double.parseDouble(obj.toString());
            }
            // A negative slice is rejected with the same "Invalid chart" text that load() uses for
            // malformed charts.
            if (yValue < 0) {
              throw new ChartException("Invalid chart");
            }
            dataset.a(label, yValue);
          }
        }
        // At least one slice must be above zero. Fields that are all 0 or null, or an empty field
        // list, end in "No values".
        boolean hasData = false;
        for (int i = 0; i < dataset.c(); i++) {
          double sliceValue = dataset.b(i);
          if (sliceValue > 0) {
            hasData = true;
            break;
          }
        }
        if (!hasData) {
          throw new ChartException("No values");
        }
      }

      @Override
      public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT ele) {

        renderer.a((float) style.getMediaChartValuesFontSize());
        renderer.a(style.getMediaChartValuesFontType(),
            style.getMediaChartValuesFontStyle());
        renderer.d(style.getMediaChartValuesColor());

        for (int i = 0; i < renderer.a(); i++) {
          renderer.b(renderer.a(i));
        }

        for (int i = 0; i < fieldCount; i++) {
          int[] colorRamp = style.getColorRamp(i);
          org.achartengine.internal.renderer.b_2 r = new org.achartengine.internal.renderer.b_2();
          r.b(colorRamp[0]);
          r.a(colorRamp[1]);
          renderer.a(r);
        }

      }

      @Override
      public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
        return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_VALUES);
      }
    }
  }
}
