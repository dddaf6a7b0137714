/*
 * Describes one KML ground overlay, read from JSON by the static parse method. The extent object
 * is read inline: its four bounds go into a new Envelope, while its nested spatial reference is
 * stored in a separate field of the overlay. Other keys map directly to strings, numbers or a
 * visibility flag, and unknown values are skipped.
 */
package com.esri.core.internal.value;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class KMLGroundOverlay {

	private String balloonStyleText;
	private String description;
	private Envelope extent;
	private SpatialReference spatialReference;
	private String href;
	private int id;
	private String name;
	private String snippet;
	private float rotation;
	private boolean visible;
	
	KMLGroundOverlay() {}

	public String getBalloonStyleText() {
		return balloonStyleText;
	}

	public String getDescription() {
		return description;
	}
	
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Envelope getExtent() {
		return extent;
	}

	public String getHref() {
		return href;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getRotation() {
		return rotation;
	}
	
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns null unless the parser is on a START_OBJECT. Otherwise it reads fields in any order
	 * and leaves the parser on that object's END_OBJECT.
	 */
	static public KMLGroundOverlay parse(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;

		KMLGroundOverlay groundOverlay = new KMLGroundOverlay();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			if ("balloonStyleText".equals(fieldName)) {
				groundOverlay.balloonStyleText = parser.getText();
			} 
			else if ("description".equals(fieldName)) {
				groundOverlay.description = parser.getText(); 
			} 
			else if ("extent".equals(fieldName)) {
				// A non-object extent is skipped, and continue moves on to the next field without
				// setting extent, which stays null.
				if (!GeometryJsonUtils.isStartObject(parser)) {
					parser.skipChildren();
					continue;
				}
				// Bounds missing from the JSON keep whatever value the new Envelope starts with.
				Envelope extent = new Envelope();
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String extentFieldName = parser.getCurrentName();
					parser.nextToken();
					if ("spatialReference".equals(extentFieldName)) {
						// The spatial reference sits inside the extent JSON but is kept apart from
						// the Envelope, which receives only the four bounds.
						groundOverlay.spatialReference = SpatialReference.fromJson(parser);
					}
					else if ("xmax".equals(extentFieldName)) {
						extent.setXMax(parser.getDoubleValue());
					}
					else if ("xmin".equals(extentFieldName)) {
						extent.setXMin(parser.getDoubleValue());
					}
					else if ("ymax".equals(extentFieldName)) {
						extent.setYMax(parser.getDoubleValue());
					}
					else if ("ymin".equals(extentFieldName)) {
						extent.setYMin(parser.getDoubleValue());
					}
					else {
						parser.skipChildren();
					}
				}
				groundOverlay.extent = extent;
			} 
			else if ("href".equals(fieldName)) {
				groundOverlay.href = parser.getText();
			} 
			else if ("id".equals(fieldName)) {
				groundOverlay.id = parser.getIntValue();
			}
			else if ("name".equals(fieldName)) {
				groundOverlay.name = parser.getText();
			}
			else if ("rotation".equals(fieldName)) {
				groundOverlay.rotation = parser.getFloatValue();
			}
			else if ("snippet".equals(fieldName)) {
				// A JSON null leaves snippet null rather than storing the text of the null token.
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
					groundOverlay.snippet = parser.getText();
				}
			}
			else if ("visibility".equals(fieldName)) {
				// Any positive integer means visible, and 0 or a negative integer means hidden.
				groundOverlay.visible = parser.getIntValue() > 0; 
			}
			else {
				parser.skipChildren();
			}
		}
		return groundOverlay;
	}
}
