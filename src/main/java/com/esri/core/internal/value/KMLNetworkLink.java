/*
 * Describes one KML network link, read from a JSON object by the static parse method. Each
 * recognized key is copied into a package-private field as an int or as text, and unknown keys are
 * skipped. Defaults of -1 for id and viewBoundScale, and null for href, mark values the JSON
 * didn't contain.
 */
package com.esri.core.internal.value;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class KMLNetworkLink {
	
	String balloonStyleText;
	String href = null;
	/**
	 * -1 marks an id the JSON didn't provide. refreshInterval, viewRefreshTime and visibility fall
	 * back to 0 instead.
	 */
	int id = -1;
	String name;
	int refreshInterval;
	String refreshMode;
	String viewRefreshMode;
	int viewRefreshTime;
	/**
	 * Kept as the raw integer rather than turned into a boolean, so callers see exactly the number
	 * the JSON held.
	 */
	int visibility;
	
	int viewBoundScale = -1;
	String viewFormat;
	String httpQuery;
	
	KMLNetworkLink() {}

	public String getBalloonStyleText() {
		return balloonStyleText;
	}
	
	public String getViewFormat() {
		return viewFormat;
	}
	
	public String getHref() {
		return href;
	}
	
	public int getViewBoundScale() {
		return  viewBoundScale;
	}
	
	public String getHttpQuery() {
		return  httpQuery;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public String getRefreshMode() {
		return refreshMode;
	}

	public int getVisibility() {
		return visibility;
	}

	public String getViewRefreshMode() {
		return viewRefreshMode;
	}

	public int getViewRefreshTime() {
		return viewRefreshTime;
	}
	
	/**
	 * Returns null unless the parser is on a START_OBJECT. Otherwise it reads fields until
	 * END_OBJECT in any order, and a later duplicate key overwrites an earlier one.
	 */
	static public KMLNetworkLink parse(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject (parser))
			return null;

		KMLNetworkLink networkLink = new KMLNetworkLink();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName(); 
			parser.nextToken();
			if ("balloonStyleText".equals(fieldName)) {
				networkLink.balloonStyleText = parser.getText();
			}
			else if ("href".equals(fieldName)) {
				networkLink.href = parser.getText();
			}  
			else if ("id".equals(fieldName)) {
				networkLink.id = parser.getIntValue();
			} 
			else if ("name".equals(fieldName)) {
				networkLink.name = parser.getText();
			} else if ("refreshInterval".equals(fieldName)) {
				networkLink.refreshInterval = parser.getIntValue();
			} 
			else if ("refreshMode".equals(fieldName)) {
				networkLink.refreshMode = parser.getText();
			} 
			else if ("viewRefreshMode".equals(fieldName)) {
				networkLink.viewRefreshMode = parser.getText();
			} 
			else if ("viewRefreshTime".equals(fieldName)) {
				networkLink.viewRefreshTime = parser.getIntValue();
			} 
			else if ("visibility".equals(fieldName)) {
				networkLink.visibility = parser.getIntValue();
			} 
			else if ("viewBoundScale".equals(fieldName)) {
				networkLink.viewBoundScale = parser.getIntValue();				
			} 
			else if ("httpQuery".equals(fieldName)) {
				networkLink.httpQuery = parser.getText();
			} 
			else if ("viewFormat".equals(fieldName)) {
				// the literal text "null" means no view format
				String text = parser.getText();
				networkLink.viewFormat = (text != null && text.equals("null")) ? null : text;				
			}
			else {
				parser.skipChildren();
			}
		}
		return networkLink;
	}

}
