package com.esri.core.map.popup;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.StringWriter;
import java.text.ParseException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * A format value representation.
 *
 */
public abstract class PopupFormatValue {
	/**
	 * Created lazily and shared. Every caller gets the same object, so changing it changes it for
	 * all callers.
	 */
	private static PopupNumberFormatValue objectIdFormatter = null;
	private static PopupNumberFormatValue numericFormatter = null;
	
	/**
	 * Creates an PopupFormatValue initialized with JSON.
	 * @param data - the JsonParser
	 * @return Returns a PopupFormatValue.
	 * @throws JsonParseException
	 */
	public static PopupFormatValue fromJson(JsonParser data) throws IOException {
		// The first recognized key picks the subclass: dateFormat gives a date format, and places
		// or digitSeparator give a number format. An object with none of these keys gives null.
		String info;
		if (!GeometryJsonUtils.isStartObject(data)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		PopupFormatValue format = null ;
		while (data.nextToken() != JsonToken.END_OBJECT ) {
			info = data.getCurrentName();
			data.nextToken();

                if ("dateFormat".equals(info)) {
                    // Once a format exists, a later dateFormat key is ignored.
                    if (format == null) {
                        // Unknown names keep this default. The text is uppercased so lowercase
                        // names, such as those toJson writes, match the constant.
                        PopupDateFormatValue.DATE_FORMAT f = PopupDateFormatValue.DATE_FORMAT.SHORTDATE; // Default
                        try {
                            String s = data.getText().toUpperCase();
                            f = PopupDateFormatValue.DATE_FORMAT.valueOf(s);
                        } catch (IllegalArgumentException e) {
                            // Unknown format name; the default is kept.
                            e.printStackTrace();
                        }
                        format = new PopupDateFormatValue(f);
                    }
                } else if ("places".equals(info)) {
                    if (format == null) {
                        format = new PopupNumberFormatValue();
                    }

                    if (!(format instanceof PopupNumberFormatValue) || data.getCurrentToken() == JsonToken.VALUE_NULL) {
                        // Nothing to set for null or for a date format.
                    } else if (data.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
                        ((PopupNumberFormatValue) format).setPlaces(data.getIntValue());
                    } else {
                        // Other tokens are parsed from their text.
                        ((PopupNumberFormatValue) format).setPlaces(Integer.parseInt(data.getText()));
                    }
                } else if ("digitSeparator".equals(info)) {
                    if (format == null) {
                        format = new PopupNumberFormatValue();
                    }
                    if (format instanceof PopupNumberFormatValue) {
                        ((PopupNumberFormatValue) format).setDigitSeparator(data.getBooleanValue());
                    }
                } else {
                    // Skip unknown properties.
				data.skipChildren();
			}
		}

		return format ;
	}
	
	public static PopupNumberFormatValue getDefaultNumericFormatter() {
		return numericFormatter !=null ? 
				numericFormatter : (numericFormatter = new PopupNumberFormatValue()) ;
	}
	public static PopupNumberFormatValue getDefaultObjectIDFormatter() {
		if (objectIdFormatter == null) {
			objectIdFormatter = new PopupNumberFormatValue();
			// Object IDs are shown without digit grouping separators.
			objectIdFormatter.setDigitSeparator(false);
		}
		return objectIdFormatter;
	}
	/**
	 * Creates an Object that's a string representation for the input Object.
	 * @param value - the Object to format
	 * @return Returns an Object that's a string representation for the input Object.
	 */
	public abstract String formattedValue(Object value) throws ParseException;
	/**
	 * Creates a JSON representation of this PopupFormatValue.
	 * @return Returns a JSON representation of this PopupFormatValue.
	 */
	public String toJson() throws IOException {
		StringWriter s = new StringWriter();
		JsonGenerator g = GeometryJsonUtils.createGenerator(s);
		g.writeStartObject();

		if (this instanceof PopupDateFormatValue) {
			PopupDateFormatValue df = (PopupDateFormatValue) this;
			// Only a predefined format is written. A format set only through a SimpleDateFormat
			// produces an empty object.
			if (df.format!=null && df.dateFormat != null) {
				g.writeStringField("dateFormat",df.dateFormat.toString().toLowerCase()) ;
			}
		} else if (this instanceof PopupNumberFormatValue) {
			PopupNumberFormatValue nf = (PopupNumberFormatValue) this;
			if (nf.numberFormat!=null) {
				g.writeNumberField("places", nf.getPlaces());
				g.writeBooleanField("digitSeparator", nf.getDigitSeparator());
			}
		} 
		
		g.writeEndObject();

		g.close();
		return s.toString();
	}

}
