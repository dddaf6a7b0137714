package com.esri.core.symbol;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * SimpleLine symbol for polyline and polygon outlines.
 */
public class SimpleLineSymbol extends LineSymbol {
	
	private static final long serialVersionUID = 1L;
  /**
   * Each constant carries the string used for "style" in JSON.
   */
  public static enum STYLE {
    DASH("esriSLSDash"), DASHDOT("esriSLSDashDot"), DASHDOTDOT("esriSLSDashDotDot"), DOT(
        "esriSLSDot"), NULL("esriSLSNull"), SOLID("esriSLSSolid");

    /**
     * Matching is exact and case-sensitive. A null or unmatched value gives null.
     */
    public static STYLE fromString(String value) {
      if (value == null)
        return null;

      STYLE style = null;
      if ("esriSLSDash".equals(value))
        style = STYLE.DASH;
      else if ("esriSLSDashDot".equals(value))
        style = STYLE.DASHDOT;
      else if ("esriSLSDashDotDot".equals(value))
        style = STYLE.DASHDOTDOT;
      else if ("esriSLSDot".equals(value))
        style = STYLE.DOT;
      else if ("esriSLSNull".equals(value))
        style = STYLE.NULL;
      else if ("esriSLSSolid".equals(value))
        style = STYLE.SOLID;

      return style;
    }

    private String value;

    private STYLE(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }

	public static final String TYPE = "esriSLS";
  /**
   * The default is null, unlike the SOLID default of SimpleFillSymbol.
   */
  private STYLE style = null;

  /**
   * Creates a new instance of SimpleLineSymbol from JSON.
   * 
   * @param node
   *          JsonNode that represents the SimpleLineSymbol instance.
   */
  public SimpleLineSymbol(JsonNode node) {
    super(node);
    // A missing or unknown "style" leaves the style null.
    setStyle(STYLE.fromString(GeometryJsonUtils.getStringField(node,
        "style")));
  }

  @Override
  public Symbol copy() {
    return new SimpleLineSymbol(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (SimpleLineSymbol.class != obj.getClass())
      return false;
    SimpleLineSymbol other = (SimpleLineSymbol) obj;
    if (style != other.style)
      return false;
    return true;
  }

  /**
   * Returns the style of the SimpleLineSymbol, which can be one of the
   * following:
   * <li>SOLID
   * <li>DASH
   * <li>DASHDOT
   * <li>DASHDOTDOT
   * <li>NULL
   * <li>DOT.
   * 
   * @return STYLE Enum
   */
  public STYLE getStyle() {
    return style;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((style == null) ? 0 : style.hashCode());
    return result;
  }

  /**
   * Sets the style of the SimpleLineSymbol instance, which can be one of the
   * following:
   * <li>SOLID
   * <li>DASH
   * <li>DASHDOT
   * <li>DASHDOTDOT
   * <li>NULL
   * <li>DOT
   * 
   * @param style
   *          The style for the SimpleLineSymbol instance.
   */
  public SimpleLineSymbol setStyle(STYLE style) {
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
      // A null style is left out of the JSON rather than written as null.
      if (style != null) {
        GeometryJsonUtils.writeStringField(json, "style",
            style.toString());
      }

      super.writeFields(json);

      json.writeEndObject();
      json.close();

      return writer.toString();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a new instance of SimpleLineSymbol with the specified color and
   * width.
   * 
   * @param color
   *          The color of the SimpleLineSymbol instance
   * @param width
   *          The width of the border line
   */
  public SimpleLineSymbol(int color, float width) {
    // This constructor leaves the style null.
    setColor(color);
    setWidth(width);
  }

  /**
   * Creates a new instance of SimpleLineSymbol with the specified color, width, and
   * the style.
   * 
   * @param color
   *          The color of the SimpleLineSymbol instance.
   * @param size
   *          The width of the border line.
   * @param style
   *          The style for the SimpleLineSymbol instance.
   */
  public SimpleLineSymbol(int color, float size, STYLE style) {
    this(color, size);
    setStyle(style);
  }

  /**
   * Copies the color, width, antiAlias and style. Enum values can be shared, so no deep copy is
   * needed.
   */
  public SimpleLineSymbol(SimpleLineSymbol symbol) {
    this(symbol.getColor(), symbol.getWidth());
    this.antiAlias = symbol.antiAlias;
    this.style  = symbol.style;
  }

}
