package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import java.io.IOException;

/**
 * Defines a color ramp and provides methods for reading from and writing to
 * JSON.
 * 
 */
public abstract class ColorRamp {
	private static final String TYPE_KEY = "type";

	private String type = null;

	/**
	 * Creates a ColorRamp instance from a JSON node, reading its "type" field.
	 * @param value
	 *            The JSON node of the color ramp.
	 */
	public ColorRamp(JsonNode value) {
		type = GeometryJsonUtils.getStringField(value, TYPE_KEY);
	}

	/**
	 * 
	 * Returns a string representation of the color ramp in JSON format.
	 * 
	 * @return The JSON string.
	 */
	public String toJson() throws IOException {
		StringWriter symbolWriter = new StringWriter();
		JsonGenerator writer = GeometryJsonUtils.createGenerator(symbolWriter);
		writer.writeStartObject();
		toJson(writer);
		writer.writeEndObject();
		writer.close();
		return symbolWriter.toString();
	}

	@Override
	public String toString() {
		return "ColorRamp [type=" + type + "]";
	}

	/**
	 * For subclasses that set their type themselves instead of reading it from JSON.
	 */
	protected ColorRamp(String type) {
		this.type = type;
	}

	/**
	 * Subclasses call this first, so "type" comes before their own fields.
	 */
	protected void toJson(JsonGenerator writer) throws IOException {
		writer.writeStringField(TYPE_KEY, type);
	}

}
