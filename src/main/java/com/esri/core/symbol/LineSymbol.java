package com.esri.core.symbol;

import android.graphics.Color;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Defines a line symbol for polylines and polygons.
 */
public abstract class LineSymbol implements Symbol {

	/**
	 * Serial version UID for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The color of the symbol.
	 */
	int color = Color.argb(255, 0, 255, 0);

	/**
	 * Whether to apply anti-alias to the symbol when displaying.
	 */
	boolean antiAlias = true;

	/**
	 * The width of the symbol, in pixels.
	 */
	float width;

	/**
	 * Creates a simple LineSymbol object.
	 */
	public LineSymbol() {
	}

	/**
	 * Construct a line symbol with the input JSON object.
	 * 
	 * @param aJsonNode
	 *            The JSON object to construct the line symbol.
	 */
	public LineSymbol(JsonNode aJsonNode) {
		// The current color and width are passed as fallbacks. antiAlias is neither read here nor
		// written by writeFields, so a JSON round trip resets it to true.
		this.color = GeometryJsonUtils.getColorField(aJsonNode, "color", this.color);
		this.width = GeometryJsonUtils.getFloatField(aJsonNode, "width", width);
	}

	/**
	 * Write the line symbol fields to the JSON output.
	 * 
	 * @param g
	 *            JsonGenerator
	 */
	void writeFields(JsonGenerator g) throws IOException {
		// write the symbol color
		GeometryJsonUtils.writeColorField(g, "color", this.color);

		// write the width
		GeometryJsonUtils.writeFloatField(g, "width", this.width);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so different line symbol subclasses never compare equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		LineSymbol other = (LineSymbol) obj;
		if (antiAlias != other.antiAlias) {
			return false;
		}
		if (color != other.color) {
			return false;
		}
		if (width != other.width) {
			return false;
		}
		return true;
	}

	/**
	 * Gets alpha of the color.
	 * <p>
	 * The default is 255.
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
	 * The default is opaque green.
	 * </p>
	 * 
	 * @return The color for the symbol.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Gets the width of the symbol, in pixels.
	 * 
	 * @return The width to be applied.
	 */
	public float getWidth() {
		return width;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (antiAlias ? 1231 : 1237);
		result = prime * result + color;
		result = prime * result + Float.floatToIntBits(width);
		return result;
	}

	/**
	 * Get whether to apply anti-alias to the symbol when displaying.
	 * <p>
	 * The default is true.
	 * </p>
	 * 
	 * @return Whether to apply anti-alias to the symbol.
	 */
	public boolean isAntiAlias() {
		return antiAlias;
	}

	/**
	 * Set alpha of the color.
	 * 
	 * @param alpha
	 *            The alpha value to set.
	 * @return The symbol with alpha set.
	 */
	public LineSymbol setAlpha(int alpha) {
		// Replaces only the top byte. Example: the default opaque green 0xFF00FF00 with alpha 128
		// becomes 0x8000FF00.
		color = (alpha << 24) | (color & 0x00FFFFFF);
		return this;
	}

	/**
	 * Set whether to apply anti-alias to the symbol when displaying.
	 * 
	 * @param antiAlias
	 *            Whether to apply anti-alias to the symbol.
	 * @return The symbol with anti-alias set.
	 */
	public LineSymbol setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
		return this;
	}

	/**
	 * Set the color for the symbol.
	 * 
	 * @param color
	 *            The color value to set.
	 * @return The symbol with color set.
	 */
	public LineSymbol setColor(int color) {
		this.color = color;
		return this;
	}

	/**
	 * Set the width for the symbol.
	 * 
	 * @param width
	 *            The width, in pixels.
	 * @return The symbol with width set.
	 */
	public LineSymbol setWidth(float width) {
		this.width = width;
		return this;
	}
}
