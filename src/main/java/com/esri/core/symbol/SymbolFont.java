package com.esri.core.symbol;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Specifies the details for a font used to display the text specified for a
 * text symbol.
 */
class SymbolFont {
	/**
	 * Retrieves the font family of the font. Arial, Courier, and Times New
	 * Roman are common examples.
	 */
	public String getFamily() {
		return family;
	}

	/**
	 * Retrieves the size for the font. Returns a float. The default size is
	 * 8.
	 */
	public float getSize() {
		return size;
	}

	/**
	 * Retrieves the style for the font.
	 */
	public FontStyle getStyle() {
		return style;
	}

	/**
	 * Retrieves the weight for the font.
	 */
	public FontWeight getWeight() {
		return weight;
	}

	/**
	 * Retrieves the decoration of the font.
	 */
	public FontDecoration getDecoration() {
		return decoration;
	}

	public SymbolFont() {
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Uses the same fields as equals, so equal fonts hash alike.
		int result = 1;
		result = prime * result + ((decoration == null) ? 0 : decoration.hashCode());
		result = prime * result + ((family == null) ? 0 : family.hashCode());
		// floatToIntBits keeps this in step with equals. NaN hashes consistently, and 0.0 and -0.0
		// hash differently.
		result = prime * result + Float.floatToIntBits(size);
		result = prime * result + ((style == null) ? 0 : style.hashCode());
		result = prime * result + ((weight == null) ? 0 : weight.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return new String("Font [family=" + family + ", size=" + size + ", style=" + style + "]");
	}

	/**
	 * Sets the font family of the font. Arial, Courier, and Times New Roman
	 * are common examples.
	 */
	public void setFamily(String family) {
		this.family = family;
	}

	/**
	 * Creates a font with the given size.
	 */
	public SymbolFont(float size) {
		this.size = size;
	}

	/**
	 * Sets the size for the font.
	 */
	public void setSize(float size) {
		this.size = size;
	}

	/** Sets the style for the font. */
	public void setStyle(FontStyle style) {
		this.style = style;
	}

	/** Sets the weight for the font. */
	public void setWeight(FontWeight weight) {
		this.weight = weight;
	}

	public SymbolFont(JsonNode node) {
		// reads font object
		family = GeometryJsonUtils.getStringField(node, familyKey);
		// The size field is initialized to 8 before this body runs, so 8 is the fallback when the
		// key is absent.
		size = GeometryJsonUtils.getFloatField(node, sizeKey, size);
		style = FontStyle.fromString(GeometryJsonUtils.getStringField(node, styleKey));
		weight = FontWeight.fromString(GeometryJsonUtils.getStringField(node, weightKey));
		decoration = FontDecoration.fromString(GeometryJsonUtils.getStringField(node, decorationKey));
	}

	/**
	 * Sets the decorations of the font.
	 */
	public void setDecoration(FontDecoration decoration) {
		this.decoration = decoration;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (SymbolFont.class != obj.getClass())
			return false;
		SymbolFont other = (SymbolFont) obj;
		if (decoration != other.decoration)
			return false;
		if (family == null) {
			if (other.family != null)
				return false;
		} else if (!family.equals(other.family))
			return false;
		// Bitwise comparison: NaN equals NaN, while 0.0 and -0.0 are not equal.
		if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
			return false;
		if (style != other.style)
			return false;
		if (weight != other.weight)
			return false;
		return true;
	}

	public String toJson() throws IOException {
		StringWriter stringWriter = new StringWriter();
		JsonGenerator generator = GeometryJsonUtils.createGenerator(stringWriter);
		// Create font object
		if (size > 0) {
			generator.writeStartObject();
			// Truncated to an int, e.g. 10.7 is written as 10.
			generator.writeNumberField(sizeKey, (int) size);
			if (family != null) {
				generator.writeStringField(familyKey, family);
			}

			if (style != null) {
				generator.writeStringField(styleKey, style.toString());
			}

			if (weight != null) {
				generator.writeStringField(weightKey, weight.toString());
			}

			if (decoration != null) {
				generator.writeStringField(decorationKey, decoration.toString());
			}

			generator.writeEndObject();
		}

		generator.close();

		return stringWriter.toString();
	}

	/** Returns a copy of this font. */
	public SymbolFont copy() {
		// Copies field by field. The family string and enum values are shared, not duplicated.
		SymbolFont copy = new SymbolFont();

		copy .family = this.family ;
		copy.size = this.size;
		copy.style = this.style;
		copy.weight = this.weight;
		copy.decoration = this.decoration;

		return copy;
	}

	private final static String fontKey = "font";
	private final static String familyKey = "family";
	private final static String sizeKey = "size";
	private final static String styleKey = "style";
	private final static String weightKey = "weight";
	private final static String decorationKey = "decoration";
	/**
	 * Default size for every constructor except the one taking a size.
	 */
	private float size = 8;
	private String family;
	private FontStyle style;
	private FontWeight weight;
	private FontDecoration decoration;
}
