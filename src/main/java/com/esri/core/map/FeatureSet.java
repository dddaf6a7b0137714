/*
 * Converts a feature set between its JSON text, Java serialization and an in-memory object holding
 * graphics, field definitions, object ids and layer metadata. fromJson walks the top-level JSON
 * object key by key, can cap how many features it keeps, builds field aliases from the field list
 * when the JSON has none, and then coerces attribute values to match double and date fields.
 * toJson writes the same keys back in a fixed order and falls back to the first graphic's geometry
 * type when none is set. fieldAliases is transient, so writeObject and readObject carry it after
 * the default fields and must keep the same order. getObjectIds fills objectIds lazily from
 * graphic attributes.
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A featureset that can be read from and written to its JSON representation.
 * 
 */
public class FeatureSet implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Reads full attributes for each feature but keeps at most maxFeatures graphics; a negative
	 * value means no cap.
	 */
	public static FeatureSet fromJson(JsonParser jsonParser, int maxFeatures)
			throws IOException {
		return fromJson(jsonParser, false, maxFeatures);
    }

	/**
	 * List of Graphics
	 */
	List<Graphic> graphics;

	/**
	 * Field definitions for the FeatureSet
	 */
	List<Field> fields;

	/**
	 * List of object ids.
	 */
	Integer[] objectIds;

	/**
	 * Name of the object id field.
	 */
	String objectIdFieldName;

	/**
	 * Spatial Reference of the target geometry
	 */
	SpatialReference spatialReference;

	/**
	 * The geometry type of the underlying geometry being requested
	 */
	Geometry.Type geometryType;

	/**
	 * Display field name for the features.
	 */
	String displayFieldName;

	/**
	 * Field aliases for the featureset
	 */
	transient Map<String, Object> fieldAliases;

	/**
	 * Set to true if the transfer threshold has been exceeded.
	 */
	boolean exceededTransferLimit;

	public FeatureSet() {
	}

	/**
	 * Default fields come first, then the alias map, the same order writeObject writes them;
	 * default serialization skips fieldAliases because it is transient.
	 */
	private void readObject(ObjectInputStream s) throws java.io.IOException,
			ClassNotFoundException {
		s.defaultReadObject();
		fieldAliases = GeometryJsonUtils.readStringObjectMap(s);
	}

	/**
	 * @param jsonParser
	 * @return A FeatureSet which is constructed from the Json input
	 * @throws JsonParseException
	 */
	public static FeatureSet fromJson(JsonParser jsonParser)
			throws IOException {
		// Passing -1 keeps every feature.
		return fromJson(jsonParser, false, -1);
	}

	/**
	 * With parseGeometryOnly true, features go through Graphic.fromJson instead of
	 * GeometryJsonUtils.readGraphic; no feature cap applies.
	 */
	public static FeatureSet fromJson(JsonParser jsonParser, boolean parseGeometryOnly) throws IOException {
		return fromJson(jsonParser, parseGeometryOnly, -1);
	}

	/**
	 * Returns null when the parser is not at the start of an object; otherwise reads through its
	 * matching END_OBJECT, skipping unknown keys with skipChildren so nested values do not throw
	 * the loop out of step.
	 */
	public static FeatureSet fromJson(JsonParser jsonParser, boolean parseGeometryOnly, int maxFeatures)
			throws IOException {
		FeatureSet fs = new FeatureSet();

		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			return null;
		}

		// Each pass reads a key name and then advances to its value, so every branch below starts
		// on the value token.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String currentName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			if ("spatialReference".equals(currentName)) {
				fs.spatialReference = SpatialReference.fromJson(jsonParser);
			} else if ("exceededTransferLimit".equals(currentName)) {
				fs.exceededTransferLimit = jsonParser.getBooleanValue();
			} else if ("geometryType".equals(currentName)) {
				fs.geometryType = GeometryJsonUtils.geometryTypeFromName(jsonParser.getText());
			} else if ("displayFieldName".equals(currentName)) {
				fs.displayFieldName = jsonParser.getText();
			} else if ("fieldAliases".equals(currentName)) {
				Map<String, Object> aliases = new HashMap<String, Object>();
				GeometryJsonUtils.readAttributes(jsonParser, aliases);
				fs.fieldAliases = aliases;
			} else if ("features".equals(currentName)) {
				// A "features" value that is not an array leaves graphics null.
				if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					fs.graphics = new ArrayList<Graphic>();
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						// Features past the cap are still consumed with skipChildren so the loop
						// reaches END_ARRAY; with maxFeatures 2 and five features, the first two
						// are kept and three are skipped.
						if (maxFeatures < 0 || fs.graphics.size() < maxFeatures) {
							if (parseGeometryOnly) {
								fs.graphics.add(Graphic.fromJson(jsonParser));
							} else {
								fs.graphics.add(GeometryJsonUtils.readGraphic(jsonParser));
							}
						} else {
							jsonParser.skipChildren();
						}
					}
				}
            } else if ("fields".equals(currentName)) {
                if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                    fs.fields = new ArrayList<Field>();
                    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                        Field f = Field.fromJson(jsonParser);
                        fs.fields.add(f);
                        // field type 80 marks the object id field
                        if (Field.esriFieldTypeOID == f.getFieldType()) {
                            // If several fields match, the last one wins.
                            fs.objectIdFieldName = f.getName();
                        }
                    }
                }
            } else if ("objectIdFieldName".equals(currentName)) {
                // Whichever of "fields" or "objectIdFieldName" comes later in the JSON decides the
                // final object id field name.
                fs.objectIdFieldName = jsonParser.getText();
            } else if ("objectIds".equalsIgnoreCase(currentName)) {
                if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                    List<Integer> ids = new ArrayList<Integer>();
                    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                        ids.add(new Integer(jsonParser.getIntValue()));
                    }
                    fs.objectIds = ids.toArray(new Integer[0]);
                }
            } else {
                jsonParser.skipChildren();
            }
        }

		// Aliases are derived only when the JSON had no "fieldAliases" key; an explicit empty
		// alias object still blocks this. Each field name maps to its alias, which may be null.
		if (fs.fieldAliases == null) {
			if (fs.fields != null) {
				fs.fieldAliases = new HashMap<String, Object>();
				for (Field field : fs.fields) {
					String name = field.getName();
					String alias = field.getAlias();
					fs.fieldAliases.put(name, alias);
				}
			}
		}

		// Coercion waits until the whole object is read because "fields" may appear after
		// "features".
		coerceFieldValues(fs, fs.getFields());

		return fs;
	}

	private void writeObject(java.io.ObjectOutputStream s) throws IOException {
		// Writes the transient alias map after the default fields, the order readObject expects.
		s.defaultWriteObject();

		GeometryJsonUtils.writeStringObjectMap(s, fieldAliases);
	}

	/**
	 * Empty or null collections and null strings are left out, while exceededTransferLimit is
	 * always written.
	 */
	public static final String toJson(FeatureSet fs) throws IOException {
		StringWriter sw = new StringWriter();
		JsonGenerator jsonGen = GeometryJsonUtils.createGenerator(sw);
		jsonGen.writeStartObject();

		if (fs.objectIdFieldName != null) {
			jsonGen.writeStringField("objectIdFieldName", fs.objectIdFieldName);
		}

		jsonGen.writeBooleanField("exceededTransferLimit",
				fs.exceededTransferLimit);
		// With no geometry type set, the first graphic's geometry type is written; that graphic
		// must then have a geometry.
		Geometry.Type gt = fs.getGeometryType();
		if (gt != null) {
			jsonGen.writeStringField("geometryType", GeometryJsonUtils
					.geometryTypeName(fs.getGeometryType()));
		} else if (fs.graphics != null && fs.graphics.size() > 0) {
			jsonGen.writeStringField("geometryType", GeometryJsonUtils
					.geometryTypeName(fs.graphics.get(0).getGeometry()
							.getType()));
		}

		SpatialReference spatialReference = fs.getSpatialReference();

		if (spatialReference != null) {
			jsonGen.writeFieldName("spatialReference");
			jsonGen.writeStartObject();
			// A positive id is written as "wkid"; otherwise the text form goes out as "wkt".
			if (spatialReference.getID() > 0) {
				jsonGen.writeNumberField("wkid", spatialReference.getID());
			} else {
				jsonGen.writeStringField("wkt", spatialReference.getText());
			}
			jsonGen.writeEndObject();
		}

		if (fs.displayFieldName != null)
			jsonGen.writeStringField("displayFieldName", fs.displayFieldName);

		if (fs.fieldAliases != null && fs.fieldAliases.size() > 0) {
			jsonGen.writeFieldName("fieldAliases");
			// writeRawValue copies the already built JSON text into the output as is.
			jsonGen.writeRawValue(GeometryJsonUtils
					.toJsonObject(fs.fieldAliases));
		}

		if (fs.fields != null && fs.fields.size() > 0) {
			jsonGen.writeArrayFieldStart("fields");
			for (Field f : fs.fields) {
				String field = Field.toJson(f);
				jsonGen.writeRawValue(field);
			}
			jsonGen.writeEndArray();
		}
		
		if (fs.objectIds!=null && fs.objectIds.length>0)
        {
            jsonGen.writeArrayFieldStart("objectIds");
            for (int i : fs.objectIds) {            	
            	jsonGen.writeNumber(i);
            }		
            jsonGen.writeEndArray();
        }

		if (fs.graphics != null && fs.graphics.size() > 0) {
			jsonGen.writeArrayFieldStart("features");
			for (Graphic g : fs.graphics) {				
				// Each graphic is written with the set's spatial reference, which may be null.
				String json = GeometryJsonUtils.graphicToJson(g, spatialReference);
				jsonGen.writeRawValue(json);
			}
			jsonGen.writeEndArray();
		}

		jsonGen.writeEndObject();
		// Closing flushes the generator into the StringWriter before its text is read.
		jsonGen.close();

		return sw.toString();
	}

	/**
	 * Only displayFieldName, graphics, geometryType and spatialReference are compared; fields,
	 * objectIds, aliases and exceededTransferLimit are ignored. hashCode uses the same four
	 * values, so equal sets hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class check, so a subclass instance never equals a FeatureSet.
		if (FeatureSet.class != obj.getClass()) {
			return false;
		}

		FeatureSet other = (FeatureSet) obj;
		if (displayFieldName == null) {
			if (other.displayFieldName != null) {
				return false;
			}
		} else if (!displayFieldName.equals(other.displayFieldName)) {
			return false;
		}
		if (graphics == null) {
			if (other.graphics != null) {
				return false;
			}
		} else if (!graphics.equals(other.graphics)) {
			return false;
		}
		if (geometryType == null) {
			if (other.geometryType != null) {
				return false;
			}
		} else if (!geometryType.equals(other.geometryType)) {
			return false;
		}
		if (spatialReference == null) {
			if (other.spatialReference != null) {
				return false;
			}
		} else if (!spatialReference.equals(other.spatialReference)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the display field name for the FeatureSet
	 * 
	 * @return the display field name for the Feature Set
	 */
	public String getDisplayFieldName() {
		return displayFieldName;
	}

	/**
	 * Returns the field aliases for this feature set
	 * 
	 * @return the field aliases for this feature set
	 */
	public Map<String, Object> getFieldAliases() {
		return fieldAliases;
	}

	/**
	 * Returns the list of fields for this featureset
	 * 
	 * @return the list of fields for this featureset
	 */
	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Returns the geometry type for the feature set
	 * 
	 * @return geometry type for the feature set
	 */
	public Geometry.Type getGeometryType() {
		return geometryType;
	}

	/**
	 * Returns an array of graphics for this feature set.
	 * 
	 * @return an array of graphics for this feature set
	 */
	public Graphic[] getGraphics() {
		// Builds a new array on each call, so reordering or replacing entries in it does not
		// change the stored list.
		return graphics == null ? (null) : graphics.toArray(new Graphic[0]);
	}

	/**
	 * @return the objectIdFieldName
	 */
	public String getObjectIdFieldName() {
		return objectIdFieldName;
	}

	/**
	 * If no object ids are set, they are collected from the Integer values of
	 * the object id attribute of the graphics.
	 * 
	 * @return the objectIds
	 */
	public Integer[] getObjectIds() {
		// Ids are derived only once and cached in objectIds, so later attribute changes are not
		// reflected. Graphics lacking the attribute or holding a non-Integer value such as a Long
		// are skipped, so the array can be shorter than the graphics list.
		if (objectIds == null && objectIdFieldName != null
				&& graphics != null) {
			List<Integer> ids =new ArrayList<Integer>();
			for (Graphic g : graphics) {
				Map<String, Object> attrs=g.getAttributes();
				if (attrs != null) {
					Object oid = attrs.get(objectIdFieldName);
					if (oid != null) {
						if (oid instanceof Integer) {
							ids.add((Integer) oid);
						}
					}
				}

			}
			
			objectIds = ids.toArray(new Integer[0]);
		}
		return objectIds;
	}

	/**
	 * @return the spatialReference
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result
				+ ((displayFieldName == null) ? 0 : displayFieldName.hashCode());
		result = prime * result + ((graphics == null) ? 0 : graphics.hashCode());
		result = prime * result
				+ ((geometryType == null) ? 0 : geometryType.hashCode());
		result = prime
				* result
				+ ((spatialReference == null) ? 0 : spatialReference.hashCode());
		return result;
	}

	/**
	 * @return the exceededTransferLimit
	 */
	public boolean isExceededTransferLimit() {
		return exceededTransferLimit;
	}

	/**
	 * 
	 * @param spatialReference
	 *            Set spatial reference in this FeatureSet
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * Set field definitions for this FeatureSet
	 * 
	 * @param fields
	 *            list of fields for this FeatureSet
	 */
	public void setFields(List<Field> fields) {
		// Coercion runs only when fields are first set; replacing an existing list does not
		// re-coerce. Since coerceFieldValues returns early without graphics, setting fields before
		// graphics coerces nothing.
		if (fields != null && this.fields == null) {
			coerceFieldValues(this, fields);
		}
		this.fields = fields;
	}

	public void setGraphics(Graphic[] graphics) {
		// Arrays.asList gives a fixed-size view backed by the caller's array, so later writes to
		// that array show up here.
		this.graphics = Arrays.asList(graphics);
	}

	void setGeometryType(Geometry.Type geometryType) {
		this.geometryType = geometryType;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FeatureSet [graphics=");
		// Only the first three elements of each list are shown to keep the string short.
		builder.append(graphics != null ? graphics.subList(0,
				Math.min(graphics.size(), 3)) : null);
		builder.append(", fields=");
		builder.append(fields != null ? fields.subList(0,
				Math.min(fields.size(), 3)) : null);
		builder.append(", objectIds=");
		builder.append(objectIds != null ? Arrays.asList(objectIds).subList(0,
				Math.min(objectIds.length, 3)) : null);
		builder.append(", objectIdFieldName=");
		builder.append(objectIdFieldName);
		builder.append(", spatialReference=");
		builder.append(spatialReference);
		builder.append(", geometryType=");
		builder.append(geometryType);
		builder.append(", displayFieldName=");
		builder.append(displayFieldName);
		builder.append("]");
		return builder.toString();
	}


	/**
	 * Converts attribute values of fields of type 30 to Double and Integer
	 * values of fields of type 50 to Long.
	 */
	private static void coerceFieldValues(FeatureSet fs, List<Field> fields) {
		// Does nothing when there are no graphics or no field list.
		if (fs == null || fields == null || fs.getGraphics() == null
				|| fs.getGraphics().length < 1) {
			return;
		}

		for (Field field : fields) {
			if (field.getFieldType() == Field.esriFieldTypeDouble) {
				String fieldName = field.getName();
				for (Graphic graphic : fs.getGraphics()) {
					Object attrValue = graphic.getAttributeValue(fieldName);
					// Any non-Double value is converted through its string form, so Integer 5
					// becomes 5.0; a string that is not a number throws NumberFormatException.
					if (attrValue != null && !(attrValue instanceof Double)) {
						Double replacedAttrValue = new Double(
								attrValue.toString());
						graphic.setAttributeValue(fieldName, replacedAttrValue);
					}
				}
			} else if (field.getFieldType() == Field.esriFieldTypeDate) {
				String fieldName = field.getName();
				for (Graphic graphic : fs.getGraphics()) {
					Object attrValue = graphic.getAttributeValue(fieldName);
					// Only Integer values are widened, so 1000 becomes 1000L; Long and other types
					// are left unchanged.
					if (attrValue != null && attrValue instanceof Integer) {
						Long replacedAttrValue = new Long(attrValue.toString());
						graphic.setAttributeValue(fieldName, replacedAttrValue);
					}
				}
			}
		}
	}

}
