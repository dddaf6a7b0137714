package com.esri.core.symbol;

import android.graphics.Color;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * SimpleMarker symbol for point geometry.
 */
public class SimpleMarkerSymbol extends MarkerSymbol {
	
	private static final long serialVersionUID = 1L;
  public static enum STYLE {
    CIRCLE("esriSMSCircle"), CROSS("esriSMSCross"), DIAMOND("esriSMSDiamond"), SQUARE(
        "esriSMSSquare"), X("esriSMSX"), TRIANGLE("esriSMSTriangle");

    public static STYLE fromString(String s) {
      STYLE result = null;
      if ("esriSMSCircle".equals(s))
        result = CIRCLE;
      else if ("esriSMSCross".equals(s))
        result = CROSS;
      else if ("esriSMSDiamond".equals(s))
        result = DIAMOND;
      else if ("esriSMSSquare".equals(s))
        result = SQUARE;
      else if ("esriSMSX".equals(s))
        result = X;
      else if ("esriSMSTriangle".equals(s))
        result = TRIANGLE;

      return result;
    }

    String value;

    private STYLE(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return value;
    }
  }

	public static final String TYPE = "esriSMS";
  /**
   * The default color is opaque red: alpha 255, red 255, green 0, blue 0.
   */
  private int color = Color.argb(255, 255, 0, 0);
  private float size;
  private STYLE style;
  private SimpleLineSymbol outline;

  /**
   * Creates a new instance of SimpleMarkerSymbol from JSON.
   * 
   * @param node
   *          JsonNode that represents the SimpleMarkerSymbol.
   */
  public SimpleMarkerSymbol(JsonNode node) {
    super(node);
    color = GeometryJsonUtils.getColorField(node, "color", color);
    // The default passed is the current size, which is 0 at this point. This constructor does not
    // call setSize, so width and height stay as the superclass read them.
    size = GeometryJsonUtils.getFloatField(node, "size", (int) size);

    String styleName = GeometryJsonUtils.getStringField(node, "style");
    JsonNode outlineNode = node.get("outline");

    if (outlineNode != null) {
      outline = new SimpleLineSymbol(outlineNode);
    }

    // An absent or unknown style leaves the style null.
    if (styleName != null)
      style = STYLE.fromString(styleName);
  }

  @Override
  public Symbol copy() {
    return new SimpleMarkerSymbol(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (SimpleMarkerSymbol.class != obj.getClass())
      return false;
    SimpleMarkerSymbol other = (SimpleMarkerSymbol) obj;
    if (color != other.color)
      return false;
    if (outline == null) {
      if (other.outline != null)
        return false;
    } else if (!outline.equals(other.outline))
      return false;
    if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
      return false;
    if (style != other.style)
      return false;
    return true;
  }

  /**
   * Returns the color of the SimpleMarkerSymbol instance.
   * 
   * @return The color.
   */
  public int getColor() {
    return color;
  }

  /**
   * Returns the outlined SimpleLineSymbol of the SimpleMarkerSymbol.
   * 
   * @return The outlined SimpleLineSymbol.
   */
  public SimpleLineSymbol getOutline() {
    return outline;
  }

  /**
   * Returns the size of the SimpleMarkerSymbol instance.
   * 
   * @return The size.
   */
  public float getSize() {
    return size;
  }

  /**
   * Returns the style of the SimpleMarkerSymbol instance.
   * 
   * @return STYLE enum.
   */
  public STYLE getStyle() {
    return style;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + color;
    result = prime * result
        + ((outline == null) ? 0 : outline.hashCode());
    result = prime * result + Float.floatToIntBits(size);
    result = prime * result + ((style == null) ? 0 : style.hashCode());
    return result;
  }

  /**
   * Sets the color for the SimpleMarkerSymbol instance.
   * 
   * @param color
   *          The color to specify.
   */
  public SimpleMarkerSymbol setColor(int color) {
    this.color = color;
    return this;
  }

  /**
   * Sets the outlined SimpleLineSymbol for the SimpleMarkerSymbol instance.
   * 
   * @param outline
   *          The line outline for the SimpleMarkerSymbol instance.
   */
  public SimpleMarkerSymbol setOutline(SimpleLineSymbol outline) {
    this.outline = outline;
    return this;
  }

  /**
   * Sets the size for the SimpleMarkerSymbol instance.
   * 
   * @param size
   *          The size to set.
   */
  public SimpleMarkerSymbol setSize(float size) {
    // Width and height follow the size, so the marker's box stays square.
    this.size = size;
    setWidth(size);
    setHeight(size);
    return this;
  }

  /**
   * Sets the style for the SimpleMarkerSymbol instance, which can be one of
   * the following:
   * <li>CIRCLE
   * <li>CROSS
   * <li>DIAMOND
   * <li>SQUARE
   * <li>X
   * <li>TRIANGLE.
   * 
   * @param style
   *          The STYLE enum to set.
   */
  public SimpleMarkerSymbol setStyle(STYLE style) {
    this.style = style;
    return this;
  }

  @Override
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator json = GeometryJsonUtils.createGenerator(writer);

    try {
      json.writeStartObject();

      GeometryJsonUtils.writeStringField(json, "type", TYPE);
      super.writeFields(json);
      GeometryJsonUtils.writeColorField(json, "color", color);
      // The size is truncated to an int, so 12.7 is written as 12 and the fraction is lost on a
      // round trip.
      GeometryJsonUtils.writeIntField(json, "size", (int) size);
      if (style != null)
        GeometryJsonUtils.writeStringField(json, "style", style.getValue());
      if (outline != null) {
        json.writeFieldName("outline");
        // writeRaw bypasses the generator's own separator handling, so the colon is written by
        // hand before the nested object text.
        json.writeRaw(':');
        json.writeRaw(outline.toJson());
      }

      json.writeEndObject();
      json.close();

      return writer.toString();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a new instance of SimpleMarkerSymbol with the specified
   * color, the specified size, and the specified style type.
   * 
   * @param color
   *          The color
   * @param size
   *          The size of the SimpleMarkerSymbol instance.
   * @param style
   *          The style of the SimpleMarkerSymbol instance.
   */
  public SimpleMarkerSymbol(int color, int size, STYLE style) {
    setColor(color);
    setSize(size);
    setStyle(style);
  }

  /**
   * setSize overwrites the width and height that super(symbol) copied.
   */
  public SimpleMarkerSymbol(SimpleMarkerSymbol symbol) {
    super(symbol);
    setColor(symbol.getColor());
    setSize(symbol.getSize());
    setStyle(symbol.getStyle());
    // The outline is copied deeply rather than shared.
    if (symbol.outline != null)
      outline = (SimpleLineSymbol) symbol.getOutline().copy();
    else
      outline = null;
  }

}
