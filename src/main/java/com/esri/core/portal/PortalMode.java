package com.esri.core.portal;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Enumeration of portal modes.
 */
public enum PortalMode {
  /**
   * Indicates that portal is in single tenant mode
   */
  SINGLE_TENANT("singletenant"),
  /**
   * Indicates that portal is in multi tenant mode
   */
  MULTI_TENANT("multitenant");

  /**
   * The text that fromString matches exactly and that toString returns.
   */
  String value;

  /**
   * private constructor for the enum class
   *
   * @param str
   *          the string representation of the mode
   */
  private PortalMode(String str) {
    value = str;
  }

  /**
   * construct PortalMode based from string representation
   *
   * @param str
   *          the string representation of the mode
   * @return the matching mode, or null if none matches
   */
  static PortalMode fromString(String str) {
    // Exact, case-sensitive match; "SingleTenant" would not match.
    EnumSet<PortalMode> set = EnumSet.allOf(PortalMode.class);
    Iterator<PortalMode> it = set.iterator();
    while (it.hasNext()) {
      PortalMode act = it.next();
      if (act.toString().equals(str)) {
        return act;
      }
    }
    // null for unknown text or null input.
    return null;
  }

  /**
   * @return string equivalent value
   */
  @Override
  public String toString() {
    return value;
  }
}
