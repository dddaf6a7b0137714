package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import java.io.IOException;

/**
 * A classification definition based on the values of attribute fields.
 */
public class UniqueValueDefinition extends ClassificationDefinition {
	private static final String UNIQUE_VALUE_FIELDS_KEY = "uniqueValueFields";
	private static final String FIELD_DELIMITER_KEY = "fieldDelimiter";

	private ArrayList<String> uniqueValueFields = new ArrayList<String>();
	private String fieldDelimiter = ",";

	/**
	 * Creates the unique value definition for UniqueValueRenderer
	 * 
	 * @param uniquevalueFields
	 *            the attribute fields whose values form the unique values;
	 *            only the first 3 are written to JSON.
	 * 
	 */
	public UniqueValueDefinition(List<String> uniquevalueFields) {
		// The fields are copied, so later changes to the caller's list are not seen here.
		_type = "uniqueValueDef";
		uniqueValueFields.addAll(uniquevalueFields);
	}

	public UniqueValueDefinition(JsonNode json) {
		super(json);
		// findValue searches nested nodes too and returns the first match at any depth.
		JsonNode valFields = json.findValue(UNIQUE_VALUE_FIELDS_KEY);
		if (valFields != null && valFields.isArray()) {
			Iterator<JsonNode> iter = valFields.iterator();
			while (iter.hasNext()) {
				JsonNode node = iter.next();
				// Each element is read as text, so non-string entries are converted to their text
				// form.
				uniqueValueFields.add(node.getValueAsText());
			}
		}

		String delimiter = GeometryJsonUtils.getStringField(json,
				FIELD_DELIMITER_KEY);
		if (delimiter != null) {
			fieldDelimiter = delimiter;
		}
	}

	/**
	 * Returns the delimiter character set with
	 * {@link #setFieldDelimiter(char)}.
	 * 
	 * @return the field delimiter character
	 */
	public char getFieldDelimiter() {
		// Only the first character is returned; the stored value is a String and may be longer
		// when read from JSON.
		return fieldDelimiter.charAt(0);
	}

	/**
	 * Returns the list of attribute fields used to construct unique values
	 * and the corresponding unique value symbols.
	 * 
	 * @return the list of attribute fields
	 */
	public ArrayList<String> getUniqueValueFields() {
		// The live internal list is returned, so changes made by the caller affect what toJson
		// writes.
		return uniqueValueFields;
	}

	/**
	 * Changes the delimiter character. The default delimiter character is a
	 * comma (,). {@link #getFieldDelimiter()} returns the assigned delimiter
	 * character.
	 * 
	 * @param delimiter
	 *            the delimiter character to assign.
	 */
	public void setFieldDelimiter(char delimiter) {
		fieldDelimiter = String.valueOf(delimiter);
	}

	@Override
	protected void toJson(JsonGenerator jsonGen) throws Exception {
		super.toJson(jsonGen);

		jsonGen.writeArrayFieldStart(UNIQUE_VALUE_FIELDS_KEY);
		// Writes at most the first 3 fields, for example 4 fields give an array of 3.
		for (int i = 0; i < 3 && i < uniqueValueFields.size(); i++) {
			jsonGen.writeString(uniqueValueFields.get(i));
		}
		jsonGen.writeEndArray();

		jsonGen.writeStringField(FIELD_DELIMITER_KEY, fieldDelimiter);
	}

	@Override
	public String toString() {
		return "UniqueValueDefinition [uniqueValueFields="
				+ (uniqueValueFields != null ? uniqueValueFields.subList(0,
						Math.min(uniqueValueFields.size(), 5)) : null) + ", fieldDelimiter="
				+ fieldDelimiter + "]";
	}

}
