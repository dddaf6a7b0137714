/*
 * Pairs a layer id with a LayerSource and an optional definition expression, and renders them as
 * one JSON object. The public toJson opens and closes the object and delegates the fields to the
 * protected toJson(JsonGenerator), so a subclass can add fields inside the same object.
 */
package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * Describes a layer by its id, its source and an optional definition
 * expression.
 * 
 */
public class LayerInfo implements LayerInfoItem {
	private String definitionExpression;
	private int id = -1;
	private LayerSource layerSource;

	public LayerInfo(int layerId, LayerSource ls) {
		this.id = layerId;
		this.layerSource = ls;
	}

	public String getDefinitionExpression() {
		return definitionExpression;
	}

	@Override
	public int getId() {
		return id;
	}

	public LayerSource getLayerSource() {
		return layerSource;
	}

	public void setDefinitionExpression(String definitionExpression) {
		this.definitionExpression = definitionExpression;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setLayerSource(LayerSource layerSource) {
		this.layerSource = layerSource;
	}

	@Override
	public String toJson() throws Exception {
		java.io.StringWriter writer = new java.io.StringWriter();
		JsonGenerator json = GeometryJsonUtils.createGenerator(writer);
		json.writeStartObject();
		toJson(json);
		json.writeEndObject();
		json.close();
		return writer.toString();
	}

	/**
	 * Writes only the fields, with no braces, so the caller must already have started an object.
	 * layerSource must not be null, because its JSON is embedded raw as "source".
	 */
	protected void toJson(JsonGenerator json) throws Exception {
		json.writeNumberField("id", id);
		json.writeFieldName("source");
		json.writeRawValue(layerSource.toJson());
		// Null and empty expressions both leave the field out, so they produce the same JSON.
		if (definitionExpression != null && definitionExpression.length() > 0)
			json.writeStringField("definitionExpression", definitionExpression);
	}
}
