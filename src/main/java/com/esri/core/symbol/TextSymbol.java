package com.esri.core.symbol;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A marker symbol that displays text.
 */
public class TextSymbol extends MarkerSymbol {
	/**
	 * Alignment modes for the vertical direction.
	 */
	public static enum VerticalAlignment {
		TOP("top"),
		MIDDLE( "middle"),
		BOTTOM( "bottom");
		
		VerticalAlignment(String name) {
			label = name;
		}
		
		String label;
		
		/**
		 * Matches the lowercase label exactly and is case-sensitive. Any other string, including
		 * null, gives null.
		 */
		public static VerticalAlignment fromString(String name) {
			VerticalAlignment retval = null;
			if (TOP.toString().equals(name)) {
				retval = TOP;
			}
			else if (MIDDLE.toString().equals(name)) {
				retval = MIDDLE;
			}
			else if (BOTTOM.toString().equals(name)) {
				retval = BOTTOM;
			}
			
			return retval;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
	};

	/**
	 * Alignment modes for the horizontal direction.
	 */
	public static enum HorizontalAlignment {
		LEFT(  "left"),
		RIGHT("right"),
		CENTER("center");
		
		HorizontalAlignment(String name) {
			this.label = name;
		}
		String label;
		
		/**
		 * Matches the lowercase label exactly and is case-sensitive. Any other string, including
		 * null, gives null.
		 */
		public static HorizontalAlignment fromString(String name) {
			HorizontalAlignment retval = null;
			if (LEFT.toString().equals(name)) {
				retval = LEFT;
			}
			else if (RIGHT.toString().equals(name)) {
				retval = RIGHT;
			}
			else if (CENTER.toString().equals(name)) {
				retval = CENTER;
			}
			
			return retval;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
	};

	/**
	 * Creates a text symbol with the given font size, text, color and alignments.
	 */
	public TextSymbol(int size, String text, int color, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
		super();
		// The size must be set before initialize, which copies the font size into width and
		// height.
		font.setSize(size);
		initialize(text, color, horizontalAlignment, verticalAlignment);
	}

	/** The default alignment for horizontalAlignment is left. The default value for verticalAlignment is bottom. */
	public TextSymbol(int size, String text, int color) {
		font.setSize(size);
		initialize(text, color, HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
	}

	/** The default alignment for horizontalAlignment is left. The default value for verticalAlignment is bottom. */
	public TextSymbol(String family, String text, int color) {
		// Size stays at the font default of 8, so width and height become 8.
		font.setFamily(family);
		initialize(text, color, HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
	}

	/** Creates a copy of the given text symbol. */
	public TextSymbol(TextSymbol symbol) {
		super(symbol);
		try {
			// If copying fails, for example because the source font is null, a default font is
			// used instead.
			this.font = symbol.font.copy();
		} catch (Exception e) {
			this.font = new SymbolFont();
		}
		// Width and height are recomputed from the copied font size.
		initialize(symbol .getText(), symbol .getColor(), symbol .getHorizontalAlignment(), symbol .getVerticalAlignment());
	}

	public TextSymbol(JsonNode node) {
		super(node);
		if (node != null) {
			JsonNode fontNode = node.get("font");
			if (fontNode != null) {
				// Without a "font" object, the font fields are read from the symbol node itself.
				font = new SymbolFont(fontNode);
			} else {
				font = new SymbolFont(node);
			}
			// A missing color keeps the current value.
			color = GeometryJsonUtils.getColorField(node, "color", this.color);
			String stringField = GeometryJsonUtils.getStringField(node, "horizontalAlignment");
			if (stringField != null) {
				try {
					// An unrecognized value leaves the alignment null.
					horizontalAlignment = HorizontalAlignment.fromString(stringField);
				} catch (Exception ex) {/* do nothing */
				}
			}

			stringField = GeometryJsonUtils.getStringField(node, "verticalAlignment");
			if (stringField != null) {
				try {
					verticalAlignment = VerticalAlignment.fromString(stringField);
				} catch (Exception ex) {/* do nothing */
				}
			}
			// Absent "text" leaves text null, and toJson then omits it.
			this.text = GeometryJsonUtils.getStringField(node, "text");
			// Width and height follow the font size, e.g. size 12 gives a 12x12 symbol.
			this.setWidth(this.font.getSize());
			this.setHeight( this.font.getSize());
		}
	}

	/** Sets the text color for the text symbol */
	public void setColor(int color) {
		this.color = color;
	}

	/** Sets the decoration of the font. */
	public TextSymbol setFontDecoration(FontDecoration fontDecoration) {
		font.setDecoration(fontDecoration);
		return this;
	}

	/** Sets the font family of the font. Arial, Courier, and Times New Roman are common examples.*/
	public TextSymbol setFontFamily(String fontFamily) {
		font.setFamily(fontFamily);
		return this;
	}

	/** Sets the style for the font. */
	public TextSymbol setFontStyle(FontStyle fontStyle) {
		font.setStyle(fontStyle);
		return this;
	}

	/** Sets the weight for the font. */
	public TextSymbol setFontWeight(FontWeight fontWeight) {
		font.setWeight(fontWeight);
		return this;
	}

	/** Sets horizontal alignment for the text symbol. */
	public TextSymbol setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
		return this;
	}

	/** Sets the size for the font. */
	public TextSymbol setSize(float size) {
		// Width and height are not updated here. They keep the values set at construction.
		font.setSize(size);
		return this;
	}

	/** Sets text for the text symbol. */
	public TextSymbol setText(String text) {
		this.text = text;
		return this;
	}

	/** Sets vertical alignment for the text symbol. */
	public TextSymbol setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		return this;
	}

	@Override
	public Symbol copy() {
		return new TextSymbol(this);
	}

	@Override
	public String toJson() throws Exception {
		StringWriter stringWriter = new StringWriter();

		// The superclass fields are written first, then type, offsets and font. Null text and null
		// alignments are omitted, while color is always written.
		JsonGenerator generator = GeometryJsonUtils.createGenerator(stringWriter);
		generator.writeStartObject();

		super.writeFields(generator);
		GeometryJsonUtils.writeStringField(generator, "type", TYPE);
		GeometryJsonUtils.writeFloatField(generator, "xoffset", offsetX);
		GeometryJsonUtils.writeFloatField(generator, "yoffset", offsetY);

		generator.writeFieldName("font");
		// The font's JSON is inserted verbatim.
		generator.writeRawValue(font.toJson());

		if (this.text != null) {
			GeometryJsonUtils.writeStringField(generator, "text", text);
		}

		GeometryJsonUtils.writeColorField(generator, "color", color);

		if (this.verticalAlignment != null) {
			GeometryJsonUtils.writeStringField(generator, "verticalAlignment", verticalAlignment.toString());
		}
		if (this.horizontalAlignment != null) {
			GeometryJsonUtils.writeStringField(generator, "horizontalAlignment", horizontalAlignment.toString());
		}

		generator.writeEndObject();
		generator.close();

		return stringWriter.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!super.equals(obj)) {
			return false;
		}

		// Exact class match, so a subclass instance never equals a TextSymbol.
		if (TextSymbol.class != obj.getClass()) {
			return false;
		}

		TextSymbol other = (TextSymbol) obj;
		if (color != other.color) {
			return false;
		}

		if (font == null) {
			if (other.font != null)
				return false;
		} else if (!font.equals(other.font)) {
			return false;
		}

		if (horizontalAlignment != other.horizontalAlignment) {
			return false;
		}

		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text)) {
			return false;
		}

		if (verticalAlignment != other.verticalAlignment) {
			return false;
		}
		return true;
	}

	/** Retrieves the text color for the textSymbol. Returns a color. */
	public int getColor() {
		return color;
	}

	/** Retrieves the decoration of the font. */
	public FontDecoration getFontDecoration() {
		return font.getDecoration();
	}

	/** Retrieves the font family of the font. Arial, Courier, and Times New Roman are common examples. */
	public String getFontFamily() {
		return font.getFamily();
	}

	/** Retrieves the style for the font. */
	public FontStyle getFontStyle() {
		return font.getStyle();
	}

	/** Retrieves the weight for the font. */
	public FontWeight getFontWeight() {
		return font.getWeight();
	}

	/** Retrieves horizontal alignment for the text symbol. */
	public HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/** Retrieves the size for the font. Returns a float. The default size is 8. */
	public float getSize() {
		return font.getSize();
	}

	/** Retrieves text for the text symbol. */
	public String getText() {
		return text;
	}

	/** Retrieves vertical alignment for the text symbol. */
	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Uses the same fields as equals, so equal symbols hash alike.
		result = prime * result + color;
		result = prime * result + ((font == null) ? 0 : font.hashCode());
		result = prime * result + ((horizontalAlignment == null) ? 0 : horizontalAlignment.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + ((verticalAlignment == null) ? 0 : verticalAlignment.hashCode());
		return result;
	}

	/**
	 * Reads getSize(), so the font must already hold its final size when this runs.
	 */
	private void initialize(String text, int color, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
		this.text = text;
		this.color = color;
		this.setWidth(getSize());
		this.setHeight(getSize());

		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
	}

	private int color;
	private HorizontalAlignment horizontalAlignment;
	private VerticalAlignment verticalAlignment;
	/**
	 * Field initializers run after super(...) returns, so any text or font set during the
	 * superclass constructor is replaced.
	 */
	private String text = null;
	private SymbolFont font = new SymbolFont();
	private final static long serialVersionUID = 1L;
	public final static String TYPE = "esriTS";
}
