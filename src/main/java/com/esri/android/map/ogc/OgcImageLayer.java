/*
 * Draws a set of separately fetched images as one dynamic map layer. addImage records each item
 * and hands it to the pool executor, where loadImage downloads, decodes and, when needed, rotates
 * it before storing the bitmap in imageBitmaps. getImage later paints every stored bitmap that
 * overlaps the requested envelope onto a size-keyed shared canvas and returns it as PNG bytes. The
 * images list and the imageBitmaps map are guarded together by the imageBitmaps lock, so an item
 * removed before its download finishes never gets its bitmap stored.
 */
package com.esri.android.map.ogc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.PortalRequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dynamic layer used for drawing images on the map.
 */
class OgcImageLayer extends DynamicLayer {

  /**
   * Set only after a successful setup, so a failed setup is tried again by the next addImage call.
   */
  private boolean initialized = false;
  /**
   * Static, so layers of the same size reuse one canvas bitmap; access is guarded by locking this
   * map.
   */
  final static Map<String, Bitmap> bitmapCache= new HashMap<String, Bitmap>();
  /**
   * Items added with a url, loaded or still pending; created lazily and guarded by the
   * imageBitmaps lock.
   */
  List<OgcImageItem> images = null;
  /**
   * Loaded items in the order their loads finished, which is also the drawing order, so later ones
   * paint over earlier ones.
   */
  final Map<OgcImageItem, Bitmap> imageBitmaps = Collections.synchronizedMap(new LinkedHashMap<OgcImageItem, Bitmap>());
  Bitmap canvasBitmap = null;

  public OgcImageLayer() {
    super(null);
  }

  /**
   * Adds an ogc image for rendering on the map.
   * @param item the image to add
   */
  public void addImage(final OgcImageItem item) {
    // The first item fixes the layer's spatial reference, full extent and sole supported
    // reference; items in other references are kept but skipped when drawing.
    if (!initialized) {
      try {
        setDefaultSpatialReference(item.getSpatialReference());
        setFullExtent(item.getExtent());
        supportedSRs = new SpatialReference[] { item.getSpatialReference() };
        initLayer();
        initialized = true;
      } catch (Exception ex) {
        Log.w("ArcGIS", "Fails to initialize image layer!");
      }
    }
    // An item without url can still set up the layer but is neither stored nor fetched.
    if (item.getUrl() == null)
      return;
    synchronized (imageBitmaps) {
      if (images == null) {
        images = new ArrayList<OgcImageItem>();
      }
      images.add(item);
    }
    getPoolExecutor().submit(new Runnable() {
      public void run() {
        loadImage(item);
      }
    });
  }

  void loadImage(OgcImageItem item) {
    try {
      byte[] data = PortalRequestHandler.fetchBytes(item.getUrl(), null);
      // decodeByteArray returns null for data it cannot decode; the exception is caught below, so
      // that item never shows.
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      if (bitmap == null)
        throw new Exception("the image data could not be decoded.");
      item.height = bitmap.getHeight();
      item.width = bitmap.getWidth();
      if (item.getRotation() == 0) {
        item.rotatedWidth = item.width;
        item.rotatedHeight = item.height;
        item.drawExtent = item.getExtent();
        putIfPending(item, bitmap);
      } else {
        Matrix mat = new Matrix();
        // The bounding box of the pixel rectangle rotated about its center sizes the new bitmap; a
        // 100x50 image turned 90 degrees needs 50x100.
        mat.setRotate(-item.getRotation(), item.getWidth() * 0.5f, item.getHeight() * 0.5f);
        RectF extent = new RectF(0, 0, item.getWidth(), item.getHeight());
        mat.mapRect(extent);
        item.rotatedWidth = Math.round(extent.width());
        item.rotatedHeight = Math.round(extent.height());
        Bitmap rotated = Bitmap.createBitmap(item.rotatedWidth, item.rotatedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotated);
        mat.reset();
        // Shifting the rotated box's top-left to the origin keeps the whole rotated image inside
        // the new bitmap.
        mat.setTranslate(-extent.left, -extent.top);
        mat.preRotate(-item.getRotation(), item.getWidth() * 0.5f, item.getHeight() * 0.5f);
        canvas.drawBitmap(bitmap, mat, null);

        Envelope env = item.getExtent();
        extent = new RectF((float) env.getXMin(), (float) env.getYMin(), (float) env.getXMax(), (float) env.getYMax());
        mat.reset();
        // Map y grows upward while bitmap y grows downward, so the extent turns with the opposite
        // sign to match the pixels; its bounding box becomes drawExtent.
        mat.setRotate(item.getRotation(), (float) env.getCenterX(), (float) env.getCenterY());
        mat.mapRect(extent);
        item.drawExtent = new Envelope(extent.left, extent.top, extent.right, extent.bottom);
        putIfPending(item, rotated);
        bitmap.recycle();
      }
    } catch (Exception ex) {
      Log.w("ArcGIS", "Fails to fetch the image!", ex);
    }
  }

  /**
   * Returns all the images previously added to this layer.
   * @return All the images
   */
  public OgcImageItem[] getImages() {
    // Lists only items whose bitmaps have loaded, and null rather than an empty array when none
    // have.
    if (imageBitmaps != null && imageBitmaps.size() > 0)
      return imageBitmaps.keySet().toArray(new OgcImageItem[0]);
    return null;
  }

  /**
   * Removes all the images of this layer.
   */
  public void clearImages() {
    synchronized (imageBitmaps) {
      if (images != null)
        images.clear();
      imageBitmaps.clear();
    }
  }

  /**
   * Stores the loaded bitmap only if the item has not been removed meanwhile.
   */
  private void putIfPending(OgcImageItem item, Bitmap bitmap) {
    synchronized (imageBitmaps) {
      // An item removed or cleared while its fetch ran is no longer in images, so its bitmap is
      // dropped.
      if (images != null && images.contains(item))
        imageBitmaps.put(item, bitmap);
    }
  }

  @Override
  protected byte[] getImage(final int width, final int height, final Envelope env) throws IOException {
    if (imageBitmaps == null)
      return null;
    boolean cancelled = false;
    Canvas canvas = null;
    String cacheKey = "" + getWidth() + getHeight();
    // Thread.interrupted clears the flag as it checks, so each check reports a cancellation since
    // the previous one.
    if (Thread.interrupted())
      return null;
    synchronized (bitmapCache) {
      if (Thread.interrupted())
        cancelled = true;
      else {
        Bitmap bmp = bitmapCache.get(cacheKey);
        if (bmp == null) {
          canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
          bitmapCache.put(cacheKey, canvasBitmap);
        } else {
          canvasBitmap = bmp;
        }
        canvas = new Canvas(canvasBitmap);
      }
    }
    if (cancelled)
      return null;
    // just execute one at a time
    synchronized (canvasBitmap) {
      if (Thread.interrupted())
        cancelled = true;
      else {
        // The shared canvas still holds the last render, so it is cleared to transparent first.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        synchronized (imageBitmaps) {
        for (Map.Entry<OgcImageItem, Bitmap> entry : imageBitmaps.entrySet()) {
          OgcImageItem key = entry.getKey();
          Bitmap bitmap = entry.getValue();
          if (key.getSpatialReference().getLatestID() != getSpatialReference().getLatestID())
            continue;
          Envelope imgEnv = key.drawExtent;
          Envelope snapshotImgEnv = (Envelope) imgEnv.copy();
          // Only the overlap is copied: src picks it out of the bitmap, dest places it in the
          // width by height output.
          if (snapshotImgEnv.intersect(env)) {
            Rect src = computeRect(snapshotImgEnv, imgEnv, bitmap.getWidth(), bitmap.getHeight());
            Rect dest = computeRect(snapshotImgEnv, env, width, height);
            canvas.drawBitmap(bitmap, src, dest, null);
          }
        }
        }
      }
      if (cancelled)
        return null;
      byte[] imgByte = null;
      if (Thread.interrupted())
        cancelled = true;
      else {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // If compression fails, imgByte stays null and so does the result.
        if (canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
          imgByte = outputStream.toByteArray();
          outputStream.close();
        }
      }
      return cancelled ? null : imgByte;
    }
  }

  // The images are fetched by their own urls, so the layer url is ignored.
  @Override
  protected void setUrl(String url) {
  }

  /**
   * Removes an image from the layer.
   * @param itemView the image to remove
   */
  public void removeImage(OgcImageItem itemView) {
    // Removing from images as well stops a running load from adding the bitmap back through
    // putIfPending.
    synchronized (imageBitmaps) {
      if (images != null)
        images.remove(itemView);
      imageBitmaps.remove(itemView);
    }
  }

  /**
   * Maps envelope in to pixels of a width by height raster spanning base, flipping y; with base
   * 0..100 on both axes and 200x200 pixels, x 25..50 and y 60..80 give left 50, right 100, top 40,
   * bottom 80.
   */
  private Rect computeRect(Envelope in, Envelope base, int width, int height) {
    int left = (int) Math.round((in.getXMin() - base.getXMin()) / base.getWidth() * width);
    int right = (int) Math.round((in.getXMax() - base.getXMin()) / base.getWidth() * width);
    int top = (int) Math.round((base.getYMax() - in.getYMax()) / base.getHeight() * height);
    int bottom = height - (int) Math.round((in.getYMin() - base.getYMin()) / base.getHeight() * height);
    return new Rect(left, top, right, bottom);
  }
}
