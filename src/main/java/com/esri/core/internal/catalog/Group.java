package com.esri.core.internal.catalog;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.PortalRequestHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The representation of ArcGIS online Group.
 * 
 */
public class Group implements PageableResultType {

  /**
   * Each constant renders as the lowercase field name instead of the enum constant name.
   */
  public enum SortField {
    TITLE {
      @Override
      public String toString() {
        return "title";
      }
    },
    OWNER {
      @Override
      public String toString() {
        return "owner";
      }
    },
    CREATED {
      @Override
      public String toString() {
        return "created";
      }
    }
  }

  private String groupId;
  
  private String title;

  private boolean organization;

  private boolean publicGroup;
  
  private boolean invitationOnly;

  private String description;

  private String snippet;

  private List<String> tagList;
  
  private String phone;

  private String featuredItemsId;

  private String thumbnailName;

  private byte[] thumbnailBytes;

  private Date created;

  private Date modified;

  private String ownerName;

  private List<User> admins;

  private List<User> members;

  private User owner;

  private Catalog catalog;

  protected Group() {
    ;
  }
  
  /**
   * Loads one user record from the community users endpoint. Any failure, whether network or
   * parsing, yields null rather than an exception, so every caller must handle null.
   */
  private User fetchUser(String name) {
    try {
      // The map stays null when the catalog has no token, so no token parameter is sent.
      HashMap<String, String> qParams = null;
      if (catalog.getUserToken() != null) {
        qParams = new HashMap<String, String>();
        qParams.put("token", catalog.getUserToken());
      }

      JsonParser jp = JsonRequestHandler.fetchJson(catalog.getUrl() + "/sharing/community/users/" + name, qParams);
      User user = new User();
      user.fromJson(jp, null, catalog);
      
      return user;
    } 
    catch (Exception ex) {
      return null;
    }
  }
  
  /**
   * Orders groups by creation date, earliest first. Both groups need a "created" field, because it
   * is the only place the date is set, and other must be a Group.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T extends PageableResultType> int compare(T other) {
    if (this.created.before(((Group) other).created)) {
      return -1;
    } 
    else if (this.created.after(((Group) other).created)) {
      return 1;
    } 
    else {
      return 0;
    }
  }

  /**
   * Expects the parser on the START_OBJECT of one group and returns false without reading anything
   * otherwise. The filter is ignored. After the start check the result is always true, even when
   * parsing stops partway.
   */
  @Override
  public boolean fromJson(JsonParser jp, Filter filter, Catalog catalog) {

    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return false;
    }

    // Stored before parsing because the lazy getters build their request URLs and tokens from it.
    this.catalog = catalog;
    
    try {
      while (jp.nextToken() != JsonToken.END_OBJECT) {

        String fieldName = jp.getCurrentName();
        jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

        if (fieldName.equals("id")) {
          groupId = jp.getText();
        }
        else if (fieldName.equals("title")) {
          title = jp.getText();
        }
        else if (fieldName.equals("isOrganization")) {
          organization = jp.getBooleanValue();
        }
        else if (fieldName.equals("isPublic")) {
          publicGroup = jp.getBooleanValue();
        }
        else if (fieldName.equals("isInvitationOnly")) {
          invitationOnly = jp.getBooleanValue();
        }
        else if (fieldName.equals("owner")) {
          ownerName = jp.getText();
        }
        else if (fieldName.equals("description")) {
          description = jp.getText();
        }
        else if (fieldName.equals("snippet")) {
          snippet = jp.getText();
        }
        else if (fieldName.equals("tags")) {
          // A fresh list replaces any earlier tags. Elements are read until the array closes, so
          // an empty array gives an empty list, not null.
          tagList = new ArrayList<String>();
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            tagList.add(jp.getText());
          }
        }
        else if (fieldName.equals("phone")) {
          phone = jp.getText();
        }
        else if (fieldName.equals("featuredItemsId")) {
          featuredItemsId = jp.getText();
        }
        else if (fieldName.equals("thumbnail")) {
          thumbnailName = jp.getText();
        }
        else if (fieldName.equals("created")) {
          // The value is read as milliseconds since the epoch, so a JSON value of 0 gives the
          // epoch instant.
          created = new Date(jp.getLongValue());
        }
        else if (fieldName.equals("modified")) {
          modified = new Date(jp.getLongValue());
        }
        else if (fieldName.equals("userMembership")) {
          // Skips the membership object so the loop continues at the next field name.
          jp.skipChildren();
        }
      }
    }
    catch (Exception ex) {
      // Errors are printed and swallowed. Fields read before the failure keep their values.
      ex.printStackTrace();
    }
    
    return true;
  }

  /**
   * The first call sends one request for the group's user names plus one request per name. If
   * loading fails, admins stays null and the next call tries again.
   */
  public List<User> getAdmins() {
    if (admins == null) {
      loadAdminsAndMembers();
    }

    return admins;
  }

  /**
   * Returns the date when this Group was created 
   * 
   * @return the date when this Group was created.
   */
  public Date getCreatedDate() {
    return created;
  }

  /**
   * Returns the description of this Group.
   * 
   * @return the description of this Group.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the id of Item which is featured for this Group.
   * 
   * @return the Item id if one is set, {@code null} otherwise
   */
  public String getFeaturedItemId() {
    return featuredItemsId;
  }

  /**
   * Gets the id of this Group.
   * 
   * @return the id of this Group.
   */
  public String getId() {
    return groupId;
  }

  /**
   * Obtain a list of Items associated with this Group.
   * 
   * @param type 
   *      the ItemType of result that should be returned
   *       
   * @return a cursor over a collection of Items associated with the Group.
   */
  @SuppressWarnings("unchecked")
  public ResultCursor<Item> getItems(Item.ItemType type) throws CatalogException {
    
    String bPath = catalog.getUrl() + "/sharing/search";
    HashMap<String, String> qParams = new HashMap<String, String>();
    
    try {
      if (catalog.getUserToken() != null) {
        qParams.put("token", catalog.getUserToken());
      }

      // Example with id "g1" and WEB_MAP: group:g1 AND itemtype:"text" AND type:(+"web map"
      // -"feature collection" -"web mapping application" ... -"Symbol Set").
      String query = "group:" + groupId + " AND itemtype:\"text\"";
      if(type != null) {
        // Every ItemType branch must open the "type:(" group, because the line after the branches
        // closes it.
        if (type == Item.ItemType.WEB_MAP) {
          query += " AND type:(+\"web map\" -\"feature collection\"";
        } else if (type == Item.ItemType.FEATURE_COLLECTION) {
          query += " AND type:(+\"feature collection\" -\"web map\"";
       }
        query += " -\"web mapping application\" -\"mobile application\" -\"code attachment\" -\"featured items\" -\"feature collection template\" -\"Symbol Set\")";
      }
      
      // This map goes to the cursor, which later writes "start" into it for each further page. Do
      // not reuse it after returning.
      qParams.put("q", query);

      JsonParser jp = JsonRequestHandler.fetchJson(bPath, qParams);  
      return new ResultCursor<Item>(catalog, bPath, qParams, jp, Item.class, null);
    }
    catch (Exception ex) {
      // Only the cause is appended to the message, so an exception with no cause shows "null".
      throw new CatalogException("Error occurred in obtaining items stored in the Group " + ex.getCause());
    }
  }

  public List<User> getMembers() {
    if (members == null) {
      loadAdminsAndMembers();
    }

    return members;
  }

  /**
   * Returns the date when this Group was last modified 
   * 
   * @return the date when this Group was last modified.
   */
  public Date getModifiedDate() {
    return modified;
  }

  /**
   * Returns the owner of this Group.
   * 
   * @return the owner of this Group.
   */
  public User getOwner() {
    // The owner is fetched by name on first use unless testAndSetOwner supplied it. If the fetch
    // fails, owner stays null and later calls retry.
    if (owner == null) {
      // send a query to server
      owner = fetchUser(ownerName);
    }

    return owner;
  }

  /**
   * Returns the phone number of this Group.
   * 
   * @return the phone number of this Group.
   */
  public String getPhone() {
    return phone;
  }

  /**
   * Gets the snippet of this Group.
   * 
   * @return the snippet of this Group.
   */
  public String getSnippet() {
    return snippet;
  }

  /**
   * Gets the list of tags of this Group.
   * 
   * @return the list of tags of this Group.
   */
  public List<String> getTags() {
    return tagList;
  }

  /**
   * Gets the image associated with this Group.
   * 
   * @return the image associated with this Group.
   */
  public byte[] getThumbnail() {
    try {
      if (thumbnailBytes == null) {
        // Example: catalog URL U, id "abc" and thumbnail "t.png" give
        // U/sharing/community/groups/abc/info/t.png.
        String port = catalog.getUrl() + "/sharing/community/groups/" + groupId + "/info/" + thumbnailName;
        
        // Unlike fetchUser, an empty map is sent when there is no token.
        HashMap<String, String> qParams = new HashMap<String, String>();
        if (catalog.getUserToken() != null) {
          qParams = new HashMap<String, String>();
          qParams.put("token", catalog.getUserToken());
        }
        
        thumbnailBytes = PortalRequestHandler.fetchBytes(port, qParams);
      }
    }
    catch (Exception ex) {
      // On failure the bytes stay null, so the next call requests them again.
      ex.printStackTrace();
    }

    return thumbnailBytes;
  }

  /**
   * Gets the title of this Group.
   * 
   * @return the title of this Group.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Returns true if this Group can only be joined if invited, otherwise returns false.
   * 
   * @return true if this Group can only be joined if invited, otherwise returns false.
   */
  public boolean isInvitationOnly() {
    return invitationOnly;
  }

  /**
   * Returns true if this Group is an organizational Group, otherwise returns false.
   * 
   * @return true if this Group is an organizational Group, otherwise returns false.
   */
  public boolean isOrganization() {
    return organization;
  }

  /**
   * Returns true if this Group is public, otherwise returns false.
   * 
   * @return true if this Group is public, otherwise returns false.
   */
  public boolean isPublic() {
    return publicGroup;
  }

  /**
   * Lets a caller hand over an already loaded User so getOwner skips its request. The user and its
   * user name must be non-null, and the name must equal ownerName exactly.
   */
  protected void testAndSetOwner(User user) {
    if (user.getUserName().equals(ownerName)) {
      this.owner = user;
    }
  }

  /**
   * Reads the owner, admins and users fields of the group's users response. ownerName is refreshed
   * from the response as well.
   */
  private void loadAdminsAndMembers() {
    try {
      HashMap<String, String> qParams = null;
      if (catalog.getUserToken() != null) {
        qParams = new HashMap<String, String>();
        qParams.put("token", catalog.getUserToken());
      }

      JsonParser jp = JsonRequestHandler.fetchJson(catalog.getUrl() + "/sharing/community/groups/" + groupId + "/users", qParams);
      
      // collect the user names first
      List<String> adminIds = new ArrayList<String>();
      List<String> memberIds = new ArrayList<String>();

      while (jp.nextToken() != JsonToken.END_OBJECT) {
        String fieldName = jp.getCurrentName();
        jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

        if (fieldName.equals("owner")) {
          ownerName = jp.getText();
        }
        else if (fieldName.equals("admins")) {
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            adminIds.add(jp.getText());
          }
        }
        else if (fieldName.equals("users")) {
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            memberIds.add(jp.getText());
          }
        }
      }
      
      // convert to User objects by querying the server
      admins = new ArrayList<User>();
      members = new ArrayList<User>();

      for (String id : adminIds) {
          User user = fetchUser(id);
          if (user != null) {
            admins.add(user);
          }
      }

      for (String id : memberIds) {
          User user = fetchUser(id);
          if (user != null) {
            members.add(user);
          }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
