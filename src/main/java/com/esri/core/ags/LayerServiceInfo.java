/*
 * Holds the description of one service layer as read from its JSON, and exposes it through getters
 * and a few setters. fromJson walks the top-level object key by key with a Jackson streaming
 * parser. It copies scalar values directly and hands nested objects and arrays to the fromJson
 * methods of the map classes. Field definitions go into an insertion-ordered map keyed by
 * lower-cased name. After the whole object is read, the display, global id, type id and object id
 * field names are rewritten to the exact casing of their definitions. equals and hashCode work
 * over the same subset of the stored values.
 */
package com.esri.core.ags;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.DrawingInfo;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.LayerRelationship;
import com.esri.core.map.OwnershipBasedAccessControlForFeatures;
import com.esri.core.map.TimeInfo;
import com.esri.core.renderer.Renderer;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LayerServiceInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Delegates with a null target, so the two-argument overload creates a fresh instance; the
   * result is null when the parser is not at the start of an object.
   */
  public static LayerServiceInfo fromJson(JsonParser parser) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException {
    return fromJson(parser, null);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj == null)
      return false;

    Class<?> clazz = obj.getClass();
    // An exact class match rather than instanceof: a subclass instance is never equal to a plain
    // LayerServiceInfo, which keeps the comparison symmetric.
    if (LayerServiceInfo.class != clazz)
      return false;

    LayerServiceInfo other = (LayerServiceInfo) obj;

    if (capabilities == null) {
      if (other.capabilities != null)
        return false;
    }
    else {
      if (!capabilities.equals(other.capabilities))
        return false;
    }

    if (defaultVisibility != other.defaultVisibility)
      return false;
    if (allowGeometryUpdates != other.allowGeometryUpdates)
      return false;
    if (dataVersioned != other.dataVersioned)
      return false;
    if (supportsAdvancedQueries != other.supportsAdvancedQueries)
      return false;
    if (supportsRollbackOnFailureParameter != other.supportsRollbackOnFailureParameter)
      return false;
    if (supportsStatistics != other.supportsStatistics)
      return false;

    if (definitionExpression == null) {
      if (other.definitionExpression != null)
        return false;
    }
    else {
      if (!definitionExpression.equals(other.definitionExpression))
        return false;
    }

    if (displayField == null) {
      if (other.displayField != null)
        return false;
    }
    else {
      if (!displayField.equals(other.displayField))
        return false;
    }

    if (drawingInfo == null) {
      if (other.drawingInfo != null)
        return false;
    }
    else {
      if (!drawingInfo.equals(other.drawingInfo))
        return false;
    }

    if (extent == null) {
      if (other.extent != null)
        return false;
    }
    else {
      if (!extent.equals(other.extent))
        return false;
    }

    if (subTypes == null) {
      if (other.subTypes != null)
        return false;
    }
    else {
      if (!subTypes.equals(other.subTypes))
        return false;
    }

    if (fields == null) {
      if (other.fields != null)
        return false;
    }
    else {
      if (!fields.equals(other.fields))
        return false;
    }

    if (geometryType == null) {
      if (other.geometryType != null)
        return false;
    }
    else {
      if (!geometryType.equals(other.geometryType))
        return false;
    }

    if (globalIdField == null) {
      if (other.globalIdField != null)
        return false;
    }
    else {
      if (!globalIdField.equals(other.globalIdField))
        return false;
    }

    if (hasAttachments != other.hasAttachments)
      return false;

    if (id != other.id)
      return false;

    // Comparing the raw bits makes NaN equal to NaN and keeps 0.0 and -0.0 apart, matching the
    // bits that hashCode hashes.
    if (Double.doubleToLongBits(maxScale) != Double.doubleToLongBits(other.maxScale))
      return false;

    if (Double.doubleToLongBits(minScale) != Double.doubleToLongBits(other.minScale))
      return false;

    if (name == null) {
      if (other.name != null)
        return false;
    }
    else {
      if (!name.equals(other.name))
        return false;
    }

    if (objectIdField == null) {
      if (other.objectIdField != null)
        return false;
    }
    else {
      if (!objectIdField.equals(other.objectIdField))
        return false;
    }

    if (parentLayerId != other.parentLayerId)
      return false;

    if (renderer == null) {
      if (other.renderer != null)
        return false;
    }
    else {
      if (!renderer.equals(other.renderer))
        return false;
    }

    if (spatialReference == null) {
      if (other.spatialReference != null)
        return false;
    }
    else {
      if (!spatialReference.equals(other.spatialReference))
        return false;
    }

    if (subLayerIds == null) {
      if (other.subLayerIds != null)
        return false;
    }
    else {
      if (!subLayerIds.equals(other.subLayerIds))
        return false;
    }

    if (templates == null) {
      if (other.templates != null)
        return false;
    }
    else {
      if (!templates.equals(other.templates))
        return false;
    }

    if (type == null) {
      if (other.type != null)
        return false;
    }
    else {
      if (!type.equals(other.type))
        return false;
    }

    if (typeIdField == null) {
      if (other.typeIdField != null)
        return false;
    }
    else {
      if (!typeIdField.equals(other.typeIdField))
        return false;
    }

    if (URL == null) {
      if (other.URL != null)
        return false;
    }
    else {
      if (!URL.equals(other.URL))
        return false;
    }

    if (timeInfo == null) {
      if (other.timeInfo != null)
        return false;
    }
    else {
      if (!timeInfo.equals(other.timeInfo))
        return false;
    }

    return true;
  }

  public LayerServiceCapabilities getCapabilities() {
    return capabilities;
  }

  public String getCopyrightText() {
    return copyrightText;
  }

  public double getDefaultZ() {
    return defaultZ;
  }

  public String getDefinitionExpression() {
    return definitionExpression;
  }

  public String getDescription() {
    return description;
  }

  public String getDisplayField() {
    return displayField;
  }

  public DrawingInfo getDrawingInfo() {
    return drawingInfo;
  }

  public EditFieldsInfo getEditFieldsInfo() {
    return editFieldsInfo;
  }

  /**
   * Read from the effectiveMinScale and effectiveMaxScale keys, separately from minScale and
   * maxScale; fromJson derives neither pair from the other.
   */
  public double getEffectiveMaxScale() {
    return effectiveMaxScale;
  }

  public double getEffectiveMinScale() {
    return effectiveMinScale;
  }

  public MapGeometry getExtent() {
    return extent;
  }

  /**
   * Keys are stored lower-cased by fromJson, and the name here is lower-cased before the lookup,
   * so "Name" finds the key "name".
   */
  public Field getField(String fieldName) {
    // A null name looks up the null key, which fromJson never stores, so the result is null, as it
    // is for an unknown name.
    return fields.get(fieldName == null ? null : fieldName.toLowerCase());
  }

  public Field[] getFields() {
    // Returns the definitions in the order the JSON listed them, because the map is a
    // LinkedHashMap; the array is empty when no fields were read.
    return fields.values().toArray(new Field[fields.values().size()]);
  }

  public Geometry.Type getGeometryType() {
    // The raw geometryType string from the JSON is stored, and every call converts it again
    // through GeometryJsonUtils.geometryTypeFromName.
    return GeometryJsonUtils.geometryTypeFromName(geometryType);
  }

  public String getGlobalIdField() {
    return globalIdField;
  }

  public int getId() {
    return id;
  }

  public int getMaxRecordCount() {
    return maxRecordCount;
  }

  public double getMaxScale() {
    return maxScale;
  }

  public double getMinScale() {
    return minScale;
  }

  public String getName() {
    return name;
  }

  public String getObjectIdField() {
    return objectIdField;
  }

  public OwnershipBasedAccessControlForFeatures getOwnershipBasedAccessControlForFeatures() {
    return ownershipBasedAccessControlForFeatures;
  }

  public int getParentLayerId() {
    return parentLayerId;
  }

  public List<LayerRelationship> getRelationShips()
  {
      return relationships;
  }

  public Renderer getRenderer() {
    return renderer;
  }

  public String getServiceDescription() {
    return serviceDescription;
  }

  /**
   * Null when the JSON had no subLayerIds array.
   */
  public List<Integer> getSubLayerIds() {
    return subLayerIds;
  }

  public FeatureType getSubType(String subTypeId) {
    // Looks up by the FeatureType id as read from the types array or given to setSubTypes; returns
    // null when no subtypes are stored or the id is unknown.
    return subTypes.isEmpty() ? null : subTypes.get(subTypeId);
  }

  public FeatureType[] getSubTypes() {
    // Ordered as the subtypes were inserted, which for fromJson is the order of the types array.
    return subTypes.values().toArray(new FeatureType[0]);
  }

  public String getSupportedQueryFormats() {
    return supportedQueryFormats;
  }

  public List<FeatureTemplate> getTemplates() {
    // Null unless the JSON held a templates array; an empty array gives an empty list.
    return templates;
  }

  public TimeInfo getTimeInfo() {
    return timeInfo;
  }

  public String getType() {
    return type;
  }

  public String getTypeIdField() {
    return typeIdField;
  }

  public String getURL() {
    return URL;
  }

  public String getVersion() {
    return version;
  }

  public boolean hasM() {
    return hasM;
  }

  public boolean hasZ() {
    return hasZ;
  }

  @Override
  public int hashCode() {
    // Mixes the same fields that equals compares, multiplying the running value by 31 and adding
    // each part's hash, so equal objects hash equally; null parts add 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((capabilities == null) ? 0 : capabilities.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (defaultVisibility ? 1231 : 1237);
    result = prime * result + ((definitionExpression == null) ? 0 : definitionExpression.hashCode());
    result = prime * result + ((displayField == null) ? 0 : displayField.hashCode());
    result = prime * result + ((drawingInfo == null) ? 0 : drawingInfo.hashCode());
    result = prime * result + ((extent == null) ? 0 : extent.hashCode());
    result = prime * result + ((subTypes == null) ? 0 : subTypes.hashCode());
    result = prime * result + ((fields == null) ? 0 : fields.hashCode());
    result = prime * result + ((geometryType == null) ? 0 : geometryType.hashCode());
    result = prime * result + ((globalIdField == null) ? 0 : globalIdField.hashCode());
    result = prime * result + (hasAttachments ? 1231 : 1237);
    result = prime * result + (allowGeometryUpdates ? 1231 : 1237);
    result = prime * result + (dataVersioned ? 1231 : 1237);
    result = prime * result + (supportsAdvancedQueries ? 1231 : 1237);
    result = prime * result + (supportsRollbackOnFailureParameter ? 1231 : 1237);
    result = prime * result + (supportsStatistics ? 1231 : 1237);
    result = prime * result + id;
    long temp;
    // Folds the 64-bit pattern into an int by xoring its high and low halves, using the same bits
    // that equals compares.
    temp = Double.doubleToLongBits(maxScale);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(minScale);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((objectIdField == null) ? 0 : objectIdField.hashCode());
    result = prime * result + parentLayerId;
    result = prime * result + ((renderer == null) ? 0 : renderer.hashCode());
    result = prime * result + ((spatialReference == null) ? 0 : spatialReference.hashCode());
    result = prime * result + ((subLayerIds == null) ? 0 : subLayerIds.hashCode());
    result = prime * result + ((templates == null) ? 0 : templates.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    result = prime * result + ((typeIdField == null) ? 0 : typeIdField.hashCode());
    result = prime * result + ((URL == null) ? 0 : URL.hashCode());
    result = prime * result + ((timeInfo == null) ? 0 : timeInfo.hashCode());
    return result;
  }

  public boolean isAllowGeometryUpdates() {
    return allowGeometryUpdates;
  }

  public boolean isDataVersioned() {
    return dataVersioned;
  }

  public boolean isDefaultVisibility() {
    return defaultVisibility;
  }

  public boolean isDefaultZEnabled() {
    return defaultZEnabled;
  }

  public boolean isHasAttachments() {
    return hasAttachments;
  }

  public boolean isSupportsAdvancedQueries() {
    return supportsAdvancedQueries;
  }

  public boolean isSupportsRollbackOnFailureParameter() {
    return supportsRollbackOnFailureParameter;
  }

  public boolean isSupportsStatistics() {
    return supportsStatistics;
  }

  public void setCapabilities(String capabilities) {
    // Wraps the raw string in a new LayerServiceCapabilities and replaces any previous one;
    // fromJson builds it the same way from the capabilities key.
    this.capabilities = new LayerServiceCapabilities(capabilities);
  }

  public void setDefinitionExpression(String expression) {
    this.definitionExpression = expression;
  }

  public void setDrawingInfo(DrawingInfo drawingInfo) {
    this.drawingInfo = drawingInfo;
  }

  public void setEditFieldInfo(EditFieldsInfo editFieldsInfo) {
      this.editFieldsInfo = editFieldsInfo;
  }

  public void setExtent(MapGeometry extent) {
    this.extent = extent;
  }

  public void setMaxScale(double value) {
    this.maxScale = value;
  }

  public void setMinScale(double value) {
    this.minScale = value;
  }

  public void setOwnershipBasedAccessControlForFeatures(OwnershipBasedAccessControlForFeatures ownershipAccess)
  {
    ownershipBasedAccessControlForFeatures = ownershipAccess;
  }

  public void setRenderer(Renderer renderer) {
    this.renderer = renderer;
  }

  public void setSubTypes(FeatureType[] subTypes) {
    // Adds to the current map without clearing it, keyed by each subtype's id, so a repeated id
    // replaces the earlier entry; a null array throws NullPointerException at the loop.
    for (FeatureType subtype : subTypes) {
      this.subTypes.put(subtype.getId(), subtype);
    }

  }

  public void setTemplates(List<FeatureTemplate> templates) {
    this.templates = templates;
  }

  public void setType(String serviceType) {
    this.type = serviceType;
  }

  public void setURL(String uRL) {
    URL = uRL;
  }

  @Override
  public String toString() {
    return "Layers [id=" + id + ", name=" + name + ", defaultVisibility=" + defaultVisibility + ", parentLayerId=" + parentLayerId + ", \n subLayerIds="
        + subLayerIds + ",\n geometryType=" + geometryType + ",\n fields=null" + ",\n objectIdField=" + objectIdField + ", globalIdField=" + globalIdField
        + ", typeIdField=" + typeIdField + ",\n featureTypes=null," + "\n hasAttachments=" + hasAttachments + ",\n definitionExpression=" + definitionExpression
        + "]";
  }

  /**
   * When layerServiceInfo is given it is filled in place: keys present in the JSON overwrite its
   * values, and absent keys leave them as they were. Returns null without reading further when
   * isStartObject rejects the current position; otherwise the parser ends on the END_OBJECT that
   * stopped the loop.
   */
  public static LayerServiceInfo fromJson(JsonParser parser, LayerServiceInfo layerServiceInfo) throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException {
    if (!GeometryJsonUtils.isStartObject(parser))
      return null;

    // Collects only this call's field definitions, and the name normalization after the loop uses
    // only this map. If the JSON has no fields key, no names are rewritten, even when a passed-in
    // instance already holds fields.
    LinkedHashMap<String, Field> fields = new LinkedHashMap<String, Field>();
    LayerServiceInfo info = layerServiceInfo;
    if (info == null)
      info = new LayerServiceInfo();

    // Each pass starts on a FIELD_NAME token, and reading the name and then advancing puts the
    // parser on the value. Every branch must leave the parser on that value's last token so that
    // the next nextToken reaches the following name or the closing brace.
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldname = parser.getCurrentName();
      parser.nextToken();
      if ("currentVersion".equals(fieldname))
        info.version = parser.getText();
      else if ("serviceDescription".equals(fieldname))
          info.serviceDescription = parser.getText();
      else if ("id".equals(fieldname))
        info.id = parser.getIntValue();
      else if ("type".equals(fieldname))
        info.type = parser.getText();
      else if ("name".equals(fieldname))
        info.name = parser.getText();
      else if ("definitionExpression".equals(fieldname))
        info.definitionExpression = parser.getText();
      else if ("defaultVisibility".equals(fieldname))
        info.defaultVisibility = parser.getBooleanValue();
      else if ("parentLayerId".equals(fieldname))
        info.parentLayerId = parser.getIntValue();
      else if ("maxRecordCount".equals(fieldname))
        info.maxRecordCount = parser.getIntValue();
      else if ("supportedQueryFormats".equals(fieldname))
        info.supportedQueryFormats = parser.getText();
      else if ("capabilities".equals(fieldname)) {
        info.capabilities = new LayerServiceCapabilities(parser.getText());
      } else if ("subLayerIds".equals(fieldname)) {
        JsonToken token = parser.getCurrentToken();
        // A value that is not an array, such as JSON null, leaves subLayerIds unchanged, which is
        // null on a new instance.
        if (token == JsonToken.START_ARRAY) {
          info.subLayerIds = new ArrayList<Integer>();
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            // Each element is read as an int as the parser reaches it; the loop ends on the
            // array's END_ARRAY, which is the last token of this value.
            info.subLayerIds.add(parser.getIntValue());
          }
        }
      } else if ("extent".equals(fieldname))
        info.extent = GeometryJsonUtils.readMapGeometry(parser);
      else if ("minScale".equals(fieldname))
        info.minScale = parser.getDoubleValue();
      else if ("maxScale".equals(fieldname))
        info.maxScale = parser.getDoubleValue();
      else if ("effectiveMinScale".equals(fieldname))
        info.effectiveMinScale = parser.getDoubleValue();
      else if ("effectiveMaxScale".equals(fieldname))
        info.effectiveMaxScale = parser.getDoubleValue();
      else if ("displayField".equals(fieldname))
        info.displayField = parser.getText();
      else if ("drawingInfo".equals(fieldname)) {
        // Nested readers get the parser on the value's first token and must consume it through its
        // end token; the same holds for every delegated fromJson below.
        info.drawingInfo = DrawingInfo.fromJson(parser);
      } else if ("geometryType".equals(fieldname))
        info.geometryType = parser.getText();
      else if ("objectIdField".equals(fieldname))
        info.objectIdField = parser.getText();
      else if ("globalIdField".equals(fieldname))
        info.globalIdField = parser.getText();
      else if ("typeIdField".equals(fieldname))
        info.typeIdField = parser.getText();
      else if ("allowGeometryUpdates".equals(fieldname))
        info.allowGeometryUpdates = parser.getBooleanValue();
      else if ("isDataVersioned".equals(fieldname))
        info.dataVersioned = parser.getBooleanValue();
      else if ("supportsRollbackOnFailureParameter".equals(fieldname))
        info.supportsRollbackOnFailureParameter = parser.getBooleanValue();
      else if ("supportsStatistics".equals(fieldname))
        info.supportsStatistics = parser.getBooleanValue();
      else if ("supportsAdvancedQueries".equals(fieldname))
        info.supportsAdvancedQueries = parser.getBooleanValue();
      else if ("hasAttachments".equals(fieldname))
        info.hasAttachments = parser.getBooleanValue();
      else if ("fields".equals(fieldname)) {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            Field field = Field.fromJson(parser);

            // 80 is the object id field type
            if (field.getFieldType() == 80) {
              // If an objectIdField key comes later in the object it overwrites this name, because
              // keys are applied in the order they appear.
              info.objectIdField = field.getName();
            }
            // Keys are lower-cased, so two fields whose names differ only in case share one entry
            // and the later definition wins.
            fields.put(field.getName().toLowerCase(), field);
          }
        }

        // Assigned even when the value was not an array, which leaves an empty map; this same map
        // is read again by the normalization after the loop.
        info.fields = fields;

        @SuppressWarnings("unused")
        boolean fieldsPresent = !fields.isEmpty();
      } else if ("types".equals(fieldname)) {
        // The map is reset before the array check, so a types value that is null or not an array
        // still clears any previous subtypes to an empty map.
        info.subTypes = new LinkedHashMap<String, FeatureType>();
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            FeatureType subType = FeatureType.fromJson(parser);
            info.subTypes.put(subType.getId(), subType);
          }
        }

      } else if ("templates".equals(fieldname)) {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          // The list is created only for an array value; otherwise templates keeps its previous
          // value.
          info.templates = new ArrayList<FeatureTemplate>();
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            info.templates.add(FeatureTemplate.fromJson(parser));
          }
        }
      } else if ("editFieldsInfo".equals(fieldname)) {
        info.editFieldsInfo = EditFieldsInfo.fromJson(parser);
      } else if ("ownershipBasedAccessControlForFeatures".equals(fieldname)) {
        info.ownershipBasedAccessControlForFeatures = OwnershipBasedAccessControlForFeatures.fromJson(parser);
      } else if ("relationships".equals(fieldname)) {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          // As with templates, relationships stays unchanged unless the value is an array.
          info.relationships = new ArrayList<LayerRelationship>();
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            info.relationships.add(LayerRelationship.fromJson(parser));
          }
        }
        
      } else if ("timeInfo".equals(fieldname)) {
        info.timeInfo = TimeInfo.fromJson(parser);
      } else if ("zDefault".equals(fieldname)) {
        info.defaultZ = parser.getDoubleValue();
      } else if ("enableZDefaults".equals(fieldname)) {
        info.defaultZEnabled = parser.getBooleanValue();
      } else if ("hasZ".equals(fieldname)) {
        info.hasZ = parser.getBooleanValue();
      } else if ("hasM".equals(fieldname)) {
        info.hasM = parser.getBooleanValue();
      } else if ("copyrightText".equals(fieldname))
        info.copyrightText = parser.getText();
      else if ("description".equals(fieldname))
        info.description = parser.getText();
      else {
        // Unknown keys are skipped: for an object or array value skipChildren moves to the
        // matching end token. For a scalar it does nothing, and the parser already sits where the
        // loop expects.
        parser.skipChildren();
      }
    }

    // Runs after the loop because the four name keys may come before or after fields in the JSON.
    // Each name is matched case-insensitively and replaced by the definition's exact name:
    // displayField "STATE_NAME" with a field named "State_Name" becomes "State_Name". Names with
    // no matching field are kept as read.
    if ((!fields.isEmpty())) {
      if (info.displayField != null) {
        Field displayField = fields.get(info.displayField.toLowerCase());
        if (displayField != null) {
          info.displayField = displayField.getName();
        }
      }

      if (info.globalIdField != null) {
        Field globalIdField = fields.get(info.globalIdField.toLowerCase());
        if (globalIdField != null) {
          info.globalIdField = globalIdField.getName();
        }
      }

      if (info.typeIdField != null) {
        Field typeIdField = fields.get(info.typeIdField.toLowerCase());
        if (typeIdField != null) {
          info.typeIdField = typeIdField.getName();
        }
      }

      if (info.objectIdField != null) {
        Field objectIdField = fields.get(info.objectIdField.toLowerCase());
        if (objectIdField != null) {
          info.objectIdField = objectIdField.getName();
        }
      }
    }

    return info;
  }

  /**
   * Null until fromJson or setCapabilities sets it.
   */
  LayerServiceCapabilities capabilities;

  String copyrightText;

  /**
   * Read from the zDefault key; its switch, defaultZEnabled, is read from the enableZDefaults key.
   */
  double defaultZ = 0;

  boolean defaultZEnabled = false;

  boolean defaultVisibility;

  String definitionExpression;

  String description;

  String type;

  String displayField;
  DrawingInfo drawingInfo;
  MapGeometry extent;
  /**
   * Kept as the raw JSON name; getGeometryType converts it on each call.
   */
  String geometryType;
  boolean hasAttachments;

  double effectiveMaxScale;
  double effectiveMinScale;
  List<FeatureTemplate> templates;
  EditFieldsInfo editFieldsInfo;
  List<LayerRelationship> relationships;
  TimeInfo timeInfo;
  OwnershipBasedAccessControlForFeatures ownershipBasedAccessControlForFeatures;

  int id;

  int maxRecordCount;

  /**
   * Both scale values stay 0 when the JSON omits them.
   */
  double maxScale = 0;

  double minScale = 0;

  String name;

  /**
   * -1 when the JSON has no parentLayerId key.
   */
  int parentLayerId = -1;

  String serviceDescription;

  String supportedQueryFormats;

  List<Integer> subLayerIds;

  String URL;
  Renderer renderer = null;
  String version;
  /**
   * Defaults to true, so a layer whose JSON omits allowGeometryUpdates reports updates as allowed;
   * the other capability flags below default to false.
   */
  boolean allowGeometryUpdates = true;
  /**
   * Read from the isDataVersioned key, not dataVersioned.
   */
  boolean dataVersioned;
  boolean supportsRollbackOnFailureParameter;
  boolean supportsStatistics;
  boolean supportsAdvancedQueries;

  boolean hasM = false;

  boolean hasZ = false;

  String objectIdField;

  String typeIdField;

  String globalIdField;

  /**
   * Keyed by lower-cased field name in JSON order; fromJson replaces the whole map when a fields
   * key is present.
   */
  LinkedHashMap<String, Field> fields = new LinkedHashMap<String, Field>();

  SpatialReference  spatialReference;

  /**
   * Keyed by FeatureType id; it starts empty so that getSubType and getSubTypes work before any
   * types are read.
   */
  LinkedHashMap<String, FeatureType> subTypes = new LinkedHashMap<String, FeatureType>();

  /**
   * Package-private, so code outside this package gets instances from fromJson.
   */
  LayerServiceInfo() {
  }

  /**
   * Records only the URL; every other value keeps its default until fromJson fills this instance
   * or the setters change it.
   */
  LayerServiceInfo(String baseurl) {
    this.URL = baseurl;
  }

}
