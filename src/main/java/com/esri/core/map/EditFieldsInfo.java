package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The EditFieldsInfo property includes information about the fields used to
 * track creation data and editor name and property. Information is returned for
 * map servers and feature layers.
 * <p>
 * An EditFieldsInfo struct includes the following properties:
 * <ul>
 * <li>CreatorField — Records the name of the user who created the record. It is
 * updated only once when the feature (row) is created.</li>
 * <li>CreationDateField — Records the date and time a feature is created. It is
 * updated only once when the feature (row) is created.</li>
 * <li>EditorField — Records the name of the user who most recently modified the
 * record and is updated when the feature (row) is edited.</li>
 * <li>EditDateField — Records the date and time a feature was most recently
 * modified and is updated each time the feature (row) is edited.</li>
 * <li>Realm — A value that may be included if the feature service is
 * single-tenant and using ArcGIS Portal as its authenticator. For details, see
 * Portal for ArcGIS Help.</li>
 * </ul>
 * Editor tracking information is not recorded at the map service level. For a
 * map service, the EditFieldsInfo property should be assumed to contain no
 * data.
 */
public class EditFieldsInfo {
	/**
	 * Each field holds a field name, not a value. Keys missing from the JSON stay null.
	 */
	private String creatorField;
	private String creationDateField;
	private String editorField;
	private String editDateField;
	private String realm;

	/**
	 * Create a new empty EditFieldsInfo
	 */
	private EditFieldsInfo() {
	}

	/**
	 * Builds the only instances, because the constructor is private. Returns null without reading
	 * when the parser is not on an object start. Otherwise it reads up to that object's closing
	 * brace.
	 */
	public static EditFieldsInfo fromJson(JsonParser jp) throws IOException {
		if (!GeometryJsonUtils.isStartObject(jp))
			return null;

		EditFieldsInfo editFieldsInfo = new EditFieldsInfo();

		while (true) {
			JsonToken token = jp.nextToken();

			if (token == JsonToken.END_OBJECT)
				break;

			String propName = jp.getCurrentName();
			jp.nextToken();

			// Keys are matched exactly and case-sensitively; any other key is skipped whole, so
			// nested values do not disturb the loop.
			if (propName.equals("creationDateField")) {
				editFieldsInfo.creationDateField = jp.getText();
			} else if (propName.equals("creatorField")) {
				editFieldsInfo.creatorField = jp.getText();
			} else if (propName.equals("editDateField")) {
				editFieldsInfo.editDateField = jp.getText();
			} else if (propName.equals("editorField")) {
				editFieldsInfo.editorField = jp.getText();
			} else if (propName.equals("realm")) {
				editFieldsInfo.realm = jp.getText();
			} else {
				jp.skipChildren();
			}
		}

		return editFieldsInfo;
	}

	/**
	 * Returns the name of the creation date field (if applicable).
	 * 
	 * @return creation date field name.
	 */
	public String getCreationDateField() {
		return creationDateField;
	}

	/**
	 * Returns the name of the creator field in the EditFieldsInfo table (if
	 * applicable).
	 * 
	 * @return creator field name.
	 */
	public String getCreatorField() {
		return creatorField;
	}

	/**
	 * Returns the name of the edit date field (if applicable).
	 * 
	 * @return edit date field name.
	 */
	public String getEditDateField() {
		return editDateField;
	}

	/**
	 * Returns the name of the editor field in the EditFieldsInfo table (if
	 * applicable).
	 * 
	 * @return editor field name.
	 */
	public String getEditorField() {
		return editorField;
	}

	/**
	 * Returns the realm value that may be included.
	 * 
	 * @return realm value that may be included.
	 */
	public String getRealm() {
		return realm;
	}

	@Override
	public String toString() {
		return "EditFieldsInfo [CreatorField=" + creatorField
				+ ", CreationDateField=" + creationDateField + ", EditorField="
				+ editorField + ", EditDateField=" + editDateField
				+ ", Realm=" + realm + "]";
	}
}
