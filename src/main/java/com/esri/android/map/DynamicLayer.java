package com.esri.android.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.popup.PopupLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.EnvelopeUtil;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public abstract class DynamicLayer extends Layer implements PopupLayer {

  static float maxRenderPixelsPerInch = 213.0f;

  private static final long serialVersionUID = 1L;

  protected SpatialReference[] supportedSRs = null;

  double xMin, yMin, xMax, yMax;

  Future<?> pendingTask = null;

  private double centerMeridian;
  ImageResponseListener imageCallback;
  private boolean crossDateline;
  private ImageFilter imageFilter;

  /**
   * Constructor to create a dynamic layer that executes the image request
   * operation on a background thread.
   *
   * <p>
   * Derived types should do the following:
   * <ul>
   * <li>Ensure that the requests to retrieve image data are served by their
   * own thread or a thread pool (i.e. not main UI thread).</li>
   * <li>Invoke the callback when the image data has returned and the request
   * has been processed.</li>
   * </ul>
   *
   * @param url The URL of the layer.
   */
  public DynamicLayer(String url) {
    setUrl(url);
  }

  public void cancelPendingTasks() {
    // cancel any pending tasks
    try {
      // The worker thread can set pendingTask to null between this check and the cancel call,
      // which is why the exception is caught.
      if (pendingTask != null) {
        pendingTask.cancel(true);
      }
      pendingTask = null;
    } catch (NullPointerException e) {
      // catch null pointer; maybe the task has just executed
    }
  }

  /**
   * Creates a native layer handle.
   */
  @Override
  protected long create() {
    return nativeCreateLayer();
  }

  /**
   * Gets the brightness value.
   *
   * @return Brightness value.
   */
  public float getBrightness() {
    // Returns NaN until the native layer has been created.
    float brightness = Float.NaN;
    if (nativeHandle != 0) {
      brightness = nativeGetBrightness(nativeHandle);
    }
    return brightness;
  }

  protected double getCenterMeridan() {
    return centerMeridian;
  }

  /**
   * Gets the contrast value.
   *
   * @return Contrast value.
   */
  public float getContrast() {
    float contrast = Float.NaN;
    if (nativeHandle != 0) {
      contrast = nativeGetContrast(nativeHandle);
    }
    return contrast;
  }

  /**
   * Gets the gamma value.
   *
   * @return Gamma value.
   */
  public float getGamma() {
    float gamma = Float.NaN;
    if (nativeHandle != 0) {
      gamma = nativeGetGamma(nativeHandle);
    }
    return gamma;
  }

  protected void getImageAsych(final int width, final int height, final Envelope envelope, final CallbackListener<byte[]> callback) {
    final String url = getUrl();
    final CallbackListener<byte[]> cb = callback;

    // Only one fetch is kept in flight; the previous one is cancelled before the new one is
    // submitted.
    Future<?> previousTask = pendingTask;
    if (previousTask != null) {
      previousTask.cancel(true);
    }

    final Future<?>[] task = new Future<?>[1];
    try {
      task[0] = this.getPoolExecutor().submit(new Runnable() {

        @Override
        public void run() {
          CallbackTaskListener<byte[]> taskListener = new CallbackTaskListener<byte[]>(url, cb);
          taskListener.task = task[0];
          try {
            final byte[] bytes = getImage(width, height, envelope);
            taskListener.onCompletion((short) 1, bytes);
          } catch (Throwable e) {
            taskListener.onError(e);
          }
        }
      });
      pendingTask = task[0];
    } catch (RejectedExecutionException e) {
      // executor is shutting down, ignore
    }
  }

  /**
   * Initializes the layer.
   */
  @Override
  protected void initLayer() {
    SpatialReference sr = getDefaultSpatialReference();
    if (sr != null) {
      int srid = sr.getID();
      String srWkt = sr.getText();
      Envelope envelopeToUse = getFullExtent();
      // Wrap-around applies only when a map is attached and the spatial reference is WGS84 or Web
      // Mercator.
      boolean wrapAroundEnabled = (null != mapSurface && (sr.isWGS84() || sr
          .isAnyWebMercator())) ? mapSurface.wrapAround : false;

      int[] srids = null;
      String[] srswkt = null;
      // srids and srswkt are parallel arrays: each index holds either the ID, when it is not
      // negative, or the WKT. The other slot stays 0 or null, as it also does when reading that
      // entry throws.
      if (supportedSRs != null && supportedSRs.length > 0) {
        srids = new int[supportedSRs.length];
        srswkt = new String[supportedSRs.length];
        for (int i = 0; i < supportedSRs.length; i++) {
          SpatialReference csr = supportedSRs[i];
          try {
            if (csr.getID() > -1) {
              srids[i] = csr.getID();
            } else {
              srswkt[i] = csr.getText();
            }
          } catch (Exception e) {

          }
        }
      }
      // A missing or empty full extent, or a failed native initialization, yields status -1002,
      // the same as having no default spatial reference.
      if ((envelopeToUse != null)
          && (!envelopeToUse.isEmpty())
          && nativeInitialize(nativeHandle, srid, srWkt,
              envelopeToUse.getXMin(), envelopeToUse.getYMin(),
              envelopeToUse.getXMax(), envelopeToUse.getYMax(), srids,
              srswkt, wrapAroundEnabled)) {
        changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
      } else {
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
      }
    } else {
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
    }
  }

  protected boolean isCrossDateline() {
    return crossDateline;
  }

  protected boolean isWrapAroundEnabled() {
    if (null == mapSurface) {
      return false;
    }

    return mapSurface.isWrapAroundEnabled();
  }

  @Override
  public void recycle() {
    // The in-flight fetch is cancelled before the layer releases its resources.
    cancelPendingTasks();
    super.recycle();
  }

  /**
   * Forces a redraw on this layer. Will cause a request to fetch image data
   * from the implementing class.
   */
  public void refresh() {
    if (nativeHandle != 0)
      nativeRefresh(nativeHandle);
  }

  protected void requestImage(int width, int height, double xMin, double yMin,
      double xMax, double yMax) {
    // These fields must be set before the request starts, because handleImage compares against
    // them to detect stale responses.
    this.xMin = xMin;
    this.yMin = yMin;
    this.xMax = xMax;
    this.yMax = yMax;
    // The listener keeps the unwrapped bounds, so the image is placed where the map asked for it
    // even though the fetch may use a shifted, dateline-adjusted envelope.
    imageCallback = new ImageResponseListener(xMin, yMin, xMax, yMax);
    getImageAsych(width, height, wrapEnvelope(xMin, yMin, xMax, yMax),
        imageCallback);
  }

  /**
   * Sets a new brightness value on this layer.
   *
   * @param brightness New brightness.
   */
  public void setBrightness(float brightness) {
    if (nativeHandle != 0)
      nativeSetBrightness(nativeHandle, brightness);
  }

  /**
   * Sets a new contrast value on this layer.
   *
   * @param contrast New contrast.
   */
  public void setContrast(float contrast) {
    if (nativeHandle != 0)
      nativeSetContrast(nativeHandle, contrast);
  }

  /**
   * Sets a new gamma value on this layer.
   *
   * @param gamma New gamma.
   */
  public void setGamma(float gamma) {
    if (nativeHandle != 0)
      nativeSetGamma(nativeHandle, gamma);
  }

  /**
   * Sets the image filter to be applied to the image before rendering.
   *
   * @param filter The image filter.
   */
  public void setImageFilter(ImageFilter filter) {
    this.imageFilter = filter;
  }

  /**
   * Sets the layer to render at full native resolution, if possible.
   *
   * @param renderAtFullNativeResolution true if the layer should be rendered at
   * full native resolution. Otherwise, the resolution is capped at a
   * maximum pixels-per-inch value.
   *
   */
  @Override
  public void setRenderNativeResolution(boolean renderAtFullNativeResolution) {
    super.setRenderNativeResolution(renderAtFullNativeResolution);

    // Set the override DPI so layer creates the appropriate backing bitmap.
    if (getDpi() != 0) {
      // Get the optimum resolution for this device.
      float dpi = mapSurface.getDpi();

      // If not rendering at native resolution, use the constant.
      if (!renderAtFullNativeResolution) {
        // Caps the resolution unless native resolution is requested; a 320 dpi device renders at
        // 213, while a 160 dpi device keeps 160.
        if (dpi >= maxRenderPixelsPerInch) {
          dpi = maxRenderPixelsPerInch;
        }
      }

      setRenderPixelsPerInch(dpi);
    }
  }

  /**
   * Called on a pool thread; any exception thrown here is routed to the callback's onError.
   */
  protected abstract byte[] getImage(int width, int height, Envelope box) throws Exception;

  @Override
  public boolean isPopupAllowGeometryUpdate(Feature feature) {
    return false;
  }

  @Override
  public boolean isPopupDeletable(Feature feature) {
    return false;
  }

  @Override
  public boolean isPopupEditable(Feature feature) {
    return false;
  }

  Envelope wrapEnvelope(double xMin, double yMin, double xMax, double yMax) {
    Envelope envelope = new Envelope(xMin, yMin, xMax, yMax);

    if (!isWrapAroundEnabled()) {
      // do nothing if not wrap around
      return envelope;
    }

    if (getSpatialReference().isWGS84()) {
      return adjustForDateline(envelope, EnvelopeUtil.HALF_WORLD_WIDTH, false);
    }

    if (getSpatialReference().isAnyWebMercator()) {
      return adjustForDateline(envelope, EnvelopeUtil.WEB_MERCATOR_HALF_EXTENT, true);
    }

    // Only WGS84 and Web Mercator are adjusted; other spatial references are returned as given.
    return envelope;
  }

  /**
   * Normalizes the envelope into the range [-halfWidth, halfWidth] and, if it
   * crosses the dateline, centers it on zero and records the center meridian.
   */
  private Envelope adjustForDateline(Envelope envelope, double halfWidth,
      boolean projectCenter) {
    double envXMin = envelope.getXMin();
    double envXMax = envelope.getXMax();
    double minBound = -halfWidth;
    // Range flags are taken from the envelope before normalization; if both ends were already in
    // range, the envelope is returned without any dateline handling.
    boolean xMinInRange = envXMin >= minBound && envXMin <= halfWidth;
    boolean xMaxInRange = envXMax >= minBound && envXMax <= halfWidth;
    // Reset on every call so a previous request's dateline state never leaks into this one.
    crossDateline = false;
    EnvelopeUtil.wrapEnvelope(envelope, minBound, halfWidth,
        getSpatialReference());
    if (xMinInRange && xMaxInRange) {
      return envelope;
    }

    // The center is taken after normalization but before the envelope is shifted.
    Point center = envelope.getCenter();
    crossDateline = EnvelopeUtil.isOutOfPannableBounds(envelope.getXMin(),
        envelope.getXMax(), getSpatialReference());
    if (!crossDateline) {
      return envelope;
    }

    // Centers the envelope on zero; for example, an envelope from 170 to 190 has center 180 and
    // becomes -10 to 10.
    envelope.offset(envelope.getCenterX() * -1.0, 0.0);
    if (projectCenter) {
      // For Web Mercator the center is projected to WGS84, so centerMeridian is always in degrees.
      centerMeridian = ((Point) GeometryEngine.project(center,
          getSpatialReference(),
          SpatialReference.create(SpatialReference.WKID_WGS84))).getX();
    } else {
      centerMeridian = center.getX();
    }
    return envelope;
  }

  native long nativeCreateLayer();

  native float nativeGetBrightness(long nativeHandle);

  native float nativeGetContrast(long nativeHandle);

  native float nativeGetGamma(long nativeHandle);

  native boolean nativeInitialize(long nativeHandle, int srid,
      String srText, double xmin, double ymin, double xmax, double ymax,
      int[] supportedSrids, String[] supportedSrWkt, boolean wrapAround);

  native void nativeRefresh(long nativeHandle);

  native void nativeSetBrightness(long nativeHandle, float brightness);

  native void nativeSetContrast(long nativeHandle, float contrast);

  native void nativeSetGamma(long nativeHandle, float gamma);

  native void nativeSetImage(long nativeHandle, double xMin, double yMin,
      double xMax, double yMax, byte[] imageData, int size);

  /**
   * Task listener for callbacks.
   *
   *
   * @hide
   */
  class CallbackTaskListener<V> implements TaskListener<V> {

    private final CallbackListener<V> callback;

    Future<?> task;

    public CallbackTaskListener(String url, CallbackListener<V> callback) {
      this.callback = callback;
    }

    @Override
    public void onCompletion(short status, V value) {
      // Only status 1 delivers a value; any other status just clears pendingTask if it is still
      // this task.
      if (status == 1) {
        callback.onCallback(value);
      }
      clearPendingTask();
    }

    private void clearPendingTask() {
      if (task != null && pendingTask == task) {
        pendingTask = null;
      }
    }

    @Override
    public void onError(Throwable e) {
      callback.onError(e);
      clearPendingTask();
    }
  }

  /**
   * Callback listener that receives the fetched image and passes it to the
   * native layer.
   *
   *
   * @hide
   */
  class ImageResponseListener implements CallbackListener<byte[]> {
    double xMin, yMin, xMax, yMax;

    ImageResponseListener(double xMin, double yMin, double xMax, double yMax) {
      this.xMin = xMin;
      this.yMin = yMin;
      this.xMax = xMax;
      this.yMax = yMax;
    }

    public void handleImage(byte[] bytes) {
      // cancel(true) on a superseded task interrupts its thread, so an interrupted thread's result
      // is discarded.
      if (Thread.currentThread().isInterrupted())
        return;

      // Drops the image if a newer requestImage call has replaced the bounds since this request
      // started, so a slow response never overwrites a newer view.
      if (xMin != DynamicLayer.this.xMin || xMax != DynamicLayer.this.xMax
          || yMin != DynamicLayer.this.yMin
          || yMax != DynamicLayer.this.yMax)
        // not relavant anymore
        return;

      // apply filter if set
      if (DynamicLayer.this.imageFilter != null && bytes != null) {
        // The bitmap is decoded as mutable ARGB_8888 so the filter can draw into it; the result is
        // re-encoded as PNG, which is lossless and ignores the quality value.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
            options);
        Bitmap filterOutput = DynamicLayer.this.imageFilter
            .applyFilter(bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        filterOutput.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bytes = baos.toByteArray();
        try {
          baos.close();
        } catch (IOException e) {
          // Ignore
        }
      }

      // A null image is passed on with size 0.
      final int bytesSize = bytes == null ? 0 : bytes.length;
      if (nativeHandle != 0)
        nativeSetImage(DynamicLayer.this.getID(), xMin, yMin, xMax, yMax,
            bytes, bytesSize);
    }

    @Override
    public void onCallback(byte[] result) {
      handleImage(result);
    }

    @Override
    public void onError(Throwable e) {
      // Interrupts come from cancelling a superseded request and are not logged.
      if (!(e instanceof InterruptedException)
          && !(e instanceof InterruptedIOException))
        Log.e("ArcGIS", "ImageCallback.onError", e);
    }
  }

}
