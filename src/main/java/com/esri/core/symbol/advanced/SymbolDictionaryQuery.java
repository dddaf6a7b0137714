package com.esri.core.symbol.advanced;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to specify filters and keywords to the {@link SymbolDictionary#findSymbols} method.
 * @deprecated use {@link SymbolDictionary#findSymbols(java.util.List, java.util.Map)} instead.
 */
@Deprecated
public class SymbolDictionaryQuery
{
  private ArrayList<SymbolDictionaryFilter> filters = new ArrayList<SymbolDictionaryFilter>();
  private ArrayList<String> keywords = new ArrayList<String>();

  /**
   * Adds a filter to the query. Filters without a name are ignored.
   * @param filter the filter to be added.
   */
  public void addFilter(SymbolDictionaryFilter filter)
  {
    // Null filters and filters without a name are dropped, so every stored filter has a name.
    if ((filter != null) && (filter.getName() != null))
      this.filters.add(filter);
  }

  public void addKeyword(String keyword)
  {
    if (keyword != null)
      this.keywords.add(keyword);
  }

  public void clear()
  {
    this.filters.clear();
    this.keywords.clear();
  }

  public List<SymbolDictionaryFilter> getFilters()
  {
    // Returns a copy, so changes made by the caller do not alter the query.
    return new ArrayList<SymbolDictionaryFilter>(this.filters);
  }

  public List<String> getKeywords()
  {
	  return new ArrayList<String>(this.keywords);
  }
  
  public void removeFilter(SymbolDictionaryFilter filter)
  {
    // Matching uses SymbolDictionaryFilter.equals, so only the first filter with equal name and
    // value is removed.
    this.filters.remove(filter);
  }

  public void removeKeyword(String keyword)
  {
    this.keywords.remove(keyword);
  }
}
