package com.esri.core.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * A Bookmark represents a view in a map. The view is represented by an
 * {@link Envelope envelope} with changes made to the view. The name attribute
 * is used as the label of the bookmark.
 */
public class Bookmark {

	Envelope extent;
	String name;
	SpatialReference spatialReference;

	/**
	 * Reads a Bookmark from the given parser.
	 * 
	 * @param input
	 *            a parser positioned at the start of a JSON object
	 * @return the bookmark, or null if the parser is not at the start of an
	 *         object.
	 * @throws JsonParseException
	 */

	public static Bookmark fromJson(JsonParser input) throws IOException {
		Bookmark bookmark = null;
		// A parser not positioned at an object start yields null without consuming tokens.
		if (GeometryJsonUtils.isStartObject(input)) {
			bookmark = new Bookmark();
		} else
			return null;

		while (input.nextToken() != JsonToken.END_OBJECT) {
			String propName = input.getCurrentName();
			input.nextToken();

			if (propName.equals("extent")) {
				bookmark.extent = new Envelope();
				// The extent value is walked as its own object; this inner loop stops on the
				// extent's closing brace, not the bookmark's.
				while (input.nextToken() != JsonToken.END_OBJECT) {
					String propName2 = input.getCurrentName();
					input.nextToken();

					if (propName2.equals("spatialReference")) {
						// The spatial reference found inside the extent is kept on the bookmark,
						// not on the Envelope.
						bookmark.spatialReference = SpatialReference
								.fromJson(input);
					} else if (propName2.equals("xmax")) {
						// Coordinates absent from the JSON keep the Envelope's default values.
						bookmark.extent.setXMax(input.getDoubleValue());
					} else if (propName2.equals("xmin")) {
						bookmark.extent.setXMin(input.getDoubleValue());
					} else if (propName2.equals("ymax")) {
						bookmark.extent.setYMax(input.getDoubleValue());
					} else if (propName2.equals("ymin")) {
						bookmark.extent.setYMin(input.getDoubleValue());
					} else {
						input.skipChildren();
					}

				}
			} else if (propName.equals("name")) {
				bookmark.name = input.getText();
			} else {
				input.skipChildren();
			}

		}

		return bookmark;
	}

	/**
	 * Returns the extent of the bookmark.
	 * 
	 * @return an env representing the extent.
	 */

	public Envelope getExtent() {
		return extent;
	}

	/**
	 * Returns the name of the bookmark.
	 * 
	 * @return a string containing the bookmark name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the spatial reference of the bookmark.
	 * 
	 * @return a SpatialReference object.
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	@Override
	public String toString() {
		return "Bookmark [spatialReference=" + spatialReference + ", extent="
				+ extent + ", name=" + name + "]";
	}

}
