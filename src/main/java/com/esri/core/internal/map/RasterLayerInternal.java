/*
 * Static bridge to a native raster layer identified by the long handle that createLayer returns.
 * The contrast, gamma and brightness getters return Float.NaN when the handle is 0, and the
 * matching setters then do nothing, so NaN reads as no layer. The renderer crosses to native code
 * as the JSON string produced by RasterRenderer.toJson.
 */
package com.esri.core.internal.map;

import com.esri.core.renderer.RasterRenderer;

public class RasterLayerInternal {
  public static long createLayer(Object handleOrString) {
    return nativeCreateLayer(handleOrString);
  }

  public static float getContrast(long handle) {
    // 0 marks a missing native layer, so NaN comes back instead of a native read.
    if (handle != 0)
      return nativeGetContrast(handle);
    return Float.NaN;
  }

  public static float getGamma(long handle) {
    if (handle != 0)
      return nativeGetGamma(handle);
    return Float.NaN;
  }

  public static int getSpatialReference(long handle) {
    return nativeGetSpatialReference(handle);
  }

  /**
   * Returns false without a native call if either the layer handle or the file handle is 0.
   */
  public static boolean bindFileSource(long mHandle, long fileHandle) {
    if (mHandle == 0 || fileHandle == 0)
      return false;

    return nativeBindFileSource(mHandle, fileHandle);
  }

  public static void setContrast(long handle, float value) {
    if (handle != 0)
      nativeSetContrast(handle, value);
  }

  public static void setGamma(long handle, float value) {
    if (handle != 0)
      nativeSetGamma(handle, value);
  }

  /**
   * A null renderer leaves the current one untouched; any failure in toJson or the native call is
   * rethrown unchecked as a RuntimeException wrapping the cause.
   */
  public static void setRenderer(long handle, RasterRenderer value) {
    if (value != null) {
      try {
        nativeSetRenderer(handle, value.toJson());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  public static float getBrightness(long handle) {
    if (handle != 0)
      return nativeGetBrightness(handle);
    return Float.NaN;
  }

  public static void setBrightness(long handle, float value) {
    if (handle != 0)
      nativeSetBrightness(handle, value);
  }

  private native static long nativeCreateLayer(Object nam);

  private native static float nativeGetContrast(long handle);

  private native static float nativeGetGamma(long handle);

  private native static int nativeGetSpatialReference(long handle);

  private native static boolean nativeBindFileSource(long mHandle,
      long fileHandle);

  private native static void nativeSetContrast(long handle, float contrast);

  private native static void nativeSetGamma(long handle, float gamma);

  private native static void nativeSetRenderer(long handle,
      String rendererString);

  private native static float nativeGetBrightness(long handle);

  private native static void nativeSetBrightness(long handle, float brightness);
}
