/*
 * Holds one folder's id, title, user name and creation time, set either by fromJson from a JSON
 * object or by the public constructor, with no setters afterwards. fromJson walks the object's
 * fields, keeps four known keys and skips the rest. equals and hashCode compare the same four
 * fields, so two folders parsed from the same JSON are equal and hash alike.
 */
package com.esri.core.portal;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * A representation of a folderObject on an ArcGIS Portal.
 * 
 */
public class PortalFolder {

	private String folderId;

	private String title;

	private String username;

	/**
	 * Creation time as read from JSON; stays 0 when the object has no created field.
	 */
	private long created;

	PortalFolder() {

	}

	/**
	 * @param jp
	 * @return
	 * @throws JsonParseException
	 */
	public static PortalFolder fromJson(JsonParser jp) throws IOException {

		// Returns null unless GeometryJsonUtils.isStartObject accepts the current token, so
		// callers must handle a null folder.
		if (!GeometryJsonUtils.isStartObject(jp))
			return null;

		PortalFolder folder = new PortalFolder();
		jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);

		// Each pass reads a field name, then steps to its value; the loop stops at this object's
		// closing brace.
		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String field = jp.getCurrentName();
			jp.nextToken();

			// Unrecognized fields go to skipChildren, which passes over a nested object or array
			// whole so its inner tokens are not read as fields of this folder.
			if (field.equals("id"))
				folder.folderId = jp.getText();
			else if (field.equals("title"))
				folder.title = jp.getText();
			else if (field.equals("username"))
				folder.username = jp.getText();
			else if (field.equals("created"))
				folder.created = jp.getLongValue();
			else
				jp.skipChildren();
		}

		return folder;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PortalFolder))
			return false;
		PortalFolder other = (PortalFolder) obj;
		if (created != other.created)
			return false;
		if (folderId == null) {
			if (other.folderId != null)
				return false;
		} else if (!folderId.equals(other.folderId))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		return true;
	}

	/**
	 * Get creation date.
	 * 
	 * @return the created
	 */
	public long getCreated() {
		return created;
	}

	/**
	 * Get the ID of this folder.
	 * 
	 * @return the folderId
	 */
	public String getFolderId() {
		return folderId;
	}

	/**
	 * Get the title of this folder.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the user name of the creator of this folder.
	 * 
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit time into an int by XOR of its halves; created = 2^32 + 5 gives 5 ^ 1 =
		// 4.
		result = prime * result + (int) (created ^ (created >>> 32));
		result = prime * result + ((folderId == null) ? 0 : folderId.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "PortalFolder [folderId=" + folderId + ", title=" + title + ", username=" + username + ", created="
		    + created + "]";
	}

	public PortalFolder(String folderId, String title, String username, long created) {
		super();
		this.folderId = folderId;
		this.title = title;
		this.username = username;
		this.created = created;
	}
}
