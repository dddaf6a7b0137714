package com.esri.core.renderer;

import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.SlopeType;
import com.esri.core.raster.FunctionRasterSource;
import com.esri.core.raster.RasterSource;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * BlendRenderer shades one data set based on an elevation source, using the hillshade settings together
 * with a gamma correction and per-band minimum and maximum values.
 */

public class BlendRenderer extends HillshadeRenderer {

  private static final String typeName = "blend";
  /**
   * -1.0 is not NaN, so toJson writes gamma unless it has been set to NaN.
   */
  private double gamma = -1.0;
  private RasterSource elevationSource;
  private double[] minValues;
  private double[] maxValues;

  /**
   * Gets the elevation source that can be used for the blend.
   *
   * @return A RasterSource representing the image source used for the elevation source.
   */
  public RasterSource getElevationSource() {
    return elevationSource;
  }

  /**
   * Gets the gamma correction applied to the colors.
   *
   * @return A double corresponding to the gamma value.
   */
  public double getGamma() {
    return gamma;
  }

  /**
   * Gets the MaxValues. MaxValues is the maximum possible value in each band of the raster.
   *
   * @return A bandCount-length double[].
   */
  public double[] getMaxValues() {
    return maxValues;
  }

  /**
   * Gets the MinValues. MinValues is the minimum possible value in each band of the raster.
   *
   * @return A bandCount-length double[].
   */
  public double[] getMinValues() {
    return minValues;
  }

  /**
   * Sets the elevation source to be a raster source. A FunctionRasterSource is not accepted.
   *
   * @param elevationSource The raster source used as elevation source.
   */
  public void setElevationSource(RasterSource elevationSource) {
    // A FunctionRasterSource is refused with a console message and no exception, and the previous
    // source stays. null is accepted and clears the source.
    if(elevationSource instanceof FunctionRasterSource) {
      System.out.println("At the 10.2.4 release, BlendRenderer only supports FileRasterSources as elevation sources.");
      return;
    }
    this.elevationSource = elevationSource;
  }

  /**
   * Sets the gamma correction applied to the colors.
   *
   * @param value A double corresponding to the gamma value.
   */
  public void setGamma(double value) {
    gamma = value;
  }

  /**
   * Sets the MaxValues. MaxValues is the maximum possible value in each band of the raster.
   * @param maxValues The maximum value of each band.
   */
  public void setMaxValues(double[] maxValues) {
    this.maxValues = maxValues;
  }

  /**
   * Sets the MinValues. MinValues is the minimum possible value in each band of the raster.
   * @param minValues The minimum value of each band.
   */
  public void setMinValues(double[] minValues) {
    this.minValues = minValues;
  }

  @Override
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
    g.writeStartObject();
    toJson(g);
    g.writeEndObject();
    g.close();
    return writer.toString();
  }

  @Override
  protected void toJson(JsonGenerator g) throws IOException {
    // Writes its own "type" and does not call super.toJson, so the base renderer's rotation fields
    // are not written.
    GeometryJsonUtils.writeStringField(g, BaseRenderer.typeKey, typeName);
    if (mSlopeType != null) {
      mSlopeType.toJson(g);
    }
    // NaN means unset, so each hillshade value is written only once it has been given.
    if (!Double.isNaN(mAltitude)) {
      GeometryJsonUtils.writeDoubleField(g, "altitude", mAltitude);
    }
    if (!Double.isNaN(mAzimuth)) {
      GeometryJsonUtils.writeDoubleField(g, "azimuth", mAzimuth);
    }
    if (!Double.isNaN(mZFactor)) {
      GeometryJsonUtils.writeDoubleField(g, "zfactor", mZFactor);
    }
    if (!Double.isNaN(mPixelSizeFactor)) {
      GeometryJsonUtils.writeDoubleField(g, "pixelSizeFactor", mPixelSizeFactor);
    }
    if (!Double.isNaN(mPixelSizePower)) {
      GeometryJsonUtils.writeDoubleField(g, "pixelSizePower", mPixelSizePower);
    }

    if(!Double.isNaN(gamma)) {
      GeometryJsonUtils.writeDoubleField(g, "gamma", gamma);
    }
    // Arrays that ArrayUtil.isEmpty reports as empty are left out.
    if(!ArrayUtil.isEmpty(minValues))
      GeometryJsonUtils.writeDoubleArrayField(g, "minValues", minValues);
    if(!ArrayUtil.isEmpty(maxValues))
      GeometryJsonUtils.writeDoubleArrayField(g, "maxValues", maxValues);

    // The source is referenced by its native id. A source whose id is 0, such as a disposed
    // FileRasterSource, is omitted.
    if(elevationSource!=null && elevationSource.getId()!=0) {
      GeometryJsonUtils.writeLongField(g, "elevationSource", elevationSource.getId());
    }
  }
}
