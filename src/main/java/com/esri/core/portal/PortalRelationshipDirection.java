/*
 * Maps relationship directions to the lowercase strings "forward" and "reverse" that toString
 * returns.
 */
package com.esri.core.portal;

import java.util.EnumSet;

public enum PortalRelationshipDirection {
  FORWARD("forward"), REVERSE("reverse");

  String value;

  PortalRelationshipDirection(String str) {
    value = str;
  }

  /**
   * The lookup is case-sensitive: "Forward" or null returns null rather than throwing.
   */
  static PortalRelationshipDirection fromString(String str) {
    EnumSet<PortalRelationshipDirection> set = EnumSet
        .allOf(PortalRelationshipDirection.class);

    for (PortalRelationshipDirection one : set) {
      if (one.toString().equals(str))
        return one;
    }

    return null;
  }

  @Override
  public String toString() {
    return value;
  }
}
