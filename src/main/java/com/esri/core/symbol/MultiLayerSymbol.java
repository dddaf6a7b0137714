package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

/**
 * Defines a multi-layer symbol.
 * <p>
 * The symbol is held as its JSON string.
 */
public class MultiLayerSymbol implements Symbol {

  /**
   * Type prefix for multi-layer symbols.
   */
  public static String TYPE_PREFIX = "CIM";

  /**
   * Serial version UID for this class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Null after the no-argument constructor or a null node; toJson then returns null.
   */
  private String json;

  /**
   * Creates a new multi-layer symbol.
   * <p>
   * The JSON string must be set later to do something useful.
   */
  public MultiLayerSymbol() {

  }

  /**
   * Stored as given, without parsing or checking.
   */
  public MultiLayerSymbol(String json) {
    this.json = json;
  }

  /**
   * Constructs a multi-layer symbol with the input JSON object.
   * 
   * @param aJsonNode
   *          The JSON object to construct the multi-layer symbol.
   */
  public MultiLayerSymbol(JsonNode aJsonNode) {
    if (aJsonNode != null) {
      json = aJsonNode.toString();
    }
  }

  /** 
   * Copies the symbol.  
   * @return A copy of this symbol.
   */
  @Override
  public MultiLayerSymbol copy() {
    // The copy holds the same string; strings cannot change, so nothing leaks between the two.
    return new MultiLayerSymbol(toJson());
  }

  /**
   * Gets the symbol as JSON.
   * 
   * @return A string representation of the JSON object.
   */
  @Override
  public String toJson() {
    return json;
  }

}
