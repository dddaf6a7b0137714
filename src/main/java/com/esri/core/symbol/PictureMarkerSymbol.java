/*
 * Marker symbol drawn from a picture, held as an Android Drawable. The drawable comes from a
 * caller, from base64 imageData in JSON, or from a URL fetched either synchronously or on a shared
 * executor. After the caller and URL paths supply a drawable, initSize fills any missing marker
 * size from the drawable's intrinsic pixel size divided by screen density, and sets its bounds.
 * toJson writes the URL and, when a drawable is present, re-encodes it as PNG imageData, drawing
 * non-bitmap drawables into a bitmap first. The drawable is transient and left out of equals and
 * hashCode, so identity rests on size, URL and inherited fields.
 */
package com.esri.core.symbol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.CallbackListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Symbol for picture image.
 */
public class PictureMarkerSymbol extends MarkerSymbol {
	private static final long serialVersionUID = 1L;
public static final String TYPE = "esriPMS";
  String url = null;
  /**
   * Half of the marker size; 0 means not yet known, and initSize then derives it from the
   * drawable.
   */
  float halfWidth = 0;
  float halfHeight = 0;

  /**
   * Not serialized, so a deserialized symbol has no image until fetchDrawable is called again.
   */
  transient Drawable drawable = null;

  /**
   * Create a new PictureMarkerSymbol instance from JSON.
   * 
   * @param node
   *          JsonNode that represents the PictureMarkerSymbol instance.
   * 
   */
  public PictureMarkerSymbol(JsonNode node) throws IOException {
    super(node);

    // Derived from the width and height the superclass read from the JSON; a size absent there
    // leaves these at 0.
    halfWidth = width / 2;
    halfHeight = height / 2;
    url = GeometryJsonUtils.getStringField(node, "url");
    byte[] imageData = GeometryJsonUtils
        .getByteArrayField(node, "imageData");
    if (imageData != null) {
      // imageData holds base64 text; the decoded bytes are the encoded image that createFromStream
      // parses.
      byte[] path = Base64.decode(imageData, Base64.DEFAULT);
      // the url only names the drawable source here; it is not stored
      String srcName = url == null ? "PMS" + System.nanoTime() : url;
      ByteArrayInputStream bais = new ByteArrayInputStream(path);
      drawable = Drawable.createFromStream(bais, srcName);
      bais.close();
    }
  }

  /**
   * Example: a 96x64 pixel image at density 2 with no size set gives halfWidth 24 and halfHeight
   * 16, so width 48 and height 32. A drawable reporting -1 for no intrinsic size yields 0.
   */
  private void initSize(Context context) {
    float dpiDensity = getDensityDPI(context);
    if (drawable != null) {
      if (halfWidth == 0) {
        halfWidth = (int) (drawable.getIntrinsicWidth() / (2 * dpiDensity));
      }
      if (halfHeight == 0) {
        halfHeight = (int) (drawable.getIntrinsicHeight() / (2 * dpiDensity));
      }

      // If only one dimension is known, the other copies it and the marker becomes square; if both
      // are 0 they stay 0.
      halfWidth = halfWidth > 0 ? halfWidth : halfHeight;
      halfHeight = halfHeight > 0 ? halfHeight : halfWidth;

      if (width == 0) {
        setWidth(halfWidth * 2);
      }
      if (height == 0) {
        setHeight(halfHeight * 2);
      }
      // Bounds are set only while still empty, so bounds the caller already put on the drawable
      // are kept.
      if (drawable.getBounds().equals(new Rect(0, 0, 0, 0)))
        drawable.setBounds(0, 0, (int) width, (int) height);
    }
  }

  /**
   * With a null context the density is 1, so image pixels are used as the size unchanged.
   */
  protected static float getDensityDPI(Context context) {
    float density = 1f;
    if (context != null) {
      WindowManager windowmanager = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();
      windowmanager.getDefaultDisplay().getMetrics(dm);
      density = dm.density;
    }
    return density;
  }

  @Override
  public Symbol copy() {
    return new PictureMarkerSymbol(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (!super.equals(obj))
      return false;

    // Exact class match, so an instance of a subclass is never equal to a PictureMarkerSymbol.
    if (PictureMarkerSymbol.class != obj.getClass())
      return false;

    PictureMarkerSymbol other = (PictureMarkerSymbol) obj;
    // The drawable is not compared, so two symbols with the same size and URL are equal even if
    // their images differ.
    if (Float.floatToIntBits(halfHeight) != Float
        .floatToIntBits(other.halfHeight))
      return false;

    if (Float.floatToIntBits(halfWidth) != Float.floatToIntBits(other.halfWidth))
      return false;

    if (url == null) {
      if (other.url != null)
        return false;
    } else if (!url.equals(other.url)) {
      return false;
    }
    return true;
  }

  /**
   * Loads the drawable from the url that is set. Throws an
   * IllegalStateException if no url is set.
   * 
   * @throws IOException
   */
  public Drawable fetchDrawable() throws IOException {
    if (url == null)
      throw new IllegalStateException(
          "URL must be set before calling PictureMarkerSymbol.fetchDrawable()");
    // Blocks the calling thread while the stream is read; the new drawable replaces any earlier
    // one.
    loadFromUrl(url);
    return drawable;
  }

  /**
   * Returns the drawable which was loaded with
   * {@link #fetchDrawable(CallbackListener)} or {@link #fetchDrawable()}
   */
  public Drawable getDrawable() {
    return drawable;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + Float.floatToIntBits(halfHeight);
    result = prime * result + Float.floatToIntBits(halfWidth);
    result = prime * result + ((url == null) ? 0 : url.hashCode());
    return result;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator json = GeometryJsonUtils.createGenerator(writer);

    try {
      json.writeStartObject();

      GeometryJsonUtils.writeStringField(json, "type", TYPE);
      super.writeFields(json);
      if (url != null) {
        GeometryJsonUtils.writeStringField(json, "url", url);
      }
      // Bitmaps are written directly; any other drawable is first drawn into a bitmap at the
      // symbol's width and height.
      if (drawable != null) {
        if (drawable instanceof BitmapDrawable)
          writeImageData(json, (BitmapDrawable) drawable);
        else
          writeImageData(json, toBitmapDrawable());
      }
      json.writeEndObject();
      json.close();

      return writer.toString();
    } catch (IOException e) {
      // I/O errors from the generator surface as unchecked exceptions despite the IOException
      // signature.
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs fetchDrawable on the shared fixed executor and accepts a null callback. On success the
   * callback gets the drawable. On failure it gets onError and then onCallback(null), and the
   * exception is rethrown so the Future also fails.
   */
  public Future<Drawable> fetchDrawable(final CallbackListener<Drawable> callback) {
    return SharedExecutors.fixedExecutor.submit(new Callable<Drawable>() {
      @Override
      public Drawable call() throws IOException, InterruptedException {
        Drawable doAsync = null;
        try {
          try {
            // A task interrupted before it starts skips the download and reports an
            // InterruptedException through the same failure path.
            if (Thread.currentThread().isInterrupted()) {
              throw new InterruptedException();
            }
            doAsync = fetchDrawable();
          } catch (Exception e) {
            if (callback != null)
              callback.onError(e);
            throw e;
          }
        } catch (Throwable t) {
          if (callback != null)
            callback.onCallback(null);
          throw t;
        }
        if (callback != null)
          callback.onCallback(doAsync);
        return doAsync;
      }
    });
  }

  public PictureMarkerSymbol(Context context, Drawable drawable) {
    super();
    this.drawable = drawable;
    initSize(context);
  }

  private void loadFromUrl(String url) throws IOException {
    if (url != null) {
      InputStream is = null;
      try {
        is = PortalRequestHandler.openStreamWithAuth(url, null, null);
        drawable = Drawable.createFromStream(is, url);
        // Called with no context, so the size is taken at density 1.
        initSize(null);
      } catch (Exception e) {
        // Any failure, including unchecked ones from the request or decoding, is rethrown as an
        // IOException.
        throw new IOException(e);
      } finally {
        if (is != null)
          is.close();
      }
    }
  }

  private final BitmapDrawable toBitmapDrawable() {
    if (drawable != null) {
      // A drawable with no intrinsic size has width and height 0; it is drawn at 1 pixel, since
      // Bitmap.createBitmap rejects a zero size.
      Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) getWidth()),
          Math.max(1, (int) getHeight()), Bitmap.Config.ARGB_8888);
      // The drawable draws within its own bounds, which initSize set to the symbol size if they
      // were empty.
      Canvas canvas = new Canvas(bitmap);
      drawable.draw(canvas);
      return new BitmapDrawable(bitmap);
    }
    return null;
  }

  public PictureMarkerSymbol(Drawable drawable) {
    super();
    this.drawable = drawable;
    initSize(null);
  }

  static void writeImageData(JsonGenerator json, BitmapDrawable drawable)
      throws IOException {
    if (drawable != null) {
      Bitmap bitmap = drawable.getBitmap();
      if (bitmap != null) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 70 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
        baos.flush();
        GeometryJsonUtils.writeBinaryField(json, "imageData",
            baos.toByteArray());
        GeometryJsonUtils.writeStringField(json, "contentType",
            "image/png");
        baos.close();
      }
    }
  }

  /**
   * The drawable reference is shared with the source symbol; initSize keeps the copied half sizes,
   * since it only fills them when they are 0.
   */
  public PictureMarkerSymbol(PictureMarkerSymbol symbol) {
    super(symbol);
    this.url = symbol.getUrl();
    this.halfWidth = symbol.halfWidth;
    this.halfHeight = symbol.halfHeight;
    this.drawable = symbol.getDrawable();
    initSize(null);
  }

  public PictureMarkerSymbol() {

  }

  @Deprecated
  public PictureMarkerSymbol(String url) throws IOException {
    super();
    this.url = url;

    loadFromUrl(url);

  }

}
