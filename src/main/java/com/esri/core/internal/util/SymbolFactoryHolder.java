/*
 * Holds one static SymbolFactory that reads symbols from JSON. readSymbol returns null until
 * setSymbolFactory has been given a factory.
 */
package com.esri.core.internal.util;

import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolFactory;

import org.codehaus.jackson.JsonParser;

public final class SymbolFactoryHolder {
	private static SymbolFactory symbolFactory;

	public static void setSymbolFactory(SymbolFactory factory) {
		SymbolFactoryHolder.symbolFactory = factory;
	}

	public static Symbol readSymbol(JsonParser parser) {
		SymbolFactory factory = SymbolFactoryHolder.symbolFactory;
		return factory == null ? null : factory.getSymbol(parser);
	}
}
