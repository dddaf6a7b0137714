package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.symbol.Symbol;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import java.io.IOException;

/**
 * Represents a graphic on a map. A graphic has a geometry, a symbol and
 * attributes.
 */
public class Graphic implements Feature, Serializable {

  private static final long serialVersionUID = 1L;

  private static final String INTERNAL_GRAPHIC_UNIQUE_ID = "internalGraphicUniqueID";

  private Symbol symbol = null;

  private Geometry geometry;

  /**
   * -1 means no unique ID has been assigned.
   */
  private int uid = -1;

  /** {@hide} */
  SpatialReference spatialReference = null;

  /** The draw order of this graphic. */
  private int drawOrder = 0;

  /**
   * Never null and never replaced. Every change goes through this synchronized map, which keeps
   * insertion order.
   */
  protected final Map<String, Object> attributes = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

  Graphic() {
  }

  public Graphic(Geometry g, Symbol s) {
    this.geometry = g;
    symbol = s;
  }

  /**
   * Initializes and returns a Graphic object with the specified geometry,
   * symbol and draw order.
   * 
   * @exclude
   */
  public Graphic(Geometry g, Symbol s, int zorder) {
    this(g, s);
    drawOrder = zorder;
  }

  /**
   * Initializes and returns a Graphic object with the specified geometry,
   * symbol and attributes.
   * 
   * @exclude
   */
  public Graphic(Geometry g, Symbol s, Map<String, Object> attributes) {
    this.geometry = g;
    this.symbol = s;
    setAttributes(attributes);
    // The unique ID can arrive inside the attributes under a reserved key. It is removed here so
    // it never shows as an ordinary attribute. Its value must be an Integer or null, and null
    // leaves the ID at -1.
    if (null != this.attributes && this.attributes.containsKey(INTERNAL_GRAPHIC_UNIQUE_ID)) {
      Integer result = (Integer) this.attributes.get(INTERNAL_GRAPHIC_UNIQUE_ID);
      this.uid = (result != null ? result.intValue() : -1);
      this.attributes.remove(INTERNAL_GRAPHIC_UNIQUE_ID);
    }
  }

  /**
   * Initializes and returns a Graphic object with the specified geometry,
   * symbol, attributes and draw order.
   * 
   * @exclude
   */
  public Graphic(Geometry g, Symbol s, Map<String, Object> attributes, int zorder) {
    this(g, s, attributes);
    drawOrder = zorder;
  }

  /**
   * Initializes and returns a Graphic object with the specified geometry,
   * symbol and attributes. Used only internally.
   * 
   * @exclude
   */
  Graphic(int uid, Geometry g, Symbol s, Map<String, Object> attributes) {
    this(g, s, attributes);
    // Runs after the attribute constructor, so an explicit ID overrides one found under the
    // reserved key.
    this.uid = uid;
  }

  /**
   * Initializes and returns a Graphic object with the specified geometry,
   * symbol, attributes and draw order. Used only internally.
   * 
   * @exclude
   */
  Graphic(int uid, Geometry g, Symbol s, Map<String, Object> attributes, int zorder) {
    this(uid, g, s, attributes);
    drawOrder = zorder;
  }

  /**
   * The parser must sit on START_OBJECT, otherwise null is returned. Unknown keys have their
   * nested content skipped, so the loop stays on this object's own keys.
   */
  public static Graphic fromJson(JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      return null;
    }
    Graphic graphic = new Graphic();
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("geometry".equals(name)) {
        MapGeometry mapGeometry = GeometryJsonUtils.readMapGeometry(parser);
        // The spatial reference from the geometry JSON is kept on the graphic because toJson needs
        // it to write the geometry back.
        graphic.spatialReference = mapGeometry.getSpatialReference();
        graphic.setGeometry(mapGeometry.getGeometry());
      } else if ("attributes".equals(name)) {
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        GeometryJsonUtils.readAttributes(parser, attributes);
        graphic.setAttributes(attributes);
      } else if ("symbol".equals(name)) {
        graphic.setSymbol(GeometryJsonUtils.readSymbolOrNull(parser));
      } else if ("drawOrder".equals(name)) {
        graphic.setDrawOrder(parser.getIntValue());
      } else {
        parser.skipChildren();
      }
    }
    return graphic;
  }

  /**
   * Only attributes and geometry are written, so symbol, draw order and unique ID do not survive a
   * round trip through fromJson. A geometry without a spatial reference is left out.
   */
  public static String toJson(Graphic graphic) throws IOException {
    StringWriter stringWriter = new StringWriter();
    JsonGenerator generator = new MappingJsonFactory().createJsonGenerator(stringWriter);

    generator.writeStartObject();

    // attributes
    if (graphic.getAttributes().isEmpty() == false) {
      Map<String, Object> attributes = graphic.getAttributes();
      generator.writeFieldName("attributes");
      generator.writeObject(attributes);
    }

    // geometry
    if (graphic.getGeometry() != null && graphic.getSpatialReference() != null) {
      generator.writeFieldName("geometry");
      String json = GeometryEngine.geometryToJson(graphic.getSpatialReference(), graphic.getGeometry());
      generator.writeRawValue(json);
    }
    generator.writeEndObject();
    generator.close();

    return stringWriter.getBuffer().toString();
  }

  /**
   * @exclude
   */
  void addAttribute(String key, Object value) {
    this.attributes.put(key, value);
  }

  /**
   * Returns the attribute names as an array of strings.
   * 
   * @return the attribute names as an array of strings
   */
  public String[] getAttributeNames() {
    return this.attributes == null ? null : this.attributes.keySet().toArray(new String[0]);
  }

  /**
   * Returns the attribute value of the specified attribute name.
   * 
   * @param name the attribute name
   * @return the attribute value of the specified name
   */
  @Override
  public Object getAttributeValue(String name) {
    return this.attributes == null ? null : this.attributes.get(name);
  }

  /**
   * Returns the full dictionary of attributes.
   * 
   * @return the full dictionary of attributes
   */
  @Override
  public Map<String, Object> getAttributes() {
    // Returns a copy, so changes made by the caller do not reach the graphic.
    synchronized (this.attributes) {
      return this.attributes == null ? null : new LinkedHashMap<String, Object>(this.attributes);
    }
  }

  /**
   * Returns the draw order of this graphic.
   * 
   * @return the draw order of this graphic
   */
  public int getDrawOrder() {
    return drawOrder;
  }

  /**
   * Returns the geometry of this graphic.
   * 
   * @return the geometry of this graphic
   */
  @Override
  public Geometry getGeometry() {
    return geometry == null ? null : geometry;
  }

  @Override
  public long getId() {
    return getUid();
  }

  /**
   * Returns the spatial reference of this graphic.
   * 
   * @return the spatial reference of this graphic
   */
  @Override
  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  /**
   * Returns a clone of the symbol used to define the graphic.
   * 
   * @return a clone of the symbol used to define the graphic
   */
  @Override
  public Symbol getSymbol() {
    // Return a copy of the symbol.
    Symbol copy = null;
    if (null != symbol) {
      try {
        // Each call returns a fresh copy, and changes to it take effect only when passed back
        // through setSymbol. If copying throws, null is returned even though a symbol is set.
        copy = symbol.copy();
      } catch (Exception e) {
        // Fall back to null.
        e.printStackTrace();
      }
    }
    return copy;
  }

  /**
   * Returns the unique ID of this graphic.
   * 
   * @return the unique ID of this graphic
   */
  public int getUid() {
    return uid;
  }

  /**
   * Clears all attributes.
   * 
   * @exclude
   */
  void removeAllAttribute() {
    this.attributes.clear();
  }

  /**
   * Removes the given attribute.
   * 
   * @exclude
   */
  void removeAttribute(String key) {
    this.attributes.remove(key);
  }

  /**
   * Sets the attribute value.
   * 
   * @return the previous value of the attribute
   * @exclude
   */
  Object setAttributeValue(String key, Object value) {
    return this.attributes.put(key, value);
  }

  /**
   * Sets the attributes; clears them if the given map is null or empty.
   * 
   * @exclude
   */
  void setAttributes(Map<String, Object> attributes) {
    // A non-empty map is merged into the current attributes rather than replacing them, so keys
    // absent from it are kept.
    if (attributes != null && attributes.size() > 0) {
      this.attributes.putAll(attributes);
    } else {
      this.attributes.clear();
    }
  }

  /**
   * Sets the draw order of this graphic.
   * 
   * @exclude
   */
  void setDrawOrder(int index) {
    this.drawOrder = index;
  }

  /**
   * Sets the geometry.
   * 
   * @exclude
   */
  void setGeometry(Geometry e) {
    this.geometry = e;
  }

  /**
   * Sets the symbol.
   * 
   * @exclude
   */
  void setSymbol(Symbol s) {
    this.symbol = s;
  }

  @Override
  public String toString() {
    return "Graphic [ID=" + uid + ", Geometry=" + (geometry != null ? geometry.getType() : null) + ", Symbol="
        + symbol + ", Draw Order=" + drawOrder + "]";
  }
}
