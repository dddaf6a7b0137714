package com.esri.core.raster;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.LocalGDBUtil;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.map.PixelType;
import com.esri.core.map.ResamplingProcessType;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A raster source backed by a raster file. The native raster is released when this object is disposed.
 */
public class FileRasterSource extends RasterSource {

  /**
   * Zero means no native raster, either before creation or after dispose, and every method then
   * returns its fallback. Because the field is transient, a deserialized instance always has zero.
   */
  private transient long handle;
  private static final long serialVersionUID = 1L;

  /**
   * Creates a raster source based on the raster file path.
   * 
   * @param filePath A raster file path.
   * @throws RuntimeException The FileRasterSource cannot be created.
   */
  public FileRasterSource(String filePath) throws FileNotFoundException {
    // Cleared first so that a failed create leaves zero, and finalize then closes nothing.
    handle = 0;
    if (StringUtil.isNullOrEmpty(filePath))
      throw new IllegalArgumentException("File path cannot be null or empty string.");

    File file = new File(filePath);
    if (!file.exists())
      throw new FileNotFoundException("Could not find file located at: " + filePath);

    // Any failure here, including reading the header, is wrapped in a RuntimeException.
    // FileNotFoundException comes only from the existence check above.
    try {
      // Whether the file starts with a SQLite header is passed to the native side as
      // hasSqliteFile.
      boolean gdb = LocalGDBUtil.hasSqliteHeader(file);
      handle = nativeCreate(filePath, gdb);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds pyramids for the selected raster dataset.
   * 
   * @param maxLevel The maximum number of pyramid levels to be built.
   * @param overwrite Indicates whether the pyramids will be overwritten if they already exist.
   * @param type The resampling type used in building the pyramids.
   * @param compression The compression settings used in building the pyramids.
   */
  public void buildPyramid(int maxLevel, boolean overwrite, ResamplingProcessType type, String compression) {
    // A null type throws only while a native raster is open. Otherwise the call does nothing.
    if (handle != 0) {
      nativeBuildPyramid(handle, maxLevel, overwrite, type.toInt(), compression);
    }
  }

  /**
   * Computes statistics for the selected raster dataset.
   * 
   * @param bandId The band for which the statistics will be computed.
   * @param sampleFactor The sample factor used to compute the statistics.
   * @param output An array of doubles receiving the computed values.
   * @return True if the statistics were successfully computed; otherwise false.
   */
  public boolean computeStatistics(int bandId, int sampleFactor, double[] output) {
    if (handle != 0) {
      return nativeComputeStatistics(handle, bandId, sampleFactor, output);
    } else
      return false;
  }

  /**
   * Deletes statistics on the selected raster dataset.
   * 
   * @return True if the statistics were successfully deleted; otherwise false.
   */
  public boolean deleteStatistics() {
    if (handle != 0) {
      return nativeDeleteStatistics(handle);
    } else
      return false;
  }

  @Override
  public void dispose() {
    // Resetting to zero lets dispose run more than once, so finalize after an explicit dispose
    // does not close the handle twice.
    if (handle != 0) {
      nativeClose(handle);
      handle = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // If dispose was never called, the native raster is released when the object is collected.
    super.finalize();
    dispose();
  }

  /**
   * Gets the number of bands in a raster dataset.
   * 
   * @return The number of bands for the selected raster dataset.
   */
  public int getBandCount() {
    // -1, not 0, marks a disposed or uncreated source. getHeight and getWidth use the same value.
    if (handle != 0) {
      return nativeGetBandCount(handle);
    } else
      return -1;
  }

  /**
   * Gets the names of the bands in a raster dataset.
   * 
   * @return An array of strings containing the names of the bands.
   */
  public String[] getBandNames() {
    if (handle != 0) {
      return nativeGetBandNames(handle);
    } else
      return null;
  }

  /**
   * Gets the selected raster dataset's compression type.
   * 
   * @return A string containing the compression type of the selected raster dataset.
   */
  public String getCompression() {
    if (handle != 0) {
      String compressionType = nativeGetCompressionType(handle);
      if (compressionType != null) {
        return compressionType;
      }
    }
    return null;
  }

  /**
   * Gets the extent of the selected raster dataset.
   * 
   * @return The geometry of the extent of the selected raster dataset.
   */
  public Envelope getExtent() {
    if (handle != 0) {
      double[] extent = nativeGetExtent(handle);
      // Only a four-element result becomes an Envelope, with the values passed in order to the
      // four-double constructor. Any other result gives null.
      if( extent != null && extent.length == 4 )
        return new Envelope(extent[0], extent[1], extent[2], extent[3]);
    }
    return null;
  }

  /**
   * Gets the format of the selected raster dataset.
   * 
   * @return A string containing the format of the selected raster dataset.
   */
  public String getFormat() {
    if (handle != 0) {
      return nativeGetFormat(handle);
    } else
      return null;
  }

  /**
   * Gets the dimension of rows in the selected raster dataset.
   * 
   * @return The dimension of rows in the selected raster dataset.
   */
  public int getHeight() {
    if (handle != 0) {
      return nativeGetHeight(handle);
    } else
      return -1;
  }

  @Override
  public long getId() {
    // The id is the native handle itself, so it is 0 once disposed. BlendRenderer omits such a
    // source from its JSON.
    return handle;
  }

  /**
   * Gets the name of the selected raster dataset.
   * 
   * @return A string containing the name of the selected raster dataset.
   */
  public String getName() {
    if (handle != 0) {
      return nativeGetName(handle);
    } else
      return null;
  }

  /**
   * Gets the data source of the selected raster dataset.
   * 
   * @return A string containing the data source of the selected raster dataset.
   */
  public String getPath() {
    if (handle != 0) {
      return nativeGetPath(handle);
    } else
      return null;
  }

  /**
   * Gets the pixel type of the selected raster dataset.
   * 
   * @return The pixel type of the selected raster dataset.
   */
  public PixelType getPixelType() {
    if (handle != 0) {
      return PixelType.fromValue(nativeGetPixelType(handle));
    } else
      return null;
  }

  /**
   * Gets the dimension of columns in the selected raster dataset.
   * 
   * @return The dimension of columns in the selected raster dataset.
   */
  public int getWidth() {
    if (handle != 0) {
      return nativeGetWidth(handle);
    } else
      return -1;
  }

  /**
   * Projects this raster to the given spatial reference.
   * 
   * @param spatialReference A SpatialReference object describing the output projection.
   */
  public void project(SpatialReference spatialReference) {
    // A null spatial reference is ignored. Both the wkid and the text of a given one are passed to
    // the native side.
    if (handle != 0 && spatialReference != null)
      nativeProjectSR(handle, spatialReference.getID(), spatialReference.getText());
  }

  native long nativeCreate(String filePath, boolean hasSqliteFile);

  native void nativeBuildPyramid(long handle, int maxLevel, boolean overwrite, int type, String compression);

  native boolean nativeComputeStatistics(long handle, int bandId, int sampleFactor, double[] output);

  native boolean nativeDeleteStatistics(long handle);

  native void nativeClose(long handle);

  native int nativeGetBandCount(long handle);

  native String[] nativeGetBandNames(long handle);

  native String nativeGetCompressionType(long handle);

  native double[] nativeGetExtent(long handle);

  native String nativeGetFormat(long handle);

  native int nativeGetHeight(long handle);

  native String nativeGetName(long handle);

  native String nativeGetPath(long handle);

  native int nativeGetPixelType(long handle);

  native int nativeGetWidth(long handle);

  native void nativeProjectSR(long handle, int wkid, String wkt);
}
