package com.esri.core.map.popup;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents a field of a feature.
 *
 */
public class PopupFieldInfo {

	String fieldName;

	String label;

	PopupFormatValue format;

	/**
	 * Absent JSON keys keep these defaults: visible true, editable false.
	 */
	boolean visible = true;

	boolean editable = false;
	
	String tooltip;
	
	String stringFieldOption;
	
	/**
	 * Creates a PopupFieldInfo initialized with JSON.
	 * @param data - the JsonParser
	 * @return Returns a PopupFieldInfo.
	 * @throws JsonParseException
	 */
	public static PopupFieldInfo fromJson(JsonParser data)
			throws IOException {
		// The parser must sit on the opening brace of this object. The loop stops at its matching
		// closing brace and leaves the parser there.
		if (!GeometryJsonUtils.isStartObject(data)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		PopupFieldInfo fieldInfo = new PopupFieldInfo();

		while (data.nextToken() != JsonToken.END_OBJECT) {
			String info = data.getCurrentName();
			// Moves from the key to its value, so each branch below reads the value token.
			JsonToken token = data.nextToken();

			if ("fieldName".equals(info)) {
				fieldInfo.fieldName = data.getText();
			} else if ("label".equals(info)) {
				fieldInfo.label = data.getText();
			} else if ("format".equals(info) && !token.equals(JsonToken.VALUE_NULL)) {
				fieldInfo.format = PopupFormatValue.fromJson(data);
			} else if ("visible".equals(info)) {
				fieldInfo.visible = data.getBooleanValue();
			} else if ("isEditable".equals(info)) {
				// The JSON key is isEditable while the member is editable. toJson writes the same
				// key back.
				fieldInfo.editable = data.getBooleanValue();
			}else if ("tooltip".equals(info)) {
				fieldInfo.tooltip = data.getText();
			}else if ("stringFieldOption".equals(info)) {
				fieldInfo.stringFieldOption = data.getText();
			} else {
				// Unknown keys are skipped, including nested objects or arrays, so later keys are
				// still read in step.
				data.skipChildren();
			}
		}

		return fieldInfo;

	}
	/**
	 * Gets the name of the field that this PopupFieldInfo represents.
	 * @return Returns the name of the field that this PopupFieldInfo represents.
	 */
	public String getFieldName() {
		return fieldName;
	}
	/**
	 * Gets the format, if any, used when displaying this PopupFieldInfo's field.
	 * @return Returns the format, if any, used when displaying this PopupFieldInfo's field.
	 */
	public PopupFormatValue getFormat() {
		return format;
	}
	/**
	 * Gets the display label for this PopupFieldInfo. The label is what will be displayed for this field.
	 * @return Returns the display label for this PopupFieldInfo. The label is what will be displayed for this field.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * Gets whether this field is editable or not
	 * @return Returns whether this field is editable or not
	 */
	public boolean isEditable() {
		return editable;
	}
	/**
	 * Gets whether this field is visible or not
	 * @return Returns whether this field is visible or not
	 */
	public boolean isVisible() {
		return visible;
	}
	/** 
	 * Sets whether this field is editable or not
	 * @param editable - a boolean to set whether this field is editable or not
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	/**
	 * Sets the name of the field that this PopupFieldInfo represents.
	 * @param fieldName - the name of this field
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * Sets the format to use when displaying this PopupFieldInfo's field.
	 * @param format - the format 
	 */
	public void setFormat(PopupFormatValue format) {
		this.format = format;
	}
	/**
	 * Sets the display label for this PopupFieldInfo. The label is what will be displayed for this field.
	 * @param label - the display label for this PopupFieldInfo
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * Sets whether this field is visible or not
	 * @param visible whether this field is visible or not
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Gets the tooltip string or null
	 * 
	 * @return Returns the tooltip string or null
	 */
	public String getTooltip() {
		return tooltip;
	}
	/**
	 * Sets the tooltip string or null
	 * 
	 * @param tooltip A tooltip string to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	/**
	 * Creates a JSON representation of this PopupFieldInfo.
	 * @return Returns a JSON representation of this PopupFieldInfo.
	 */
	public String toJson() throws IOException {
		StringWriter s = new StringWriter();
		JsonGenerator g = GeometryJsonUtils.createGenerator(s);
		g.writeStartObject();

		// Null strings and a null format are left out, but visible and isEditable are always
		// written.
		if (fieldName != null)
			g.writeStringField("fieldName", fieldName);
		if (label != null)
			g.writeStringField("label", label);
		if (format != null) {
			g.writeFieldName("format");
			// The format is already serialized JSON, so it is inserted raw rather than as a quoted
			// string.
			g.writeRawValue(format.toJson());
		} 
		g.writeBooleanField("visible", visible);
		g.writeBooleanField("isEditable", editable);
		if (tooltip != null)
			g.writeStringField("tooltip", tooltip);
		if (stringFieldOption != null)
			g.writeStringField("stringFieldOption", stringFieldOption);
		g.writeEndObject();

		// Closing the generator flushes buffered output into the writer before it is read.
		g.close();
		return s.toString();
	}
	@Override
	public String toString() {
		return "PopupFieldInfo [fieldName=" + fieldName + ", label=" + label
				+ ", format=" + format + ", visible=" + visible
				+ ", isEditable=" + editable
				+ ", tooltip=" + tooltip + ", stringFieldOption=" + stringFieldOption + "]";
	}
	

}
