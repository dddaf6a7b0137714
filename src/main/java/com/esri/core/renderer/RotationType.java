package com.esri.core.renderer;

import java.util.Locale;

/**
 * An enumeration is used to define type of the rotation.
 * 
 */
public enum RotationType {
  ARITHMETIC, GEOGRAPHIC;

  /**
   * Matches constant names ignoring case, so "Geographic" gives GEOGRAPHIC. Null or unknown input
   * returns null.
   */
  public static RotationType fromString(String s) {
    if (s == null) {
      return null;
    } else {
      RotationType[] l = RotationType.values();
      for (RotationType c : l)
        if (s.equalsIgnoreCase(c.toString()))
          return c;
      return null;
    }
  }

  public String getValue() {
    // The fixed English locale keeps the output stable under locales such as Turkish, where
    // default lowercasing changes the letter 'I'.
    return name().toLowerCase(Locale.ENGLISH);
  }
}
