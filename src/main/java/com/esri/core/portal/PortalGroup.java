package com.esri.core.portal;

import com.esri.core.internal.tasks.ags.GroupUsersTask;
import com.esri.core.internal.tasks.ags.PortalActionInput;
import com.esri.core.internal.tasks.ags.PortalFetchThumbnail;
import com.esri.core.internal.tasks.ags.StringListPair;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * A representation of a group on an ArcGIS Portal.
 * 
 */
public class PortalGroup {

	String groupId;

	String title;

	String owner;

	String description;

	String snippet;

	List<String> tags;

	String thumbnailFileName;

	long created;

	long modified;

	boolean invitationOnly;

	PortalAccess access;

	List<String> users;

	List<String> admins;

	String sortField;

	String sortOrder;

	private boolean viewOnly;

	/**
	 * Used by the fetch methods for the sharing URL and credentials, and by fromJson to parse
	 * access.
	 */
	final Portal portal;

	/**
	 * Package-private. Instances come from fromJson, which ties each group to the Portal that
	 * parsed it.
	 */
	PortalGroup(Portal portal) {
		this.portal = portal;
	}

	/**
	 * Builds the sharing URL followed by "/community/groups/<groupId>/info/<thumbnail>". Throws a
	 * RuntimeException wrapping the cause if the sharing URL lookup throws.
	 */
	private final String getInfoUrl() {

		String url = null;
		try {
				String sharingUrl = portal.findSharingUrl();
				url = sharingUrl + "/community/groups/" + groupId + "/info/" + thumbnailFileName;
			
			return url;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param jp
	 * @param portal
	 * @return
	 * @throws JsonParseException
	 */
	public static PortalGroup fromJson(JsonParser jp, Portal portal) throws IOException {

		// Returns null unless the parser is at START_OBJECT. On return the parser sits on this
		// object's END_OBJECT.
		if (!GeometryJsonUtils.isStartObject(jp))
			return null;

		PortalGroup group = new PortalGroup(portal);
		jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);

		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String field = jp.getCurrentName();
			jp.nextToken();

			if (field.equals("id"))
				group.groupId = jp.getText();
			else if (field.equals("title"))
				group.title = jp.getText();
			else if (field.equals("owner"))
				group.owner = jp.getText();
			else if (field.equals("description"))
				group.description = jp.getText();
			else if (field.equals("snippet"))
				group.snippet = jp.getText();
			else if (field.equals("tags")) {
				// Assumes "tags" holds an array of strings. An empty array gives an empty list,
				// and an absent field leaves tags null.
				group.tags = new ArrayList<String>();
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					group.tags.add(jp.getText());
				}
			} else if (field.equals("thumbnail"))
				group.thumbnailFileName = jp.getText();
			else if (field.equals("created"))
				group.created = jp.getLongValue();
			else if (field.equals("modified"))
				group.modified = jp.getLongValue();
			else if (field.equals("access"))
				group.access = PortalAccess.parse(jp.getText(), portal.isPreVersion162());
			else if (field.equals("isInvitationOnly"))
				group.invitationOnly = jp.getBooleanValue();
			else if (field.equals("sortField"))
				group.sortField = jp.getText();
			else if (field.equals("sortOrder"))
				group.sortOrder = jp.getText();
			else if (field.equals("isViewOnly"))
				group.viewOnly = jp.getBooleanValue();
			else
				jp.skipChildren();
		}

		return group;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PortalGroup))
			return false;
		PortalGroup other = (PortalGroup) obj;
		if (access != other.access)
			return false;
		if (admins == null) {
			if (other.admins != null)
				return false;
		} else if (!admins.equals(other.admins))
			return false;
		if (created != other.created)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (groupId == null) {
			if (other.groupId != null)
				return false;
		} else if (!groupId.equals(other.groupId))
			return false;
		if (invitationOnly != other.invitationOnly)
			return false;
		if (modified != other.modified)
			return false;
		if (owner == null) {
			if (other.owner != null)
				return false;
		} else if (!owner.equals(other.owner))
			return false;
		// Portal does not override equals, so groups from different Portal instances never compare
		// equal, even with the same groupId.
		if (portal == null) {
			if (other.portal != null)
				return false;
		} else if (!portal.equals(other.portal))
			return false;
		if (snippet == null) {
			if (other.snippet != null)
				return false;
		} else if (!snippet.equals(other.snippet))
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		} else if (!tags.equals(other.tags))
			return false;
		if (thumbnailFileName == null) {
			if (other.thumbnailFileName != null)
				return false;
		} else if (!thumbnailFileName.equals(other.thumbnailFileName))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (users == null) {
			if (other.users != null)
				return false;
		} else if (!users.equals(other.users))
			return false;
		if (sortField == null) {
			if (other.sortField != null)
				return false;
		} else if (!sortField.equals(other.sortField))
			return false;
		if (sortOrder == null) {
			if (other.sortOrder != null)
				return false;
		} else if (!sortOrder.equals(other.sortOrder))
			return false;
		return true;
	}

	/**
	 * Fetches the set of members from the ArcGIS Portal and updates them locally.
	 * 
	 * @return Success of the fetch
	 */
	public boolean fetchAndUpdateMembership() throws Exception {

		// Without a groupId no request is made.
		if (groupId == null || "".equals(groupId))
			return false;

    PortalActionInput sessionInfo = new PortalActionInput(this.portal);
    // findSharingUrl can throw here, and the exception is not caught.
    GroupUsersTask usersTask = new GroupUsersTask(sessionInfo,
        portal.findSharingUrl(),
	    groupId,
        portal.credentials);
		StringListPair people = usersTask.fetchMembers();

		// If fetchMembers returns null, admins and users keep their previous values.
		if (people != null) {
			this.admins = people.getFirst();
			this.users = people.getSecond();
		}
		return true;
	}

	/**
	 * Fetches the actual bytes of this group's thumbnail from the Portal.
	 * 
	 * @return the image data (formatted in a byte array)
	 */
	public byte[] fetchThumbnail() {

		// A null, blank or literal "null" file name returns null without making a request.
		if (this.thumbnailFileName == null || this.thumbnailFileName.trim().length() == 0) {
			return null;
		}
    // Jackson's getText returns "null" for a JSON null value, so a null thumbnail field arrives
    // here as that text.
    if ("null".equalsIgnoreCase(this.thumbnailFileName)) {
      return null;
    }
		String url = getInfoUrl();
    PortalFetchThumbnail fetchServlet = new PortalFetchThumbnail(url, portal.credentials);
		return fetchServlet.execute();
	}

	/**
	 * The access permissions for the group.
	 * 
	 * @return the access
	 */
	public PortalAccess getAccess() {
		return access;
	}

	/**
	 * A list of admin users in this group.
	 * 
	 * @return the admins
	 */
	public List<String> getAdmins() {
		return admins;
	}

	/**
	 * The creation time.
	 * 
	 * @return the created
	 */
	public long getCreated() {
		return created;
	}

	/**
	 * The full description of this group.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * A key for locating this group.
	 * 
	 * @return groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * The modification time.
	 * 
	 * @return the modified
	 */
	public long getModified() {
		return modified;
	}

	/**
	 * The username which owns this group.
	 * 
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Get the Portal object with which this group is associated.
	 * 
	 * @return the portal
	 */
	public Portal getPortal() {
		return portal;
	}

	/**
	 * The group's shortened description.
	 * 
	 * @return the snippet
	 */
	public String getSnippet() {
		return snippet;
	}

	/**
	 * The field used to sort items.
	 * 
	 * @return the sortField
	 */
	public String getSortField() {
		return sortField;
	}

	/**
	 * The direction in which items are sorted.
	 * 
	 * @return the sortOrder
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * A list of the tags associated with this group.
	 * 
	 * @return the tags
	 */
	public List<String> getTags() {
		return tags;
	}

	/**
	 * The name of the thumbnail file, not the actual bytes of the thumbnail.
	 * 
	 * @return the thumbnailFileName
	 */
	public String getThumbnailFileName() {
		return thumbnailFileName;
	}

	/**
	 * The group's title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * A list of users in this group.
	 * 
	 * @return the users
	 */
	public List<String> getUsers() {
		return users;
	}

	/**
	 * Uses the same fields as equals. Keep the two in step.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((access == null) ? 0 : access.hashCode());
		result = prime * result + ((admins == null) ? 0 : admins.hashCode());
		result = prime * result + (int) (created ^ (created >>> 32));
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (invitationOnly ? 1231 : 1237);
		result = prime * result + (int) (modified ^ (modified >>> 32));
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		result = prime * result + ((portal == null) ? 0 : portal.hashCode());
		result = prime * result + ((snippet == null) ? 0 : snippet.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		result = prime * result + ((thumbnailFileName == null) ? 0 : thumbnailFileName.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((users == null) ? 0 : users.hashCode());
		result = prime * result + ((sortField == null) ? 0 : sortField.hashCode());
		result = prime * result + ((sortOrder == null) ? 0 : sortOrder.hashCode());
		return result;
	}

	/**
	 * Does this group require that membership requests are sent to an admin?
	 * 
	 * @return the invitationOnly status of this group
	 */
	public boolean isInvitationOnly() {
		return invitationOnly;
	}

	/**
	 * @return the viewOnly flag setting
	 */
	public boolean isViewOnly() {
		return viewOnly;
	}

	@Override
	public String toString() {
		return "PortalGroup [groupId=" + groupId + ", title=" + title + ", owner=" + owner + ", description="
		    + description + ", snippet=" + snippet + ", tags=" + tags + ", thumbnail=" + thumbnailFileName
		    + ", created=" + created + ", modified=" + modified + ", access=" + access + ", isInvitationOnly="
		    + invitationOnly + ", users=" + users + ", admins=" + admins + ", sortField=" + sortField + ", sortOrder="
		    + sortOrder + "]";
	}


}
