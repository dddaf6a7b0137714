package com.esri.core.portal;

import com.esri.core.internal.tasks.ags.FetchPortalUser;
import com.esri.core.internal.tasks.ags.FetchUserContent;
import com.esri.core.internal.tasks.ags.PortalActionInput;
import com.esri.core.internal.tasks.ags.PortalFetchThumbnail;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * User representation on portal.
 */
public class PortalUser {

  String              username;
  String              fullName;
  String              thumbnailFileName;
  String              email;
  List<String>        tags;
  long                created;
  long                modified;
  List<PortalGroup>   groups;
  PortalAccess        access;
  String              organizationId;
  PortalUserRole		   role = null;

  /**
   * Fixed at construction. Used for request URLs, credentials and the version check while parsing
   * access.
   */
  final Portal        portal;

  PortalUser(Portal portal) {
    this.portal = portal;
  }

  /**
   * Any exception while finding the sharing URL is thrown wrapped in a RuntimeException. Form:
   * <sharing url>/community/users/<username>/info/<thumbnail file>.
   */
  private final String buildInfoUrl() {
    try {
      return portal.findSharingUrl() + "/community/users/" + username
          + "/info/" + thumbnailFileName;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Fetches a portal user from JsonParser
   * 
   * @param jsonParser
   *          JsonParser for the user fetch
   * @param portal
   *          to which client posts the requests
   * @return Portal user created from JsonParser
   * @throws JsonParseException
   */
  public static PortalUser fromJson(JsonParser jsonParser, Portal portal)
      throws IOException {

    // Returns null unless the parser sits at the start of an object.
    if (!GeometryJsonUtils.isStartObject(jsonParser))
      return null;

    // portal must be non-null when the JSON carries an access field, because parsing that field
    // calls portal.isPreVersion162().
    PortalUser user = new PortalUser(portal);

    String currentName;
    // Lets string values contain raw control characters, such as line breaks, without a parse
    // error. The setting stays enabled on the caller's parser after return.
    jsonParser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    // Each pass reads a field name, then advances onto its value. Every branch must end on that
    // value's last token. Unknown fields go through skipChildren, which passes over a whole nested
    // object or array.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      currentName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      // Both orgId and accountid fill organizationId; if both appear, the later one wins. A
      // repeated field replaces the earlier value.
      if (currentName.equals("created"))
        user.created = jsonParser.getLongValue();
      else if (currentName.equals("email"))
        user.email = jsonParser.getText();
      else if (currentName.equals("fullName"))
        user.fullName = jsonParser.getText();
      else if (currentName.equals("groups")) {
        user.groups = new ArrayList<PortalGroup>();
        // Each group object is consumed by PortalGroup.fromJson, and the loop stops at the array's
        // closing bracket.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          PortalGroup g = PortalGroup.fromJson(jsonParser, portal);
          user.groups.add(g);
        }
      } else if (currentName.equals("modified"))
        user.modified = jsonParser.getLongValue();
      else if (currentName.equals("tags")) {
        user.tags = new ArrayList<String>();
        // Every token up to the array end is added as text.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY)
          user.tags.add(jsonParser.getText());
      } else if (currentName.equals("thumbnail"))
        user.thumbnailFileName = jsonParser.getText();
      else if (currentName.equals("username"))
        user.username = jsonParser.getText();
        else if (currentName.equals("access"))
        	user.access = PortalAccess.parse(
        			jsonParser.getText(), portal.isPreVersion162());
        	else if(currentName.equals("role"))
    			{
    				String roleStr = jsonParser.getText();
    				// An empty or null role leaves role null. The text is lowercased because
    				// PortalUserRole values are lowercase; an unlisted name yields UNKNOWN_ROLE.
    				if(StringUtil.isNotEmpty(roleStr))
    					user.role = PortalUserRole.fromString(roleStr.toLowerCase());
    			}
        else if (currentName.equals("orgId"))
          user.organizationId = jsonParser.getText();
          
        else if(currentName.equals("accountid"))
        	user.organizationId = jsonParser.getText();
        
      else
        jsonParser.skipChildren();
    }

    return user;
  }

  /**
   * Creates a new instance of PortalUser
   * 
   * @param portal
   * @param sharingUrl
   * @return newly built PortalUser
   * @throws JsonParseException
   */
  public static PortalUser newInstance(Portal portal, String sharingUrl)
      throws Exception {
    PortalActionInput input = new PortalActionInput(portal);
    // Fetches through the portal's own sharing URL and credentials.
    return new FetchPortalUser(input, portal.findSharingUrl(), portal.credentials)
        .fetchPortalUser();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires an exact class match, so a subclass instance never equals a PortalUser.
    if (PortalUser.class != obj.getClass())
      return false;
    PortalUser other = (PortalUser) obj;
    if (access != other.access)
      return false;
    if (created != other.created)
      return false;
    if (email == null) {
      if (other.email != null)
        return false;
    } else if (!email.equals(other.email))
      return false;
    if (fullName == null) {
      if (other.fullName != null)
        return false;
    } else if (!fullName.equals(other.fullName))
      return false;
    if (groups == null) {
      if (other.groups != null)
        return false;
    } else if (!groups.equals(other.groups))
      return false;
    if (modified != other.modified)
      return false;
    if (organizationId == null) {
      if (other.organizationId != null)
        return false;
    } else if (!organizationId.equals(other.organizationId))
      return false;
    // Portals are compared by URL, not by identity.
    if (portal == null) {
      if (other.portal != null)
        return false;
    } else if (other.portal == null
        || !portal.getUrl().equals(other.portal.getUrl()))
      return false;
    if (role != other.role)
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
    if (username == null) {
      if (other.username != null)
        return false;
    } else if (!username.equals(other.username))
      return false;
    return true;
  }

  /**
   * Retrieves user's root content
   * 
   * @return {@link PortalUserContent} retrieved from this user.
   */
  public PortalUserContent fetchContent() throws Exception {
    return fetchContentInFolder(null);
  }

  /**
   * Retrieves user's content in a given folder ID
   * 
   * @param folderID
   * @return {@link PortalUserContent} retrieved from this user and given
   *         folder ID, null if user doesn't exists
   */
  public PortalUserContent fetchContentInFolder(String folderID)
      throws Exception {
    // A user without a username gets null and no request is made. A null folderID, as fetchContent
    // passes, asks for root content.
    if (username == null || "".equals(username))
      return null;

    PortalActionInput input = new PortalActionInput(portal);
    return new FetchUserContent(input, portal.findSharingUrl(), username,
        folderID, portal.credentials).fetchUserContent();
  }

  /**
   * Retrieves the image for the user as byte array, typically referred as
   * "thumbnailFileName". If the thumbnail image does not exist, returns null.
   * Thumbnail file name must be obtained by querying the portal through
   * {@link PortalUser#getThumbnailFileName()}
   * 
   * @return byte[] a array if image exists, null otherwise
   */
  public byte[] fetchThumbnail() {
    // No request is made for a missing or blank name. A JSON null read with getText arrives as the
    // text "null", so that string also means no thumbnail.
    if (thumbnailFileName == null
        || thumbnailFileName.trim().length() == 0
        || "null".equalsIgnoreCase(thumbnailFileName))
      return null;

    PortalFetchThumbnail ftb = new PortalFetchThumbnail(buildInfoUrl(),
        portal.credentials);
    return ftb.execute();
  }

  /**
   * The type of access the user has to the portal.
   * 
   * @return type of access
   */
  public PortalAccess getAccess() {
    return access;
  }

  /**
   * Epoch representing the date/time user was created
   * 
   * @return portal user creation date
   */
  public long getCreated() {
    return created;
  }

  /**
   * User email address
   * 
   * @return Portal user e-mail
   */
  public String getEmail() {
    return email;
  }

  /**
   * Full name of the user.
   * 
   * @return Fullname of the user
   */
  public String getFullName() {
    return fullName;
  }

  /**
   * Groups this user belongs to.
   * 
   * @return Groups that this user belongs to
   */
  public List<PortalGroup> getGroups() {
    return groups;
  }

  /**
   * Epoch representing the date/time the user was last modified.
   * 
   * @return Epoch representing the date/time the user was last modified.
   */
  public long getModified() {
    return modified;
  }

  /**
   * ID of the organization this user belong to
   * 
   * @return ID of the organization this user belong to
   */
  public String getOrganizationId() {
    return organizationId;
  }

  /**
   * Portal object from which user is retrieved
   * 
   * @return Portal that this user belongs to
   */
  public Portal getPortal() {
    return portal;
  }

  /**
   * Gets the role of this user on the Portal
   * @return the role of this user
   */
  public PortalUserRole getRole()
  {
	  return role;
  }
  
  /**
   * Entity name for the user
   * 
   * @return tags of this Portal user
   */
  public List<String> getTags() {
    return tags;
  }

  /**
   * File name for the user's thumbnail
   * 
   * @return file name for the user's thumbnail
   */
  public String getThumbnailFileName() {
    return thumbnailFileName;
  }

  /**
   * User's username
   * 
   * @return Username of this Portal user
   */
  public String getUsername() {
    return username;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((access == null) ? 0 : access.hashCode());
    // Folds the 64-bit time into 32 bits by XORing its halves, as Long.hashCode does. For example,
    // created = 1L << 32 contributes 1.
    result = prime * result + (int) (created ^ (created >>> 32));
    result = prime * result + ((email == null) ? 0 : email.hashCode());
    result = prime * result
        + ((fullName == null) ? 0 : fullName.hashCode());
    result = prime * result
        + ((groups == null) ? 0 : groups.hashCode());
    result = prime * result + (int) (modified ^ (modified >>> 32));
    result = prime * result
        + ((organizationId == null) ? 0 : organizationId.hashCode());
    // Hashes the portal URL, matching the URL comparison in equals.
    result = prime * result
        + ((portal == null) ? 0 : portal.getUrl().hashCode());
    result = prime * result + ((role == null) ? 0 : role.hashCode());
    result = prime * result + ((tags == null) ? 0 : tags.hashCode());
    result = prime * result
        + ((thumbnailFileName == null) ? 0 : thumbnailFileName.hashCode());
    result = prime * result
        + ((username == null) ? 0 : username.hashCode());
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("PortalUser [");
    // Null fields are left out; created and modified are always printed.
    if (portal != null)
      sb.append("portal=").append(portal.getUrl()).append(", ");
    if (username != null)
      sb.append("username=").append(username).append(", ");
    if (fullName != null)
      sb.append("fullName=").append(fullName).append(", ");
    if (thumbnailFileName != null)
      sb.append("thumbnailFileName=").append(thumbnailFileName)
          .append(", ");
    if (email != null)
      sb.append("email=").append(email).append(", ");
    if (tags != null)
      sb.append("tags=").append(tags).append(", ");
    sb.append("created=").append(created).append(", ");
    sb.append("modified=").append(modified).append(", ");
    if (groups != null)
      sb.append("groups=").append(groups).append(", ");
    if (access != null)
      sb.append("access=").append(access).append(", ");
    if (organizationId != null)
      sb.append("organizationId=").append(organizationId).append(", ");
    if (role != null)
    	sb.append("role=").append(role);
    sb.append("]");
    return sb.toString();
  }
}
