package com.esri.core.internal.tasks.ags.query;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Graphic;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * One entry of a group's "relatedRecords" in a queryRelatedRecords response: a feature, known to
 * the caller by the value of its object id field.
 */
public class RelatedRecord {

  private final long id;

  private RelatedRecord(long id) {
    this.id = id;
  }

  /**
   * Reads the record the parser is on (its START_OBJECT) through its END_OBJECT; its geometry, in
   * outSr, has already been imported into the related table. A record without the object id
   * attribute gets id -1.
   */
  public static RelatedRecord fromJson(JsonParser parser, SpatialReference outSr, String objectIdField)
      throws IOException {
    Graphic feature = GeometryJsonUtils.readGraphic(parser);
    long id = -1L;
    Object value = feature == null ? null : feature.getAttributeValue(objectIdField);
    if (value instanceof Number)
      id = ((Number) value).longValue();
    else if (value != null)
      id = Long.parseLong(value.toString());
    return new RelatedRecord(id);
  }

  public long getId() {
    return id;
  }
}
