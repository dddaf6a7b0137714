package com.esri.core.symbol;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A SimpleFill Symbol for a polygon.
 */
public class SimpleFillSymbol extends FillSymbol {

  /**
   * Each constant carries the string used for "style" in JSON.
   */
  public static enum STYLE {
    NULL("esriSFSNull"), SOLID("esriSFSSolid"), HORIZONTAL("esriSFSHorizontal"), VERTICAL(
        "esriSFSVertical"), FORWARD_DIAGONAL("esriSFSForwardDiagonal"), BACKWARD_DIAGONAL(
        "esriSFSBackwardDiagonal"), CROSS("esriSFSCross"), DIAGONAL_CROSS(
        "esriSFSDiagonalCross");

    /**
     * Returns null for a null or unrecognised value; no exception is thrown.
     */
    public static STYLE fromString(String value) {
      STYLE[] styles = values();
      for (STYLE style : styles) {
        if (style.getValue().equals(value))
          return style;

      }
      return null;
    }

    private String value;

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

  public static final String TYPE = "esriSFS";
  private final static String KEY_TYPE = "type";
  private final static String KEY_STYLE = "style";

  private static final long serialVersionUID = 1L;
  /**
   * SOLID is the default only for the constructors. The JSON constructor overwrites it.
   */
  private STYLE style = STYLE.SOLID;

  /**
   * Creates a new instance of SimpleFillSymbol from JSON.
   * 
   * @param node
   *          JsonNode that represents the SimpleFillSymbol instance.
   */
  public SimpleFillSymbol(JsonNode node) {
    super(node);
    // A missing or unknown "style" replaces the SOLID default with null.
    setStyle(STYLE.fromString(GeometryJsonUtils.getStringField(node,
        KEY_STYLE)));
  }

  @Override
  public Symbol copy() {
    SimpleFillSymbol sfs = new SimpleFillSymbol(color, style);
    sfs.outline = outline == null ? null : (LineSymbol) outline.copy();
    return sfs;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (SimpleFillSymbol.class != obj.getClass())
      return false;
    SimpleFillSymbol other = (SimpleFillSymbol) obj;
    // Enum constants are singletons, so an identity comparison is enough.
    if (style != other.style)
      return false;
    return true;
  }

  /**
   * Returns the style of the SimpleFillSymbol instance which can be one of:
   * <li>SOLID
   * <li>NULL
   * <li>HORIZONTAL
   * <li>VERTICAL
   * <li>FORWARD_DIAGONAL
   * <li>BACKWARD_DIAGONAL
   * <li>CROSS
   * <li>DIAGONAL_CROSS
   * 
   * 
   * @return STYLE Enum.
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
   * Sets the style of the SimpleFillSymbol instance which can be one of:
   * <li>SOLID
   * <li>NULL
   * <li>HORIZONTAL
   * <li>VERTICAL
   * <li>FORWARD_DIAGONAL
   * <li>BACKWARD_DIAGONAL
   * <li>CROSS
   * <li>DIAGONAL_CROSS.
   * 
   * @param style
   *          The style for the SimpleFillSymbol instance.
   */
  public SimpleFillSymbol setStyle(STYLE style) {
    this.style = style;
    return this;
  }

  @Override
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator json = GeometryJsonUtils.createGenerator(writer);

    try {
      json.writeStartObject();
      // Fields are written in the order type, style, then the inherited fields.
      GeometryJsonUtils.writeStringField(json, KEY_TYPE, TYPE);
      if (style != null)
        GeometryJsonUtils.writeStringField(json, KEY_STYLE,
            style.getValue());
      super.writeFields(json);
      json.writeEndObject();
      json.close();

      return writer.toString();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Uses the SOLID style.
   */
  public SimpleFillSymbol(int color) {
    this(color, STYLE.SOLID);
  }

  /**
   * Creates a new instance of a SimpleFillSymbol with the specified color and
   * the type of style.
   * 
   * @param color
   *          The color of the SimpleFillSymbol instance.
   * @param style
   *          The style for the SimpleFillSymbol instance.
   */
  public SimpleFillSymbol(int color, STYLE style) {
    setColor(color);
    setStyle(style);
  }

  /**
   * The outline is copied deeply, so later edits to it do not affect the source symbol.
   */
  public SimpleFillSymbol(SimpleFillSymbol symbol) {
    this(symbol.getColor(), symbol.getStyle());
    if (symbol.outline != null)
      outline = (LineSymbol) symbol.getOutline().copy();
    else
      outline = null;
  }
}
