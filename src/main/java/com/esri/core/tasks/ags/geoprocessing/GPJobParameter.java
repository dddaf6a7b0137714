/*
 * Turns one JSON object listing a job's parameters into an array of name and URL pairs. Each field
 * name becomes a parameter name; its value is either a plain value taken as the URL, or an object
 * whose first field must be paramUrl. A nested object that starts with any other field is skipped
 * and adds no entry.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * <P>
 * Represents a GPJobParameter object.
 * 
 **/
public class GPJobParameter {

	private String paramName;
	private String paramURL;

	/**
	 * Constructs an empty GPJobParameter.
	 */
	public GPJobParameter() {
		
	}
	
	public static GPJobParameter[] fromJson(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser)) {
			throw new EsriServiceException("Unable to parse the Response for this GPJobParameter.");
		}		
		List<GPJobParameter> list = new ArrayList<GPJobParameter>();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			GPJobParameter param = new GPJobParameter();
			param.paramName = parser.getCurrentName();
			parser.nextToken();
			// For example {"out": {"paramUrl": "results/out"}} gives name out with URL
			// results/out.
			if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				parser.nextToken();
				if ("paramUrl".equals(parser.getCurrentName())) {
					parser.nextToken();
					param.paramURL = parser.getText();
					list.add(param);
					// Steps past the URL value; the outer loop expects the nested object's closing
					// brace here, so paramUrl must be that object's only field.
					parser.nextToken();
				} else {
					// Each pass moves to a field value, skips it whole, then moves to the next
					// field name or the closing brace.
					while (parser.getCurrentToken() != JsonToken.END_OBJECT) {
						parser.nextToken();
						parser.skipChildren();
						parser.nextToken();
					}
				}
			} else {
				param.paramURL = parser.getText();
				list.add(param);
			}
		}
		return list.toArray(new GPJobParameter[0]);
	}
	
	public String getParamName() {
		return this.paramName;
	}
	public String getParamURL() {
		return this.paramURL;
	}
	public void setParamName(String name) {
		this.paramName = name;
	}
	public void setParamURL(String url) {
		this.paramURL = url;
	}

}
