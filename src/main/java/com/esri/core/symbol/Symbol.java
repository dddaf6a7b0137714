package com.esri.core.symbol;

import java.io.Serializable;

/**
 * Symbol is the interface for the geometry primitives (marker symbol, line
 * symbol, and fill symbol). Symbols define the style of the geometry
 * primitives.
 * 
 */
public interface Symbol extends Serializable {

  /**
   * Returns a clone of the Symbol instance.
   * 
   * @return A clone of the Symbol instance.
   */
  Symbol copy();

  /**
   * Returns a JSON string representation of the Symbol.
   * 
   * @return A JSON string representation of the Symbol.
   */
  String toJson() throws Exception;
}
