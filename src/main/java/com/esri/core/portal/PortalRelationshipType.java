/*
 * Maps each relationship type to the string form that toString returns.
 */
package com.esri.core.portal;

import java.util.EnumSet;

public enum PortalRelationshipType {

  FEATURED_ITEMS2ITEM("FeaturedItems2Item"),
  WMA2CODE("WMA2Code"),
  MAP2SERVICE("Map2Service"),
  SERVICE2DATA("Service2Data"),
  MOBILE_APP2CODE("MobileApp2Code"),
  MAP2FEATURECOLLECTION("Map2FeatureCollection"); 

  String value;

  PortalRelationshipType(String str) {
    value = str;
  }

  /**
   * Scans all constants for an exact, case-sensitive match on that string. "Map2Service" yields
   * MAP2SERVICE, while "map2service" or null yields null.
   */
  static PortalRelationshipType fromString(String str) {
    EnumSet<PortalRelationshipType> set = EnumSet
        .allOf(PortalRelationshipType.class);

    for (PortalRelationshipType one : set) {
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
