/*
 * Reads a layer source object from JSON and picks a concrete subclass from its "type" field: map
 * layers become LayerMapSource with the parsed "mapLayerId", and any other type becomes
 * LayerDataSource. Subclasses supply the JSON writing.
 */
package com.esri.core.map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public abstract class LayerSource {

	public static enum LayerType {
		MAPLAYER("mapLayer"), DATALAYER("dataLayer");

		String value;

		LayerType(String v) {
			value = v;
		}

		/**
		 * Matches case-insensitively and returns null for any other text.
		 */
		static LayerType parse(String v) {

			LayerType t = null;

			if (v.equalsIgnoreCase("dataLayer"))
				t = DATALAYER;

			if (v.equalsIgnoreCase("mapLayer"))
				t = MAPLAYER;

			return t;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	private LayerType type;

	public static LayerSource fromJson(JsonParser parser) throws IOException {

		JsonToken tk = parser.getCurrentToken();

		if (tk != JsonToken.START_OBJECT)
			return null;

		LayerSource s = null;
		// Kept apart from the source because "mapLayerId" may come before "type"; -1 stays if the
		// key is absent.
		int mid = -1;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fn = parser.getCurrentName();
			parser.nextToken();

			if ("type".equals(fn)) {
				// Any type that is not a map layer, including one parse cannot name, yields a data
				// source.
				if (LayerType.parse(parser.getText()) == LayerType.MAPLAYER) {
					s = new LayerMapSource(-1);
				} else {
					s = new LayerDataSource();
				}
			} else if ("mapLayerId".equals(fn)) {
				mid = parser.getIntValue();
			} else {
				parser.skipChildren();
			}
		}

		// With no "type" key, s stays null and the method returns null.
		if (s != null) {
			if (s instanceof LayerMapSource) {
				((LayerMapSource) s).setLayerId(mid);
			}
		}

		return s;
	}

	void setType(LayerType type) {
		this.type = type;
	}

	public LayerType getType() {
		return type;
	}

	public abstract String toJson() throws IOException;
}
