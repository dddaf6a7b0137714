/*
 * Wraps a native symbol dictionary identified by a numeric handle. The constructor creates the
 * handle and parses its JSON metadata into the keyword list and filter map. findSymbols writes a
 * JSON query, passes it to native code and wraps each returned name in a SymbolProperties that
 * keeps a reference back to this object. Those objects later call getSymbolProperties and
 * getSymbolImage here to load their details, and finalize releases the handle once this object is
 * collected.
 */
package com.esri.core.symbol.advanced;

import android.graphics.Bitmap;
import android.util.Log;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.symbol.advanced.SymbolDictionary.DictionaryType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class SymbolDictionaryImpl
{
	private DictionaryType dictionaryType;
	/**
	 * Package-visible so SymbolDictionary can copy it; 0 is treated as no native dictionary.
	 */
	long handle;
	private List<String> keywords = new ArrayList<String>();
	private Map<String, List<String>> filters = new HashMap<String, List<String>>();
	
	public SymbolDictionaryImpl(DictionaryType dictionaryType, String resourceFolder) {
		this.dictionaryType = dictionaryType;
		this.handle = nativeCreateDictionary(dictionaryType.toString(), resourceFolder);
        try {
        	 JsonParser parser = GeometryJsonUtils.createParser(nativeGetMetadata(handle));
        	 parseMetadata(parser);
		} catch (Exception e) {
			// A metadata failure is only logged, so keywords and filters stay empty rather than
			// null.
			Log.w("SymbolDictionary", "Symbol dictionary fails to retrieve meta daya" + e);
		}
	}

	private static native long nativeCreateDictionary(String paramString1, String paramString2);
		
	private static native void nativeReleaseDictionary(long paramDictionary);
	
	private static native boolean nativeGetSymbolImage(String dictionaryType, String symbolId, Bitmap image);
	
	private native String[] nativeFindSymbols(long paramDictionary, String options);
	
	private native String nativeGetMetadata(long paramDictionary);
	
    private native String nativeGetSymbolProperties(String dictionaryType, String symbolName);

    /**
     * Returns the internal list itself, so callers share and can change it; getFilters below does
     * the same with the map.
     */
    public List<String> getKeywords() {
		return keywords;
	}

	public Map<String, List<String>> getFilters() {
		return filters;
	}
	
	/**
	 * Native memory is freed only here, after super.finalize, and only for a nonzero handle.
	 */
	@Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (handle == 0)
			return;
        nativeReleaseDictionary(handle);
    }

	String getSymbolProperties(String symbolName) {
		return nativeGetSymbolProperties(dictionaryType.toString(), symbolName);
	}

	/**
	 * Each value of a filter becomes its own single-field object, so keywords ["tank"] and filters
	 * {"Category": ["A", "B"]} produce
	 * {"keywords":["tank"],"filters":[{"Category":"A"},{"Category":"B"}]}. Null keywords or
	 * filters still write empty arrays.
	 */
	public List<SymbolProperties> findSymbols(List<String> keywords, Map<String, List<String>> filters) {

        // Build the query in json format
        StringWriter writer = new StringWriter();
		try {
			JsonGenerator generator = GeometryJsonUtils.createGenerator(writer);
		
	        generator.writeStartObject();
	
	        generator.writeArrayFieldStart("keywords");
	        if (keywords != null) {
		        for (String keyword : keywords) {
					generator.writeString(keyword);
				}
	        }
	        generator.writeEndArray();
	        
	        generator.writeArrayFieldStart("filters");
	        if (filters != null) {
		        for (Map.Entry<String, List<String>> filter : filters.entrySet()) {
					for (String filterValue : filter.getValue()) {
				        generator.writeStartObject();
				        generator.writeStringField(filter.getKey(), filterValue);
				        generator.writeEndObject();
					}
				}
	        }
	        generator.writeEndArray();	        
	        
	        generator.writeEndObject();
	        generator.close();
		} catch (IOException e) {
			// A failure while writing the query gives null, the same result as finding no symbols.
			return null;
		}
		
        ArrayList<SymbolProperties> symbols = new ArrayList<SymbolProperties>();
        
        String [] symbolList = nativeFindSymbols(handle, writer.toString());
        // No matches return null rather than an empty list.
        if (symbolList == null || symbolList.length == 0)
        	return null;

        for(String symbolName : symbolList) {
        	SymbolProperties symbolProperties = new SymbolProperties(symbolName, this);
        	symbols.add(symbolProperties);
        }

		return symbols;	
	}
	
	/**
	 * Reads an object shaped like {"filters":[{"Name":["v1","v2"]}],"keywords":["k1"]}; any other
	 * field is skipped with all its children.
	 */
	private void parseMetadata(JsonParser parser) throws IOException {
        if (parser == null || !GeometryJsonUtils.isStartObject(parser))
    		return;

        while (parser.nextToken() != JsonToken.END_OBJECT) {
        	String curName = parser.getCurrentName();
        	parser.nextToken();
        	if ("filters".equals(curName)) {
        		if (parser.getCurrentToken() == JsonToken.START_ARRAY){
             		while (parser.nextToken() != JsonToken.END_ARRAY) {
                 		// The loop condition already consumed START_OBJECT, so this step lands on
                 		// the field name read next; each filter object is read as having one
                 		// field.
                 		parser.nextToken(); // START_OBJECT
                     	String filterName = parser.getCurrentName();
                     	ArrayList<String> filterValues = new ArrayList<String>();
                     	parser.nextToken(); // START_ARRAY
                     	if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                         	while (parser.nextToken() != JsonToken.END_ARRAY) {
                         		filterValues.add(parser.getText());
                         	} // END_ARRAY
                     	}
                     	filters.put(filterName, filterValues);
                     	// Consumes the filter object's END_OBJECT so the loop condition next sees
                     	// either another START_OBJECT or the array's END_ARRAY.
                     	parser.nextToken(); // END_OBJECT
             		} // JSON parsing position stays on END_ARRAY
        		}
        	}
        	else if ("keywords".equals(curName)) {
        		if (parser.getCurrentToken() == JsonToken.START_ARRAY){
        			while (parser.nextToken() != JsonToken.END_ARRAY) {
        				keywords.add(parser.getText());
        			}
        		}
        	}
        	else
        		parser.skipChildren();
        }
	}

    /**
     * The image is looked up by dictionary type name and symbol ID, not through the handle.
     */
    boolean getSymbolImage(String symbolID, android.graphics.Bitmap resultImage) {
        if (!nativeGetSymbolImage(dictionaryType.toString(), symbolID, resultImage)) {
            return false;
		}
		return true;
    }
}
