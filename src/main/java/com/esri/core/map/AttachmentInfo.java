package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Information about an attachment: its id, content type, size and name.
 */
public class AttachmentInfo implements Serializable {

	/**
	 * Fixed version so serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	long id;
	String contentType;
	long size;
	String name;

	/**
	 * Reads an AttachmentInfo from the given parser.
	 * 
	 * @param parser
	 *            a parser positioned at the start of a JSON object
	 * @return the attachment info, or null if the parser is not at the start
	 *         of an object.
	 * @throws JsonParseException
	 */
	public static AttachmentInfo fromJson(JsonParser parser)
			throws IOException {
		// The parser must already sit on the object's opening brace; any other token gives null
		// and the parser is not moved.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			return null;
		}

		AttachmentInfo info = new AttachmentInfo();

		// Each pass moves to a field name, then to its value; the loop ends with the parser on
		// this object's closing brace. A missing id or size stays 0, and a missing string stays
		// null.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String propertyName = parser.getCurrentName();
			parser.nextToken();

			if ("id".equals(propertyName)) {
				info.id = parser.getLongValue();
			} else if ("contentType".equals(propertyName)) {
				info.contentType = parser.getText();
			} else if ("size".equals(propertyName)) {
				info.size = parser.getLongValue();
			} else if ("name".equals(propertyName)) {
				info.name = parser.getText();
			} else {
				// Unknown fields are consumed whole, including nested objects or arrays, so the
				// loop stays aligned on field names.
				parser.skipChildren();
			}

		}

		return info;
	}

	/**
	 * Returns the attachment's MIME type.
	 * 
	 * @return string specifying the MIME type.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Returns the attachment's ID.
	 * 
	 * @return attachment id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Returns the attachment's name.
	 * 
	 * @return attachment name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the size of the attachment.
	 * 
	 * @return numeric value of attachment size.
	 */
	public long getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "AttachmentInfo [id=" + id + ", contentType=" + contentType
				+ ", size=" + size + ", name=" + name + "]";
	}

}
