package com.esri.core.geodatabase;

import com.esri.core.internal.util.RuntimeInfo;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a geopackage file (.gpkg) and enables access to its vector and raster
 * layers.
 */
public final class Geopackage {
  private final Geodatabase geodatabase;

  static {
    // Runs once when the class loads, so the native library is ready before any Geodatabase is
    // opened.
    RuntimeInfo.getNativeLoader().initialize();
  }

  /**
   * Create an instance of geopackage
   * @param path - local path where geopackage is located
   * @throws FileNotFoundException - thrown when the provided path is invalid or does not exists
   */
  public Geopackage(String path) throws FileNotFoundException {
    // Rejects null up front with an explicit message rather than passing it on to Geodatabase.
    if (path == null) {
      throw new NullPointerException("Path cannot be null.");
    }

    geodatabase=new Geodatabase(path);
  }

  Geodatabase getGeodatabase() {
    return geodatabase;
  }

  /**
   * Dispose and release resources
   */
  public void dispose() {
    geodatabase.dispose();
  }

  /**
   * When the Java garbage collection is activated, the geopackage native
   * resources will be released automatically.
   */
  @Override
  protected void finalize() {
    // Collection calls dispose even when it was already called explicitly.
    dispose();
  }

  /**
   * Get feature tables inside the geopackage by name.
   * @param name - name of the feature table
   * @return specified GeopackageFeatureTable in the geopackage.
   */
  public GeopackageFeatureTable getGeopackageFeatureTable(String name) {
    // Builds a new table object on every call. The name is not checked against the layers here.
    return new GeopackageFeatureTable(name, this);
  }

  /**
   * Get all feature tables inside the geopackage.
   * @return list of GeopackageFeatureTable
   */
  public List<GeopackageFeatureTable> getGeopackageFeatureTables() {
    // Creates one table per layer name reported by the geodatabase. The list is empty if there are
    // none.
    List<GeopackageFeatureTable> tables=new ArrayList<GeopackageFeatureTable>();
    List<String> names=geodatabase.getLayerNames();
    for (String name : names) {
      tables.add(new GeopackageFeatureTable(name, this));
    }
    return tables;
  }

  /**
   * Get raster layer names inside the geopackage.
   * @return list of raster layer name
   */
  public List<String> getGeopackageRasterLayers() {
    return geodatabase.getRasterLayerNames();
  }

  /**
   * @return The handle of this object.
   */
  public long getHandle() {
    return geodatabase.getHandle();
  }

  /**
   * @return The path to the geopackage file (.gpkg) on disk.
   */
  public String getPath() {
    return geodatabase.getPath();
  }
}
