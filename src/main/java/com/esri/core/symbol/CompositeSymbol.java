package com.esri.core.symbol;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.SymbolFactoryHolder;

import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.node.ArrayNode;

/**
 * Defines a composite symbol.
 * <p>
 * Composite symbols can contain multiple symbols.
 */

public class CompositeSymbol implements Symbol {

  /**
   * Fixed at 1 so that serialized instances stay readable while the class shape is unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Filled by add, which stores copies, or by the JSON reader; callers never hold a reference into
   * this list.
   */
  private List<Symbol> symbols;

  /**
   * Creates a new composite symbol.
   * <p>
   * {@link #add(Symbol) Add} a symbol to the composite symbol with
   * {@link #add(Symbol) add}.
   */
  public CompositeSymbol() {
    symbols = new LinkedList<Symbol>();
  }

  /**
   * Creates a new composite symbol.
   * 
   * @param symbols
   *          The list of symbols. One or more can be added to the composite
   *          symbol.
   * 
   * @exception NullPointerException
   *              if the input symbols is null.
   */
  public CompositeSymbol(List<Symbol> symbols) {
    setSymbols(symbols);
  }

  /**
   * Constructs a composite symbol with the input JSON object.
   * 
   * @param aJsonNode
   *          The JSON object to construct the composite symbol.
   */
  public CompositeSymbol(JsonNode aJsonNode) {
    if (aJsonNode == null) {
      throw new NullPointerException("Input symbol cannot be null.");
    }
    symbols = new LinkedList<Symbol>();
    // A missing "symbols" member leaves arrJA null. The NullPointerException from size() is caught
    // below and rethrown wrapped in a RuntimeException.
    ArrayNode arrJA = (ArrayNode) aJsonNode.get("symbols");
    try {
      for (int i = 0; i < arrJA.size(); ++i) {
        JsonNode nodeObj = arrJA.get(i);
        // Each element is written back to text and parsed again, because the shared factory reads
        // from a parser and picks the concrete type itself.
        JsonParser jp = GeometryJsonUtils.createParser(nodeObj.toString());
        Symbol symbol = SymbolFactoryHolder.readSymbol(jp);
        this.symbols.add(symbol);
      }

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Symbol copy() {
    // The constructor routes every element through add, so each child is itself copied.
    return new CompositeSymbol(symbols);
  }

  /**
   * Add a symbol to the composite symbol.
   * 
   * @param symbol
   *          The symbol to be added. A symbol can be added multiple times. Only
   *          a copy of the symbol is kept.
   * 
   * @exception NullPointerException
   *              if the input symbol is null.
   * @exception RuntimeException
   *              if caught any exceptions.
   */
  public void add(Symbol symbol) {
    if (symbol == null) {
      throw new NullPointerException("Input symbol cannot be null.");
    }
    // CompositeSymbol does not override equals, so this rejects only the same instance. Another
    // composite holding equal children is accepted and copied.
    if (this.equals(symbol)) {
      throw new RuntimeException("Cannot add composite symbol to itself.");
    }
    try {
      symbols.add(symbol.copy());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Get the symbols in the composite symbol.
   * 
   * @return A list of symbols.
   */
  public List<Symbol> getSymbols() {
    // The list is new, so callers can reorder or clear it without touching this symbol; the
    // elements are shared.
    return new LinkedList<Symbol>(symbols);
  }

  /**
   * Remove all symbols.
   */
  public void removeAll() {
    symbols.clear();
  }

  /**
   * Set symbols to the composite symbol.
   * 
   * @param symbols
   *          The symbols to be set. A symbol can be added multiple times. Only
   *          a copy of the symbol is kept.
   * 
   * @exception NullPointerException
   *              if the input symbols is null.
   */
  public void setSymbols(List<Symbol> symbols) {
    if (symbols == null) {
      throw new NullPointerException("Input symbols cannot be null.");
    }
    // The list is replaced before the loop, so a null element part way through leaves only the
    // symbols that came before it.
    this.symbols = new LinkedList<Symbol>();
    for (Symbol s : symbols) {
      if (s == null) {
        throw new NullPointerException("Input symbol cannot be null.");
      }
      add(s);
    }
  }

  /** 
   * Gets the symbol as JSON.  
   *    
   * @return A string representation of the JSON object.  
   */
  @Override
  public String toJson() throws Exception {
    StringWriter writer = new StringWriter();
    JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
    g.writeStartObject();
    g.writeStringField("type", "esriCS");
    g.writeArrayFieldStart("symbols");
    for (Symbol s : symbols) {
      // Each child's JSON is inserted unchanged as one array element.
      g.writeRawValue(s.toJson());
    }
    g.writeEndArray();
    g.writeEndObject();
    g.close();
    return writer.toString();
  }
}
