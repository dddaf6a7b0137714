/*
 * A list of LayerQuery that reads and writes the JSON object keyed by layer id, for example
 * {"0":{"queryOption":"all"}}. fromJson turns each key into the layer id and hands the value to
 * LayerQuery.fromJson. toJson opens one enclosing object and lets each query write its own key and
 * body inside it.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Contains a list of layer queries.
 */
public class LayerQueries extends ArrayList<LayerQuery> {

  private static final long serialVersionUID = 1L;

  public static LayerQueries fromJson(JsonParser jp)
      throws IOException {
    if (!GeometryJsonUtils.isStartObject(jp))
      return null;

    LayerQueries layerQueries = new LayerQueries();
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      // Keys must parse as integers, or Integer.valueOf throws NumberFormatException. A value that
      // is not an object makes LayerQuery.fromJson return null, and that null is added to the
      // list.
      layerQueries.add(LayerQuery.fromJson(Integer.valueOf(fieldName)
          .intValue(), jp));
    }
    return layerQueries;
  }

  public String toJson() throws IOException {
    StringWriter strWriter = new StringWriter();
    JsonGenerator gen;

    gen = GeometryJsonUtils.createGenerator(strWriter);
    gen.writeStartObject();

    // Output follows list order, and duplicate layer ids produce duplicate keys.
    for (LayerQuery query : this)
      query.toJson(gen);

    gen.writeEndObject();
    gen.close();

    return strWriter.toString();
  }
}
