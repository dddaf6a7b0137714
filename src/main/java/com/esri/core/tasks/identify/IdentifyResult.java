/*
 * Holds one identify hit: layer id and name, a value, the display field name, an attribute map and
 * a geometry. The static fromJson builds it by walking one JSON object token by token and setting
 * the package-visible fields directly; the public getters expose them. equals, hashCode and
 * toString all cover the same six fields, so results can be compared, hashed or logged
 * consistently.
 */
package com.esri.core.tasks.identify;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class IdentifyResult implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The parser must sit where isStartObject succeeds; otherwise EsriServiceException is thrown.
   * Each loop pass reads a field name and then moves to its value token. Absent fields keep their
   * defaults (layerId 0, the rest null), and unknown fields are skipped whole.
   */
  public static IdentifyResult fromJson(JsonParser parser)
      throws JsonParseException, IOException {
    if (!GeometryJsonUtils.isStartObject(parser)) {
      throw new EsriServiceException("This identify result cannot be parsed.");
    }

    IdentifyResult result = new IdentifyResult();

    while (true) {
      JsonToken token = parser.nextToken();
      if (token == JsonToken.END_OBJECT) {
        break;
      }

      String fieldName = parser.getCurrentName();
      token = parser.nextToken();

      if ("layerId".equals(fieldName)) {
        result.layerId = parser.getIntValue();
        continue;
      }
      if ("layerName".equals(fieldName)) {
        result.layerName = parser.getText();
        continue;
      }
      if ("value".equals(fieldName)) {
        // Read as text, so even a numeric value is held as a String in this Object field.
        result.value = parser.getText();
        continue;
      }
      if ("displayFieldName".equals(fieldName)) {
        result.displayFieldName = parser.getText();
        continue;
      }
      if ("attributes".equals(fieldName)) {
        // Attributes are read as a flat object whose values are stored as text, so a number such
        // as 42 comes back as "42".
        Map<String, Object> attrs = new HashMap<String, Object>();
        while (true) {
          token = parser.nextToken();
          if (token != JsonToken.END_OBJECT) {
            fieldName = parser.getCurrentName();
            token = parser.nextToken();
            attrs.put(fieldName, parser.getText());
          } else {
            break;
          }
        }
        result.attributes = attrs;
        continue;
      }
      if ("geometry".equals(fieldName)) {
        // Delegates to GeometryJsonUtils.readGeometry, which consumes the geometry object's tokens
        // so the outer loop resumes at the next field.
        result.geometry = GeometryJsonUtils.readGeometry(parser);
        continue;
      }
      // Skip other fields.
      parser.skipChildren();
    }
    return result;
  }

  Map<String, Object> attributes;
  String displayFieldName;
  Geometry geometry;
  int layerId;
  String layerName;

  Object value;

  /**
   * Package-private; instances come from fromJson.
   */
  IdentifyResult() {
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (IdentifyResult.class != obj.getClass())
      return false;
    IdentifyResult other = (IdentifyResult) obj;
    if (attributes == null) {
      if (other.attributes != null)
        return false;
    } else if (!attributes.equals(other.attributes))
      return false;
    if (displayFieldName == null) {
      if (other.displayFieldName != null)
        return false;
    } else if (!displayFieldName.equals(other.displayFieldName))
      return false;
    if (geometry == null) {
      if (other.geometry != null)
        return false;
    } else if (!geometry.equals(other.geometry))
      return false;
    // The int is compared directly, while every reference field uses a null-safe check.
    if (layerId != other.layerId)
      return false;
    if (layerName == null) {
      if (other.layerName != null)
        return false;
    } else if (!layerName.equals(other.layerName))
      return false;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    return true;
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }

  public String getDisplayFieldName() {
    return displayFieldName;
  }

  public Geometry getGeometry() {
    return geometry;
  }

  public int getLayerId() {
    return layerId;
  }

  public String getLayerName() {
    return layerName;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines the same fields as equals, in order with multiplier 31, so equal results always
    // hash alike.
    result = prime * result
        + ((attributes == null) ? 0 : attributes.hashCode());
    result = prime * result
        + ((displayFieldName == null) ? 0 : displayFieldName.hashCode());
    result = prime * result + ((geometry == null) ? 0 : geometry.hashCode());
    result = prime * result + layerId;
    result = prime * result + ((layerName == null) ? 0 : layerName.hashCode());
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "IdentifyResult [layerId=" + layerId + ", layerName=" + layerName
        + ", value=" + value + ", displayFieldName=" + displayFieldName
        + ", attributes=" + attributes + ", geometry=" + geometry + "]";
  }

}
