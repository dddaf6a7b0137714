/*
 * Fetches a map service's legend from its /legend endpoint and attaches decoded legend images to
 * the matching layer infos. Layer infos are first indexed by id. While the response streams, each
 * legend entry with both a label and imageData becomes a Legend, and the list is set on the info
 * whose id matches the layerId read before that legend array. It returns true on success or when
 * there are no layer infos, and false when the response is not an object; the parser is closed on
 * every path after the fetch.
 */
package com.esri.core.internal.legend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Legend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class LegendTask extends ServiceTask {
  private static final long serialVersionUID = 1L;

  private ArcGISLayerInfo[] layerInfos;

  public LegendTask(ArcGISLayerInfo[] layerInfos, String url, UserCredentials credentials) {
    this(layerInfos, url, credentials, null);
  }

  public LegendTask(ArcGISLayerInfo[] layerInfos, String url, UserCredentials credentials,
      TaskListener<Boolean> listener) {
    super(null, url, credentials, listener);
    this.layerInfos = layerInfos;
  }

  @Override
  public Object execute() throws IOException {
    return fetchLegend();
  }

  public Boolean fetchLegend() throws IOException {
    if (layerInfos == null || layerInfos.length == 0)
      return true;
    Map<Integer, ArcGISLayerInfo> legendLayers = new HashMap<Integer, ArcGISLayerInfo>();
    for (ArcGISLayerInfo layerInfo : layerInfos) {
      if (layerInfo != null) {
        // Null entries are skipped, and with a repeated id the later info wins.
        legendLayers.put(layerInfo.getId(), layerInfo);
      }
    }

    String legendUrl = serviceURL + "/legend";
    JsonParser parser = JsonRequestHandler.fetchJsonWithCredentials(legendUrl, null, super.getServiceCredentials());
    try {

    if (!GeometryJsonUtils.isStartObject(parser))
      return false;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Purgeable bitmaps let the system reclaim pixel memory of legend images under memory
    // pressure.
    options.inPurgeable = true;

    // Carries the id from a layerId field to the legend array that follows it in the same layer
    // object.
    int layerId = -1;
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("layers".equals(fieldName) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          // Walks the fields of one layer object in the layers array.
          while (parser.nextToken() != JsonToken.END_OBJECT) {

            // A fresh list is made for each field, so each legend array fills its own list.
            List<Legend> legendList = new ArrayList<Legend>();
            String layerField = parser.getCurrentName();
            parser.nextToken();
            if ("layerId".equals(layerField)) {
              layerId = parser.getIntValue();
            } else if ("legend".equals(layerField)) {
              if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                  byte[] bytes = null;
                  String label = null;
                  while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String legendField = parser.getCurrentName();
                    parser.nextToken();
                    if ("label".equals(legendField)) {
                      label = parser.getText();
                    } else if ("imageData".equals(legendField)) {
                      // Jackson decodes the base64 text of imageData into raw bytes.
                      bytes = parser.getBinaryValue();
                    } else {
                      parser.skipChildren();
                    }
                  }
                  // Entries missing either label or imageData are dropped.
                  if (label != null && bytes != null) {

                    // decodeByteArray returns null for bytes it cannot decode, and the Legend then
                    // gets a null bitmap.
                    Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    Legend legend = new Legend(b, label);
                    legendList.add(legend);
                  }
                }
                // If legend comes before layerId in a layer object, layerId is still -1 and the
                // list is discarded.
                if (layerId >= 0) {
                  ArcGISLayerInfo info = legendLayers.get(layerId);
                  if (info != null) {
                    info.setLegend(legendList);
                  }
                }
                // Reset so that a layer without its own layerId cannot reuse the previous layer's
                // id.
                layerId = -1;
              }
            } else {
              parser.skipChildren();
            }
          }
        }
      }
    }
    return true;
    } finally {
      // Closing in finally also covers the early false return and any exception while reading.
      if (parser != null)
        parser.close();
    }
  }
}
