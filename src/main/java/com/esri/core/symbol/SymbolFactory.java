/*
 * Contract for turning JSON read from a parser into a Symbol.
 */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonParser;

public interface SymbolFactory {
  
  Symbol getSymbol(JsonParser jsonParser) ;

}
