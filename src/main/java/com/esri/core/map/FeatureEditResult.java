package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The result of an edit operation on a single feature.
 */
public class FeatureEditResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * A missing success key leaves false, so an absent flag reads as a failed edit.
	 */
	boolean success;
	long objectId;
	String globalId;
	FeatureEditError error;

	public static FeatureEditResult fromJson(JsonParser parser) 
			throws IOException {
		
		// Returns null without reading when the parser is not on an object start.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
		    return null;
		}
		
		FeatureEditResult result = new FeatureEditResult();
		
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String propertyName = parser.getCurrentName();
			parser.nextToken();
			
			if ("objectId".equals(propertyName)) {
			    try {
			        result.objectId = parser.getLongValue(); 
			    } catch (JsonParseException jpe) {
			        // an object id that cannot be read as a long is stored as -1
			        result.objectId = -1;
			    }
			} else if ("globalId".equals(propertyName)) {
				result.globalId = parser.getText();
			} else if ("success".equals(propertyName)) {
				result.success = parser.getBooleanValue();
			} else if ("error".equals(propertyName)) {
				// The error stays null when the key is absent or its value is not an object.
				result.error = FeatureEditError.fromJson(parser);
			} else {
				// Unknown keys are skipped whole, nested values included, keeping the loop aligned
				// on field names.
				parser.skipChildren();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns the error object if an error occurred, otherwise null is
	 * returned if there was no error.
	 * 
	 * @return FeatureEditError object if an error occurred, otherwise null.
	 * 
	 */
	public FeatureEditError getError() {
		return error;
	}

	/**
	 * Returns a string specifying the global ID of the feature.
	 * 
	 * @return a string specifying the GUID of the feature 
	 */
	public String getGlobalId() {
		return globalId;
	}

	/**
	 * Returns the object ID of the feature that was updated or deleted, or the
	 * object ID of the feature that was added.
	 * 
	 * @return the Object ID of the object
	 */
	public long getObjectId() {
		return this.objectId;
	}
	
	/**
	 * Used to view the status of the edit operation.
	 * 
	 * @return true if the operation was successful; false if an error occurred.
	 */
	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "FeatureEditResult [objectId=" + objectId + ", globalId="
				+ globalId + ", success=" + success + ", error=" + error + "]";
	}
	
}
