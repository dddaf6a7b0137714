package com.esri.core.geometry;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A chain of datum transformation steps between two geographic systems, in the form the engine
 * lists them: {"geoTransforms":[{"wkid":..,"transformForward":..},..]}.
 */
public class CompositeGeographicTransformation {

  private final List<GeographicTransformation> transformations = new ArrayList<GeographicTransformation>();

  public CompositeGeographicTransformation() {
  }

  /** Appends a step; returns this composite. */
  public CompositeGeographicTransformation add(GeographicTransformation transformation) {
    transformations.add(transformation);
    return this;
  }

  public List<GeographicTransformation> getTransformations() {
    return Collections.unmodifiableList(transformations);
  }

  /** Reads the composite the parser is on; null when it is not on an object. */
  public static CompositeGeographicTransformation fromJson(JsonParser parser) throws IOException {
    if (!GeometryJsonUtils.isStartObject(parser))
      return null;
    CompositeGeographicTransformation composite = new CompositeGeographicTransformation();
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("geoTransforms".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
        while (parser.nextToken() != JsonToken.END_ARRAY)
          composite.add(readStep(parser));
      } else {
        parser.skipChildren();
      }
    }
    return composite;
  }

  private static GeographicTransformation readStep(JsonParser parser) throws IOException {
    int wkid = 0;
    String wkt = null;
    String name = null;
    boolean forward = true;
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String field = parser.getCurrentName();
      parser.nextToken();
      if ("wkid".equals(field))
        wkid = parser.getIntValue();
      else if ("wkt".equals(field))
        wkt = parser.getText();
      else if ("name".equals(field))
        name = parser.getText();
      else if ("transformForward".equals(field))
        forward = parser.getBooleanValue();
      else
        parser.skipChildren();
    }
    return new GeographicTransformation(wkid, wkt, forward, name);
  }

  /** The composite as the engine takes it, in the form fromJson reads. */
  public String getTransformationText() {
    StringWriter writer = new StringWriter();
    try {
      JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
      g.writeStartObject();
      g.writeArrayFieldStart("geoTransforms");
      for (GeographicTransformation t : transformations) {
        g.writeStartObject();
        if (t.getWkid() > 0)
          g.writeNumberField("wkid", t.getWkid());
        else
          g.writeStringField("wkt", t.getWkt());
        g.writeBooleanField("transformForward", t.isTransformForward());
        g.writeEndObject();
      }
      g.writeEndArray();
      g.writeEndObject();
      g.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return writer.toString();
  }
}
