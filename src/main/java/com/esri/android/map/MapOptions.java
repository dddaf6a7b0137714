package com.esri.android.map;

/**
 * The basemap a MapView starts with: its type, and optionally the WGS84 center and the zoom level
 * the map goes to once the basemap layer has loaded.
 */
public class MapOptions {

  /** The basemaps a map can be given by type; each is one or more tiled map services. */
  public static enum MapType {
    STREETS("http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer"),
    TOPO("http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer"),
    SATELLITE("http://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer"),
    HYBRID("http://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer",
        "http://services.arcgisonline.com/ArcGIS/rest/services/Reference/World_Boundaries_and_Places/MapServer"),
    GRAY("http://services.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Light_Gray_Base/MapServer",
        "http://services.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Light_Gray_Reference/MapServer"),
    OCEANS("http://services.arcgisonline.com/ArcGIS/rest/services/Ocean_Basemap/MapServer"),
    NATIONAL_GEOGRAPHIC("http://services.arcgisonline.com/ArcGIS/rest/services/NatGeo_World_Map/MapServer"),
    /** OpenStreetMap tiles, added as an OpenStreetMapLayer rather than by URL. */
    OSM();

    private final String[] urls;

    private MapType(String... urls) {
      this.urls = urls;
    }

    /** The URLs of the basemap's layers, bottom first. */
    public String[] getUrls() {
      return urls.clone();
    }

    /**
     * The type of a name as a layout's mapoptions.maptype gives it ("topo", "national_geographic"),
     * ignoring case; an unknown name gives null.
     */
    public static MapType fromString(String name) {
      for (MapType type : values()) {
        if (type.name().equalsIgnoreCase(name.trim()))
          return type;
      }
      return null;
    }
  }

  MapType mapType;
  double centerLatitude;
  double centerLongitude;
  int zoomLevel;
  /** True until a center or zoom is set: the map then keeps its own extent. */
  boolean ignoreCenterAndZoom = true;

  public MapOptions(MapType mapType) {
    this.mapType = mapType;
  }

  /** The WGS84 point the map centers on when the basemap has loaded. */
  public void setCenter(double latitude, double longitude) {
    this.centerLatitude = latitude;
    this.centerLongitude = longitude;
    this.ignoreCenterAndZoom = false;
  }

  /** The level of detail of the basemap to show; beyond its last level the last is taken. */
  public void setZoom(int zoomLevel) {
    this.zoomLevel = zoomLevel;
    this.ignoreCenterAndZoom = false;
  }
}
