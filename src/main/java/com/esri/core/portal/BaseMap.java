/*
 * Reads a basemap's title and layers from a Jackson stream, starting just inside the object, and
 * stops at its END_OBJECT. Unknown fields are skipped.
 */
package com.esri.core.portal;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BaseMap {
	final ArrayList<WebMapLayer> baseMapLayers;
	String title;

	// Hidden Constructor
	protected BaseMap() {
		baseMapLayers = new ArrayList<>();
	}

	public static BaseMap fromJson(JsonParser jr) throws PortalException {
		try {
			BaseMap bm = new BaseMap();

			while (jr.nextToken() != JsonToken.END_OBJECT) {
				String jf = jr.getCurrentName();
				jr.nextToken();

				if ("title".equals(jf)) {
					bm.title = jr.getText();
				} else if ("baseMapLayers".equals(jf)) {
					if (jr.getCurrentToken() == JsonToken.START_ARRAY) {
						while (jr.nextToken() != JsonToken.END_ARRAY) {
							WebMapLayer wl = WebMapLayer.fromJson(jr);
							// Every layer read here is flagged as a base layer.
							wl.mIsBaseLayer = true;
							bm.baseMapLayers.add(wl);
						}
					} else {
						// unknown token, skip the children
						jr.skipChildren();
					}
				} else {
					jr.skipChildren();
				}
			}// while

			// Bring title to sub layers
			if (bm.title != null && bm.title.trim().length() != 0) {
				if (bm.baseMapLayers != null && bm.baseMapLayers.size() > 0) {
					for (WebMapLayer bml : bm.baseMapLayers) {
						// Only titles that are present but blank inherit the basemap title; null
						// titles stay null.
						if (bml.title != null && bml.title.trim().length() == 0) {
							bml.title = bm.title;
						}
					}
				}
			}

			return bm;
		} catch (Exception e) {
			// Any failure, including I/O or a layer error, is wrapped in PortalException.
			throw new PortalException("Unable to construct a BaseMap", e);
		}
	}

	public List<WebMapLayer> getBaseMapLayers() {
		return baseMapLayers;
	}

	public String getTitle() {
		return title;
	}

}
