/*
 * Holds the parsed description of a map layer, filled only by fromJson and exposed through getters
 * with no setters. fromJson walks one JSON object member by member with a Jackson streaming
 * parser. Scalar members are stored directly, and nested objects and arrays go to the fromJson
 * methods of DrawingInfo, Field, FeatureTemplate and LayerSource. The parser is shared, so each
 * nested reader must leave it on the last token of its value for the loop's next token to be the
 * following member name. Members that are absent keep Java defaults: null references, false and
 * 0.0.
 */
package com.esri.core.internal.map;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.DrawingInfo;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.Field;
import com.esri.core.map.LayerSource;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LayerDefinition
{

  private String definitionExpression;
  private DrawingInfo drawingInfo;
  private ArrayList<Field> fields;
  private boolean hasAttachments;
  private String name;
  private List<FeatureTemplate> templates;
  private String geometryType;
  private String copyrightText;
  private String id;
  private String type;
  private LayerSource source;
  /**
   * Both scales stay 0.0 when the JSON omits them, since nothing else assigns them.
   */
  private double minScale;
  private double maxScale;
  private String objectIdField;
  private String description;

  public String getDescription()
  {
    return description;
  }

  public DrawingInfo getDrawingInfo()
  {
    return drawingInfo;
  }

  public ArrayList<Field> getFields()
  {
    return fields;
  }

  public boolean getHasAttachments()
  {
    return hasAttachments;
  }

  public String getName()
  {
    return name;
  }

  public List<FeatureTemplate> getTemplates()
  {
    return templates;
  }

  public String getGeometryType()
  {
    return geometryType;
  }

  public String getCopyrightText()
  {
    return copyrightText;
  }
  public String getId() {
    return id;
  }
  public String getType() {
    return type;
  }

  public String getDefinitionExpression() {
    return definitionExpression;
  }

  public LayerSource getSource() {
    return source;
  }
  
  public double getMinScale() {
    return minScale;
  }

  public double getMaxScale() {
    return maxScale;
  }
  public String getObjectIdField() {
    return objectIdField;
  }

  @Override
  public String toString() {
    // Only the source's type is printed, and a missing source prints as null instead of throwing.
    return "LayerDefinition [mDefinitionExpression=" + definitionExpression
        + ", mMaxScale=" + maxScale + ", mMinScale=" + minScale + ", mName="
        + name + ", mSource=" + (source == null ? null : source.getType()) + "]";
  }

  /**
   * Reads a layer definition JSON object. Returns null if the parser is not
   * positioned at the start of an object; unknown members are skipped.
   */
  public static LayerDefinition fromJson(JsonParser jsonParser)
      throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException,
      InvocationTargetException {
    // A null return lets callers tell a missing or non-object value apart from an empty object,
    // which still yields a definition with every field at its default.
    if (!GeometryJsonUtils.isStartObject(jsonParser))
      return null;

    LayerDefinition ld = new LayerDefinition();
    // Each pass starts on a member name and must end on the last token of that member's value; the
    // loop stops on the object's own END_OBJECT.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String name = jsonParser.getCurrentName();
      // Moves from the member name to its value, so every branch below reads the current token.
      jsonParser.nextToken();
      if ("definitionExpression".equals(name)) {
        ld.definitionExpression = jsonParser.getText();
      }
      else if ("id".equals(name)) {
        ld.id = jsonParser.getText();
      }
      else if ("description".equals(name)) {
        ld.description = jsonParser.getText();
      }
      else if ("hasAttachments".equals(name)) {
        // getBooleanValue needs a JSON true or false token here; Jackson throws for any other
        // token type.
        ld.hasAttachments = jsonParser.getBooleanValue();
      }
      else if ("drawingInfo".equals(name)) {
        ld.drawingInfo = DrawingInfo.fromJson(jsonParser);
      }
      else if ("fields".equals(name)) {
        // The list is created before the array check, so a non-array value leaves fields as an
        // empty list, while templates stays null in the same case.
        ld.fields = new ArrayList<Field>();
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          // Field.fromJson is called with the parser on each element's first token; the loop ends
          // when the array's END_ARRAY is reached.
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            Field val = Field.fromJson(jsonParser);
            ld.fields.add(val);
          }
        }
      }
      else if ("type".equals(name)) {
        ld.type = jsonParser.getText();
      }
      else if ("templates".equals(name)) {
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ld.templates = new ArrayList<FeatureTemplate>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            ld.templates.add(FeatureTemplate.fromJson(jsonParser));
          }
        }
      }
      else if ("source".equals(name)) {
        ld.source = LayerSource.fromJson(jsonParser);
      }
      else if ("minScale".equals(name))
        ld.minScale = jsonParser.getDoubleValue();
      else if ("maxScale".equals(name))
        ld.maxScale = jsonParser.getDoubleValue();
      else if ("hasAttachments".equals(name))
        ld.hasAttachments = jsonParser.getBooleanValue();
      else if ("objectIdField".equals(name)) {
        ld.objectIdField = jsonParser.getText();
      } else
        jsonParser.skipChildren();
    }
    return ld;
  }

}
