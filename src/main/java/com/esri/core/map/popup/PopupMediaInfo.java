/*
 * Holds one popup media entry (title, caption, media type and a PopupMediaValue) and converts it
 * to and from JSON with Jackson. fromJson walks the fields of one object and hands the "value"
 * object to PopupMediaValue.fromJson; toJson writes the same field names back and embeds the
 * value's own JSON text. Null fields are left out on output.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class PopupMediaInfo {
	public static enum MEDIA_TYPE {
		IMAGE, PIECHART, BARCHART, COLUMNCHART, LINECHART;

		/**
		 * Matching ignores case, so "PieChart" and "piechart" both give PIECHART. Null input or an
		 * unlisted name such as "video" gives null rather than an exception.
		 */
		public static MEDIA_TYPE fromString(String t) {
			if (t == null) {
				return null;
			}
			for (MEDIA_TYPE value : MEDIA_TYPE.values()) {
				if (t.equalsIgnoreCase(value.toString())) {
					return value;
				}
			}
			return null;
		}
	};

	String title;
	String caption;
	MEDIA_TYPE type;
	PopupMediaValue value;

	/**
	 * Consumes one object through its matching END_OBJECT. Each pass reads a field name, then
	 * advances once onto that field's value before choosing a branch by name.
	 */
	public static PopupMediaInfo fromJson(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}
		PopupMediaInfo mediaInfo = new PopupMediaInfo();
		while (true) {
			JsonToken token = parser.nextToken();
			if (token == JsonToken.END_OBJECT) {
				break;
			}
			String name = parser.getCurrentName();
			token = parser.nextToken();
			if ("title".equals(name)) {
				// A JSON null leaves the field unchanged. Any other scalar is taken as text, so a
				// numeric title 5 becomes "5".
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
					mediaInfo.title = parser.getText();
				}
			} else if ("caption".equals(name)) {
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
					mediaInfo.caption = parser.getText();
				}
			} else if ("type".equals(name)) {
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
					String text = parser.getText();
					if (text != null) {
						mediaInfo.type = MEDIA_TYPE.fromString(text);
					}
				}
			} else if ("value".equals(name)) {
				// The parser now sits on the value's opening token, which PopupMediaValue.fromJson
				// checks and consumes to its end. Its result is null when no known field appears.
				mediaInfo.value = PopupMediaValue.fromJson(parser);
			} else {
				// Unknown fields are skipped whole: skipChildren jumps past a nested object or
				// array and does nothing for a scalar, so the loop stays aligned on the next field
				// name.
				parser.skipChildren();
			}
		}
		return mediaInfo;
	}

	public PopupMediaInfo() {
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PopupMediaInfo other = (PopupMediaInfo) obj;
		if (caption == null) {
			if (other.caption != null) {
				return false;
			}
		} else if (!caption.equals(other.caption)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		// Enum constants are singletons, so reference comparison suffices and also covers null on
		// either side.
		if (type != other.type) {
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	public String getCaption() {
		return caption;
	}

	public String getTitle() {
		return title;
	}

	public MEDIA_TYPE getType() {
		return type;
	}

	public PopupMediaValue getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((caption == null) ? 0 : caption.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(MEDIA_TYPE type) {
		this.type = type;
	}

	public void setValue(PopupMediaValue value) {
		this.value = value;
	}

	public String toJson() throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator jsonGenerator = GeometryJsonUtils
				.createGenerator(writer);
		jsonGenerator.writeStartObject();
		if (title != null) {
			jsonGenerator.writeStringField("title", title);
		}
		if (caption != null) {
			jsonGenerator.writeStringField("caption", caption);
		}

		if (type != null) {
			// Written lowercase, so PIECHART is emitted as "piechart", which fromString accepts on
			// the way back in.
			jsonGenerator
					.writeStringField("type", type.toString().toLowerCase());
		}

		if (value != null) {
			jsonGenerator.writeFieldName("value");
			// value.toJson already yields a complete JSON object, so it is inserted raw instead of
			// being quoted as a string.
			jsonGenerator.writeRawValue(value.toJson());
		}

		jsonGenerator.writeEndObject();
		// Closing flushes the generator into the StringWriter; reading the writer earlier could
		// return incomplete text.
		jsonGenerator.close();
		return writer.toString();
	}

	@Override
	public String toString() {
		return "PopupMediaInfo [Title=" + title + ", Caption=" + caption
				+ ", Type=" + type + ", Value=" + value + "]";
	}

}
