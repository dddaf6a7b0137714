package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Class breaks define a range of values that relate to a symbol. Class breaks contain a set of classMaxValue,
 * classMinValue, symbol, label and description.
 */
public class ClassBreak {

  Symbol symbol;
  String label, description;
  /**
   * Both values stay 0.0 when they are not given.
   */
  double classMaxValue, classMinValue;

  /**
   * Default ClassBreak constructor.
   */
  public ClassBreak() {
  }

  /**
   * Creates an object from a Jackson parser.
   * 
   * @param parser The Jackson parser.
   * @return The ClassBreak object created from the parser.
   */
  public static ClassBreak fromJson(JsonParser parser) throws IOException {

    // Throws EsriServiceException unless the parser is on START_OBJECT. On return it sits on the
    // matching END_OBJECT.
    ClassBreak classBreak = new ClassBreak();
    if (!GeometryJsonUtils.isStartObject(parser))
      throw new EsriServiceException("Unable to parse the Response for this UniqueValue.");

    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      // Every branch must consume its whole value so that the next nextToken lands on the next
      // field name. Unknown keys skip their nested objects and arrays.
      parser.nextToken(); // move to field value

      if ("classMinValue".equals(fieldName)) {
        classBreak.classMinValue = parser.getDoubleValue();
      } else if ("classMaxValue".equals(fieldName)) {
        classBreak.classMaxValue = parser.getDoubleValue();
      } else if ("label".equals(fieldName)) {
        classBreak.label = parser.getText();
      } else if ("description".equals(fieldName)) {
        classBreak.description = parser.getText();
      } else if ("symbol".equals(fieldName)) {
        // SymbolHelper.createSymbol must leave the parser on the symbol's closing token, or the
        // loop loses its place.
        classBreak.symbol = SymbolHelper.createSymbol(parser);
      } else {
        parser.skipChildren();
      }

    }

    return classBreak;
  }

  /**
   * Gets the class break's maximum value.
   * 
   * @return A double representing the maximum value in the range.
   */
  public double getClassMaxValue() {
    return classMaxValue;
  }

  /**
   * Gets the class break's minimum value.
   * 
   * @return A double representing the minimum value in the range.
   */
  public double getClassMinValue() {
    return classMinValue;
  }

  /**
   * Gets the description that is assigned to the class break.
   * 
   * @return A string value representing the description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Gets the label assigned to the class break.
   * 
   * @return A string value representing the label.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Gets the symbol used to render the class break.
   * 
   * @return The symbol used to render the class break.
   */
  public Symbol getSymbol() {
    return symbol;
  }

  /**
   * Sets the class break's maximum value.
   * 
   * @param classMaxValue A double representing the maximum value in the range.
   */
  public void setClassMaxValue(double classMaxValue) {
    this.classMaxValue = classMaxValue;
  }

  /**
   * Sets the class break's minimum value.
   * 
   * @param classMinValue A double representing the minimum value in the range.
   */
  public void setClassMinValue(double classMinValue) {
    this.classMinValue = classMinValue;
  }

  /**
   * Assigns a description to the class break.
   * 
   * @param description A string representing the class break's description.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Assigns a label to the class break.
   * 
   * @param label A string representing the class break's label.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Assigns a symbol to the range defined by the minimum and maximum values.
   * 
   * @param symbol The symbol used to render the class break.
   */
  public void setSymbol(Symbol symbol) {
    this.symbol = symbol;
  }

  /**
   * Returns the class break as JSON.
   * 
   * @return The class break as JSON.
   */
  public String toJson() throws Exception {
    StringWriter writer = new StringWriter();
    JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
    g.writeStartObject();
    g.writeStringField("label", label);
    g.writeStringField("description", description);
    g.writeNumberField("classMaxValue", classMaxValue);
    if (symbol != null) {
      g.writeFieldName("symbol");
      g.writeRaw(':');
      // The symbol's own JSON text is inserted as is, without being parsed again.
      g.writeRaw(symbol.toJson());
    }
    g.writeEndObject();
    g.close();
    return writer.toString();
  }

  /**
   * A null node leaves every field at its default: the symbol, label and description are null and
   * both values are 0.0.
   */
  public ClassBreak(JsonNode of) throws IOException {
    if (of == null)
      return;

    JsonNode jSymbol = of.get("symbol");
    if (jSymbol != null)
      symbol = SymbolHelper.parseSymbol(jSymbol);
    
    JsonNode jLabel = of.get("label");
    if (jLabel != null) {
      // getTextValue yields null for a non-text node, such as a number.
      label = jLabel.getTextValue();
    }
    JsonNode jDescription = of.get("description");
    if (jDescription != null) {
      description = jDescription.getTextValue();
    }
    JsonNode jClassMaxValue = of.get("classMaxValue");
    if (jClassMaxValue != null) {
      // A non-numeric node reads as 0.0.
      classMaxValue = jClassMaxValue.getDoubleValue();
    }
  }

}
