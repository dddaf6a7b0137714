package com.esri.core.portal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Defines parameters for searching and retrieving items.
 */
public class PortalQueryParams {

  /**
   * Sort order for result set. Default is the ascending sort order.
   */
  public  enum PortalQuerySortOrder {
    ASCENDING {
      @Override
      public String toString() {
        return "asc";
      }
    },
    DESCENDING {
      @Override
      public String toString() {
        return "desc";
      }
    }
  };

  /**
   * These fields are package-private, so withNextStart copies them directly instead of going
   * through the setters.
   */
  String              query;
  int                 limit;
  String              sortField;
  PortalQuerySortOrder sortOrder;
  int                 startIndex;
  /**
   * Not compared in equals or hashCode, not printed by toString and not sent by
   * generateRequestParams. Only withNextStart carries it over.
   */
  boolean            canSearchPublic = true;

  /**
   * Instantiates a query parameters and sets some default values.
   */
  public PortalQueryParams() {
    // Defaults are ten items per page, starting at index 1, in ascending order. query and
    // sortField stay null, so a default instance sends no q and no sortField.
    limit = 10;
    startIndex = 1;
    sortOrder = PortalQuerySortOrder.ASCENDING;
  }

  /**
   * Instantiates a new query parameters and sets the query
   * 
   * @param query
   *          A valid query statement
   */
  public PortalQueryParams(String query) {
    // Runs the default constructor first so that the limit, start and order defaults are in place
    // before the query is set.
    this();
    this.query = query;
  }

  /**
   * Instantiates a new query parameters and sets the query
   * 
   * @param query
   *          a valid query statement
   * @param limit
   *          Maximum number of items to be included in the result set.
   */
  public PortalQueryParams(String query, int limit) {
    this(query);
    this.limit = limit;
  }

  /**
   * Compares the query, sort field, sort order, start index and limit of two
   * query parameters.
   */
  @Override
  public boolean equals(Object obj) {
    // canSearchPublic is not compared, so two params that differ only in that flag are equal.
    // hashCode uses the same five fields.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof PortalQueryParams))
      return false;
    PortalQueryParams other = (PortalQueryParams) obj;
    if (limit != other.limit)
      return false;
    if (query == null) {
      if (other.query != null)
        return false;
    } else if (!query.equals(other.query))
      return false;
    if (sortField == null) {
      if (other.sortField != null)
        return false;
    } else if (!sortField.equals(other.sortField))
      return false;
    if (sortOrder != other.sortOrder)
      return false;
    if (startIndex != other.startIndex)
      return false;
    return true;
  }

  /**
   * Builds a map of name value pairs by passing one or more query
   * parameters.
   * 
   * @return Name value pairs of query parameters.
   */
  public Map<String, String> generateRequestParams() {
    // Same as passing no organization id, so the query is sent unchanged.
    return generateRequestParams(null, false);
  }

  /**
   * Returns the maximum number of items to be included in the result set.
   * 
   * @return The maximum number of items to be included in the result set.
   */
  public int getLimit() {
    return limit;
  }

  /**
   * Returns a valid query statement. For the supported query types and
   * keywords, consult ArcGIS portal REST API and Esri Developers web site.
   * 
   * @return Valid query statement
   */
  public String getQuery() {
    return query;
  }

  /**
   * Returns the field to be used for sorting the result set
   * 
   * @return Field name by which the result set is to be sorted
   */
  public String getSortField() {
    return sortField;
  }

  /**
   * Returns sort order of the result set.
   * 
   * @return The sort order value
   */
  public PortalQuerySortOrder getSortOrder() {
    return sortOrder;
  }

  /**
   * Returns the index of the first item to be included in the result set.
   * 
   * @return The index of the first item.
   */
  public int getStartIndex() {
    return startIndex;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + limit;
    result = prime * result + ((query == null) ? 0 : query.hashCode());
    result = prime * result
        + ((sortField == null) ? 0 : sortField.hashCode());
    result = prime * result
        + ((sortOrder == null) ? 0 : sortOrder.hashCode());
    result = prime * result + startIndex;
    return result;
  }

  /**
   * Returns whether to include public content in the query. The default value
   * is true.
   * 
   * @return boolean for searching public content.
   */
  public boolean isCanSearchPublic() {
    return canSearchPublic;
  }

  /**
   * Sets whether to include public content in the query.
   * 
   * @param canSearchPublic
   *          Boolean flag of the inclusion of public content
   */
  public void setCanSearchPublic(boolean canSearchPublic) {
    this.canSearchPublic = canSearchPublic;
  }

  /**
   * Sets the maximum number of items to be included in the result set.
   * 
   * @param limit
   *          The maximum number of items to be included in the result set
   * @return the instance on which this method is called
   */
  public PortalQueryParams setLimit(int limit) {
    this.limit = limit;
    return this;
  }

  /**
   * Sets the query criteria for retrieving items based on item type(s),
   * group id, and additional query parameters.
   * 
   * @param itemType
   *          item type, WEBMAP and FEATURE_COLLECTION need special treatments
   * @param groupId
   *          The id of the group. If it is not null or empty, the result set
   *          will contain items in that group.
   * @param query
   *          the additional query string.
   * 
   * 
   * @return the instance on which this method is called
   * 
   */
  public PortalQueryParams setQuery(PortalItemType itemType, String groupId,
      String query) {
    // Joins item type, group and free query with AND. Example: type:"T" AND group:g AND (a OR b).
    StringBuilder sb = new StringBuilder();

    // Web map and feature collection searches add a minus term that excludes a second, related
    // type. The plus and minus mark one type as required and the other as forbidden.
    if (itemType != null) {
      if (itemType.equals(PortalItemType.WEBMAP))
        sb.append("+type:\"").append(itemType.toString())
            .append("\" -type:\"")
            .append(PortalItemType.WEB_MAPPING_APPLICATION)
            .append("\"");
      else if (itemType.equals(PortalItemType.FEATURE_COLLECTION))
        sb.append("+type:\"").append(itemType.toString())
            .append("\" -type:\"")
            .append(PortalItemType.FEATURE_COLLECTION_TEMPLATE)
            .append("\"");
      else
        sb.append("type:\"").append(itemType.toString()).append("\"");
    }

    if (groupId != null && !"".equals(groupId)) {
      if (sb.length() > 0)
        sb.append(" AND ");
      // The group id is appended without quotes.
      sb.append("group:").append(groupId);
    }

    if (query != null && !"".equals(query)) {
      boolean parentheses = false;
      // The free query is put in parentheses only when other criteria come before it, so an OR
      // inside it stays grouped: type:"T" AND (a OR b), not type:"T" AND a OR b.
      if (sb.length() > 0) {
        sb.append(" AND (");
        parentheses = true;
      }

      sb.append(query);

      if (parentheses)
        sb.append(')');
    }

    // With no type, group or query, the search covers everything uploaded up to now, minus the
    // listed types. The upper bound embeds System.currentTimeMillis(), so two calls build
    // different strings, and the resulting params compare unequal.
    if (sb.length() <= 0) {
      // default query used when no criteria were given
      sb.append("uploaded: [0000000000000000000"
          + " TO 000000"
          + System.currentTimeMillis()
          + "000]"
          + " -type:\"Code Attachment\""
          + " -type:\"Service Definition\""
          + " -type:\"Featured Items\""
          + " -type:\"Symbol Set\""
          + " -type:\"Color Set\""
          + " -type:\"Feature Collection\""
          
          );
    }

    // Always true here because of the fallback, so setQuery always replaces the query. An escaped
    // quote (backslash, quote) becomes a plain quote.
    if (sb.length() > 0)
      this.query = sb.toString().replace("\\\"", "\"");

    return this;
  }

  /**
   * Sets a query string for retrieving groups based on the owner of groups
   * and/or keywords in title of the groups.
   * 
   * @param owner
   *          The owner of the groups.
   * @param title
   *          The title of the groups.
   * 
   * @return the instance on which this method is called
   */
  public PortalQueryParams setQueryForGroups(String owner, String title) {
    // Both values are quoted, e.g. owner:"a" AND title:"b". When both are null or empty, the
    // existing query is left as it was, not cleared.
    StringBuilder sb = new StringBuilder();

    if (owner != null && !"".equals(owner))
      sb.append("owner:\"").append(owner).append("\"");
 
    if (title != null && !"".equals(title)) {
      if (sb.length() > 0)
        sb.append(" AND ");
      sb.append("title:\"").append(title).append("\"");
    }

    if (sb.length() > 0)
      this.query = sb.toString();

    return this;
  }

  /**
   * Sets the query criteria for retrieving the item with given id.
   * 
   * @param itemId
   *          The id of the item.
   * 
   * @return the instance on which this method is called
   */
  public PortalQueryParams setQueryForItemWithId(String itemId) {
    StringBuilder sb = new StringBuilder();

    // A null or empty id leaves the previous query in place.
    if (itemId != null && !"".equals(itemId))
      sb.append("id:").append(itemId);

    if (sb.length() > 0)
      this.query = sb.toString();

    return this;
  }

  /**
   * Sets the query criteria for retrieving items in a group with given group
   * id.
   * 
   * @param groupId
   *          The id of the group.
   * 
   * @return the instance on which this method is called
   */
  public PortalQueryParams setQueryForItemsInGroup(String groupId) {
    // Goes through setQuery, so a null or empty group id yields the fallback query rather than
    // leaving the query unchanged.
    return setQuery(null, groupId, null);
  }

  /**
   * Sets a searchable fields for result set sorting.
   * 
   * @param sortField
   *          field name
   * @return the instance on which this method is called
   */
  public PortalQueryParams setSortField(String sortField) {
    this.sortField = sortField;
    return this;
  }

  /**
   * Sets a sort order for result set.
   * 
   * @param sortOrder
   *          sort order
   * @return the instance on which this method is called
   */
  public PortalQueryParams setSortOrder(PortalQuerySortOrder sortOrder) {
    this.sortOrder = sortOrder;
    return this;
  }

  /**
   * Sets index of the first item to be included in the result set.
   * 
   * @param startIndex
   *          index of the first item
   * @return the instance on which this method is called
   */
  public PortalQueryParams setStartIndex(int startIndex) {
    this.startIndex = startIndex;
    return this;
  }

  /**
   * Returns a String containing the query parameters and corresponding query
   * values.
   */
  @Override
  public String toString() {
    return "PortalQueryParams [query=" + query + ", sortField=" + sortField
        + ", sortOrder=" + sortOrder + ", startIndex=" + startIndex
        + ", limit=" + limit + "]";
  }

  /**
   * Returns a new query parameters based on this query parameters and the
   * given start index.
   * 
   * @param startIndex
   *          index of the first item
   * @return new query parameters for obtaining next result set, or null if
   *         start index is negative.
   */
  public PortalQueryParams withNextStart(int startIndex) {
    // Zero is accepted; only a negative start returns null.
    if (startIndex < 0)
      return null;

    // Copies every field, including canSearchPublic, so page size, sort and query carry over and
    // only startIndex changes.
    PortalQueryParams next = new PortalQueryParams();
    next.query = query;
    next.limit = limit;
    next.sortField = sortField;
    next.sortOrder = sortOrder;
    next.startIndex = startIndex;
    next.canSearchPublic = canSearchPublic;

    return next;
  }

  /**
   * Restricts the query to one organization when orgId is not blank. Example: query "x" with orgId
   * "abc" gives q = "(x) AND orgid:abc", or "(x) AND accountid:abc" when isAccountId is true. A
   * whitespace-only orgId sends the query as is.
   */
  public Map<String, String> generateRequestParams(String orgId,
      boolean isAccountId) {
    // LinkedHashMap keeps insertion order: q, sortOrder, num, start, sortField.
    Map<String, String> params = new LinkedHashMap<String, String>();

    
    // With no query, the q entry is left out entirely, and the organization restriction with it.
    if (query != null && !"".equals(query)) {
    	// If Organization id information is available, restrict search to that organization.
    	if (orgId!=null && orgId.trim().length()>0)
    		params.put("q", new StringBuilder("(").append(query).append(')').append(isAccountId ? " AND accountid:" : " AND orgid:").append(orgId).toString());
    	else
    		params.put("q", query);
    }

    // sortOrder must not be null here; after setSortOrder(null) this line throws a
    // NullPointerException.
    params.put("sortOrder", sortOrder.toString());
    params.put("num", String.valueOf(limit));
    params.put("start", String.valueOf(startIndex));
    // Sent only when non-null; an empty string is still sent.
    if (sortField != null)
      params.put("sortField", sortField);

    return params;
  }
}
