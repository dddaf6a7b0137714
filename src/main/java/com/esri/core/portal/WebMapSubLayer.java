package com.esri.core.portal;

import com.esri.core.map.FeatureSet;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * WebMapSubLayer represents a sublayer in group layer in the webmap.
 */
public class WebMapSubLayer {
  String layerDefinition;
  FeatureSet featureSet;
  String layerUrl;
  WebMapPopupInfo popupInfo;
  String title;
  String name;
  /**
   * showLegendSet tells an explicit "showLegend": false apart from a missing key, since both leave
   * showLegend false.
   */
  boolean showLegend = false;
  boolean showLegendSet = false;
  /**
   * Stays -1 when the JSON has no "id" or its value is not an integer.
   */
  int layerId = -1;
  String legendUrl;

  /**
   * Instances are only built by fromJson.
   */
  private WebMapSubLayer() {
  }

  boolean isShowLegendSet() {
    return showLegendSet;
  }

  /**
   * Gets the FeatureSet used by the sublayer.
   * 
   * @return The FeatureSet used by the selected sublayer.
   */
  public FeatureSet getFeatureSet() {
    return featureSet;
  }

  /**
   * Gets the JSON layer definition of the selected sublayer.
   * 
   * @return A string containing the layer definition.
   */
  public String getLayerDefinition() {
    return layerDefinition;
  }

  /**
   * Gets the layer ID of the sublayer.
   * 
   * @return An int containing the layer ID.
   */
  public int getLayerId() {
    return layerId;
  }

  /**
   * Gets the layer URL of the sublayer.
   * 
   * @return A string containing the layer URL.
   */
  public String getLayerURL() {
    return layerUrl;
  }

  /**
   * Gets the legend URL of the sublayer.
   * 
   * @return A string containing the legend URL.
   */
  public String getLegendURL() {
    return legendUrl;
  }

  /**
   * Gets the name of the sublayer.
   * 
   * @return A string containing the layer name.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the title of the sublayer.
   * 
   * @return The title of the sublayer.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Gets the popupinfo of the sublayer.
   * 
   * @return The WebMapPopupInfo of the sublayer.
   */
  public WebMapPopupInfo getWebMapPopupInfo() {
    return popupInfo;
  }

  /**
   * Checks if the sublayer's legend is visible.
   * 
   * @return true if the sublayer's legend is visible; false otherwise.
   */
  public boolean isShowLegend() {
    return showLegend;
  }

  /**
   * Sets the name of the sublayer.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the title of the sublayer.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Expects the parser on the sublayer's START_OBJECT and leaves it on the matching END_OBJECT. A
   * null parser or any other current token gives null.
   */
  static WebMapSubLayer fromJson(JsonParser jsonParser) throws PortalException, IOException {
    if (jsonParser == null || jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      return null;
    }
    WebMapSubLayer subLayer = new WebMapSubLayer();
    // Each pass starts on a field name. Every branch must consume the whole value so that the next
    // token is the next field name.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {// next field name or 'close bra'
      String fieldName = jsonParser.getCurrentName();
      JsonToken currToken = jsonParser.nextToken();
      // A non-integer "id" matches no later branch, so it is skipped and layerId keeps -1.
      if ("id".equals(fieldName) && currToken == JsonToken.VALUE_NUMBER_INT) {
        subLayer.layerId = jsonParser.getIntValue();
      } else if ("layerUrl".equals(fieldName)) {
        subLayer.layerUrl = jsonParser.getText();
      } else if ("popupInfo".equals(fieldName)) {
        subLayer.popupInfo = WebMapPopupInfo.fromJson(jsonParser);
      } else if ("featureSet".equals(fieldName)) {
        subLayer.featureSet = FeatureSet.fromJson(jsonParser, true);
      } else if ("layerDefinition".equals(fieldName)) {
        // The layer definition is read as a tree and kept as its JSON text rather than as an
        // object.
        subLayer.layerDefinition = new ObjectMapper().readTree(jsonParser).toString();
      } else if ("showLegend".equals(fieldName)) {
        // A showLegend value, even false, marks the flag as set.
        subLayer.showLegend = jsonParser.getBooleanValue();
        subLayer.showLegendSet = true;
      } else if ("title".equals(fieldName)) {
        subLayer.title = jsonParser.getText();
      } else if ("name".equals(fieldName)) {
        subLayer.name = jsonParser.getText();
      } else if ("legendURL".equals(fieldName)) {
        // The key is matched as "legendURL", with URL in capitals.
        subLayer.legendUrl = jsonParser.getText();
      } else {
        // all the other keys should be ignored.
        jsonParser.skipChildren();
      }
    }// while

    return subLayer;
  }
}
