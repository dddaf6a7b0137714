package com.esri.core.ags;

import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * LOD contains information about a Level of Detail of a Map Service layer
 * 
 */
public class LOD implements Serializable {
  private static final long serialVersionUID = 1L;

  int level;
  String levelValue;
  double resolution;
  double scale;

  /**
   * Returns null unless the parser is on an opening brace; otherwise reads to the matching closing
   * brace and ignores unknown keys.
   */
  public static LOD fromJson(JsonParser jr) throws IOException {
    if (jr.getCurrentToken() != JsonToken.START_OBJECT) {
      return null;
    }
    LOD level = new LOD();
    while (jr.nextToken() != JsonToken.END_OBJECT) {
      String varName = jr.getCurrentName();
      // Moves from the key to its value.
      jr.nextToken();
      if ("level".equals(varName)) {
        level.level = jr.getIntValue();
      } else if ("levelValue".equals(varName)) {
        level.levelValue = jr.getText();
      } else if ("resolution".equals(varName)) {
        level.resolution = jr.getDoubleValue();
      } else if ("scale".equals(varName)) {
        level.scale = jr.getDoubleValue();
      } else {
        // Skips a nested object or array whole so the loop stays aligned.
        jr.skipChildren();
      }
    }

    return level;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (LOD.class != obj.getClass())
      return false;
    LOD other = (LOD) obj;
    // levelValue is not compared, and hashCode leaves it out too; the two must stay in step.
    if (level != other.level)
      return false;
    // Bit-pattern comparison: NaN equals NaN, 0.0 differs from -0.0.
    if (Double.doubleToLongBits(resolution) != Double
        .doubleToLongBits(other.resolution))
      return false;
    if (Double.doubleToLongBits(scale) != Double.doubleToLongBits(other.scale))
      return false;
    return true;
  }

  /**
   * Returns the level which represents the detail of the level-of-detail
   * 
   * @return level
   */
  public int getLevel() {
    return this.level;
  }

  /**
   * Returns the level value in a tiled layer which corresponds to the
   * resolution value
   * 
   * @return levelValue
   */
  public String getLevelValue() {
    return this.levelValue;
  }

  /**
   * Returns the resolution in a tiled layer which corresponds to the scale
   * value. The value represent in map units per pixel ( the lower the value the
   * higher the detail. For example, if the value is 0.70 then a pixel in the
   * tiled layer represents 0.70 meters on the ground
   * 
   * @return resolution
   */
  public double getResolution() {
    return this.resolution;
  }

  /**
   * Returns the value of the 'zoom' level for a tiled layer, and is a scale
   * value
   * 
   * @return scale
   */
  public double getScale() {
    return this.scale;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + level;
    long temp;
    temp = Double.doubleToLongBits(resolution);
    // Folds the 64 bits into an int, as Double.hashCode does.
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(scale);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  /**
   * There is no setter for levelValue.
   */
  public void setLevel(int level) {
    this.level = level;
  }

  public void setResolution(double res) {
    this.resolution = res;
  }

  public void setScale(double scale) {
    this.scale = scale;
  }

  @Override
  public String toString() {
    // levelValue is not included.
    return "LOD [level=" + level + ", resolution=" + resolution + ", scale="
        + scale + "]";
  }

}
