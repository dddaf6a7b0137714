package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import java.io.IOException;

/**
 * An AlgorithmicColorRamp is defined by two RGB colors and an algorithm. An algorithm defines the way
 * in which intermediate colors are calculated to create the ramp.
 */
public class AlgorithmicColorRamp extends ColorRamp {
  /**
   * The definition of the color ramp.
   */
  private RampDefinition rampDefinition;

  /**
   * Creates a color ramp with the provided from color, to color, and algorithm.
   * 
   * @param fromColor An int representing a color value.
   * @param toColor An int representing a color value.
   * @param algorithm The algorithm used for the color ramp.
   */
  public AlgorithmicColorRamp(int fromColor, int toColor, RampDefinition.Algorithm algorithm) {
    // "algorithmic" is the ramp type handed to ColorRamp.
    super("algorithmic");
    rampDefinition = new RampDefinition(fromColor, toColor, algorithm);
  }

  /**
   * Gets the algorithm for an algorithmic color ramp.
   * 
   * @return The algorithm for the algorithmic color ramp.
   */
  public RampDefinition.Algorithm getAlgorithm() {
    return rampDefinition.getAlgorithm();
  }

  /**
   * Gets the from color.
   * 
   * @return An int representing a color value.
   */
  public int getFromColor() {
    return rampDefinition.getFromColor();
  }

  /**
   * Gets the to color.
   * 
   * @return An int representing a color value.
   */
  public int getToColor() {
    return rampDefinition.getToColor();
  }

  /**
   * Sets the algorithm for an algorithmic color ramp.
   * 
   * @param algorithm The algorithm applied to the color ramp.
   */
  public void setAlgorithm(RampDefinition.Algorithm algorithm) {
    rampDefinition.setAlgorithm(algorithm);
  }

  /**
   * Sets the from color.
   * 
   * @param fromColor An int representing a color value.
   */
  public void setFromColor(int fromColor) {
    rampDefinition.setFromColor(fromColor);
  }

  /**
   * Sets the to color.
   * 
   * @param toColor An int representing a color value.
   */
  public void setToColor(int toColor) {
    rampDefinition.setToColor(toColor);
  }

  @Override
  protected void toJson(JsonGenerator writer) throws IOException {
    super.toJson(writer);
    // Ramp fields are written after the base fields, into the same object the caller opened.
    rampDefinition.toJson(writer);

  }

  @Override
  public String toString() {
    return "AlgorithmicColorRamp [rampDefinition=" + rampDefinition + "," + super.toString() + "]";
  }

  /**
   * Keeps the given definition itself, so the setters change that shared object. A null definition
   * makes every getter throw.
   */
  public AlgorithmicColorRamp(RampDefinition rampDefinition) {
    super("algorithmic");
    this.rampDefinition = rampDefinition;
  }

  /**
   * Reads the base fields through super, then builds the definition from "fromColor", "toColor"
   * and "algorithm".
   */
  public AlgorithmicColorRamp(JsonNode how) {
    super(how);

    // A missing color falls back to 0.
    int fromColor = GeometryJsonUtils.getColorField(how, "fromColor", 0);
    int toColor = GeometryJsonUtils.getColorField(how, "toColor", 0);
    RampDefinition.Algorithm algorithm = RampDefinition.Algorithm.fromString(GeometryJsonUtils.getStringField(how, "algorithm"));

    rampDefinition = new RampDefinition(fromColor, toColor, algorithm);
  }
}
