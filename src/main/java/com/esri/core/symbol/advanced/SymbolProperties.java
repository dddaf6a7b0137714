/*
 * Describes one symbol found in a dictionary by its name and the dictionary object that returned
 * it. Keywords and values are not fetched when the object is created; the first call to
 * getKeywords or getValues asks the dictionary for the symbol's JSON properties and a single parse
 * fills both fields. The image is drawn on demand by the dictionary using the stored name.
 */
package com.esri.core.symbol.advanced;

import android.graphics.Bitmap;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The SymbolProperties represents the collection of metadata associated with a symbol. 
 */
public class SymbolProperties {
	private String name;
	private ArrayList<String> keywords;
	private HashMap<String, String> values;
	private SymbolDictionaryImpl impl;
	
	SymbolProperties(String name, SymbolDictionaryImpl impl) {
		this.name = name;
		this.impl = impl;
	}
	
	/**
	 * Expects JSON like {"values":[{"Category":"X"}],"keywords":"a;b"}; values are a list of
	 * objects whose fields all go into one map, keywords are one semicolon-separated string.
	 */
	private void parseProperties() throws IOException {
        JsonParser parser = GeometryJsonUtils.createParser(impl.getSymbolProperties(name));
        if (parser == null || !GeometryJsonUtils.isStartObject(parser))
    		return;

        while (parser.nextToken() != JsonToken.END_OBJECT) {
        	String curName = parser.getCurrentName();
        	parser.nextToken();
        	if ("values".equals(curName)) {
        		if (parser.getCurrentToken() == JsonToken.START_ARRAY){
        			this.values = new HashMap<String, String>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
							while (parser.nextToken() != JsonToken.END_OBJECT) {
								String valueName = parser.getCurrentName();
								parser.nextToken();
								String value = parser.getText();
								this.values.put(valueName, value);
							}
						}
					}
	        	}
        	}
        	else if ("keywords".equals(curName)) {
    			this.keywords = new ArrayList<String>();
				String keywordListString = parser.getText();
				// "Ground;Tank" gives the two keywords "Ground" and "Tank"; a string with no
				// semicolon gives one keyword.
				String[] keywordList = keywordListString.split(";");
				for(String keyword: keywordList)
					this.keywords.add(keyword);
        	}
        	else
        		parser.skipChildren();
        }
        if (!parser.isClosed())
        	parser.close();
	}

	/**
	 * Fills the image object with the symbol image.
	 * @param resultSymbol the image that will contain the symbol
	 * @return true if the image was filled, false otherwise.
	 */
	public boolean getImage(Bitmap resultSymbol) {
		return impl.getSymbolImage(name, resultSymbol);
	}
	
	public List<String> getKeywords() {
		// If the properties JSON has no keywords field the list stays null, so every later call
		// parses again and still returns null.
		if (keywords == null)
			try {
				parseProperties();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return keywords;
	}
	
	/**
	 * Gets the name of the symbol.
	 * @return The symbol name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Also triggers the shared parse, so after one getter has run the other usually returns
	 * without parsing.
	 */
	public Map<String, String> getValues() {
		if (values == null)
			try {
				parseProperties();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return values;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}
}
