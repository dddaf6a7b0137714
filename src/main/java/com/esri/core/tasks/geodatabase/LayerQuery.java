/*
 * Describes which features to request for one layer: all, none (optionally with related features),
 * or a where filter with an optional geometry flag. The static factories build these kinds,
 * fromJson reads one from the value under a layer-id key, and toJson writes only the fields that
 * matter for the chosen option. equals and hashCode compare every field, so equal queries can be
 * found or deduplicated in hash collections.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The layer query.
 * 
 */
public class LayerQuery {

  /**
   * The values are the service's option strings. fromString returns null for anything else,
   * including a different case.
   */
  private enum QueryOption {

    USE_FILTER("useFilter"), NONE("none"), ALL("all");

    private String _value;

    QueryOption(String value) {
      _value = value;
    }

    public static QueryOption fromString(String v) {
      if(USE_FILTER.getValue().equals(v))
        return USE_FILTER;
      else if(NONE.getValue().equals(v))
        return NONE;
      else if(ALL.getValue().equals(v))
        return ALL;
      else
        return null;
    }

    public String getValue() {
      return _value;
    }

    public String toString() {
      return _value;
    }
  }

  private int _layerId;

  private QueryOption _queryOption;

  /**
   * Defaults to an empty string, and toJson writes it only for USE_FILTER queries.
   */
  private String _where = "";

  private boolean _includeRelated;

  private boolean _useGeometry;

  /**
   * Creates layer query to include related features.
   */
  public static LayerQuery createRelatedFeatures(int layerId) {
    // Serializes as {"queryOption":"none","includeRelated":true}.
    return new LayerQuery(layerId, QueryOption.NONE, "", true, false);
  }

  /**
   * Creates a layer query indicating that all features should be returned for
   * layer id.
   */
  public static LayerQuery createReturnAll(int layerId) {
    // Serializes as just {"queryOption":"all"}; the boolean flags are not written for this option.
    return new LayerQuery(layerId, QueryOption.ALL, "", false, false);
  }

  /**
   * Creates a layer query indicating that no features should be returned for
   * layer id.
   */
  public static LayerQuery createReturnNone(int layerId) {
    // Uses the same option as createRelatedFeatures but with includeRelated false, so for the same
    // layer the two queries are unequal.
    return new LayerQuery(layerId, QueryOption.NONE, "", false, false);
  }

  /**
   * Creates a query with use filter option.
   * 
   * @param where
   *          The based on filter expression.
   * @param useGeometry
   *          Whether to use the layerids geometry as a spatial filter for the
   *          query
   */
  public static LayerQuery createUsingFilter(int layerId, String where,
      boolean useGeometry) {
    // where is stored as given: toJson writes a null where as JSON null, and equals compares it
    // null-safely.
    return new LayerQuery(layerId, QueryOption.USE_FILTER, where, false,
        useGeometry);
  }

  /**
   * The layer id comes from the enclosing key, not the body. Returns null if isStartObject rejects
   * the parser. Unknown queryOption text leaves the option null, which toJson then writes as an
   * empty body.
   */
  public static LayerQuery fromJson(int layerId, JsonParser jp)
      throws IOException {
    if (!GeometryJsonUtils.isStartObject(jp))
      return null;

    LayerQuery queryInfo = new LayerQuery(layerId);
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      if (fieldName.equals("queryOption")) {
        queryInfo._queryOption = QueryOption.fromString(jp.getText());
      } else if (fieldName.equals("includeRelated")) {
        queryInfo._includeRelated = jp.getBooleanValue();
      } else if (fieldName.equals("useGeometry")) {
        queryInfo._useGeometry = jp.getBooleanValue();
      } else if (fieldName.equals("where")) {
        queryInfo._where = jp.getText();
      } else {
        jp.skipChildren();
      }
    }
    return queryInfo;
  }

  /**
   * Leaves the option null and the flags false until fromJson fills them in.
   */
  private LayerQuery(int layerId) {
    this._layerId = layerId;
  }

  private LayerQuery(int layerId, QueryOption queryOption, String where,
      boolean includeRelated, boolean useGeometry) {
    this._layerId = layerId;
    this._queryOption = queryOption;
    _where = where;
    this._includeRelated = includeRelated;
    this._useGeometry = useGeometry;
    this._queryOption = queryOption;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    LayerQuery other = (LayerQuery) obj;
    if (_includeRelated != other._includeRelated)
      return false;
    if (_layerId != other._layerId)
      return false;
    if (_queryOption != other._queryOption)
      return false;
    if (_useGeometry != other._useGeometry)
      return false;
    // where may be null (from createUsingFilter or a JSON null), so it is compared null-safely.
    if (_where == null) {
      if (other._where != null)
        return false;
    } else if (!_where.equals(other._where))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;

    int result = 1;

    // 1231 and 1237 are the values Boolean.hashCode uses. The fields hashed are the ones equals
    // compares, so equal queries get equal hashes.
    result = prime * result + (_includeRelated ? 1231 : 1237);
    result = prime * result + _layerId;
    result = prime * result + (_queryOption == null ? 0 : _queryOption.hashCode());
    result = prime * result + (_useGeometry ? 1231 : 1237);
    result = prime * result + ((_where == null) ? 0 : _where.hashCode());

    return result;
  }

  /**
   * Writes "<layerId>": {...} into an object the caller has already opened, as LayerQueries.toJson
   * does.
   */
  void toJson(JsonGenerator generator) throws IOException {

    generator.writeFieldName(new Integer(_layerId).toString());
    generator.writeStartObject();

    // With no option, only an empty body is written.
    if (_queryOption == null) {
      generator.writeEndObject();
      return;
    }

    generator.writeStringField("queryOption", _queryOption.getValue());

    // ALL has no case here, so only queryOption is written for it.
    switch (this._queryOption) {
    case NONE:
      generator.writeBooleanField("includeRelated", _includeRelated);
      break;
    case USE_FILTER:
      generator.writeBooleanField("useGeometry", _useGeometry);
      generator.writeStringField("where", _where);
      break;
    }

    generator.writeEndObject();
  }

}
