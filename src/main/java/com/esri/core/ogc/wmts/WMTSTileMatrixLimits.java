/*
 * Holds the minimum and maximum tile row and column for one tile matrix, plus that matrix's
 * identifier. The package-private setters are filled by WMTSTileMatrixSetLink during parsing, and
 * the public getters expose the values afterwards. Unset bounds stay 0 and the identifier stays
 * null.
 */
package com.esri.core.ogc.wmts;

public class WMTSTileMatrixLimits {

  private int maxTileCol;
  private int maxTileRow;

  private int minTileCol;
  private int minTileRow;
  /**
   * The link uses this value as the map key for these limits.
   */
  private String tileMatrixIdentifier;

  void setTileMatrixIdentifier(String tileMatrixIdentifier) {
    this.tileMatrixIdentifier = tileMatrixIdentifier;
  }

  void setMaxTileRow(int maxTileRow) {
    this.maxTileRow = maxTileRow;
  }

  void setMinTileCol(int minTileCol) {
    this.minTileCol = minTileCol;
  }

  void setMaxTileCol(int maxTileCol) {
    this.maxTileCol = maxTileCol;
  }

  public int getMaxTileCol() {
    return maxTileCol;
  }

  public int getMaxTileRow() {
    return maxTileRow;
  }

  public int getMinTileCol() {
    return minTileCol;
  }

  public int getMinTileRow() {
    return minTileRow;
  }

  public String getTileMatrixIdentifier() {
    return tileMatrixIdentifier;
  }

  void setMinTileRow(int minTileRow) {
    this.minTileRow = minTileRow;
  }
}
