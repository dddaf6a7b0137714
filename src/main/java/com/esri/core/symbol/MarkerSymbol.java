package com.esri.core.symbol;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/** Defines a marker symbol for points.
 * <p>
 * It can be used as a marker or text. 
*/
public abstract class MarkerSymbol implements Symbol {

	/**
	 * Serial version UID for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Angle.
	 * <p>
	 * The rotation angle of the symbol in degrees. 
	 * </p>
	 */
	float angle = 0;

	/**
	 * Height.
	 * <p>
	 * The height in pixels.  
	 * </p>
	 */
	float height = 0;

	/**
	 * Width.
	 * <p>
	 * The width in pixels. 
	 * </p>
	 */
	float width = 0;

	/**
	 * Offset X.
	 * <p>
	 * The offset X in pixels along the X axis (right/horizontal) relative to the point where the symbol is placed. 
	 * </p>
	 */
	float offsetX = 0;

	/**
	 * Offset Y.
	 * <p>
	 * The offset Y in pixels along the Y axis (up/vertical) relative to the point where the symbol is placed. 
	 * </p>
	 */
	float offsetY = 0;

	/**
	 * The color alpha.
	 */
	int alpha = 255;

	/**
	 * Creates a new marker symbol.
	 */
	public MarkerSymbol() {
	}

	/**
	 * Construct a marker symbol with the input javabean.
	 * 
	 * @param symbol
	 *            The javabean to construct the marker symbol.
	 */
	public MarkerSymbol(MarkerSymbol symbol) {
		// Is input symbol null?
		if (symbol == null)
			throw new IllegalArgumentException("The MarkerSymbol object is null.");

		// Plain field copies; floats are values, so the two symbols stay independent afterwards.
		this.angle = symbol.angle;
		this.height = symbol.height;
		this.width = symbol.width;
		this.offsetX = symbol.offsetX;
		this.offsetY = symbol.offsetY;
	}

	/**
	 * Construct a marker symbol with the input JSON object.
	 * 
	 * @param aJsonNode
	 *            The JSON object to construct the marker symbol.
	 */
	public MarkerSymbol(JsonNode aJsonNode) {
		// Is input json node null?
		if (aJsonNode == null)
			throw new IllegalArgumentException("The JsonNode object is null.");

		// The JSON keys are "xoffset" and "yoffset", the same ones writeFields uses. Each current
		// value, 0 by default, is passed as the fallback.
		this.offsetX = GeometryJsonUtils.getFloatField(aJsonNode, "xoffset", this.offsetX);
		this.offsetY = GeometryJsonUtils.getFloatField(aJsonNode, "yoffset", this.offsetY);
		this.width = GeometryJsonUtils.getFloatField(aJsonNode, "width", this.width);
		this.height = GeometryJsonUtils.getFloatField(aJsonNode, "height", this.height);
		this.angle = GeometryJsonUtils.getFloatField(aJsonNode, "angle", this.angle);
	}

	/**
	 * Converts JSON to MarkerSymbol.
	 * 
	 * @param jsonString
	 *            The JSON string to be converted to MarkerSymbol.
	 * @return Converted MarkerSymbol. null if other input.
	 * @throws IOException
	 *             if failed to read JSON input.
	 */
	public static MarkerSymbol fromJson(String jsonString) throws IOException {
		// Null or empty text returns null. The type is chosen by substring search in the order
		// below, so text naming several types takes the first match, and text naming none returns
		// null.
		if (jsonString != null && !jsonString.isEmpty()) {
			JsonFactory factory = new ObjectMapper().getJsonFactory();
			JsonParser jp = factory.createJsonParser(jsonString);
			JsonNode rootNode = jp.readValueAsTree();
			if (jsonString.contains("esriSMS"))
				return new SimpleMarkerSymbol(rootNode);
			if (jsonString.contains("esriPMS"))
				return new PictureMarkerSymbol(rootNode);
			if (jsonString.contains("esriTS"))
				return new TextSymbol(rootNode);
		}
		return null;
	}

	/**
	 * Write the marker symbol fields to the JSON output.
	 * 
	 * @param g
	 *            JsonGenerator
	 */
	void writeFields(JsonGenerator g) throws IOException {
		// write the x offset
		GeometryJsonUtils.writeFloatField(g, "xoffset", this.offsetX);
		// write the y offset
		GeometryJsonUtils.writeFloatField(g, "yoffset", this.offsetY);
		// write the width
		GeometryJsonUtils.writeFloatField(g, "width", this.width);
		// write the height
		GeometryJsonUtils.writeFloatField(g, "height", this.height);
		// write the angle
		GeometryJsonUtils.writeFloatField(g, "angle", this.angle);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a marker never equals a marker of another subclass.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MarkerSymbol other = (MarkerSymbol) obj;
		// Floats are compared by bit pattern, as in hashCode: NaN equals NaN, while 0.0 and -0.0
		// differ.
		if (Float.floatToIntBits(height) != Float
				.floatToIntBits(other.height)) {
			return false;
		}
		if (Float.floatToIntBits(offsetX) != Float
				.floatToIntBits(other.offsetX)) {
			return false;
		}
		if (Float.floatToIntBits(offsetY) != Float
				.floatToIntBits(other.offsetY)) {
			return false;
		}
		if (Float.floatToIntBits(width) != Float.floatToIntBits(other.width)) {
			return false;
		}
		if (Float.floatToIntBits(angle) != Float.floatToIntBits(other.angle)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the rotation angle of the symbol in degrees.
	 * 
	 * @return Angle of the marker symbol.
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * Get the height.
	 * <p>
	 * The height in pixels.
	 * </p>
	 * 
	 * @return Height.
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * Gets the x offset (right/horizontal).
	 * <p>
	 * The offset along the X axis (right/horizontal) relative to the symbol's
	 * geometric position. The default is 0.
	 * </p>
	 * 
	 * @return Offset x.
	 */
	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * Gets the y offset (up/vertical) .
	 * <p>
	 * The offset along the Y axis (up/vertical) relative to the symbol's
	 * geometric position. The default is 0.
	 * </p>
	 * 
	 * @return Offset y.
	 */
	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * Get the width.
	 * <p>
	 * The width in pixels.
	 * </p>
	 * 
	 * @return Width.
	 */
	public float getWidth() {
		return width;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Same five fields and the same bit patterns as equals, so equal markers hash alike.
		result = prime * result + Float.floatToIntBits(height);
		result = prime * result + Float.floatToIntBits(offsetX);
		result = prime * result + Float.floatToIntBits(offsetY);
		result = prime * result + Float.floatToIntBits(width);
		result = prime * result + Float.floatToIntBits(angle);
		return result;
	}

	/**
	 * Set the rotation angle of the symbol in degrees.
	 * 
	 * @param angle
	 *            The angle in degrees.
	 * @return The symbol with angle set.
	 */
	public MarkerSymbol setAngle(float angle) {
		this.angle = angle;
		return this;
	}

	/**
	 * Set the height.
	 * 
	 * @param height
	 *            The height in pixels.
	 */
	protected void setHeight(float height) {
		// Protected, so only subclasses can change the size.
		this.height = height;
	}

	/**
	 * Set the x offset (right/horizontal).
	 * 
	 * @param offsetX
	 *            The offset in pixels along the X axis (right/horizontal)
	 *            relative to the symbol's geometric position.
	 * @return The symbol with offset x set.
	 */
	public MarkerSymbol setOffsetX(float offsetX) {
		this.offsetX = offsetX;
		return this;
	}

	/**
	 * Set the y offset (up/vertical).
	 * 
	 * @param offsetY
	 *            The offset in pixels along the Y axis (up/vertical) relative
	 *            to the symbol's geometric position.
	 * @return The symbol with offset y set.
	 */
	public MarkerSymbol setOffsetY(float offsetY) {
		this.offsetY = offsetY;
		return this;
	}

	/**
	 * Set the width.
	 * 
	 * @param width
	 *            The width in pixels.
	 */
	protected void setWidth(float width) {
		// Protected, so only subclasses can change the size.
		this.width = width;
	}

}
