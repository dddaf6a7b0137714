package com.esri.core.map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The EditorTrackingInfo object includes settings associated with recording
 * information on editing activity.
 * <p>
 * An EditorTrackingInfo object includes the following properties:
 * <ul>
 * <li>enableEditorTracking - True if editor tracking is enabled; otherwise
 * False.</li>
 * <li>enableOwnershipAccessControl — True if ownership access control tracking
 * is enabled; otherwise False.</li>
 * <li>allowOthersToDelete — True if users can delete other users features;
 * otherwise False.</li>
 * <li>allowOthersToUpdate — True if users can update other users features;
 * otherwise False.</li>
 * </ul>
 */
public class EditorTrackingInfo {

	/**
	 * True if editor tracking is enabled; otherwise False.
	 */
	private boolean editorTrackingEnabled;

	/**
	 * True if ownership access control tracking is enabled; otherwise False.
	 */

	private boolean ownershipAccessControlEnabled;
	/**
	 * True if users can update other users features; otherwise False.
	 */

	private boolean othersCanUpdate;
	/**
	 * True if users can delete other users features; otherwise False.
	 */
	private boolean othersCanDelete;

	/**
	 * Returns null and leaves the parser in place unless it is on an object start. Any flag
	 * missing from the JSON stays false. Parsing stops at this object's closing brace.
	 */
	public static EditorTrackingInfo fromJson(JsonParser jp)
			throws IOException {

		EditorTrackingInfo result = null;

		JsonToken currentToken = jp.getCurrentToken();
		if (currentToken == JsonToken.START_OBJECT) {
			// ok
		} else {
			return result;
		}

		result = new EditorTrackingInfo();

		while (true) {
			JsonToken t = jp.nextToken();
			if (t == JsonToken.END_OBJECT)
				break;

			String propertyName = jp.getCurrentName();
			jp.nextToken();

			// JSON names follow the service keys. They differ from the field names, for example
			// allowOthersToUpdate is stored in othersCanUpdate.
			if ("enableEditorTracking".equals(propertyName)) {
				result.editorTrackingEnabled = jp.getBooleanValue();
			} else if ("enableOwnershipAccessControl".equals(propertyName)) {
				result.ownershipAccessControlEnabled = jp.getBooleanValue();
			} else if ("allowOthersToUpdate".equals(propertyName)) {
				result.othersCanUpdate = jp.getBooleanValue();
			} else if ("allowOthersToDelete".equals(propertyName)) {
				result.othersCanDelete = jp.getBooleanValue();
			} else {
				// Unrecognized keys are consumed with their nested content so the loop stays on
				// field names.
				jp.skipChildren();
			}

		}

		return result;
	}

	/**
	 * Test if users can delete other users features.
	 * 
	 * @return true if users can delete other users features; otherwise false.
	 */
	public boolean allowOthersToDelete() {
		return othersCanDelete;
	}

	/**
	 * Test if users can update other users features.
	 * 
	 * @return true if users can update other users features; otherwise false.
	 */
	public boolean allowOthersToUpdate() {
		return othersCanUpdate;
	}

	/**
	 * Test if editor tracking is enabled.
	 * 
	 * @return true if editor tracking is enabled; otherwise false.
	 */
	public boolean enableEditorTracking() {
		return editorTrackingEnabled;
	}

	/**
	 * Test if ownership access control tracking is enabled.
	 * 
	 * @return true if ownership access control tracking is enabled; otherwise
	 *         false.
	 */
	public boolean enableOwnershipAccessControl() {
		return ownershipAccessControlEnabled;
	}

}
