package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.SlopeType;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * A raster renderer that produces a hillshade from the input raster.
 */
public class HillshadeRenderer implements RasterRenderer {
  private static final long VERSION_ID = -1034759416674605085L;
  private static final String TYPE_NAME = "hillshade";
  /**
   * Defaults put the light 45 degrees above the horizon, coming from azimuth 315, which is
   * measured clockwise from north.
   */
  protected double mAltitude = 45.0;
  protected double mAzimuth = 315.0;
  /**
   * Z factor, pixel size factor and pixel size power all default to 1.0, and slope type to NONE
   * rather than null.
   */
  protected double mZFactor = 1.0;
  protected SlopeType mSlopeType = SlopeType.NONE;
  protected double mPixelSizeFactor = 1.0;
  protected double mPixelSizePower = 1.0;

  /**
   * Returns the altitude of the hypothetical light source.
   */
  public double getAltitude() {
    return mAltitude;
  }
  
  /**
   * Returns the angle of the hypothetical light source measured from north in
   * a clockwise direction.
   */
  public double getAzimuth() {
    return mAzimuth;
  }

  /**
   * Returns the pixel size factor used in slope calculations.
   */
  public double getPixelSizeFactor() {
    return mPixelSizeFactor;
  }

  /**
   * Returns the pixel size power used in slope calculations.
   */
  public double getPixelSizePower() {
    return mPixelSizePower;
  }

  /**
   * Returns the method used to calculate slope relative to the z factor, the pixel 
   * size factor, and the power factor.
   */
  public SlopeType getSlopeType() {
    return mSlopeType;
  }

  /**
   * Returns the multiplicative factor that adjusts the height units when calculating 
   * the slope.
   */
  public double getZfactor() {
    return mZFactor;
  }
  
  /**
   * Sets the altitude of the hypothetical light source.
   */
  public void setAltitude(double altitude) {
    mAltitude = altitude;
  }
  
  /**
   * Sets the angle of the hypothetical light source measured from north in
   * a clockwise direction.
   */
  public void setAzimuth(double azimuth) {
    mAzimuth = azimuth;
  }

  /**
   * Sets the pixel size factor used in slope calculations.
   */
  public void setPixelSizeFactor(double pixelSizeFactor) {
    mPixelSizeFactor = pixelSizeFactor;
  }

  /**
   * Sets the pixel size power used in slope calculations.
   */
  public void setPixelSizePower(double power) {
    mPixelSizePower = power;
  }

  /**
   * Sets the method used to calculate slope relative to the z factor, the pixel 
   * size factor, and the power factor.
   */
  public void setSlopeType(SlopeType slopeType) {
    mSlopeType = slopeType;
  }

  /**
   * Sets a multiplicative factor that adjusts the height units when calculating 
   * the slope.
   */
  public void setZfactor(double zfactor) {
    mZFactor = zfactor;
  }

  /**
   * Returns a string representation of the renderer in JSON format.
   *
   * @return The JSON string.
   */
  @Override
  public String toJson() throws IOException {
    StringWriter symbolWriter = new StringWriter();
    JsonGenerator gen = GeometryJsonUtils.createGenerator(symbolWriter);
    gen.writeStartObject();
    toJson(gen);
    gen.writeEndObject();
    gen.close();
    return symbolWriter.toString();
  }

  /**
   * Writes JSON representation of this object to JsonGenerator.
   * @param gen JsonGenerator
   */
  protected void toJson(JsonGenerator gen) throws IOException {
    // The type always comes first, before any optional field.
    GeometryJsonUtils.writeStringField(gen, "type", TYPE_NAME);
    // A null slope type writes nothing; otherwise the slope type writes its own fields into this
    // object.
    if (this.mSlopeType != null) {
      this.mSlopeType.toJson(gen);
    }
    // A NaN value is left out of the output entirely, so NaN acts as unset for each of these
    // numbers.
    if (!Double.isNaN(mAltitude)) {
      GeometryJsonUtils.writeDoubleField(gen, "altitude", mAltitude);
    }
    if (!Double.isNaN(mAzimuth)) {
      GeometryJsonUtils.writeDoubleField(gen, "azimuth", mAzimuth);
    }
    if(!Double.isNaN(mZFactor)) {
      GeometryJsonUtils.writeDoubleField(gen, "zfactor", mZFactor);
    }
    if(!Double.isNaN(mPixelSizeFactor)) {
      GeometryJsonUtils.writeDoubleField(gen, "pixelSizeFactor", mPixelSizeFactor);
    }
    if(!Double.isNaN(mPixelSizePower)) {
        GeometryJsonUtils.writeDoubleField(gen, "pixelSizePower", mPixelSizePower);
      }
  }
}
