/*
 * Parses one imagery metadata result from a JSON stream into fields that the getters expose.
 * fromJson walks a single object's fields, copies the known keys and skips the rest, and
 * BingMapsLayer then reads the URL template, subdomain list and tile size from it to build tile
 * requests.
 */
package com.esri.android.map.bing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.bing.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class BingMapsResult implements Result, Serializable {

	private static final long serialVersionUID = 1L;
	private String imageUrl;
	/**
	 * Starts as an empty array rather than null, so a response without this key leaves zero
	 * subdomains, which BingMapsLayer.getTile rejects before it takes its modulo.
	 */
	private String[] imageUrlSubdomains = new String[0];
	private int imageWidth;
	private int imageHeight;
	private String vintageEnd;
	private String vintageStart;
	private int zoomMin;
	private int zoomMax;

	public BingMapsResult() {
	}

	@Override
	public void fromJson(JsonParser parser, int flags)
			throws IOException {
		if (GeometryJsonUtils.isStartObject(parser)) {
			// Each pass reads a field name and then moves to that field's value; the loop stops at
			// the object's closing brace.
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = parser.getCurrentName();
				parser.nextToken();
				if ("imageUrl".equals(fieldname)) {
					imageUrl = parser.getText();
				} else if ("imageUrlSubdomains".equals(fieldname)) {

					List<String> list = new ArrayList<String>();
					// The value is read as an array: each token up to END_ARRAY becomes one
					// subdomain string.
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						list.add(parser.getText());
					}
					imageUrlSubdomains = list.toArray(new String[]{});
				} else if ("imageWidth".equals(fieldname)) {
					imageWidth = parser.getIntValue();
				} else if ("imageHeight".equals(fieldname)) {
					imageHeight = parser.getIntValue();
				} else if ("vintageStart".equals(fieldname)) {
					vintageStart = parser.getText();
				} else if ("vintageEnd".equals(fieldname)) {
					vintageEnd = parser.getText();
				} else if ("zoomMin".equals(fieldname)) {
					zoomMin = parser.getIntValue();
				} else if ("zoomMax".equals(fieldname)) {
					zoomMax = parser.getIntValue();
				} else {
					// Unknown fields, nested objects and arrays included, are skipped whole, so
					// the next token is the following field name.
					parser.skipChildren();
				}
			}
		} else {
			// Input that does not start with an object fails here instead of leaving every field
			// at its default.
			throw new EsriServiceException("This response cannot be parsed.");
		}
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String[] getImageUrlSubdomains() {
		return imageUrlSubdomains;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public String getVintageEnd() {
		return vintageEnd;
	}

	public String getVintageStart() {
		return vintageStart;
	}

	public int getZoomMax() {
		return zoomMax;
	}

	public int getZoomMin() {
		return zoomMin;
	}

	@Override
	public String toString() {
		return "BingMapsResult [imageUrl=" + imageUrl
				+ ", imageUrlSubdomains="
				+ Arrays.toString(imageUrlSubdomains) + ", imageWidth="
				+ imageWidth + ", imageHeight=" + imageHeight
				+ ", vintageEnd=" + vintageEnd + ", vintageStart="
				+ vintageStart + ", zoomMin=" + zoomMin + ", zoomMax="
				+ zoomMax + "]";
	}
}
