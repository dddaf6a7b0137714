/*
 * Describes one KML folder, filled only by the static parse method from a JSON object read with
 * the Jackson streaming parser. Nested feature entries are parsed one by one through
 * KMLFeatureInfo.parse, and arrays of integer ids are copied into int arrays. Unhandled keys, and
 * values of an unexpected shape, are skipped so parsing continues with the next field.
 */
package com.esri.core.internal.value;

import java.util.ArrayList;
import java.util.List;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class KMLFolder {
	
	private String description;
	private List<KMLFeatureInfo> featureInfos;
	private int id;
	private String name;
	private int parentFolderId;
	private String snippet;
	private int[] subFolderIds;
	private int[] networkLinkIds;
	private boolean visible;
	
	/**
	 * This constructor is package-private, so code outside the package gets instances only through
	 * parse.
	 */
	KMLFolder () {}

	public String getDescription() {
		return description;
	}
	
	public List<KMLFeatureInfo> getFeatureInfos() {
		return featureInfos;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParentFolderId() {
		return parentFolderId;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * Returns null, not an empty array, when the JSON list was missing or empty.
	 */
	public int[] getSubFolderIds() {
		return subFolderIds;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	
	/**
	 * Requires the parser on the folder's START_OBJECT and returns null otherwise. When their keys
	 * are absent, id and parentFolderId stay 0 and visible stays false.
	 */
	static public KMLFolder parse(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;

		KMLFolder folder = new KMLFolder();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			if ("description".equals(fieldName)) {
				folder.description = parser.getText();
			} 
			else if ("featureInfos".equals(fieldName)) {
				folder.featureInfos = new ArrayList<KMLFeatureInfo>();
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
	                while (parser.nextToken() != JsonToken.END_ARRAY) {
	                	// Each element's first token is current here. An element that isn't an
	                	// object makes KMLFeatureInfo.parse return null, and that null is added to
	                	// the list as is.
	                	folder.featureInfos.add(KMLFeatureInfo.parse(parser));
	                }
	            }
				else {
					parser.skipChildren();
				}
			} 
			else if ("id".equals(fieldName)) {
				folder.id = parser.getIntValue();
			} 
			else if ("parentFolderId".equals(fieldName)) {
				folder.parentFolderId = parser.getIntValue();
			} 
			else if ("snippet".equals(fieldName)) {
				folder.snippet = parser.getText();
			} 
			else if ("subFolderIds".equals(fieldName)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					List<Integer> ids = new ArrayList<Integer>();
	                while (parser.nextToken() != JsonToken.END_ARRAY) {
	                	ids.add(parser.getIntValue());
	                }
	                // An empty array leaves subFolderIds null. For example [3, 7] becomes the int
	                // array {3, 7}.
	                if(ids.size() > 0) {
	                	folder.subFolderIds = new int[ids.size()];
	                	for(int i = 0; i < ids.size(); i++)
	                		folder.subFolderIds[i] = ids.get(i);
	                }
	            }
				else {
					parser.skipChildren();
				}
				}
			else if ("networklLinkIds".equals(fieldName)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					List<Integer> ids = new ArrayList<Integer>();
	                while (parser.nextToken() != JsonToken.END_ARRAY) {
	                	ids.add(parser.getIntValue());
	                }
	                if(ids.size() > 0) {
	                	folder.networkLinkIds = new int[ids.size()];
	                	for(int i = 0; i < ids.size(); i++)
	                		folder.networkLinkIds[i] = ids.get(i);
	                }
	            }
				else {
					parser.skipChildren();
				}
			}
			else if ("name".equals(fieldName)) {
				folder.name = parser.getText();
			} 
			else if ("visibility".equals(fieldName)) {
				// Any positive number counts as visible: 1 or 2 gives true, while 0 or a negative
				// number gives false.
				folder.visible = parser.getIntValue() > 0;
			} 
			else {
				parser.skipChildren();
			}
		}
		return folder;
	}

}
