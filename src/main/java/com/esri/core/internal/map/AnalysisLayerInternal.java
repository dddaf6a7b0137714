/*
 * Thin static bridge to native analysis layers: createLayer returns a native handle, which
 * setAnalysisFunction and checkSpatialReference then take as their first argument.
 */
package com.esri.core.internal.map;

/**
 * Analysis layer class
 */
public class AnalysisLayerInternal
{
  public static long createLayer()
  {
    return nativeCreateLayer();
  }

  public static boolean setAnalysisFunction(long handle, long mObjectHandle)
  {
    // A zero handle stands for no native object, so false is returned without a native call.
    if(handle == 0 || mObjectHandle == 0)
      return false;

    return nativeSetAnalysisFunction(handle, mObjectHandle);
  }

  public static boolean checkSpatialReference(long handle, int wkid)
  {
    if(handle == 0)
      return false;

    return nativeCheckSpatialReference(handle, wkid);
  }

  private native static long nativeCreateLayer();
  private native static boolean nativeSetAnalysisFunction(long handle, long mObjectHandle);
  private native static boolean nativeCheckSpatialReference(long handle, int wkid);
}
