/*
 * Holds a query definition read from a JSON object: a display field, a name, a url, a where
 * clause, the visible field names and a list of parameter tables. fromJson creates and fills the
 * instance, and the getters hand back the stored values and lists. toString prints at most ten
 * entries of each list.
 */
package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class WebMapQuery {

	public static final String PARAM_DEFAULTVALUE = "defaultValue";

	public static final String PARAM_FIELD = "field";
	public static final String PARAM_HELPTIP = "helpTip";
	public static final String PARAM_OPERATOR = "operator";
	public static final String PARAM_PROMPT = "prompt";
	String displayField;
	String name;
	List<Hashtable<String, Object>> parameters;

	String url;
	List<String> visibleFields;
	String whereClause;

	public static WebMapQuery fromJson(JsonParser parser)
			throws IOException {

		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		WebMapQuery result = new WebMapQuery();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();

			if ("displayField".equals(name)) {
				result.displayField = parser.getText();
			} else if ("name".equals(name)) {
				result.name = parser.getText();
			} else if ("parameters".equals(name)) {
				// Each array element is read into its own Hashtable by readAttributes; the loop
				// ends when it reaches END_ARRAY.
				result.parameters = new ArrayList<Hashtable<String, Object>>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					Hashtable<String, Object> paramtbl = new Hashtable<String, Object>();
					GeometryJsonUtils.readAttributes(parser, paramtbl);
					result.parameters.add(paramtbl);
				}
			} else if ("url".equals(name)) {
				result.url = parser.getText();
			} else if ("visibleFields".equals(name)) {
				// Names are appended in array order, and duplicates are kept.
				result.visibleFields = new ArrayList<String>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					result.visibleFields.add(parser.getText());
				}
			} else if ("whereClause".equals(name)) {
				result.whereClause = parser.getText();
			} else {
				// Skips a whole value under an unknown key, nested structures included.
				parser.skipChildren();
			}
		}

		return result;
	}

	public String getDisplayField() {
		return displayField;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the internal list itself, or null if the JSON had no parameters key.
	 */
	public List<Hashtable<String, Object>> getParameters() {
		return parameters;
	}

	public String getUrl() {
		return url;
	}

	public List<String> getVisibleFields() {
		return visibleFields;
	}

	public String getWhereClause() {
		return whereClause;
	}

	@Override
	public String toString() {
		// Caps each list at Math.min(size, 10) entries; with 25 visible fields only the first 10
		// are printed.
		return "WebMapQuery [displayField=" + displayField + ", name=" + name
				+ ", parameters="
				+ (parameters != null ? parameters.subList(0, Math.min(parameters.size(), 10)) : null)
				+ ", url=" + url + ", visibleFields="
				+ (visibleFields != null ? visibleFields.subList(0, Math.min(visibleFields.size(), 10)) : null)
				+ ", whereClause=" + whereClause + "]";
	}

}
