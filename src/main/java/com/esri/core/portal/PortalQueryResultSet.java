/*
 * Bundles one page of portal query results with the parameters that produced it and, when more
 * results remain, the parameters for the next page. Callers read results and the total count
 * through the getters, while the package-private setters let code in this package fill or replace
 * fields after construction. equals and hashCode cover the same four fields, so instances stay
 * consistent as map keys as long as they are not changed afterward.
 */
package com.esri.core.portal;

import java.util.List;

/**
 * Result wrapper for the different query operations including placeholders
 * for getting more results if available.
 */
public class PortalQueryResultSet<T> {

  PortalQueryParams queryParams;
  PortalQueryParams nextQueryParams;
  int               totalResults;
  List<T>           results;

  /**
   * Stores the arguments as given, with no copying, so later changes to the caller's list show
   * through getResults.
   */
  public PortalQueryResultSet(PortalQueryParams queryParams,
      PortalQueryParams nextQueryParams, int totalResults, List<T> results) {
    this.queryParams = queryParams;
    this.nextQueryParams = nextQueryParams;
    this.totalResults = totalResults;
    this.results = results;
  }

  void setQueryParams(PortalQueryParams queryParams) {
    this.queryParams = queryParams;
  }

  void setNextQueryParams(PortalQueryParams nextQueryParams) {
    this.nextQueryParams = nextQueryParams;
  }

  void setTotalResults(int totalResults) {
    this.totalResults = totalResults;
  }

  void setResults(List<T> results) {
    this.results = results;
  }

  /**
   * Query parameters are compared with PortalQueryParams.equals, which ignores canSearchPublic, so
   * two result sets that differ only in that flag are equal. Results are compared element by
   * element through List.equals.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof PortalQueryResultSet))
      return false;
    PortalQueryResultSet<?> other = (PortalQueryResultSet<?>) obj;
    if (nextQueryParams == null) {
      if (other.nextQueryParams != null)
        return false;
    } else if (!nextQueryParams.equals(other.nextQueryParams))
      return false;
    if (queryParams == null) {
      if (other.queryParams != null)
        return false;
    } else if (!queryParams.equals(other.queryParams))
      return false;
    if (results == null) {
      if (other.results != null)
        return false;
    } else if (!results.equals(other.results))
      return false;
    if (totalResults != other.totalResults)
      return false;
    return true;
  }

  /**
   * Returns the query parameters for retrieving the remaining result set.
   * Returns null if there is no remaining result set. Otherwise, this query
   * parameters are usually for the next page.
   * 
   * @return the query parameters for retrieving the remaining result set
   */
  public PortalQueryParams getNextQueryParams() {
    return nextQueryParams;
  }

  public PortalQueryParams getQueryParams() {
    return queryParams;
  }

  public List<T> getResults() {
    return results;
  }

  public int getTotalResults() {
    return totalResults;
  }

  /**
   * Combines the same four fields as equals with the 31-multiplier scheme, counting a null field
   * as 0, so equal sets produce equal hashes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((nextQueryParams == null) ? 0 : nextQueryParams.hashCode());
    result = prime * result
        + ((queryParams == null) ? 0 : queryParams.hashCode());
    result = prime * result + ((results == null) ? 0 : results.hashCode());
    result = prime * result + totalResults;
    return result;
  }

  @Override
  public String toString() {
    return "PortalQueryResultSet [queryParams=" + queryParams
        + ", nextQueryParams=" + nextQueryParams + ", totalResults="
        + totalResults + ", results=" + results + "]";
  }
}
