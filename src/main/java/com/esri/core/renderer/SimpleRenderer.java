package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A renderer that assigns the exact same symbol to every feature.
 */
public class SimpleRenderer extends BaseRenderer {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "simple";

	Symbol symbol = null;
	String label;
	String description;

	/**
	 * Creates a renderer with symbol.
	 * 
	 * @param symbol
	 *            the symbol used to symbolize all graphics.
	 */
	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}

	public SimpleRenderer(JsonNode json) throws IOException {
		super(json);

		// Null json leaves symbol, label and description null.
		if (json == null)
			return;

		JsonNode smbJson = json.get("symbol");
		if (smbJson != null) {
			// Only present keys are applied; missing ones leave the field null.
			symbol = SymbolHelper.parseSymbol(smbJson);
		}

		JsonNode labelJson = json.get("label");
		if (labelJson != null)
			label = labelJson.getTextValue();

		JsonNode descJson = json.get("description");
		if (descJson != null)
			description = descJson.getTextValue();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check, so a subclass instance is never equal to a SimpleRenderer.
		if (SimpleRenderer.class != obj.getClass())
			return false;
		SimpleRenderer other = (SimpleRenderer) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		return true;
	}

	/**
	 * Returns the description string assigned to the renderer independent of
	 * any graphic's attribute.
	 * 
	 * @return the description string.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the label assigned to the renderer independent of any graphic's
	 * attribute.
	 * 
	 * @return the label string.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Returns a symbol that represents the graphic. You can override this
	 * function and perform a custom operation before the symbol is returned.
	 * 
	 * @param graphic
	 *            the graphic whose symbol is used for rendering
	 * @return the symbol used to render the graphic.
	 */
	@Deprecated
	public Symbol getSymbol(Graphic graphic) {
		// Delegates to getSymbol(Feature), so an override of that method also applies here.
		return getSymbol((Feature) graphic);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		return result;
	}

	/**
	 * Assigns a description string to the renderer.
	 * 
	 * @param description
	 *            the description string.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Assigns a label to the renderer.
	 * 
	 * @param label
	 *            the label string.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	protected void toJson(JsonGenerator writer) throws Exception {
		super.toJson(writer);

		// Description is not written; only label and symbol follow the base fields.
		GeometryJsonUtils.writeStringField(writer, "label", label);

		if (null != symbol) {
			writer.writeFieldName("symbol");
			// writeRaw bypasses the generator's separator handling, so the colon is written by
			// hand and the symbol JSON is inserted verbatim.
			writer.writeRaw(':');
			writer.writeRaw(symbol.toJson());
		}
	}

	@Override
	protected String getType() {
		return TYPE;
	}

	/**
	 * Returns a symbol that represents the feature. You can override this
	 * function and perform a custom operation before the symbol is returned.
	 * 
	 * @param feature
	 *            the feature whose symbol is used for rendering
	 * @return the symbol used to render the feature.
	 */
	@Override
	public Symbol getSymbol(Feature feature) {
		// Every feature gets the same symbol, which is null if none was set.
		return symbol;
	}
}
