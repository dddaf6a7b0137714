/*
 * Parses a TileMatrixSetLink element and collects its per-matrix limits. A WMTSTileMatrixLimits
 * object is created when a TileMatrixLimits element starts, filled from its child elements, and
 * stored under its TileMatrix text when it closes. Child values that arrive outside a limits block
 * are ignored.
 */
package com.esri.core.ogc.wmts;

import com.esri.core.ogc.OwsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class WMTSTileMatrixSetLink extends OwsItem {

  private WMTSTileMatrixLimits currentLimits;
  private String tileMatrixSetIdentifier;
  private Map<String, WMTSTileMatrixLimits> tileMatrixLimitsById = new HashMap<>();

  void setTileMatrixSetIdentifier(String tileMatrixSetIdentifier) {
    this.tileMatrixSetIdentifier = tileMatrixSetIdentifier;
  }

  @Override
  public void endElement(String uri) {
    final String name = getCurrentTagName();

    // -------------------------------------------------------------------------
    // Save the text elements
    // -------------------------------------------------------------------------
    if ("TileMatrixSet".equals(name)) {

      // The identifier is stored untrimmed.
      setTileMatrixSetIdentifier(mData.toString());
    } else if ("TileMatrixLimits".equals(uri)) {
      // end limits
      if (currentLimits != null) {
        // Limits with a repeated matrix identifier replace the earlier entry.
        tileMatrixLimitsById.put(currentLimits.getTileMatrixIdentifier(), currentLimits);
        currentLimits = null;
      }
    } else if ("TileMatrix".equals(name)) {

      if (currentLimits != null) {
        currentLimits.setTileMatrixIdentifier(mData.toString());
      }
    } else if ("MinTileRow".equals(name)) {

      if (currentLimits != null) {
        // Non-integer text throws NumberFormatException from parseInt.
        currentLimits.setMinTileRow(Integer.parseInt(mData.toString()));
      }
    } else if ("MaxTileRow".equals(name)) {

      if (currentLimits != null) {
        currentLimits.setMaxTileRow(Integer.parseInt(mData.toString()));
      }
    } else if ("MinTileCol".equals(name)) {

      if (currentLimits != null) {
        currentLimits.setMinTileCol(Integer.parseInt(mData.toString()));
      }
    } else if ("MaxTileCol".equals(name)) {

      if (currentLimits != null) {
        currentLimits.setMaxTileCol(Integer.parseInt(mData.toString()));
      }
    }
    super.endElement(uri);
  }

  public List<String> getTileMatrixIds() {
    // The ids follow HashMap order, not document order.
    return new ArrayList<>(tileMatrixLimitsById.keySet());
  }

  public WMTSTileMatrixLimits getTileMatrixLimitsById(String id) {
    return tileMatrixLimitsById.get(id);
  }

  public String getTileMatrixSetIdentifier() {
    return tileMatrixSetIdentifier;
  }

  @Override
  public void startElement(String uri, Attributes attributes) {
    super.startElement(uri, attributes);

    if ("TileMatrixLimits".equals(uri)) {
      currentLimits = new WMTSTileMatrixLimits();
    }
  }
}
