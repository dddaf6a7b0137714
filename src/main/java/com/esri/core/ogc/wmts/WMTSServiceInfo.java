/*
 * Holds a WMTS service's title, abstract, version and URL, together with its layers and tile
 * matrix sets. Layers and sets are kept in maps by identifier, so adding a duplicate identifier
 * replaces the earlier entry. The object is filled either by fetch, where a CapabilitiesTask reads
 * the capabilities in the chosen mode, or by the WebMapLayer constructor, which builds a single
 * tile matrix set and layer. List getters return fresh copies of the map values in no set order.
 */
package com.esri.core.ogc.wmts;

import com.esri.core.internal.tasks.wmts.CapabilitiesInput;
import com.esri.core.internal.tasks.wmts.CapabilitiesTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMapLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WMTSServiceInfo {

  private String title;
  private String abstractText;
  private String version;
  private String kvpTileRequestUrl;

  private String serviceUrl;

  private Map<String, WMTSLayerInfo> layerInfos = new HashMap<String, WMTSLayerInfo>();
  private Map<String, WMTSTileMatrixSet> tileMatrixSets = new HashMap<String, WMTSTileMatrixSet>();

  public WMTSServiceInfo() {
    super();
  }

  public WMTSServiceInfo(WebMapLayer layer) {
    super();
    // Field initializers have already created both maps when this runs, so initFromLayer can fill
    // them.
    initFromLayer(layer);
  }

  private void setServiceUrl(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  /**
   * Fetch WMTS service information from a service URL in REST mode
   * 
   * @param serviceUrl
   */
  public static WMTSServiceInfo fetch(String serviceUrl) throws Exception,
      ParserConfigurationException, SAXException {
    // Uses no credentials and REST mode; both shorter overloads lead to the three-argument fetch.
    return fetch(serviceUrl, null, WMTSServiceMode.REST);
  }

  public void addLayer(String identifier, WMTSLayerInfo layerInfo) {
    this.layerInfos.put(identifier, layerInfo);
  }

  public void addTileMatrixSet(String identifier, WMTSTileMatrixSet tms) {
    this.tileMatrixSets.put(identifier, tms);
  }

  public String getAbstract() {
    return this.abstractText;
  }

  public WMTSLayerInfo getLayerInfo(String identifier) {
    return layerInfos.get(identifier);
  }

  public List<WMTSLayerInfo> getLayerInfos() {
    return new ArrayList<WMTSLayerInfo>(layerInfos.values());
  }

  public String getServiceUrl() {
    return serviceUrl;
  }

  public WMTSTileMatrixSet getTileMatrixSet(String identifier) {
    return tileMatrixSets.get(identifier);
  }

  public List<WMTSTileMatrixSet> getTileMatrixSets() {
    return new ArrayList<WMTSTileMatrixSet>(tileMatrixSets.values());
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * Gets the version specification from WMTS service capabilities.
   */
  public String getVersion() {
    return this.version;
  }

  public void setAbstract(String abs) {
    this.abstractText = abs;
  }

  public void setKVPTileRequestURL(String kvpTileRequestUrl) {
    this.kvpTileRequestUrl = kvpTileRequestUrl;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setVersion(String _version) {
    this.version = _version;
  }

  @Override
  public String toString() {
    return "[" + title + ", " + abstractText + "]";
  }

  private void initFromLayer(WebMapLayer layer) {
    String tileMatrixSetId = layer.getWmtsTileMatrixSetId();
    // The set and the layer's tile matrix set link share this identifier, so getTileMatrixSet with
    // the link's identifier finds this set.
    WMTSTileMatrixSet tms = new WMTSTileMatrixSet(layer.getExtent(), layer.getTileInfo(),
        tileMatrixSetId);

    tileMatrixSets.put(tileMatrixSetId, tms);

    // The layer receives this service, so its getServiceInfo leads back here.
    WMTSLayerInfo layerInfo = new WMTSLayerInfo(this, layer);

    layerInfos.put(layer.getWmtsLayerId(), layerInfo);
  }

  /**
   * Fetch WMTS service information from a service URL in REST mode
   * 
   * @param serviceUrl
   * @param credentials
   */
  public static WMTSServiceInfo fetch(String serviceUrl, UserCredentials credentials)
      throws Exception, ParserConfigurationException, SAXException {
    return fetch(serviceUrl, credentials, WMTSServiceMode.REST);
  }

  /**
   * Fetch WMTS service information from a service URL
   * 
   * @param serviceUrl
   * @param credentials
   * @param mode
   */
  public static WMTSServiceInfo fetch(String serviceUrl, UserCredentials credentials,
      WMTSServiceMode mode) throws Exception, ParserConfigurationException, SAXException {
    // The mode reaches the request only through the CapabilitiesInput handed to CapabilitiesTask.
    CapabilitiesInput input = new CapabilitiesInput();
    input.setServiceMode(mode);
    CapabilitiesTask task = new CapabilitiesTask(input, serviceUrl, credentials);
    WMTSServiceInfo result = task.fetchCapabilities();
    // The URL setter is private, so this is where a fetched result receives its serviceUrl, always
    // the URL passed in.
    result.setServiceUrl(serviceUrl);
    return result;
  }

}
