package com.esri.core.geodatabase;

import com.esri.core.map.FeatureEditError;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Class used to hold an error of a geodatabase edit.
 */
public class GeodatabaseEditError implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The numbers match the "changeType" codes read in fromJson.
	 */
	public enum EditOperation {
		ADD(1), UPDATE(2), DELETE(3);
		private int value;
		
		private EditOperation(int value) {
			this.value = value;
		}
		
		/**
		 * Unknown codes return null, so getEditOperation can be null.
		 */
		static EditOperation fromValue(int value) {
			if(value == 1)
				return ADD;
			if(value == 2)
				return UPDATE;
			if(value == 3)
				return DELETE;
			return null;
		}

		int getValue() {
			return value;
		}
	}
	
	/**
	 * -1 for ids and null for strings mean the value was not present.
	 */
	private long attachmentObjectId = -1;
	private String attachmentGlobalId;
	private long objectId = -1;
	private String globalId;
	private FeatureEditError error;
	private int layerId = -1;
	private EditOperation editOperation;
	private String tableName;
	private String parentTableName;
	

	/**
	 * Parses a JSON representation into a GeodatabaseEditError object.
	 * 
	 * @param jsonParser
	 *            parser positioned at the start of the object.
	 * @return the parsed object, or null if the parser is not at the start of
	 *         an object.
	 * @throws JsonParseException
	 * @throws IOException
	 */
	public static GeodatabaseEditError fromJson(JsonParser jsonParser)
			throws JsonParseException, IOException {

		JsonToken token = jsonParser.getCurrentToken();
		// Returns null without advancing the parser when it is not at the start of an object.
		if (token != JsonToken.START_OBJECT) {
			return null;
		}

		GeodatabaseEditError fsr = new GeodatabaseEditError();

		// Each pass reads a field name and then moves to its value. Every branch must consume
		// exactly that value, or the loop loses its place.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();

		    jsonParser.nextToken();

			if ("objectId".equals(fieldName)) {
				fsr.objectId = jsonParser.getLongValue();
				continue;
			}

			if ("globalId".equals(fieldName)) {
				fsr.globalId = jsonParser.getText();
				continue;
			}

			if ("attachmentObjectId".equals(fieldName)) {
				fsr.attachmentObjectId = jsonParser.getLongValue();
				continue;
			}

			if ("attachmentGlobalId".equals(fieldName)) {
				fsr.attachmentGlobalId = jsonParser.getText();
				continue;
			}
			
            // parentObjectId and parentGlobalId fill the same fields as objectId and globalId, so
            // whichever key appears later in the JSON wins.
            if ("parentObjectId".equals(fieldName)) {
            	fsr.objectId = jsonParser.getLongValue();
                continue;
            }

            if ("parentGlobalId".equals(fieldName)) {
            	fsr.globalId = jsonParser.getText();
                continue;
            }

			if ("error".equals(fieldName)) {
				// FeatureEditError.fromJson receives the parser positioned at the value's first
				// token.
				fsr.error = FeatureEditError.fromJson(jsonParser);
				continue;
			}
			
			if("layerId".equals(fieldName)) {
				fsr.layerId = jsonParser.getIntValue();
				continue;
			}
			
	        if ("tableName".equals(fieldName)) {
	        	fsr.tableName = jsonParser.getText();
	        	continue;
	        }
	        
	        if ("parentTableName".equals(fieldName)) {
	        	fsr.parentTableName = jsonParser.getText();
	        	continue;
	        }
	        
	        if("changeType".equals(fieldName)) {
	        	fsr.editOperation = EditOperation.fromValue(jsonParser.getIntValue());
	        	continue;
	        }

			// Skips a nested object or array for unknown fields. For a scalar value it does
			// nothing, because the value was already read.
			jsonParser.skipChildren();
		}
		return fsr;
	}

	GeodatabaseEditError() {

	}

	GeodatabaseEditError(long objectId, String globalId,
			EditOperation editOperation, FeatureEditError featureEditError, int layerId, String tableName) {
		this.objectId = objectId;
		this.globalId = globalId;
		this.editOperation = editOperation;
		this.error = featureEditError;
		this.layerId = layerId;
		this.tableName = tableName;
	}

	GeodatabaseEditError(long objectId, String globalId,
			long attachmentObjectId, String attachmentGlobalId,
			EditOperation edit, FeatureEditError featureEditError, int layerId, String tableName) {
		// Delegates to the other constructor, then adds the attachment ids.
		this(objectId, globalId, edit, featureEditError, layerId, tableName);
		this.attachmentObjectId = attachmentObjectId;
		this.attachmentGlobalId = attachmentGlobalId;
	}

	/**
	 * Returns the globalId of the feature's attachment that was edited.
	 * 
	 * @return the globalId of the attachment or null if this edit has nothing
	 *         to do with attachments.
	 */
	public String getAttachmentGlobalId() {
		return attachmentGlobalId;
	}

	/**
	 * Returns the objectId of the feature's attachment that was edited.
	 * 
	 * @return the objectId of the attachment or -1 if this edit has nothing to
	 *         do with attachments.
	 */
	public long getAttachmentObjectId() {
		return attachmentObjectId;
	}

	/**
	 * Returns the type of edit that was executed for this edit
	 * 
	 * @return The type of edit that was executed for this edit
	 */
	public EditOperation getEditOperation() {
		return editOperation;
	}

	/**
	 * Returns the error that occurred for this edit.
	 * 
	 * @return the error that occurred for this edit.
	 */
	public FeatureEditError getError() {
		return error;
	}

	/**
	 * Returns the globalId of the feature that was edited.
	 * 
	 * @return the globalId of the feature or null if not available.
	 */
	public String getGlobalId() {
		return globalId;
	}

	/**
	 * Returns the id of the layer of the edit.
	 * 
	 * @return the layer id or -1 if not available.
	 */
	public int getLayerId() {
		return layerId;
	}

	/**
	 * Returns the objectId of the feature that was edited.
	 * 
	 * @return the objectId of the feature or -1 if this edit has nothing to do
	 *         with features.
	 */
	public long getObjectId() {
		return objectId;
	}
	
	/**
	 * Returns the table that contains the feature that had an error.
	 * 
	 * @return the name of the table or null if not available.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Returns the name of the parent table.
	 * 
	 * @return the name of the parent table or null if not available.
	 */
	public String getParentTableName() {
		return this.parentTableName;
	}

	/**
	 * @return true if this error has something to do with attachments.
	 */
	public boolean isAttachment() {
		// Depends only on the attachment globalId, so an error with an attachmentObjectId but no
		// attachmentGlobalId returns false.
		return attachmentGlobalId != null;
	}

	@Override
	public String toString() {
		// Lists only objectId, globalId and error.
		return "FeatureEditResult [objectId=" + objectId + ", globalId="
				+ globalId + ", error=" + error + "]";
	}

}
