package com.esri.core.symbol.advanced;

import android.graphics.Bitmap;
import android.util.Log;

import com.esri.core.internal.RuntimeHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SymbolDictionary allows user to find symbols based on custom filter criteria and keywords defined by the dictionary.
 */
public class SymbolDictionary
{
	static {
		RuntimeHelper.initialize();
	}
	
	/**
	 * toString gives the text used both as the file name and as the native type. For example,
	 * MIL2525C maps to "Mil2525C", giving "Mil2525C.dat".
	 */
	public enum DictionaryType
	{
		MIL2525C ("Mil2525C"),
		APP6B ("App6B");

		String value;

		DictionaryType(String paramValue) {
			value = paramValue;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	private static final String DEFAULT_DICTIONARY_FOLDER = "/sdcard/ArcGIS/SymbolDictionary/";
	
	private SymbolDictionaryImpl impl;
	
	private DictionaryType dictionaryType;
	private long handle = 0;
	private LinkedHashMap<String, ArrayList<String>> filterMap = null;
	private ArrayList<String> filterNameList = null;
	
	/**
	 * Instantiates a {@link SymbolDictionary} which can return Symbols that match specified query criteria defined by the dictionary.
	 * @param dictionaryType the type of the dictionary
	 *  The dictionary file is assumed to be in the default folder 
	 *  with the name set to the type e.g., "/sdcard/ArcGIS/SymbolDictionary/Mil2525C.dat".
	 * @throws FileNotFoundException 
	 */
	public SymbolDictionary(DictionaryType dictionaryType) throws FileNotFoundException {
		this(dictionaryType, DEFAULT_DICTIONARY_FOLDER);
	}
	
	/**
	 * Instantiates a {@link SymbolDictionary} which can return Symbols that match specified query criteria defined by the dictionary.
	 * @param dictionaryType the type of the dictionary
	 * @param rootFolder the root folder where the dictionary is found.
	 * 	The dictionary file is assumed to be in the "root folder" 
	 *  with the name set to the type e.g., "rootFolder/Mil2525C.dat".
	 * @throws FileNotFoundException 
	 */
	public SymbolDictionary(DictionaryType dictionaryType, String rootFolder) throws FileNotFoundException {

        // A null or blank folder is reported as FileNotFoundException, so callers handle only one
        // exception type.
        if (rootFolder == null || rootFolder.trim().equals(""))
            throw new FileNotFoundException("A complete path to the dictionary file must be provided.");
        
        this.dictionaryType = dictionaryType;

        // make sure the file exists
        File file = new File(rootFolder, this.dictionaryType.toString()+".dat");
        if (!file.exists()) {
        	throw new FileNotFoundException("The dictionary could not be found at the location provided: " +
        			rootFolder);
        }

		// The native dictionary is created only after the file is confirmed to exist.
		impl = new SymbolDictionaryImpl(dictionaryType, rootFolder);
		handle = impl.handle;
	}	

	/**
	 * Names keep the native order in a LinkedHashMap. The values stay null, because only the key
	 * set is used.
	 */
	private void loadFilterNames() {
		if (handle == 0)
			return;

		filterMap = new LinkedHashMap<String, ArrayList<String>>();

		String[] names = nativeGetFilterNames(handle);
		if (names != null) {
			for (String name : names) {
				filterMap.put(name, null);
			}
		}
	}
	
	/**
	 * Returns all the symbols in the dictionary.
	 * @return a list of symbols, or null if there are none.
	 */
	public List<SymbolProperties> findSymbols() {
		return findSymbols(null, null);
	}
	
	/**
	 * @deprecated use {@link SymbolDictionary#getFilters()} instead.
	 */
	@Deprecated
	public Set<String> getFilterNames() {
		// Returns null when no native dictionary is held.
		if (handle == 0)
			return null;

		if (filterMap == null)
			loadFilterNames();

		// Returns the live key set of filterMap, not a copy.
		return filterMap.keySet();
	}
	
	/**
	 * Gets the filter keys and associated possible values
	 * @return a map of filter keys to possible filter values.
	 */
	public Map<String, List<String>>getFilters() {
		return impl.getFilters();
	}
	
	/**
	 * Gets the keywords
	 * @return all the keywords in the dictionary.
	 */
	public List<String> getKeywords() {
		return impl.getKeywords();
	}

	// draws the symbol into the given Bitmap
	public boolean getSymbolImage(String symbolID, Bitmap resultImage) {
		// Returns false without a native call when there is no dictionary or the ID is null. A
		// warning is logged only when the native draw fails.
		if ((impl == null) || (symbolID == null))
			return false;
		if (!impl.getSymbolImage(symbolID, resultImage)) {
			Log.w("SymbolDictionary", String.format("The image for the symbol %1$s could not be retrieved.", symbolID));
			return false;
		}
		return true;
	}
	
	/**
	 * Finds symbols by keywords
	 * 
	 * @param keywords the keywords
	 * @return a list of matching symbols, or null if none match.
	 */
	public List<SymbolProperties> findSymbols(List<String> keywords) {
		return findSymbols(keywords, null);
	}
	
	/**
	 * Finds symbols with filters
	 * 
	 * @param filters the filters
	 * @return a list of matching symbols, or null if none match.
	 */
	public List<SymbolProperties> findSymbols(Map<String, List<String>> filters) {
		return findSymbols(null, filters);
	}
	
	/**
	 * Finds symbols with filters and keywords
	 * 
	 * @param keywords the keywords
	 * @param filters the filters
	 * @return a list of matching symbols, or null if none match.
	 */
	public List<SymbolProperties> findSymbols(List<String> keywords, Map<String, List<String>> filters) {
		// A null keywords or filters argument means no constraint, so findSymbols() returns every
		// symbol.
		return impl.findSymbols(keywords, filters);
	}

	private static native String[] nativeGetSymbolNames(long paramDictionary,
			String[] paramArrayOfString1, String[] paramArrayOfString2,
			String[] paramArrayOfString3);

	private static native String nativeGetSymbolKeywords(
			String paramString1, String paramString2);

	private static native String[][] nativeGetSymbolValues(
			String paramString1, String paramString2);

	private static native String[] nativeGetKeywords(long paramDictionary);

	private static native String[] nativeGetFilterNames(long paramDictionary);

	private static native String[] nativeGetFilterValues(long paramDictionary,
			String paramString);
}
