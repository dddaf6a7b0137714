package com.esri.core.tasks.na;

/**
 * Geometry output representation type for routes.
 */
public enum NAOutputLine {
  NONE("esriNAOutputLineNone"),
  STRAIGHT("esriNAOutputLineStraight"),
  TRUE_SHAPE("esriNAOutputLineTrueShape"),

  /**
   * The output route geometry will match the network geometry. All original 
   * vertices in the network data set will be returned along with linear 
   * referencing information (M-values) on the output PolyLine.
   */
  TRUE_SHAPE_WITH_MEASURE("esriNAOutputLineTrueShapeWithMeasure");

  
  /**
   * Wire string, returned by toString rather than the constant name.
   */
  String mType;

  private NAOutputLine(String singleType) {
    mType = singleType;
  }
  
  /**
   * Parses a <code>NAOutputLine</code> from its string representation.
   * @param lineType The string representation of <code>NAOutputLine</code>.
   * @return The <code>NAOutputLine</code> that matches the string representation;
   * null if the string does not match any <code>NAOutputLine</code> value.
   */
  public static NAOutputLine get(String lineType) {
    NAOutputLine[] all = values();
    // Match is exact and case-sensitive. A null or unknown input gives null.
    for (NAOutputLine singleType : all) {
      if (singleType.mType.equals(lineType))
        return singleType;
    }

    // return null to say "invalid"
    return null;
  }

  @Override
  public String toString() {
    return mType;
  }
}
