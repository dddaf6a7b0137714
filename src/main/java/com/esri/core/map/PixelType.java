/*
 * Maps each pixel type to a text label and an integer code, with linear lookups by either one that
 * return null when nothing matches.
 */
package com.esri.core.map;

/**
 * Enumeration of the possible pixel types that can be stored.
 */
public enum PixelType {
	  C128("C128", -3),
	  C64("C64", -2),
	  F32("F32", 9),
	  F64("F64", 10),
	  S16("S16", 6),
	  S32("S32", 8),
	  S8("S8", 4),
	  U1("U1", 0),
	  U16("U16",  5),
	  U2("U2", 1),
	  U32("U32",  7),
	  U4("U4",  2),
	  U8("U8",  3),
	  UNKNOWN("Unknown", -1);

	  private final String label;
	  private final int value;

	  PixelType(String label, int value) {
	    this.label = label;
	    this.value = value;
	  }
	  /**
	   * Matching is exact and case-sensitive against the label, not the constant name, so
	   * fromString("Unknown") gives UNKNOWN while "UNKNOWN" or a null label gives null.
	   */
	  public static PixelType fromString(String label) {
	    if (label != null) {
	      for (PixelType opt : PixelType.values()) {
	        if (label.equals(opt.label)) {
	          return opt;
	        }
	      }
	    }

	    return null;
	  }

	  public static PixelType fromValue(int value) {
	    for (PixelType opt : PixelType.values()) {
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
