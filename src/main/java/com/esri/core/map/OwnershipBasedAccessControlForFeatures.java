package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class OwnershipBasedAccessControlForFeatures {
	private boolean allowOthersToUpdate;
	private boolean allowOthersToDelete;
	private boolean allowOthersToQuery;
	
	public OwnershipBasedAccessControlForFeatures() {
		allowOthersToUpdate = allowOthersToDelete = allowOthersToQuery = false;
	}
	
	/**
	 * Returns null unless the parser sits on a start-object token. Any flag missing from the JSON
	 * stays false.
	 */
	public static OwnershipBasedAccessControlForFeatures fromJson(JsonParser parser) throws IOException
	{
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;

		OwnershipBasedAccessControlForFeatures tmp = new OwnershipBasedAccessControlForFeatures();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = parser.getCurrentName();
			// Moves from the field name to its value, so getBooleanValue and skipChildren act on
			// the value and not on the name.
			parser.nextToken();
			if (fieldname.equals("allowOthersToDelete")) {
				tmp.allowOthersToDelete = parser
						.getBooleanValue();
				continue;
			}
			if (fieldname.equals("allowOthersToUpdate")) {
				tmp.allowOthersToUpdate = parser
						.getBooleanValue();
				continue;
			}
			if (fieldname.equals("allowOthersToQuery")) {
				tmp.allowOthersToQuery = parser
						.getBooleanValue();
				continue;
			}			
			// Unknown fields are skipped whole, nested objects and arrays included, so the loop
			// resumes at the next field name.
			parser.skipChildren();
		}

		return tmp;
	}

    /**
     * Determines if edits(delete feature actions) to a feature performed by another user is allowed or not
     */
	public boolean isAllowOthersToDelete() {
		return allowOthersToDelete;
	}
	
    /**
     * Determines if queries of features performed by another user is allowed or not
     */
	public boolean isAllowOthersToQuery() {
		return allowOthersToQuery;
	}
	
    /**
     * Determines if edits(update feature actions) to a feature performed by another user is allowed or not
     */
	public boolean isAllowOthersToUpdate() {
		return allowOthersToUpdate;
	}
	
	/**
	 * Returns a string representation of this OwnershipBasedAccessControlForFeatures object
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder ();
		sb.append("Others can");
		sb.append(allowOthersToUpdate ? " " : "not ");
		sb.append("update; can");
		sb.append(allowOthersToQuery ? " " : "not ");
		sb.append("query; can");
		sb.append(allowOthersToDelete ? " " : "not ");
		sb.append("delete.");
		return sb.toString();
	}
}
