/*
 * Abstract media value whose concrete kind is an image (sourceURL, linkURL) or a chart (fields,
 * normalizeField), handled here through the subclasses' package-visible fields. fromJson builds
 * the subclass, and toJson uses instanceof checks to choose which fields to write.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.StringWriter;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public abstract class PopupMediaValue {
	public static enum VALUE_TYPE {
		IMAGE, CHART
	};

	/**
	 * Consumes one JSON object through its END_OBJECT and skips unknown fields whole. If none of
	 * the four known fields appears, the result is null. For
	 * {"fields":["POP","AREA"],"normalizeField":"TOTAL"} it returns a chart value with fields POP
	 * and AREA and normalizeField TOTAL.
	 */
	public static PopupMediaValue fromJson(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}
		// the first recognized field decides whether this is an image or a chart value
		PopupMediaValue mediaValue = null;
		while (true) {
			JsonToken token = parser.nextToken();
			if (token == JsonToken.END_OBJECT) {
				break;
			}
			String name = parser.getCurrentName();
			token = parser.nextToken();
			if ("sourceURL".equals(name)) {
				if (mediaValue == null) {
					mediaValue = new PopupImageMediaValue();
				}
				((PopupImageMediaValue) mediaValue).sourceURL = parser.getText();
			} else if ("linkURL".equals(name)) {
				if (mediaValue == null) {
					mediaValue = new PopupImageMediaValue();
				}
				((PopupImageMediaValue) mediaValue).linkURL = parser.getText();
			} else if ("fields".equals(name)) {
				if (mediaValue == null) {
					mediaValue = new PopupChartMediaValue();
				}
				ArrayList<String> list = new ArrayList<String>();
				// A "fields" value that is not an array is skipped and leaves an empty array, not
				// null.
				if (token == JsonToken.START_ARRAY) {
					// Each element is read as text up to the closing bracket, which leaves the
					// parser ready for the next field name.
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						list.add(parser.getText());
					}
				} else {
					parser.skipChildren();
				}

				((PopupChartMediaValue) mediaValue).fields = list.toArray(new String[0]);
			} else if ("normalizeField".equals(name)) {
				if (mediaValue == null) {
					mediaValue = new PopupChartMediaValue();
				}
				((PopupChartMediaValue) mediaValue).normalizeField = parser.getText();
			} else {
				parser.skipChildren();
			}
		}
		return mediaValue;
	}

	public abstract VALUE_TYPE getType();

	public String toJson() throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator jsonGenerator = GeometryJsonUtils
				.createGenerator(writer);
		jsonGenerator.writeStartObject();

		// A subclass that is neither an image nor a chart writes only an empty object "{}". Null
		// fields are left out in both branches.
		if (this instanceof PopupImageMediaValue) {
			PopupImageMediaValue imageV = (PopupImageMediaValue) this;
			if (imageV.sourceURL != null) {
				jsonGenerator.writeStringField("sourceURL", imageV.sourceURL);
			}

			if (imageV.linkURL != null) {
				jsonGenerator.writeStringField("linkURL", imageV.linkURL);
			}
		} else if (this instanceof PopupChartMediaValue) {
			PopupChartMediaValue chartV = (PopupChartMediaValue) this;

			if (chartV.fields != null) {
				jsonGenerator.writeArrayFieldStart("fields");
				for (String field : chartV.fields) {
					jsonGenerator.writeString(field);
				}
				jsonGenerator.writeEndArray();
			}

			if (chartV.normalizeField != null) {
				jsonGenerator.writeStringField("normalizeField",
						chartV.normalizeField);
			}
		}

		jsonGenerator.writeEndObject();
		jsonGenerator.close();
		return writer.toString();
	}

}
