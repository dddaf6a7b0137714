package com.esri.core.symbol;

import android.graphics.Color;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Defines a fill symbol for polygons.
 */

public abstract class FillSymbol implements Symbol {

	/**
	 * Serial version UID for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fill color.
	 * <p>
	 * The color of fill for the symbol.
	 * </p>
	 */
	int color = Color.argb(0, 0, 0, 0);

	/**
	 * Outline.
	 * <p>
	 * The outline of the fill symbol. The default outline is a SimpleLineSymbol object.
	 * </p>
	 */
	LineSymbol outline = new SimpleLineSymbol(Color.BLACK, 1);

	/**
	 * Creates a new fill symbol.
	 */
	public FillSymbol() {
	}

	/**
	 * Construct a fill symbol with the input JSON abject.
	 * 
	 * @param aJsonNode
	 *            The JSON object to construct the fill symbol.
	 */
	public FillSymbol(JsonNode aJsonNode) {
		// The current values are passed as the fallback. An absent "outline" keeps the default
		// black one-pixel line.
		this.color = GeometryJsonUtils.getColorField(aJsonNode, "color", this.color);
		// Parse the outline symbol
		JsonNode outlineJN = aJsonNode.get("outline");
		if (outlineJN != null)
			this.outline = new SimpleLineSymbol(outlineJN);
	}

	/**
	 * Converts JSON to FillSymbol.
	 * 
	 * @param jsonString
	 *            The JSON string to be converted to FillSymbol.
	 * @return Converted FillSymbol. null if other input.
	 * @throws IOException
	 *             if failed to read JSON input.
	 */
	public static FillSymbol fromJson(String jsonString) throws IOException {
		// Null or empty text returns null without parsing. The type is found by substring search
		// over the whole text, so "esriSFS" anywhere wins over "esriPFS". Text with neither
		// returns null.
		if (jsonString != null && !jsonString.isEmpty()) {
			JsonFactory factory = new ObjectMapper().getJsonFactory();
			JsonParser jp = factory.createJsonParser(jsonString);
			JsonNode rootNode = jp.readValueAsTree();
			if (jsonString.contains("esriSFS"))
				return new SimpleFillSymbol(rootNode);
			if (jsonString.contains("esriPFS"))
				return new PictureFillSymbol(rootNode);
		}
		return null;
	}

	/**
	 * Write the fill symbol fields to the JSON output.
	 * 
	 * @param g
	 *            JsonGenerator
	 */
	void writeFields(JsonGenerator g) throws Exception {
		// write the symbol color
		GeometryJsonUtils.writeColorField(g, "color", this.color);
		// write the outline
		if (this.outline != null) {
			// writeRaw bypasses the generator's value bookkeeping, so the colon after the field
			// name must be written by hand before the raw outline JSON.
			g.writeFieldName("outline");
			g.writeRaw(':');
			g.writeRaw(this.outline.toJson());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match: a SimpleFillSymbol never equals a PictureFillSymbol, even with the
		// same color and outline.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FillSymbol other = (FillSymbol) obj;
		if (color != other.color) {
			return false;
		}
		if (outline == null) {
			if (other.outline != null) {
				return false;
			}
		} else if (!outline.equals(other.outline)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets alpha of the color.
	 * <p>
	 * The default is 0.
	 * </p>
	 * 
	 * @return Alpha of the color.
	 */
	public int getAlpha() {
		return Color.alpha(color);
	}

	/**
	 * Get the color for the symbol.
	 * <p>
	 * The default is transparent.
	 * </p>
	 * 
	 * @return The color for the symbol.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Gets the outline of the fill symbol.
	 * <p>
	 * It can be null if there is no outline for this fill symbol.
	 * </p>
	 * 
	 * @return The line symbol that defines outline.
	 */
	public LineSymbol getOutline() {
		return outline;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal symbols hash alike.
		result = prime * result + color;
		result = prime * result + ((outline == null) ? 0 : outline.hashCode());
		return result;
	}

	/**
	 * Set alpha of the color.
	 * 
	 * @param alpha
	 *            The alpha value to set.
	 * @return The symbol with alpha set.
	 */
	public FillSymbol setAlpha(int alpha) {
		// Only the low 8 bits of alpha land in the top byte, and RGB is kept. Example: color
		// 0x80FF0000 with alpha 255 gives 0xFFFF0000.
		color = (alpha << 24) | (color & 0x00FFFFFF);
		return this;
	}

	/**
	 * Set the color for the symbol.
	 * 
	 * @param color
	 *            The color value to set.
	 * @return The symbol with color set.
	 */
	public FillSymbol setColor(int color) {
		this.color = color;
		return this;
	}

	/**
	 * Set the outline of the fill symbol.
	 * 
	 * @param outline
	 *            The LineSymbol to set as outline.
	 * @return The symbol with outline set.
	 */
	public FillSymbol setOutline(LineSymbol outline) {
		this.outline = outline;
		return this;
	}
}
