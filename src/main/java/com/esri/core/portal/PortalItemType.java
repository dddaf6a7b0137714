package com.esri.core.portal;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Enumeration that defines the type of a PortalItem.
 */
public enum PortalItemType {
  /**
   * A ArcMap map document.
   */
  MAP_DOCUMENT("Map Document"),
  /**
   * An ArcGIS Explorer map document.
   */
  EXPLORER_MAP("Explorer Map"),
  /**
   * An ArcGIS Explorer globe document.
   */
  GLOBE_DOCUMENT("Globe Document"),
  /**
   * A scene document.
   */
  SCENE_DOCUMENT("Scene Document"),
  /**
   * A published map.
   */
  PUBLISHED_MAP("Published Map"),
  /**
   * A map package.
   */
  MAP_PACKAGE("Map Package"),
  /**
   * A geoprocessing package.
   */
  GEOPROCESSING_PACKAGE("Geoprocessing Package"),
  /**
   * A locator package.
   */
  LOCATOR_PACKAGE("Locator Package"),
  /**
   * A tile package.
   */
  TILE_PACKAGE("Tile Package"),
  /**
   * A Windows Mobile package.
   */
  WINDOWS_MOBILE_PACKAGE("Windows Mobile Package"),
  /**
   * A desktop application template.
   */
  DESKTOP_APPLICATION_TEMPLATE("Desktop Application Template"),
  /**
   * The map template.
   */
  MAP_TEMPLATE("Map Template"),
  /**
   * A code sample.
   */
  CODE_SAMPLE("Code Sample"),
  /**
   * A geoprocessing sample.
   */
  GEOPROCESSING_SAMPLE("Geoprocessing Sample"),
  /**
   * A map layer.
   */
  LAYER("Layer"),
  /**
   * Layer package.
   */
  LAYER_PACKAGE("Layer Package"),
  /**
   * A layer for ArcGIS Explorer.
   */
  EXPLORER_LAYER("Explorer Layer"),
  /**
   * A desktop add-in.
   */
  DESKTOP_ADD_IN("Desktop Add In"),
  /**
   * An ArcGIS Explorer add-in.
   */
  EXPLORER_ADD_IN("Explorer Add In"),
  /**
   * A map service.
   */
  MAP_SERVICE("Map Service"),
  /**
   * Geocoding service.
   */
  GEOCODING_SERVICE("Geocoding Service"),
  /**
   * Network analysis service.
   */
  NETWORK_ANALYSIS_SERVICE("Network Analysis Service"),
  /**
   * A globe service.
   */
  GLOBE_SERVICE("Globe Service"),
  /**
   * A geoprocessing service.
   */
  GEOPROCESSING_SERVICE("Geoprocessing Service"),
  /**
   * A geodata service.
   */
  GEODATA_SERVICE("Geodata Service"),
  /**
   * An image service.
   */
  IMAGE_SERVICE("Image Service"),
  /**
   * A geometry service.
   */
  GEOMETRY_SERVICE("Geometry Service"),
  /**
   * A feature service.
   */
  FEATURE_SERVICE("Feature Service"),
  /**
   * Keyhole Markup Language (KML).
   */
  KML("KML"),
  /**
   * Web Map Service standard.
   */
  WMS("WMS"),
  /**
   * Web map tile service standard.
   */
  WMTS("WMTS"),
  /**
   * A Web Map.
   */
  WEBMAP("Web Map"),
  /**
   * Web Mapping Application.
   */
  WEB_MAPPING_APPLICATION("Web Mapping Application"),
  /**
   * Mobile Application.
   */
  MOBILE_APPLICATION("Mobile Application"),
  /**
   * Code Attachment.
   */
  CODE_ATTACHMENT("Code Attachment"),
  /**
   * Featured Items.
   */
  FEATURED_ITEMS("Featured Items"),
  /**
   * Feature Collection.
   */
  FEATURE_COLLECTION("Feature Collection"),
  /**
   * Feature Collection Template
   */
  FEATURE_COLLECTION_TEMPLATE("Feature Collection Template"),

  /**
   * Symbol Set.
   */
  SYMBOL_SET("Symbol Set"),
  /**
   * Color Set.
   */
  COLOR_SET("Color Set"),

  /**
   * Collection Definition.
   */
  COLLECTION_DEFINITION("Collection Definition"),

  /**
   * Image.
   */
  IMAGE("Image"),
  /**
   * Microsoft Word.
   */
  MICROSOFT_WORD("Microsoft Word"),
  /**
   * Microsoft PowerPoint.
   */
  MICROSOFT_POWERPOINT("Microsoft Powerpoint"),
  /**
   * Microsoft Excel.
   */
  MICROSOFT_EXCEL("Microsoft Excel"),
  /**
   * Microsoft Visio document.
   */
  MICROSOFT_VISIO("Visio Document"),

  /**
   * Document Link
   */
  DOCUMENT_LINK("Document Link"),

  /**
   * PDF.
   */
  PDF("PDF"),
  /**
   * Other.
   */
  OTHER("Other"),

  /**
   * Template
   */
  TEMPLATE("Template"),


  /**
   * Project
   */
  PROJECT("Project"),

  /**
   * Operation View
   */
  OPERATION_VIEW("Operation View"),

  /**
   * Operation Dashboard Add-In
   */
  OPERATIONS_DASHBOARD_ADDIN("Operations Dashboard Add-in");

  /**
   * This label is both what toString returns and what fromString matches against. Changing a label
   * changes which portal strings are recognized.
   */
  String label;

  /**
   * private constructor for enum class
   *
   * @param str
   *          the string representation of the type
   */
  private PortalItemType(String str) {
    label = str;
  }

  /**
   * construct PortalItemType based from string representation
   *
   * @param str
   *          the string representation of the type
   * @return the matching type, or null if none matches
   */
  static PortalItemType fromString(String str) {
    // Returns WEBMAP for "Web Map" before the scan.
    if ("Web Map".equals(str)) {
      return WEBMAP;
    }
    // Scans in declaration order and returns the first label that matches exactly, case included.
    // For example, "Microsoft Powerpoint" matches but "Microsoft PowerPoint" does not.
    EnumSet<PortalItemType> set = EnumSet.allOf(PortalItemType.class);
    Iterator<PortalItemType> it = set.iterator();
    while (it.hasNext()) {
      PortalItemType act = it.next();
      if (act.toString().equals(str)) {
        return act;
      }
    }
    // Unknown text and null both give null, which PortalItem stores as its type.
    return null;
  }

  /**
   * @return string equivalent value
   */
  @Override
  public String toString() {
    return label;
  }
}
