package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents a feature template defined for a feature layer.
 * 
 */
public class FeatureTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defines a set of the drawing tools which is expected to be used to
	 * capture the possible geometry type for the features.
	 * 
	 */
	public static enum DRAWING_TOOL {
		/**
		 * Each constant carries the exact string used in the JSON "drawingTool" value.
		 */
		NONE("esriFeatureEditToolNone"), POINT("esriFeatureEditToolPoint"), LINE(
				"esriFeatureEditToolLine"), POLYGON("esriFeatureEditToolPolygon"), AUTO_COMPLETE_POLYGON(
				"esriFeatureEditToolAutoCompletePolygon"), CIRCLE(
				"esriFeatureEditToolCircle"), ELLIPSE(
				"esriFeatureEditToolEllipse"), RECTANGLE(
				"esriFeatureEditToolRectangle"), FREEHAND(
				"esriFeatureEditToolFreehand"), TRIANGLE(
				"esriFeatureEditToolTriangle"), LEFT_ARROW(
				"esriFeatureEditToolLeftArrow"), RIGHT_ARROW(
				"esriFeatureEditToolRightArrow"), UP_ARROW(
				"esriFeatureEditToolUpArrow"), DOWN_ARROW(
				"esriFeatureEditToolDownArrow"), TEXT(
				"esriFeatureEditToolText");

		/**
		 * Returns corresponding DRAWING_TOOL object from its string
		 * representation
		 * 
		 * @param str
		 *            String representation of DRAWING_TOOL object
		 * @return DRAWING_TOOL object
		 */
		public static DRAWING_TOOL fromString(String str) {
			// Returns null both for null input and for a string that matches no constant; matching
			// is exact and case-sensitive.
			if (str == null) {
				return null;
			}

			for (DRAWING_TOOL dt : EnumSet.allOf(DRAWING_TOOL.class)) {
				if (dt.getValue().equals(str)) {
					return dt;
				}
			}
			return null;
		}

		String value;

		private DRAWING_TOOL(String value) {
			this.value = value;
		}

		/**
		 * Returns the string representation of the DRAWING_TOOL object.
		 * 
		 * @return The string representation of the DRAWING_TOOL object.
		 */
		public String getValue() {
			return this.value;
		}
	}

	private String name;
	private String description;
	private Map<String, Object> prototype;
	private DRAWING_TOOL drawingTool;

	public FeatureTemplate() {
	}

	/**
	 * Constructs a FeatureTemplate object
	 * 
	 * @param name
	 *            The name of the feature template
	 * @param description
	 *            The description of the feature template
	 * @param prototype
	 *            The map of field values (key as field name) that represent a
	 *            new feature based on the feature template.
	 * @param dt
	 *            The type of the drawing tool
	 */
	public FeatureTemplate(String name, String description,
			Map<String, Object> prototype, DRAWING_TOOL dt) {
		this.name = name;
		this.description = description;
		// The prototype map is kept as passed, so later changes by the caller show through.
		this.prototype = prototype;
		this.drawingTool = dt;
	}

	/**
	 * Parse a JSON representation of a FeatureTemplate read from a
	 * {@link JsonParser} instance.
	 * 
	 * @param jsonParser
	 *            Points to the start of the JSON FeatureTemplate description.
	 * @return In-memory representation of a FeatureTemplate instance.
	 * @throws JsonParseException
	 */
	public static FeatureTemplate fromJson(JsonParser jsonParser)
			throws IOException {

		// Returns null without consuming any token when the current token is not the start of an
		// object.
		JsonToken jsonorigin = jsonParser.getCurrentToken();
		if (jsonorigin != JsonToken.START_OBJECT) {
			return null;
		}

		FeatureTemplate fs = new FeatureTemplate();
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String currentName = jsonParser.getCurrentName();
			// Steps from the field name onto its value.
			jsonParser.nextToken();
			if ("name".equals(currentName)) {
				fs.name = jsonParser.getText();
			} else if ("description".equals(currentName)) {
				fs.description = jsonParser.getText();
			} else if ("drawingTool".equals(currentName)) {
				String temp = jsonParser.getText();
				// An unknown tool name still leaves drawingTool null, because fromString returns
				// null for it.
				if (temp != null) {
					fs.drawingTool = DRAWING_TOOL.fromString(temp);
				}
			} else if ("prototype".equals(currentName)) {
				// The prototype is read like a graphic and only its attributes are kept; any
				// geometry in it is dropped.
				Graphic graphic = GeometryJsonUtils.readGraphic(jsonParser);
				if (graphic != null) {
					fs.prototype = graphic.getAttributes();
				}
			} else {
				// Skips an unknown key together with any nested object or array under it.
				jsonParser.skipChildren();
			}
		}
		return fs;
	}

	/**
	 * Returns the description of the feature template.
	 * 
	 * @return The description of the feature template.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the drawing tool of the feature template.
	 * 
	 * @return The drawing tool of the feature template.
	 */
	public DRAWING_TOOL getDrawingTool() {
		return drawingTool;
	}

	/**
	 * Returns the name of the feature template.
	 * 
	 * @return The name of the feature template.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the collection of field values representing the feature template.
	 * 
	 * @return The collection of field values representing the feature template.
	 */
	public Map<String, Object> getPrototype() {
		return this.prototype;
	}
}
