/*
 * Holds one legend entry (a label, a decoded image, a content type and a list of values) and
 * builds it from a JSON object field by field, passing over unknown keys.
 */
package com.esri.core.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class Legend {
	String contentType;
	String description;
	Bitmap image;
	String label;
	/**
	 * Starts empty and getValues returns this same list, so changes made through it show here.
	 */
	ArrayList<String> values = new ArrayList<String>();
	String url;

	public Legend() {
	}

	public Legend(Bitmap image, String label) {
		super();
		this.image = image;
		this.label = label;
	}

	public static Legend fromJson(JsonParser parser) throws IOException {

		// A parser that is not at an object start yields null and is not advanced.
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;

		// One options object serves every image decode in this call; inPurgeable lets Android
		// reclaim the bitmap's pixel memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		Legend l = new Legend();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fn = parser.getCurrentName();
			parser.nextToken();

			if ("label".equals(fn)) {
				l.label = parser.getText();
			} else if ("url".equals(fn)) {
				l.url = parser.getText();
			} else if ("imageData".equals(fn)) {
				// Jackson decodes the field's base64 text into raw image bytes.
				byte[] img = parser.getBinaryValue();
				if (img != null) {
					// Android returns null for bytes it cannot decode, which leaves image null.
					l.image = BitmapFactory.decodeByteArray(img, 0, img.length, options);
				}
			} else if ("contentType".equals(fn)) {
				l.contentType = parser.getText();
			} else if ("values".equals(fn)) {
				// The entries are read only when the value is an array.
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						// Each element's text is appended in array order, e.g. ["1","2"] adds "1"
						// then "2".
						l.values.add(parser.getText());
					}
				}
			} else {
				// Passes over an object or array value whole, so the loop resumes at the next key.
				parser.skipChildren();
			}
		}

		return l;
	}

	public String getContentType() {
		return contentType;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getLabel() {
		return label;
	}

	public List<String> getValues() {
		return values;
	}

}
