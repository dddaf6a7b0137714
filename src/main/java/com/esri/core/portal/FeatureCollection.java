/*
 * Parses a feature collection object with Jackson, reading its showLegend flag and its array of
 * sub-layers.
 */
package com.esri.core.portal;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureCollection {
	private boolean showLegend;
	private ArrayList<WebMapSubLayer> layers;

	private FeatureCollection() {
		showLegend =  false;
		layers = null;
	}
	
	public static FeatureCollection fromJson(JsonParser jp)	throws PortalException, IOException {
		if (!GeometryJsonUtils.isStartObject(jp)) {
			// Returns null when isStartObject rejects the current token.
			return null;
		}

		FeatureCollection fc = new FeatureCollection();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String jf = jp.getCurrentName();
			jp.nextToken();
			if ("showLegend".equals(jf)) {
				fc.showLegend = jp.getBooleanValue();
			} else if ("layers".equals(jf)) {
				if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
					// layers stays null when the field is absent or is not an array.
					fc.layers = new ArrayList<>();
					while (jp.nextToken() != JsonToken.END_ARRAY)
						fc.layers.add(WebMapSubLayer.fromJson(jp));
				} else {
					jp.skipChildren(); // unknown field
				}
			} else {
				jp.skipChildren();
			}
		}
		// Runs after the loop, so field order does not matter. Sub-layers without their own
		// showLegend value inherit the collection's value.
		if (fc.layers != null)
			for (WebMapSubLayer il : fc.layers)
				if (!il.isShowLegendSet())
					il.showLegend = fc.showLegend;
		return fc;
	}

	public List<WebMapSubLayer> getLayers() {
		return layers;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

}
