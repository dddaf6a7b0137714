package com.esri.core.renderer;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

public class UniqueValueRenderer extends BaseRenderer {

	private static final String DEFAULT_DELIMITER = ",";

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "uniqueValue";

	String field1, field2, field3, fieldDelimiter;

	List<UniqueValue> uniqueValueInfos;

	Symbol defaultSymbol;

	String defaultLabel;

	public UniqueValueRenderer() {
		field1 = null;
		field2 = null;
		field3 = null;
		fieldDelimiter = null;
		uniqueValueInfos = new ArrayList<UniqueValue>();
	}

	public UniqueValueRenderer(JsonNode json) throws IOException {
		super(json);

		field1 = null;
		field2 = null;
		field3 = null;
		fieldDelimiter = null;
		uniqueValueInfos = new ArrayList<UniqueValue>();

		// A null json leaves an empty renderer with no fields and no infos.
		if (json == null) {
			return;
		}

		// Blank or whitespace-only names are stored as null, so later null checks treat them as
		// unset.
		JsonNode jsonNode = json.get("field1");
		if (jsonNode != null && !jsonNode.isNull()) {
			field1 = jsonNode.getTextValue();
			field1 = (field1 != null && field1.trim().length() != 0) ? field1
					: null;
		}
		jsonNode = json.get("field2");
		if (jsonNode != null && !jsonNode.isNull()) {
			field2 = jsonNode.getTextValue();
			field2 = (field2 != null && field2.trim().length() != 0) ? field2
					: null;

		}
		jsonNode = json.get("field3");
		if (jsonNode != null && !jsonNode.isNull()) {
			field3 = jsonNode.getTextValue();
			field3 = (field3 != null && field3.trim().length() != 0) ? field3
					: null;
		}
		jsonNode = json.get("fieldDelimiter");
		if (jsonNode != null && !jsonNode.isNull()) {
			fieldDelimiter = jsonNode.getTextValue();
			// Only an empty delimiter becomes null; a whitespace delimiter is kept.
			fieldDelimiter = (fieldDelimiter != null && fieldDelimiter
					.length() != 0) ? fieldDelimiter : null;
		}
		jsonNode = json.get("defaultSymbol");
		if (jsonNode != null && !jsonNode.isNull()) {
			defaultSymbol = SymbolHelper.parseSymbol(jsonNode);
		}
		jsonNode = json.get("defaultLabel");
		if (jsonNode != null && !jsonNode.isNull()) {
			defaultLabel = jsonNode.getTextValue();
		}

		// The "," fallback is local; fieldDelimiter stays null when absent.
		String delimiter = fieldDelimiter;
		if ((delimiter == null) || (delimiter.equals(""))) {
			delimiter = DEFAULT_DELIMITER;
		}
		jsonNode = json.get("uniqueValueInfos");
		if ((jsonNode != null) && (!jsonNode.isNull()) && (jsonNode.isArray())) {
			Iterator<JsonNode> iter = jsonNode.iterator();
			UniqueValue uniqueValueInfo;
			while (iter.hasNext()) {

				uniqueValueInfo = new UniqueValue(iter.next());
				// Infos without a value are dropped, so every stored entry has at least one
				// element.
				if ((uniqueValueInfo.value != null)
						&& (uniqueValueInfo.value.length > 0)) {
					// With a second or third field, the first value string is split so each part
					// lines up with one field, e.g. "A,B" becomes ["A","B"]. The delimiter is
					// quoted so "|" or "." match literally, not as regex. This relies on field2
					// and field3 being read above.
					if ((field2 != null) || (field3 != null)) {
						// we split the value (string) so each element in the
						// array is a new field value
						uniqueValueInfo.setValue(uniqueValueInfo.value[0]
								.toString().split(Pattern.quote(delimiter)));
					}
					uniqueValueInfos.add(uniqueValueInfo);
				}
			}
		}
	}

    @Override
	protected String getType() {
		return "uniqueValue";
	}

	/**
	 * The first argument's string form is parsed into the type of the second, so the second
	 * argument's type decides the comparison. getSymbol passes the stored value first and the
	 * feature attribute second: stored "5" matches an Integer attribute 5. Two nulls match; one
	 * null never does.
	 */
	private boolean valueMatches(Object graphicValue, Object uniqueValue) {
		if ((graphicValue == null) || (uniqueValue == null)) {
			return graphicValue == uniqueValue;
		}

		try {
			if (uniqueValue instanceof Integer) {

				if (Integer.valueOf(graphicValue.toString()).equals(uniqueValue)) {
					return true;
				}
			} else if (uniqueValue instanceof Float) {
				if (Float.valueOf(graphicValue.toString())
						.equals(uniqueValue)) {
					return true;
				}

			} else if (uniqueValue instanceof Long) {
				if (Long.valueOf(graphicValue.toString())
						.equals(uniqueValue)) {
					return true;
				}

			} else if (uniqueValue instanceof Short) {
				if (Short.valueOf(graphicValue.toString())
						.equals(uniqueValue)) {
					return true;
				}

			} else if (uniqueValue instanceof Double) {
				if (Double.valueOf(graphicValue.toString())
						.equals(uniqueValue)) {
					return true;
				}

			} else if (uniqueValue instanceof Boolean) {
				// Boolean.valueOf never throws: any text other than "true", in any case, parses as
				// false.
				if (Boolean.valueOf(graphicValue.toString()).equals(
						uniqueValue)) {
					return true;
				}
			} else {
				// Other types, Strings included, need exact, case-sensitive equals.
				if (graphicValue.equals(uniqueValue)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			// A parse failure, e.g. "abc" against an Integer, falls back to comparing string forms
			// instead of throwing.
			String uniqueString = uniqueValue.toString();
			return (uniqueString.equals(graphicValue.toString()));
		}
	}

	/**
	 * Adds a unique value to the renderer.
	 * 
	 * @param uniqueValue
	 *            unique value to add.
	 * @return true if the unique value is successfully added, and false
	 *         otherwise.
	 */
	public boolean addUniqueValue(UniqueValue uniqueValue) {
		if (uniqueValue != null) {
			return uniqueValueInfos.add(uniqueValue);
		}
		return false;
	}

	/**
	 * Returns the default label for unmatched graphics. It may return null.
	 * 
	 * @return default label for unmatched graphics, or null.
	 */
	public String getDefaultLabel() {
		return defaultLabel;
	}

	/**
	 * Returns the default symbol for unmatched graphics. It may return null.
	 * 
	 * @return default symbol for unmatched graphics, or null.
	 */
	public Symbol getDefaultSymbol() {
		return defaultSymbol;
	}

	/**
	 * Returns the attribute name of the first field where the values are read
	 * from.
	 * 
	 * @return the attribute name of the first field where the values are read
	 *         from.
	 */
	public String getField1() {
		return field1;
	}

	/**
	 * Returns the attribute name of the second field where the values are read
	 * from.
	 * 
	 * @return the attribute name of the second field where the values are read
	 *         from.
	 */
	public String getField2() {
		return field2;
	}

	/**
	 * Returns the attribute name of the third field where the values are read
	 * from.
	 * 
	 * @return the attribute name of the third field where the values are read
	 *         from.
	 */
	public String getField3() {
		return field3;
	}

	/**
	 * Returns the separator (delimiter) for the field values. It may return
	 * null.
	 * 
	 * @return the separator (delimiter) for the field values, or null.
	 */
	public String getFieldDelimiter() {
		return fieldDelimiter;
	}

	/**
	 * @deprecated Replaced by Symbol
	 *             {@link #getSymbol(com.esri.core.map.Feature)}.
	 */
	@Deprecated
	public Symbol getSymbol(Graphic graphic) {
		return getSymbol((Feature) graphic);
	}

	/**
	 * Returns the list of unique values. The list may be empty.
	 * 
	 * @return the list of unique values, or empty list if no unique value is
	 *         added.
	 */
	public List<UniqueValue> getUniqueValueInfos() {
		// The live list is returned; changes to it change the renderer.
		return uniqueValueInfos;
	}

	/**
	 * Removes a unique value from the renderer.
	 * 
	 * @param uniqueValue
	 *            unique value to remove.
	 * @return true if the unique value is successfully removed, and false
	 *         otherwise.
	 */
	public boolean removeUniqueValue(UniqueValue uniqueValue) {
		if (uniqueValue != null) {
			return uniqueValueInfos.remove(uniqueValue);
		}
		return false;
	}

	/**
	 * Sets the default label to be used for any unmatched graphics. This is
	 * null by default.
	 * 
	 * @param defaultLabel
	 *            default label to be used for any unmatched graphics.
	 */
	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	/**
	 * Sets the default symbol to be used for any unmatched graphics. This is
	 * null by default.
	 * 
	 * @param defaultSymbol
	 *            default symbol to be used for any unmatched graphics.
	 */
	public void setDefaultSymbol(Symbol defaultSymbol) {
		this.defaultSymbol = defaultSymbol;
	}

	/**
	 * Sets the attribute name of the first field where this renderer will read
	 * the unique values from, for the default symbology.
	 * 
	 * @param field1
	 *            the attribute name of the first field where this renderer will
	 *            read the unique values from, for the default symbology.
	 */
	public void setField1(String field1) {
		this.field1 = field1;
	}

	/**
	 * Sets the attribute name of the second field where this renderer will read
	 * the unique values from, for the default symbology.
	 * 
	 * @param field2
	 *            sets the attribute name of the second field where this
	 *            renderer will read the unique values from, for the default
	 *            symbology.
	 */
	public void setField2(String field2) {
		this.field2 = field2;
	}

	/**
	 * Sets the attribute name of the third field where this renderer will read
	 * the unique values from, for the default symbology.
	 * 
	 * @param field3
	 *            the attribute name of the third field where this renderer will
	 *            read the unique values from, for the default symbology.
	 */
	public void setField3(String field3) {
		this.field3 = field3;
	}

	/**
	 * Sets the delimiter to be used (for a unique value with multiple
	 * attributes).
	 * 
	 * @param fieldDelimiter
	 *            the delimiter to be used (for a unique value with multiple
	 *            attributes).
	 */
	public void setFieldDelimiter(String fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}

	/**
	 * Sets the list of UniqueValueInfo for this renderer.
	 * 
	 * @param uniqueValueInfos
	 *            the list of UniqueValueInfo. This list is empty unless set.
	 */
	public void setUniqueValueInfos(List<UniqueValue> uniqueValueInfos) {
		// The list is kept as given, not copied.
		this.uniqueValueInfos = uniqueValueInfos;
	}

    /**
     * The delimiter is written when set, or as "," when more than one field is used. With a single
     * field and no delimiter, null is passed to each value's toJson.
     */
    @Override
	protected void toJson(JsonGenerator jsonGen) throws Exception {
		super.toJson(jsonGen);
		if (field1 != null) {
			jsonGen.writeStringField("field1", field1);
		}
		if (field2 != null) {
			jsonGen.writeStringField("field2", field2);
		}
		if (field3 != null) {
			jsonGen.writeStringField("field3", field3);
		}
		String delimiter = fieldDelimiter;
		if ((delimiter == null) || (delimiter.equals(""))) {
			if ((field2 != null) || (field3 != null)) {
				delimiter = ",";
			}
		}
		if (delimiter != null) {
			jsonGen.writeStringField("fieldDelimiter", delimiter);
		}
		if (defaultSymbol != null) {
			jsonGen.writeFieldName("defaultSymbol");
			jsonGen.writeRawValue(defaultSymbol.toJson());
		}
		if (defaultLabel != null) {
			jsonGen.writeStringField("defaultLabel", defaultLabel);
		}

		jsonGen.writeFieldName("uniqueValueInfos");
		jsonGen.writeStartArray();
		boolean firstElem = true;
		for (UniqueValue unv : uniqueValueInfos) {
			if (firstElem) {
				firstElem = false;
			} else {
				// writeRaw adds no separators, so commas between elements are written by hand.
				jsonGen.writeRaw(",");
			}
			jsonGen.writeRaw(unv.toJson(delimiter));
		}
		jsonGen.writeEndArray();

	}

	/**
	 * Builds one FeatureType per usable unique value, each holding one template whose attributes
	 * are that value's parts converted by field type. field3 counts only when field2 is set, as in
	 * getSymbol.
	 */
	public FeatureType[] toTypes(Field[] fields, Geometry.Type type) {
		int fieldCount = 0;

		if (field2 == null) {
			fieldCount = 1;
		} else if (field3 == null) {
			fieldCount = 2;
		} else {
			fieldCount = 3;
		}

		// Initialise default field types (could later be replaced)
		int fieldTypes[] = new int[] { -1, -1, -1 };

		// Fields with no matching definition keep type -1, so their values pass through
		// unconverted.
		String[] fieldNames = new String[] { field1, field2, field3 };


		// Drawing tool for the geometry type
		FeatureTemplate.DRAWING_TOOL tool = GeometryJsonUtils.drawingToolForType(type);

		if (fields != null && fields.length > 0) {
			int fieldsUsed = 0;

			// Do this for each field in the field definition set
			for (Field fld : fields) {
				// If this field is used for the first field
				if ((field1 != null) && (fld.getName().equalsIgnoreCase(field1))) {
					fieldTypes[0] = fld.getFieldType();
					fieldsUsed++;
				}
				if ((field2 != null) && (fld.getName().equalsIgnoreCase(field2))) {
					fieldTypes[1] = fld.getFieldType();
					fieldsUsed++;
				}
				if ((field3 != null) && (fld.getName().equalsIgnoreCase(field3))) {
					fieldTypes[2] = fld.getFieldType();
					fieldsUsed++;
				}

				// Stops once as many matches as used fields are seen.
				if (fieldsUsed == fieldCount) {
					// can finish now.
					break;
				}
			}
		}

		List<FeatureType> featureTypes = new ArrayList<FeatureType>();

		// For each value, create a feature template
		if (uniqueValueInfos != null) {
			int featureTypeID = 0;
			for (UniqueValue val : uniqueValueInfos) {
				if (val == null) continue;
				Object[] value = val.getValue();
				// Only values with exactly one part per field become types. featureTypeID advances
				// only for added types, so IDs run "0", "1", ... without gaps.
				if (value == null || value.length != fieldCount) {
					// wrong, i.e., null and wrong length select nothing so
					// invalid feature type template
					continue;
				}
				Object parsed;
				Map<String, Object> attributes = new LinkedHashMap<String, Object>(3);
				for (int i = 0; i < fieldCount; i++) {
					if (fieldNames[i] != null && (fieldNames[i]).trim().length() != 0) {
						parsed = value[i];
						if (parsed != null) {
							try {
								// convert the string value according to the field type code
								switch (fieldTypes[i]) {
								// The numeric codes expect String values. A string that fails to
								// parse is kept as the string.
								case Field.esriFieldTypeInteger:
								case Field.esriFieldTypeSmallInteger:
									parsed = Integer.valueOf((String) parsed);
									break;
								case Field.esriFieldTypeDouble:
								case Field.esriFieldTypeSingle:
									parsed = Double.valueOf((String) parsed);
									break;
								case Field.esriFieldTypeDate:
									parsed = Long.valueOf((String) parsed);
									break;
								case Field.esriFieldTypeOID:
									parsed = Integer.valueOf((String) parsed);
									break;
								default:
									break;
								}
							} catch (NumberFormatException e) {
							}
							// Null parts and blank field names are left out of the attributes.
							attributes.put((fieldNames[i]), parsed);
						}
					}
				}
				// Missing labels and descriptions become "" in the template.
				String name = val.label;
				name = name != null ? name : "";
				String description = val.description;
				description = description != null ? description : "";

				featureTypes.add(new FeatureType(String.valueOf(featureTypeID++), null, Arrays
						.asList(new FeatureTemplate[] { new FeatureTemplate(name, description, attributes, tool) })));
			}
		}
		return featureTypes.toArray(new FeatureType[0]);
	}

    /**
     * field3 counts only when field2 is set. Infos are tried in list order and the first match
     * wins, so list order sets precedence.
     */
    @Override
	public Symbol getSymbol(Feature feature) {
		int fieldCount = 1;
		if (field2 != null) {
			fieldCount++;
			if (field3 != null) {
				fieldCount++;
			}
		}

		Object value1 = feature.getAttributeValue(field1);
		Object value2 = null;
		Object value3 = null;

		if (fieldCount > 1) {
			value2 = feature.getAttributeValue(field2);
			if (fieldCount == 3) {
				value3 = feature.getAttributeValue(field3);
			}
		}

		// cannot evaluate defined fields are null;
		if (field1 != null && value1 == null) {
			// A null attribute for any used field cannot match, so the default symbol is returned
			// without searching.
			return defaultSymbol;
		}

		if (fieldCount > 1 && (value2 == null)) {
			return defaultSymbol;
		}

		if (fieldCount == 3 && value3 == null) {
			return defaultSymbol;
		}

		for (UniqueValue val : uniqueValueInfos) {
			boolean equal = true;
			if (val.value == null || val.value.length == 0) {
				continue;
			}
			equal = valueMatches(val.value[0], value1);
			if (fieldCount > 1 && equal) {
				// An info with fewer values than fields cannot match and is skipped. Elements
				// beyond the field count are ignored.
				if (val.value.length < 2) {
					continue;
				}

				equal = valueMatches(val.value[1], value2);
				if (fieldCount == 3 && equal) {
					if (val.value.length < 3) {
						continue;
					}
					equal = valueMatches(val.value[2], value3);
				}
			}
			if (equal) {
				return val.symbol;
			}
		}
		// Null when nothing matched and no default symbol is set.
		return defaultSymbol;
	}
}
