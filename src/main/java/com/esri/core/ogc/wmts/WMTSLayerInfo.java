/*
 * Parsing handler for one WMTS layer in a capabilities document, collecting its identifier, WGS84
 * and CRS bounding boxes, styles, formats, resource URL templates and tile matrix set links.
 * startElement opens a pending object for boxes, styles and links, and nested tags and text are
 * forwarded to an open style or link handler. endElement files each finished object into its map
 * and clears it. The base classes keep the tag stack and collected text, so every override calls
 * its super method. The second constructor builds a minimal layer from a WebMapLayer without
 * parsing.
 */
package com.esri.core.ogc.wmts;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.wms.CrsInfo;
import com.esri.core.ogc.OwsDescription;
import com.esri.core.ogc.OwsItem;
import com.esri.core.ogc.ResourceUrlInfo;
import com.esri.core.portal.WebMapLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class WMTSLayerInfo extends OwsDescription {

  private WMTSServiceInfo serviceInfo;

  private WMTSStyle defaultStyle;
  List<WMTSLayerInfo> subLayers;

  private WMTSTileMatrixSetLink currentTileMatrixSetLink;
  private WMTSStyle currentStyle;

  String identifier = null;
  /**
   * Written only by setAbstract. The inherited getAbstract reads the value taken from Abstract
   * elements instead.
   */
  String abstractText = null;

  protected CrsInfo latlonExtent = null;
  /**
   * Non-null only between a WGS84BoundingBox start and end tag; while it is set, corner values go
   * to it rather than to currentExtent.
   */
  protected CrsInfo mCurWgs84Extent = null;
  private CrsInfo currentExtent;

  private Map<String, ResourceUrlInfo> resourceUrls = new HashMap<String, ResourceUrlInfo>();
  private List<CrsInfo> wgs84Extents = new ArrayList<CrsInfo>();
  /**
   * Keyed by the code CrsInfo.parseCode derives from the box name, so a later box with the same
   * code replaces an earlier one.
   */
  private Map<Integer, CrsInfo> extentsByWkid = new HashMap<Integer, CrsInfo>();
  private Map<String, WMTSStyle> stylesById = new HashMap<String, WMTSStyle>();
  private ArrayList<String> formats = new ArrayList<String>();
  private Map<String, WMTSTileMatrixSetLink> tileMatrixSetLinks = new HashMap<String, WMTSTileMatrixSetLink>();

  private String normalizeCrs(String crs) {
    String result = "";
    // Only EPSG names are kept, using the code after the last colon: "urn:ogc:def:crs:EPSG::3857"
    // becomes "EPSG:3857", while "CRS:84" or a non-numeric code yields an empty string.
    if (crs != null && crs.toLowerCase().contains("epsg")) {
      String tmp[] = crs.split(":");
      int wkid = 0;
      try {
        wkid = Integer.parseInt(tmp[tmp.length - 1]);
      } catch (NumberFormatException ex1) {
        // non-numeric code, wkid stays 0
      }
      // Boxes given either this code or the web Mercator constant therefore end up under one name.
      if (wkid == 900913)
        wkid = SpatialReference.WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE_10;
      if (wkid > 0)
        result = "EPSG:" + wkid;
    }
    return result;
  }

  private void readIdentifier(String id) {
    if (id != null && id.length() > 0) {
      int top = getStackSize();

      // Only an Identifier that is the sole open tag counts as the layer id; deeper Identifier
      // elements are ignored here.
      if (top == 1) { // layer id
        setTitle(id);
      }
    }
  }

  /**
   * An open WGS84 box takes precedence over a BoundingBox. The trimmed text is split on whitespace
   * into x then y, so "180 90" sets xmax 180 and ymax 90.
   */
  private void parseUpperCorner(String values) {
    Envelope e = null;
    if (mCurWgs84Extent != null) {
      e = mCurWgs84Extent.getEnvelope();
    } else if (currentExtent != null) {
      e = currentExtent.getEnvelope();
    }

    if (e != null) {
      String[] coord = values.trim().split("\\s+");
      e.setXMax(Double.parseDouble(coord[0]));
      e.setYMax(Double.parseDouble(coord[1]));
    }
  }

  /**
   * Mirrors parseUpperCorner for the minimum corner, so "-180 -90" sets xmin -180 and ymin -90.
   * Text with fewer than two numbers, or with non-numeric text, throws.
   */
  private void parseLowerCorner(String values) {
    Envelope e = null;
    if (mCurWgs84Extent != null) {
      e = mCurWgs84Extent.getEnvelope();
    } else if (currentExtent != null) {
      e = currentExtent.getEnvelope();
    }

    if (e != null) {
      String[] coord = values.trim().split("\\s+");
      e.setXMin(Double.parseDouble(coord[0]));
      e.setYMin(Double.parseDouble(coord[1]));
    }
  }

  /***
   * Construct WMTS layer info belonging to the given service.
   * 
   * @param serviceInfo
   */
  public WMTSLayerInfo(WMTSServiceInfo serviceInfo) {
    super();
    this.serviceInfo = serviceInfo;
  }

  /**
   * The list is created on first use, so getSubLayers returns null for a layer that never received
   * a sub-layer.
   */
  void addSubLayer(WMTSLayerInfo subLayer) {
    if (subLayers == null) {
      subLayers = new ArrayList<WMTSLayerInfo>();
    }
    subLayers.add(subLayer);
  }

  void setAbstract(String _abstract) {
    this.abstractText = _abstract;
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    // Text inside an open link or style also reaches that handler, while this layer keeps
    // collecting its own copy.
    if (currentTileMatrixSetLink != null) {
      currentTileMatrixSetLink.characters(ch, start, length);
    } else if (currentStyle != null) {
      currentStyle.characters(ch, start, length);
    }
    super.characters(ch, start, length);
  }

  @Override
  public void endElement(String qName) {
    String currentTagName = getCurrentTagName();
    // Tags nested in an open link or style are ended by that handler. The link's or style's own
    // closing tag falls through to the filing branches below.
    if (currentTileMatrixSetLink != null && !"TileMatrixSetLink".equals(currentTagName)) {
      currentTileMatrixSetLink.endElement(qName);
    } else if (currentStyle != null && !"Style".equals(currentTagName)) {
      currentStyle.endElement(qName);
    } else if (currentTagName.equals("Identifier")) {
      readIdentifier(mData.toString().trim());
    } else if (currentTagName.equals("LowerCorner")) {
      parseLowerCorner(mData.toString());
    } else if (currentTagName.equals("UpperCorner")) {
      parseUpperCorner(mData.toString());
    } else if (currentTagName.equals("WGS84BoundingBox")) {
      if (mCurWgs84Extent != null) {
        wgs84Extents.add(mCurWgs84Extent);
        mCurWgs84Extent = null;
      }
    } else if ("BoundingBox".equals(currentTagName)) {
      if (currentExtent != null) {
        int wkid = CrsInfo.parseCode(currentExtent.getName());
        extentsByWkid.put(wkid, currentExtent);
        currentExtent = null;
      }
    } else if ("Style".equals(currentTagName)) {
      if (currentStyle != null) {
        stylesById.put(currentStyle.getIdentifier(), currentStyle);
        currentStyle = null;
      }
    } else if ("Format".equals(currentTagName)) {
      // Format text is stored untrimmed, in document order, and duplicates are kept.
      formats.add(mData.toString());
    } else if ("TileMatrixSetLink".equals(currentTagName)) {
      if (currentTileMatrixSetLink != null) {
        tileMatrixSetLinks.put(currentTileMatrixSetLink.getTileMatrixSetIdentifier(),
            currentTileMatrixSetLink);
        currentTileMatrixSetLink = null;
      }
    }
    // Called for every tag, so this layer's stack pops in step with the start tags it pushed,
    // delegated ones included.
    super.endElement(qName);
  }

  public WMTSStyle getDefaultStyle() {
    // With no style marked isDefault, whichever style the HashMap yields first is taken and
    // cached, which need not follow document order.
    if (defaultStyle == null && !stylesById.isEmpty()) {
      // if no default is specified, take first
      defaultStyle = stylesById.values().iterator().next();
    }
    return defaultStyle;
  }

  /**
   * Gets the extent of this WMTS layer in the specified coordinate reference system (CRS).
   * 
   * @param wkid The CRS identifier as a WKID. Reference: SpatialReference
   * @return The bounding box of this layer.
   */
  public CrsInfo getExtentByWkid(int wkid) {
    return this.extentsByWkid.get(wkid);
  }

  public List<CrsInfo> getExtents() {
    return new ArrayList<CrsInfo>(this.extentsByWkid.values());
  }

  public List<String> getFormats() {
    // Returns the live list, unlike the map-backed getters, which return copies.
    return formats;
  }

  public String getIdentifier() {
    return identifier;
  }

  /**
   * Get resource URL for specified resource type and format.
   * 
   * @param resourceType
   * @param format
   * @return resource info for specified type and format
   */
  public ResourceUrlInfo getResourceUrlByTypeAndFormat(String resourceType, String format) {
    // The key joins type and format with a colon, as addResourceUrl does, so "tile" and
    // "image/png" give "tile:image/png".
    String key = resourceType + ":" + format;
    return resourceUrls.get(key);
  }

  /**
   * Get all resource URLs.
   * 
   * @return resource URL list
   */
  public List<ResourceUrlInfo> getResourceUrls() {
    return new ArrayList<ResourceUrlInfo>(resourceUrls.values());
  }

  public WMTSServiceInfo getServiceInfo() {
    return serviceInfo;
  }

  public WMTSStyle getStyleById(String id) {
    return stylesById.get(id);
  }

  public List<String> getStyleIds() {
    return new ArrayList<String>(stylesById.keySet());
  }

  public List<WMTSStyle> getStyles() {
    return new ArrayList<WMTSStyle>(stylesById.values());
  }

  /**
   * Gets the child layers under this WMTS layer.
   * 
   * @return The child layers under this WMTS layer.
   */
  public List<WMTSLayerInfo> getSubLayers() {
    return subLayers;
  }

  public List<String> getTileMatrixSetIds() {
    return new ArrayList<String>(tileMatrixSetLinks.keySet());
  }

  public WMTSTileMatrixSetLink getTileMatrixSetLinkById(String id) {
    return tileMatrixSetLinks.get(id);
  }

  public List<WMTSTileMatrixSetLink> getTileMatrixSetLinks() {
    return new ArrayList<WMTSTileMatrixSetLink>(tileMatrixSetLinks.values());
  }

  public List<CrsInfo> getWgs84Extents() {
    return wgs84Extents;
  }

  @Override
  public void startElement(String qName, Attributes attrs) {
    // The base push runs first, so every tag, delegated ones included, lands on this layer's
    // stack.
    super.startElement(qName, attrs);
    if ("WGS84BoundingBox".equals(qName)) {
      mCurWgs84Extent = new CrsInfo();
      mCurWgs84Extent.setName(CrsInfo.crs84);
      mCurWgs84Extent.setEnvelope(new Envelope());
    } else if ("BoundingBox".equals(qName)) {
      currentExtent = new CrsInfo();
      currentExtent.setEnvelope(new Envelope());
      applyBoundingBoxCrs(attrs);
    } else if ("ResourceURL".equals(qName)) {
      addResourceUrl(attrs);
    } else if ("Style".equals(qName)) {
      String isDefault = attrs.getValue("isDefault");
      boolean defaultFlag = false;
      // Only the exact text "true" marks a default; when several styles carry it, the last one
      // opened wins.
      if (isDefault != null && isDefault.equals("true")) {
        defaultFlag = true;
      }
      // The Style start tag is not forwarded, so the style handler sees its Identifier as its sole
      // open tag.
      currentStyle = new WMTSStyle(defaultFlag);
      if (defaultFlag) {
        defaultStyle = currentStyle;
      }
    } else if ("TileMatrixSetLink".equals(qName)) {
      // As with Style, the link handler starts with an empty stack and receives only the tags
      // nested inside it.
      currentTileMatrixSetLink = new WMTSTileMatrixSetLink();
    } else {
      // Other tags go to an open link first, then to an open style; outside both, only this
      // layer's stack records them.
      if (currentTileMatrixSetLink != null) {
        currentTileMatrixSetLink.startElement(qName, attrs);
      } else if (currentStyle != null) {
        currentStyle.startElement(qName, attrs);
      }
    }
  }

  private void applyBoundingBoxCrs(Attributes attrs) {
    if (currentExtent != null) {
      String crs = attrs.getValue("crs");
      crs = normalizeCrs(crs);
      currentExtent.setName(crs);
    }
  }

  void setTitle(String title) {
    this.identifier = title;
  }

  void setLatlonExtent(CrsInfo latlonExtent) {
    this.latlonExtent = latlonExtent;
  }

  private void addResourceUrl(Attributes attrs) {
    String format = attrs.getValue("format");
    String resourceType = attrs.getValue("resourceType");
    String template = attrs.getValue("template");
    // A missing attribute becomes the text "null" in the key, and a repeated type and format pair
    // replaces the earlier template.
    String key = resourceType + ":" + format;
    ResourceUrlInfo rui = new ResourceUrlInfo(format, resourceType, template);
    resourceUrls.put(key, rui);
  }

  public WMTSLayerInfo(WMTSServiceInfo serviceInfo, WebMapLayer layer) {
    super();
    this.serviceInfo = serviceInfo;

    // Builds one style named "default", a single format entry "dummy" and one tile matrix set link
    // keyed by the layer's tile matrix set id, which is the same key WMTSServiceInfo uses for the
    // set.
    identifier = layer.getWmtsLayerId();
    defaultStyle = new WMTSStyle();
    stylesById.put(defaultStyle.getIdentifier(), defaultStyle);
    formats.add("dummy");
    WMTSTileMatrixSetLink tml = new WMTSTileMatrixSetLink();
    tml.setTileMatrixSetIdentifier(layer.getWmtsTileMatrixSetId());
    tileMatrixSetLinks.put(layer.getWmtsTileMatrixSetId(), tml);
  }

}
