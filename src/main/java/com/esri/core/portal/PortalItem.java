package com.esri.core.portal;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.FetchItemComments;
import com.esri.core.internal.tasks.ags.FetchItemData;
import com.esri.core.internal.tasks.ags.FetchPortalItem;
import com.esri.core.internal.tasks.ags.FetchRelatedItems;
import com.esri.core.internal.tasks.ags.PortalActionInput;
import com.esri.core.internal.tasks.ags.PortalFetchThumbnail;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonStreamContext;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * PortalItem is the basic element in a GIS portal instance.  It represents a
 * collection of data including maps as well as tools and other algorithms using
 * that content.
 */
public class PortalItem {

  /** A unique ID string for this PortalItem. */
  String itemId;
  /** The user name of the user tha owns this PortalItem. */
  String owner;
  /** The time when this PortalItem was added to the portal. */
  long created;
  /** The time when this PortalItem was last modified. */
  long modified;
  /** The item name for this PortalItem. */
  String name;
  /** The title of this PortolItem. */
  String title;
  /** The item type of this PortolItem. */
  PortalItemType type;
  /** The description of this PortolItem. */
  String description;
  /** The tags of this PortolItem. */
  List<String> tags;
  /** The snippet of this PortolItem. */
  String snippet;
  /** The thumbnail file name of this PortolItem. */
  String thumbnail;
  /** A 2D envelope that defines the extent of the content for this
   *  PortalItem. */
  Envelope extent;
  /** The spatial reference of this PortalItem. */
  SpatialReference spatialReference;
  /** The credit information for this PortalItem. */
  String credits;
  /** The licence information for this PortalItem. */
  String licenseInfo;
  /**
   * The number of comments for this PortalItem.
   */
  int numComments;
  /**
   * The number of ratings for this PortalItem.
   */
  int numRatings;
  /**
   * The average rating of this PortalItem.
   */
  float avgRating;
  /**
   * The number of times this PortalItem is viewed.
   */
  int numViews;
  /**
   * The access status of this PortalItem.
   */
  PortalAccess access;
  /**
   * An API url that points to the location of this item.
   */
  String url;
  /**
   * The typekeywords of this PortalItem.
   */
  List<String> typeKeywords;
  /**
   * A reference back to the portal instance that owns this PortalItem.
   */
  Portal portal;

  /**
   * Keeps the portal that every fetch method reads its sharing URL and credentials from; clear()
   * sets it to null, after which those methods can no longer reach the portal.
   */
  PortalItem(Portal portal) {
    this.portal = portal;
  }

  /**
   * Builds up the url to item's info folder.
   * <p>
   * It is to be used to fetch binary content such as thumbnail.
   *
   * @return Url for item's info folder; an error is thrown wrapped in a RuntimeException.
   */
  private final String buildInfoUrl() {
    // The thumbnail file name is appended as is, so a null thumbnail would appear as the text
    // "null" in the URL.
    try {
      StringBuilder url = new StringBuilder();
      // Example: itemId "abc" with thumbnail "thumb.png" gives
      // "<sharingUrl>/content/items/abc/info/thumb.png".
      url.append(portal.findSharingUrl()).append("/content/items/").append(itemId)
          .append("/info/").append(thumbnail);
      return url.toString();
    } catch (Exception exp) {
      // Any failure while building the URL is thrown, including a null portal after clear().
      throw new RuntimeException(exp);
    }
  }

  /**
   * Fetches the PortalItem from portal instance by an item's unique itemId.
   * <p>
   *
   * This is a Synchronous call. This method will block until its response is
   * received.
   *
   * @param portal
   *          the portal instance that contains the item.
   * @param itemId
   *          a string that uniquely identifies a Portal item.
   * @return the fetched PortalItem.
   */
  public static PortalItem fetchItem(Portal portal, String itemId) throws Exception {

    // Build basic portal input
    PortalActionInput portalInput = new PortalActionInput(portal);

    // Build up task
    FetchPortalItem task = new FetchPortalItem(portalInput, portal.findSharingUrl(), itemId,
        portal.credentials);

    // Invoke the task and get result
    return task.fetchPortalItem();
  }

  /**
   * create PortalItem by parsing JSON object.
   *
   * @param parser
   *          JsonParser instance to use.
   * @param portal
   *          portal where the retrieved item belongs.
   * @return PortalItem parsed from JSON object.
   */
  public static PortalItem fromJson(JsonParser parser, Portal portal) throws IOException {
    // determine if starts with "{" or not
    if (!GeometryJsonUtils.isStartObject(parser)) {
      // Returns null rather than throwing when the parser is not on a "{"; callers must handle a
      // null item.
      return null;
    }

    // create an empty PortalItem object
    PortalItem pItem = new PortalItem(portal);

    // These features stay enabled on the caller's parser after this method returns. They accept
    // raw control characters inside strings and NaN or Infinity as numbers.
    parser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    parser.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);

    // Each pass reads a field name and then moves to its value. Every branch must leave the parser
    // on the last token of that value, so the next call lands on the next field name or on the
    // closing "}".
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      // The portal's "accessInformation" field is stored as the item's credits.
      if (name.equals("accessInformation")) {
        pItem.credits = parser.getText();
      } else if (name.equals("avgRating")) {
        pItem.avgRating = parser.getFloatValue();
      } else if (name.equals("description")) {
        pItem.description = parser.getText();
      } else if (name.equals("extent")) {
        // A JSON null value reports its text as "null", which leaves the extent unset.
        if (parser.getText().equals("null")) {
          pItem.extent = null;
        } else {
          // The extent is read as two coordinate pairs, [[xmin, ymin], [xmax, ymax]]. This step
          // moves from the outer "[" to the first inner "[".
          JsonStreamContext fieldContext = parser.getParsingContext().getParent();
          parser.nextToken();
          try {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
              parser.nextToken();
              double dXMin = parser.getDoubleValue();
              parser.nextToken();
              double dYMin = parser.getDoubleValue();
              // Steps over the "]" that closes the first pair.
              parser.nextToken();

              // These two steps move to the second pair's "[" and then to its xmax.
              parser.nextToken();
              parser.nextToken();
              double dXMax = parser.getDoubleValue();
              parser.nextToken();
              double dYMax = parser.getDoubleValue();
              parser.nextToken();

              // Moves onto the outer "]" so the field loop resumes at the next name.
              parser.nextToken();

              // Example: [[-180, -90], [180, 90]] gives Envelope(-180, -90, 180, 90).
              pItem.extent = new Envelope(dXMin, dYMin, dXMax, dYMax);
            }
          } catch (JsonParseException e) {
            // The itemId in this message is null when "id" comes after "extent" in the object.
            System.err.println("Error occurred while parsing the extent field of this Item : "
                + pItem.itemId);
            // Reads on until the outer "]" has been passed, so the field loop resumes at the next
            // name.
            while (parser.getParsingContext() != fieldContext && parser.nextToken() != null) {
              // keep reading
            }
          }
        }
      } else if (name.equals("id")) {
        pItem.itemId = parser.getText();
      } else if (name.equals("modified")) {
        pItem.modified = parser.getLongValue();
      } else if (name.equals("name")) {
        pItem.name = parser.getText();
      } else if (name.equals("numComments")) {
        pItem.numComments = parser.getIntValue();
      } else if (name.equals("numRatings")) {
        pItem.numRatings = parser.getIntValue();
      } else if (name.equals("numViews")) {
        pItem.numViews = parser.getIntValue();
      } else if (name.equals("owner")) {
        pItem.owner = parser.getText();
      } else if (name.equals("snippet")) {
        pItem.snippet = parser.getText();
      } else if (name.equals("spatialReference")) {
        String wkidOrWkt = parser.getText();
        // The text is tried first as an integer wkid; any other text is passed on as WKT.
        if (wkidOrWkt == null || "null".equals(wkidOrWkt)) {
          pItem.spatialReference = null;
        } else {
          try {
            int wkid = Integer.parseInt(wkidOrWkt);
            pItem.spatialReference = SpatialReference.create(wkid);
          } catch (NumberFormatException nfe) {
            try {
              // If this also fails, the message is printed and spatialReference keeps its previous
              // value, which is null for a new item.
              pItem.spatialReference = SpatialReference.create(parser.getText());
            } catch (Exception nfi) {
              System.err.println("Unable to construct spatial reference from " + parser.getText());
            }
          }
        }
      } else if (name.equals("tags")) {
        // A new list is made for each "tags" field. Elements are added in order, duplicates
        // included, until the closing "]", which is where the parser is left.
        pItem.tags = new ArrayList<String>();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          pItem.tags.add(parser.getText());
        }
      } else if (name.equals("thumbnail")) {
        pItem.thumbnail = parser.getText();
      } else if (name.equals("title")) {
        pItem.title = parser.getText();
      } else if (name.equals("type")) {
        // The type is null when the text matches no PortalItemType label.
        pItem.type = PortalItemType.fromString(parser.getText());
      } else if (name.equals("created")) {
        // "created" and "uploaded" both set created, so whichever comes later in the JSON wins.
        pItem.created = parser.getLongValue();
      } else if (name.equals("uploaded")) {
        pItem.created = parser.getLongValue();
      } else if (name.equals("access")) {
        // Uses the portal here, so a null portal fails only when an "access" field is present.
        pItem.access = PortalAccess.parse(parser.getText(), portal.isPreVersion162());
      } else if (name.equals("url")) {
        pItem.url = parser.getText();
      } else if (name.equals("licenseInfo")) {
        pItem.licenseInfo = parser.getText();
      } else if (name.equals("typeKeywords")) {
        pItem.typeKeywords = new ArrayList<String>();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          pItem.typeKeywords.add(parser.getText());
        }
      } else {
        // skip this field
        parser.skipChildren();
      }
    }
    return pItem;
  }

  /**
   * Fetch the related (in the Portal's graph sense) items using the
   * PortalRelationshipType and PortalRelationshipDirection filters.
   *
   * @param portalRelationshipType
   *          Enum to specify the type of relationship to fetch.
   * @param portalRelationshipDirection
   *          Enum to specify the direction of relationship to fetch. Not
   *          passed to the task if null.
   * @return List of PortalItem's that are related to this PortalItem based on
   *          the specified criteria. Returns null if this item is invalid (has
   *          no itemid)
   */
  List<PortalItem> fetchRelatedItems(PortalRelationshipType portalRelationshipType,
      PortalRelationshipDirection portalRelationshipDirection) throws Exception {
    // A missing or empty itemId gives null, not an empty list, and no request is made.
    if (this.itemId == null || "".equals(this.itemId)) {
      return null;
    }

    // Build basic portal input.
    PortalActionInput portalInput = new PortalActionInput(this.portal);
    // Set the required parameter, the relationship type.
    portalInput.setRelationshipType(portalRelationshipType);

    // Check if the direction filter is valid. If so, pass it in to the task too.
    if (portalRelationshipDirection != null) {
      portalInput.setDirection(portalRelationshipDirection);
    }

    // Build up the fetch related items task.
    FetchRelatedItems task = new FetchRelatedItems(portalInput, portal.findSharingUrl(),
        this.itemId, portal.credentials);

    // Invoke the task and get result
    List<PortalItem> items = task.fetchRelatedItems();

    return items;
  }

  /**
   * Only the reference fields listed here are reset. The counts, avgRating, created, modified,
   * thumbnail, url and typeKeywords keep their values.
   */
  public void clear() {
    access = null;
    credits = null;
    description = null;
    extent = null;
    itemId = null;
    licenseInfo = null;
    name = null;
    owner = null;
    portal = null;
    snippet = null;
    spatialReference = null;
    tags = null;
    title = null;
    type = null;
  }

  /**
   * Compares this PortalItem with a given object to see whether they have the
   * same field values.
   *
   * @param obj
   *          Other object to compare to.
   * @return True if they have the same field values, false if not.
   */
  @Override
  public boolean equals(Object obj) {
    // Compares the same fields that hashCode uses. extent, spatialReference, url, typeKeywords and
    // portal are ignored, so items that differ only in those are equal.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof PortalItem)) {
      return false;
    }
    PortalItem other = (PortalItem) obj;
    // Enum values are compared by identity.
    if (access != other.access) {
      return false;
    }
    if (credits == null) {
      if (other.credits != null) {
        return false;
      }
    } else if (!credits.equals(other.credits)) {
      return false;
    }
    // Comparing bits makes NaN equal to NaN and makes 0.0f differ from -0.0f, which matches
    // hashCode.
    if (Float.floatToIntBits(avgRating) != Float.floatToIntBits(other.avgRating)) {
      return false;
    }
    if (description == null) {
      if (other.description != null) {
        return false;
      }
    } else if (!description.equals(other.description)) {
      return false;
    }
    if (itemId == null) {
      if (other.itemId != null) {
        return false;
      }
    } else if (!itemId.equals(other.itemId)) {
      return false;
    }
    if (licenseInfo == null) {
      if (other.licenseInfo != null) {
        return false;
      }
    } else if (!licenseInfo.equals(other.licenseInfo)) {
      return false;
    }
    if (modified != other.modified) {
      return false;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (numComments != other.numComments) {
      return false;
    }
    if (numRatings != other.numRatings) {
      return false;
    }
    if (numViews != other.numViews) {
      return false;
    }
    if (owner == null) {
      if (other.owner != null) {
        return false;
      }
    } else if (!owner.equals(other.owner)) {
      return false;
    }
    if (snippet == null) {
      if (other.snippet != null) {
        return false;
      }
    } else if (!snippet.equals(other.snippet)) {
      return false;
    }
    if (tags == null) {
      if (other.tags != null) {
        return false;
      }
    } else if (!tags.equals(other.tags)) {
      // List equality depends on order, so the same tags in another order are not equal.
      return false;
    }
    if (thumbnail == null) {
      if (other.thumbnail != null) {
        return false;
      }
    } else if (!thumbnail.equals(other.thumbnail)) {
      return false;
    }
    if (title == null) {
      if (other.title != null) {
        return false;
      }
    } else if (!title.equals(other.title)) {
      return false;
    }
    if (type != other.type) {
      return false;
    }
    if (created != other.created) {
      return false;
    }
    return true;
  }

  /**
   * Fetches the comments of the specified portal item.
   * <p>
   *
   * This is a Synchronous call. This method will block until its response is
   * received.
   *
   * @return null if this item has no item id, otherwise the list of the item's
   *         comments.
   */
  public List<PortalItemComment> fetchComments() throws Exception {
    // Checks to see if there is an itemID.
    if (this.itemId == null || "".equals(this.itemId)) {
      // A missing or empty itemId gives null and no request is made.
      return null;
    }

    // Builds the basic portal input.
    PortalActionInput portalInput = new PortalActionInput(portal);

    // Build the fetch comment task.
    FetchItemComments task = new FetchItemComments(portalInput, this.portal.findSharingUrl(),
        this.itemId, this.portal.credentials);

    // Invoket the task and get the result.
    List<PortalItemComment> comments = task.fetchComments();

    return comments;
  }

  /**
   * Fetches the data of the specified portal item.
   *
   * @return InputStream of the portal item's data.
   */
  public InputStream fetchData() throws Exception {
    // Builds basic portal input.
    PortalActionInput portalInput = new PortalActionInput(portal);

    // Builds the data fetch task.
    FetchItemData task = new FetchItemData(portalInput, portal.findSharingUrl(), itemId,
        portal.credentials);

    // Invoke the task and get the result.
    InputStream dataIs = task.fetchData();
    // Unlike the other fetch methods, this does not check itemId first.
    return dataIs;
  }

  /**
   * Fetches the thumbnail of the specified portal item.
   *
   * @return null if the item has no thumbnail, otherwise byte array of thumbnail.
   */
  public byte[] fetchThumbnail() {

    // Treats null, blank and the literal text "null" as having no thumbnail. "null" is what
    // fromJson stores for a JSON null thumbnail value.
    if (this.thumbnail == null || this.thumbnail.trim().length() == 0
        || "null".equalsIgnoreCase(this.thumbnail)) {
      return null;
    }
    // Build up the input url
    String url = buildInfoUrl();
    // Execute the task
    PortalFetchThumbnail task = new PortalFetchThumbnail(url, portal.credentials);

    return task.execute();
  }

  /**
   * Returns the access type for this PortalItem.
   *
   * @return the access type.
   */
  public PortalAccess getAccess() {
    return access;
  }

  /**
   * Gets the average rating of this PortalItem.
   *
   * @return The average rating.
   */
  public float getAvgRating() {
    return avgRating;
  }

  /**
   * Returns the time when this PortalItem was created/added to the portal.
   *
   * @return Time when the item was created.
   */
  public long getCreated() {
    return created;
  }

  /**
   * Gets the credit information for this PortalItem.
   *
   * @return A String with the credits.
   */
  public String getCredits() {
    return credits;
  }

  /**
   * Gets the description of this PortalItem.
   *
   * @return A String with the description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Gets the extent defined for this PortalItem.
   *
   * @return An Envelope that represents the extent of the content.
   */
  public Envelope getExtent() {
    return extent;
  }

  /**
   * The item ID to uniquely identify a Portal item.
   *
   * @return The unique string identifier.
   */
  public String getItemId() {
    return itemId;
  }

  /**
   * Gets the license information for this PortalItem.
   *
   * @return A String with the license.
   */
  public String getLicenseInfo() {
    return licenseInfo;
  }

  /**
   * Returns the time when this PortalItem was last modified.
   *
   * @return The time when this PortalItem was last modified.
   */
  public long getModified() {
    return modified;
  }

  /**
   * Gets the item name for this PortalItem.
   *
   * @return A String with the name.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the number of comments for this PortolItem.
   *
   * @return The number of comments.
   */
  public int getNumComments() {
    return numComments;
  }

  /**
   * Gets the number of ratings for this PortalItem.
   *
   * @return The number of ratings for this PortalItem.
   */
  public int getNumRatings() {
    return numRatings;
  }

  /**
   * Gets the number of views for this PortalItem.
   *
   * @return The number of views for this PortalItem.
   */
  public int getNumViews() {
    return numViews;
  }

  /**
   * Gets the owner of this PortalItem.
   *
   * @return The user name of the owner.
   */
  public String getOwner() {
    return owner;
  }

  /**
   * Gets the Portal instance that owns this PortalItem.
   *
   * @return A reference to the portal instance.
   */
  public Portal getPortal() {
    return portal;
  }

  /**
   * Gets the summary information for this PortalItem.
   *
   * @return A String with the summary.
   */
  public String getSnippet() {
    return snippet;
  }

  /**
   * Gets the main spatial reference for this PortalItem.
   *
   * @return The spatial reference.
   */
  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  /**
   * Gets the tags for this PortalItem.
   *
   * @return The tags as a List
   */
  public List<String> getTags() {
    // Returns the item's own list, so changes made by the caller also change this item's equals
    // and hashCode.
    return tags;
  }

  /**
   * Gets the thumbnail file name for this PortalItem.
   *
   * @return A String with the file name.
   */
  public String getThumbnailFileName() {
    return this.thumbnail;
  }

  /**
   * Gets the title of this PortalItem.
   *
   * @return A String with the title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Gets the type of this PortalItem.
   *
   * @return An enumeration with the PortalItemType.
   */
  public PortalItemType getType() {
    return type;
  }

  /**
   * Gets the typeKeywords of this PortalItem.
   *
   * @return An collection (List) with the typeKeywords.
   */
  public List<String> getTypeKeywords() {
    return typeKeywords;
  }

  /**
   * Must use exactly the fields that equals compares, or equal items could hash differently.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((access == null) ? 0 : access.hashCode());
    result = prime * result + ((credits == null) ? 0 : credits.hashCode());
    result = prime * result + Float.floatToIntBits(avgRating);
    result = prime * result + ((description == null) ? 0 : description.hashCode());
    result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
    result = prime * result + ((licenseInfo == null) ? 0 : licenseInfo.hashCode());
    // Folds the long into an int. Example: 0x0000000100000002 gives 1 ^ 2 = 3.
    result = prime * result + (int) (modified ^ (modified >>> 32));
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + numComments;
    result = prime * result + numRatings;
    result = prime * result + numViews;
    result = prime * result + ((owner == null) ? 0 : owner.hashCode());
    result = prime * result + ((snippet == null) ? 0 : snippet.hashCode());
    result = prime * result + ((tags == null) ? 0 : tags.hashCode());
    result = prime * result + ((thumbnail == null) ? 0 : thumbnail.hashCode());
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    result = prime * result + (int) (created ^ (created >>> 32));
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // url, typeKeywords and portal are left out of the text.
    return "PortalItem [itemId=" + itemId + ", owner=" + owner + ", created=" + created
        + ", modified=" + modified + ", name=" + name + ", title=" + title + ", type=" + type
        + ", description=" + description + ", tags=" + tags + ", snippet=" + snippet
        + ", thumbnail=" + thumbnail + ", extent=" + extent + ", spatialReference="
        + spatialReference + ", credits=" + credits + ", licenseInfo=" + licenseInfo
        + ", numComments=" + numComments + ", numRatings=" + numRatings + ", avgRating=" + avgRating
        + ", numViews=" + numViews + ", access=" + access + "]";
  }

  /**
   * The API url of this item.
   *
   * @return String An API url for this item.
   */
  String getUrl() {
    return url;
  }
}
