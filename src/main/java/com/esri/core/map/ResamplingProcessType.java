/*
 * Pairs each resampling method with a label and an integer code, and finds either one by a linear
 * scan that returns null on no match.
 */
package com.esri.core.map;

/**
 * Enumeration of the possible resampling methods.
 */
public enum ResamplingProcessType {
	  RSP_UNKNOWN("RSP_Unknown", -1),
	  RSP_BILINEAR_INTERPOLATION("RSP_BilinearInterpolation", 1),
	  RSP_CUBIC_CONVOLUTION("RSP_CubicConvolution", 2),
	  RSP_MAJORITY("RSP_Majority", 3),
	  RSP_Nearest_Neighbor("RSP_NearestNeighbor", 0);

	  private final String label;
	  private final int value;

	  ResamplingProcessType(String label, int value) {
	    this.label = label;
	    this.value = value;
	  }
	  /**
	   * Compares against the label, so passing RSP_BILINEAR_INTERPOLATION.toString() returns that
	   * constant, while the constant's own name or a null label gives null.
	   */
	  public static ResamplingProcessType fromString(String label) {
	    if (label != null) {
	      for (ResamplingProcessType opt : ResamplingProcessType.values()) {
	        if (label.equals(opt.label)) {
	          return opt;
	        }
	      }
	    }

	    return null;
	  }

	  /**
	   * Codes are distinct, so at most one constant matches; fromValue(0) returns
	   * RSP_Nearest_Neighbor.
	   */
	  public static ResamplingProcessType fromValue(int value) {
	    for (ResamplingProcessType opt : ResamplingProcessType.values()) {
	      if (value == opt.value) {
	        return opt;
	      }
	    }

	    return null;
	  }

	  public int toInt() {
	    return value;
	  }

	  public String toString() {
	    return label;
	  }
}
