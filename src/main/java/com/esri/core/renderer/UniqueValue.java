/*
 * Holds one class of a unique-value classification: a symbol, a label, a description and a value
 * array with one element per field. Instances come from a streaming parser through fromJson, from
 * a parsed tree through the JsonNode constructor, or from the setters. toJson writes them back as
 * one JSON object, joining the value array with the caller's field delimiter.
 */
package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class UniqueValue {

	Symbol symbol;
	String label;
	String description;
	Object[] value;

	public UniqueValue() {

	}

	public static UniqueValue fromJson(JsonParser jsonParser) throws IOException {
		UniqueValue uv = new UniqueValue();
		if (!GeometryJsonUtils.isStartObject(jsonParser))
			throw new EsriServiceException("Unable to parse the Response for this UniqueValue.");

		// Each pass reads one field name, steps to its value token, then stores or skips it;
		// skipChildren consumes a nested object or array under an unknown name so the loop resumes
		// at the next field name.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String resultStrings = jsonParser.getCurrentName();
			jsonParser.nextToken();

			if ("value".equals(resultStrings)) {
				uv.value = new Object[] { jsonParser.getText() };
			} else if ("label".equals(resultStrings)) {
				uv.label = jsonParser.getText();
			} else if ("description".equals(resultStrings)) {
				uv.description = jsonParser.getText();
			} else if ("symbol".equals(resultStrings)) {
				uv.symbol = SymbolHelper.createSymbol(jsonParser);
			} else {
				jsonParser.skipChildren();
			}
		}
		return uv;
	}

	public UniqueValue(JsonNode json) throws IOException {

		// A null node leaves every field null.
		if (json == null)
			return;

		JsonNode smbJson = json.get("symbol");
		if (smbJson != null) {
			symbol = SymbolHelper.parseSymbol(smbJson);
		}

		JsonNode labelJson = json.get("label");
		if (labelJson != null)
			label = labelJson.getTextValue();

		JsonNode descJson = json.get("description");
		if (descJson != null)
			description = descJson.getTextValue();

		JsonNode valueJson = json.get("value");
		// The text is kept whole as element 0 of a String array and is not split on any delimiter.
		if (valueJson != null)
			value = new String[] { valueJson.getTextValue() };
	}

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Returns the value; when combining fields, one element per field.
	 */
	public Object[] getValue() {
		return value;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param symbol
	 *            the symbol to set
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * @param value
	 *            the values to set, one element per field.
	 */
	public void setValue(Object[] value) {
		this.value = value;
	}

	public String toJson(String fieldDelimiter) throws Exception {

		StringWriter writer = new StringWriter();
		JsonGenerator jsonGen = GeometryJsonUtils.createGenerator(writer);

		jsonGen.writeStartObject();

		jsonGen.writeStringField("label", label);
		jsonGen.writeStringField("description", description);

		// The value array is flattened into one string using fieldDelimiter; the value field is
		// left out when that result is null.
		String jointVal = GeometryJsonUtils.joinObjects(value, fieldDelimiter);

		if (jointVal != null)
			jsonGen.writeStringField("value", jointVal);

		if (null != symbol) {
			// writeRaw bypasses the generator's separator handling, so the colon is written by
			// hand before the symbol's own JSON text.
			jsonGen.writeFieldName("symbol");
			jsonGen.writeRaw(':');
			jsonGen.writeRaw(symbol.toJson());
		}

		jsonGen.writeEndObject();

		jsonGen.close();

		return writer.toString();
	}
}
