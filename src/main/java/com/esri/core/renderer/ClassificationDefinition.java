package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.symbol.Symbol;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import java.io.IOException;

/**
 * Defines a classification scheme and provides methods for reading from and
 * writing to JSON.
 * 
 */
public class ClassificationDefinition {

	protected String _type;
	private Symbol baseSymbol;
	private ColorRamp colorRamp;

	public ClassificationDefinition() {
	}

	/**
	 * Returns the base symbol of the classification.
	 * 
	 * @return The base symbol.
	 */
	public Symbol getBaseSymbol() {
		return baseSymbol;
	}

	/**
	 * Returns the color ramp of the classification.
	 * 
	 * @return A ColorRamp object.
	 */
	public ColorRamp getColorRamp() {
		return colorRamp;
	}

	/**
	 * Sets the base symbol of the classification.
	 * 
	 * @param baseSymbol
	 */
	public void setBaseSymbol(Symbol baseSymbol) {
		this.baseSymbol = baseSymbol;
	}

	/**
	 * Sets the color ramp of the classification.
	 * 
	 * @param colorRamp
	 *            to set
	 */
	public void setColorRamp(ColorRamp colorRamp) {
		this.colorRamp = colorRamp;
	}

	/**
	 * Returns a string representation of the ClassificationDefinition object in
	 * JSON format.
	 * 
	 * @return The JSON string.
	 */
	public String toJson() throws Exception {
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
		return "ClassificationDefinition [baseSymbol=" + baseSymbol
				+ ", colorRamp=" + colorRamp + ", type=" + _type + "]";
	}

	public ClassificationDefinition(JsonNode node) {
		// The node must hold a "type" somewhere; the top-level one is preferred, and findValue,
		// which also searches nested objects, supplies a nested "type" when the top level has none.
		JsonNode typeNode = node.get("type");
		_type = (typeNode != null ? typeNode : node.findValue("type")).getTextValue();
		JsonNode bsSymbol = node.findValue(("baseSymbol"));
		JsonNode crValue = node.findValue(("colorRamp"));
		
		if(bsSymbol != null)
			try
			{
				baseSymbol = GeometryJsonUtils.readSymbol(bsSymbol.traverse());
			}
			catch(Exception ex)
			{
				// A symbol that cannot be read leaves baseSymbol null instead of stopping
				// construction.
				ex.printStackTrace();
				// should skip bad data
			}

		if(crValue != null)
		{
			JsonNode crTypeNode = crValue.get("type");
			String crType = (crTypeNode != null ? crTypeNode : crValue.findValue(("type"))).getTextValue();
			
			// Any other ramp type leaves colorRamp null.
			if("algorithmic".equals(crType))
			{
				colorRamp = new AlgorithmicColorRamp(crValue);
			}
			else if("multipart".equals(crType))
			{
				colorRamp = new MultipartColorRamp(crValue);
			}
			
		}

	}

	protected void toJson(JsonGenerator writer) throws Exception {
		writer.writeStringField("type", _type);
		if (baseSymbol != null) {
			writer.writeFieldName("baseSymbol");
			// The symbol's own JSON is inserted as-is as this field's value.
			writer.writeRawValue(baseSymbol.toJson());
		}

		if (colorRamp != null) {
			writer.writeFieldName("colorRamp");
			writer.writeRawValue(colorRamp.toJson());
		}
	}

}
