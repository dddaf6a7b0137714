/*
 * Holds one name and value pair for a symbol dictionary query, with equals and hashCode both
 * computed over the two fields so that filters behave predictably in lists and hash collections.
 */
package com.esri.core.symbol.advanced;

/**
 * Used in conjunction with {@link SymbolDictionaryQuery} to specify the filters for retrieving symbols in a dictionary.
 * @deprecated use {@link SymbolDictionary#findSymbols(java.util.List, java.util.Map)} instead.
 */
@Deprecated
public class SymbolDictionaryFilter
{
  private String name;
  private String value;

  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
    	return false;
    }
    // Compares exact runtime classes, so an instance of a subclass never equals a plain filter
    // even when both fields match.
    if (SymbolDictionaryFilter.class != obj.getClass()) {
    	return false;
    }
    SymbolDictionaryFilter other = (SymbolDictionaryFilter)obj;
    if (name == null) {
      if (other.name != null)
      	return false;
    }
    else if (!name.equals(other.name)) {
    	return false;
    }
    if (value == null) {
      if (other.value != null) {
      	return false;
      }
    }
    else if (!value.equals(other.value)) {
    	return false;
    }
    return true;
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue() {
    return this.value;
  }

  public int hashCode()
  {
    int result = 1;
    // Nulls hash as 0, so a filter with both fields null hashes to 31 * (31 * 1 + 0) + 0 = 961.
    result = 31 * result + (this.name == null ? 0 : this.name.hashCode());

    result = 31 * result + (this.value == null ? 0 : this.value.hashCode());

    return result;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
