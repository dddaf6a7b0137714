/*
 * Holds a list of LayerSyncInfo entries and turns it into a JSON array or builds it from one.
 * fromJson reads array elements until END_ARRAY. toJsonInternal writes every entry, or for REST
 * requests only the entries whose direction is not NONE.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LayerSyncInfos extends ArrayList<LayerSyncInfo> {
  private static final long serialVersionUID = 1L;

  public static LayerSyncInfos fromJson(JsonParser parser)
      throws IOException {

    LayerSyncInfos result = new LayerSyncInfos();

    // The parser must already be on START_ARRAY. Each nextToken moves to an element's
    // START_OBJECT, and LayerSyncInfo.fromJson consumes that element through its END_OBJECT. An
    // empty array yields an empty list.
    while (parser.nextToken() != JsonToken.END_ARRAY) {
      LayerSyncInfo layerInfo = LayerSyncInfo.fromJson(parser);
      result.add(layerInfo);
    }
    return result;
  }

  private String toJsonInternal(boolean forRest) throws IOException {
    StringWriter w = new StringWriter();

    JsonGenerator jg = null;

    try {
      jg = GeometryJsonUtils.createGenerator(w);
      jg.writeStartArray();

      for (LayerSyncInfo info : this) {
        // layers that are not synced are left out of REST requests
        if (forRest && (info.getSyncDirection() == SyncDirection.NONE)) {
          continue;
        }

        info.toJson(jg);
      }

      jg.writeEndArray();
    } finally {
      // Closing the generator flushes the written array into the StringWriter before its text is
      // read. A failure to close is printed, not thrown.
      if (jg != null) {
        try {
          jg.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return w.toString();
  }

  public String toJson() throws IOException {
    return toJsonInternal(false);
  }

  String toJsonForRest() throws IOException {
    return toJsonInternal(true);
  }
}
