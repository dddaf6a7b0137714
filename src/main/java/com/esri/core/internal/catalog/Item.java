package com.esri.core.internal.catalog;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.PortalRequestHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The Item is a representation of an ArcGIS Online item.
 * 
 */
public class Item implements PageableResultType {

  /**
   * Only these two kinds are recognised. Any other item type parses to null.
   */
  public enum ItemType {
    WEB_MAP,
    FEATURE_COLLECTION
  }

  /**
   * Each constant renders as the lowercase search field name.
   */
  public enum SortField {
    TITLE {
      @Override
      public String toString() {
        return "title";
      }
    }, 
    UPLOADED {
      @Override
      public String toString() {
        return "uploaded";
      }
    }, 
    TYPE {
      @Override
      public String toString() {
        return "type";
      }
    }, 
    OWNER {
      @Override
      public String toString() {
        return "owner";
      }
    }, 
    AVG_RATING {
      @Override
      public String toString() {
        return "avgrating";
      }
    }, 
    NUM_RATINGS {
      @Override
      public String toString() {
        return "numratings";
      }
    }, 
    NUM_COMMENTS {
      @Override
      public String toString() {
        return "numcomments";
      }
    }, 
    NUM_VIEWS {
      @Override
      public String toString() {
        return "numviews";
      }
    }
  }

  /**
   * Matches exactly and case-sensitively. Any other text, including "null" from a JSON null, gives
   * null. typeString must be non-null.
   */
  private static ItemType parseItemType(String typeString) {
    if (typeString.equals("Web Map")) {
      return ItemType.WEB_MAP;
    }
    else if (typeString.equals("Feature Collection")) {
      return ItemType.FEATURE_COLLECTION;
    }
    else {
      return null;
    }
  }
  String id;

  String itemName;

  String itemType;

  String ownerName;

  Date uploaded;

  Date modified;

  String guid;

  String name;

  String title;

  List<String> typeKeywords;

  String description;

  List<String> tags;

  String snippet;

  String thumbnailName;

  byte[] thumbnailBytes;

  String documentation;

  Envelope extent;

  SpatialReference spatialReference;

  String licenseInfo;

  String url;

  String access;

  int size;

  int numComments;

  int numRatings;

  float avgRating;

  int numViews;

  ItemType type;

  User owner;

  Catalog catalog;

  private String mcsAddress;
 
  
  /**
   * baseUrl is not used, so all fields keep their defaults.
   */
  protected Item(URL baseUrl) {
  
  }
  
  /**
   * Resets text and object fields only. size, the comment, rating and view counts, avgRating and
   * the MCS address keep their values.
   */
  public void clear() {
    thumbnailBytes = null;
    licenseInfo = null;
    id = null;
    itemName = null;
    itemType = null;
    ownerName = null;
    owner = null;
    uploaded = null;
    modified = null;
    guid = null;
    name = null;
    title = null;
    typeKeywords = null;
    description = null;
    tags = null;
    snippet = null;
    thumbnailName = null;
    thumbnailBytes = null;
    documentation = null;
    extent = null;
    spatialReference = null;
    licenseInfo = null;
    url = null;
    access = null;
    type = null;
    catalog = null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends PageableResultType> int compare(T other) {
    if (this.uploaded.before(((Item) other).uploaded)) {
      return -1;
    } else if (this.uploaded.after(((Item) other).uploaded)) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Assumes the parser sits on the item's START_OBJECT and reads up to its END_OBJECT. Unlike
   * Group it does not check the start token.
   */
  @Override
  public boolean fromJson(JsonParser jp, Filter filter, Catalog catalog) throws IOException {

    this.catalog = catalog;

    while (jp.nextToken() != JsonToken.END_OBJECT) {

      String fieldName = jp.getCurrentName();
      jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

      if (fieldName.equals("id")) {
        id = jp.getText();
      } else if (fieldName.equals("item")) {
        itemName = jp.getText();
      } else if (fieldName.equals("itemType")) {
        itemType = jp.getText();
      } else if (fieldName.equals("owner")) {
        ownerName = jp.getText();
      } else if (fieldName.equals("uploaded")) {
        
        // Accepts the date as a numeric string or a JSON integer, both in epoch milliseconds.
        // "1000" and 1000 give the same Date. A non-numeric string throws NumberFormatException,
        // and other token types leave the field unchanged.
        if(jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          uploaded = new Date(new Long(jp.getText()));
        }
        else if(jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
          uploaded = new Date(jp.getLongValue());
        }
      } else if (fieldName.equals("modified")) {
        
        if(jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          modified = new Date(new Long(jp.getText()));
        }
        else if(jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
          modified = new Date(jp.getLongValue());
        }
      } else if (fieldName.equals("guid")) {
        guid = jp.getText();
      } else if (fieldName.equals("name")) {
        name = jp.getText();
      } else if (fieldName.equals("title")) {
        title = jp.getText();
      } else if (fieldName.equals("type")) {
        type = parseItemType(jp.getText());
      } else if (fieldName.equals("typeKeywords")) {
        typeKeywords = new ArrayList<String>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          typeKeywords.add(jp.getText());
        }
      } else if (fieldName.equals("description")) {
        description = jp.getText();
      } else if (fieldName.equals("tags")) {
        tags = new ArrayList<String>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          tags.add(jp.getText());
        }
      } else if (fieldName.equals("snippet")) {
        snippet = jp.getText();
      } else if (fieldName.equals("thumbnail")) {
        thumbnailName = jp.getText();
      } else if (fieldName.equals("documentation")) {
        documentation = jp.getText();
      } else if (fieldName.equals("extent")) {
        // A JSON null reads as the text "null". Anything else must be [[xmin,ymin],[xmax,ymax]].
        // For example, [[-180,-90],[180,90]] gives Envelope(-180,-90,180,90).
        String exText = jp.getText();
        if (exText.equals("null")) {
          extent = null;
        } else {

          jp.nextToken();

          try {

            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
              jp.nextToken();
              double xmin = jp.getDoubleValue();

              jp.nextToken();
              double ymin = jp.getDoubleValue();

              // These steps follow a fixed token count: one inner array close, one open, then
              // after ymax the inner and outer closes. A pair with any other number of values
              // leaves the parser out of step with the field loop.
              jp.nextToken();
              jp.nextToken();
              jp.nextToken();
              double xmax = jp.getDoubleValue();

              jp.nextToken();
              double ymax = jp.getDoubleValue();

              jp.nextToken();
              jp.nextToken();

              extent = new Envelope(xmin, ymin, xmax, ymax);
            }
          } catch (JsonParseException e) {
            // On a parse error the extent keeps its earlier value and parsing continues.
            System.err.println("Error occurred while parsing the extent field of this Item : " + this.id);
          }
        }

      } else if (fieldName.equals("spatialReference")) {
        String srText = jp.getText();
        if (srText == null || srText.equals("null")) {
          spatialReference = null;
        } else {

          try {
            // Numeric text such as "4326" is treated as a well-known ID. Any other text is passed
            // to SpatialReference.create as a string.
            spatialReference = SpatialReference.create(Integer.parseInt(srText));
          } catch (NumberFormatException nfe) {
            try {
              spatialReference = SpatialReference.create(jp.getText());
            } catch (Exception ex) {
              System.err.println("Unable to construct spatial reference from " + jp.getText());
            }

          }
        }
      } else if (fieldName.equals("accessInformation")) {
        // Both "accessInformation" and "access" write this field, so whichever appears later in
        // the object wins.
        access = jp.getText();
      } else if (fieldName.equals("licenseInfo")) {
        licenseInfo = jp.getText();
      } else if (fieldName.equals("url")) {
        url = jp.getText();
      } else if (fieldName.equals("access")) {
        access = jp.getText();
      } else if (fieldName.equals("size")) {
        size = jp.getIntValue();
      } else if (fieldName.equals("numComments")) {
        numComments = jp.getIntValue();
      } else if (fieldName.equals("numRatings")) {
        numRatings = jp.getIntValue();
      } else if (fieldName.equals("avgRating")) {
        avgRating = jp.getFloatValue();
      } else if (fieldName.equals("numViews")) {
        numViews = jp.getIntValue();
      } else {
        jp.skipChildren();
      } 
    }
    
    // Keeps the item when there is no filter or its type equals the filter's. An unrecognised
    // type, which is null, matches only a filter whose type is null.
    if(filter == null || (type == filter.type)) {   //show All    
      return true;
    }
    
    return false;
  }

  /**
   * Returns the access restrictions of the item.
   * 
   * @return the access restrictions of the item
   */
  public String getAccess() {
    return access;
  }

  /**
   * Returns the average rating.
   * 
   * @return the average rating.
   */
  public float getAvgRating() {
    return avgRating;
  }

  /**
   * Returns the description of the item.
   * 
   * @return the description of the item.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the documentation of the item.
   * 
   * @return the documentation of the item.
   */
  public String getDocumentation() {
    return documentation;
  }

  /**
   * Returns the extent of the item.
   * 
   * @return the extent of the item.
   */
  public Envelope getExtent() {
    return extent;
  }

  /**
   * Returns the GUID.
   * 
   * @return the GUID.
   */
  public String getGuid() {
    return guid;
  }

  /**
   * Returns the id of the item.
   * 
   * @return the id of the item.
   */
  public String getId() {
    return id;
  }

  public List<String> getKeywords() {
    return typeKeywords;
  }

  /**
   * Returns the license information of the item in HTML.
   * 
   * @return the license information of the item in HTML.
   */
  public String getLicenseInfoHtml() {
    return licenseInfo;
  }

  public String getMCSAddress() {
    return mcsAddress;
  }

  /**
   * Returns the modified date.
   * 
   * @return the modified date.
   */
  public Date getModifiedDate() {
    return modified;
  }

  /**
   * Returns the name of the item.
   * 
   * @return the name of the item.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the number of comments.
   * 
   * @return the number of comments.
   */
  public int getNumComments() {
    return numComments;
  }

  /**
   * Returns the number of ratings.
   * 
   * @return the number of ratings.
   */
  public int getNumRatings() {
    return numRatings;
  }

  /**
   * Returns the number of views.
   * 
   * @return the number of views.
   */
  public int getNumViews() {
    return numViews;
  }

  /**
   * Returns the owner of the item.
   * 
   * @return the owner of the item.
   */
  public User getOwner() throws CatalogException {
    throw new CatalogException("Not implemeted yet");
  }

  /**
   * Returns the name of the owner of the item.
   * 
   * @return the name of the owner of the item.
   */
  public String getOwnerName() {
    return ownerName;
  }

  /**
   * Returns the size of item.
   * 
   * @return the size of item.
   */
  public int getSize() {
    return size;
  }

  /**
   * Returns the snippet of item.
   * 
   * @return the snippet of item.
   */
  public String getSnippet() {
    return snippet;
  }

  /**
   * Returns the spatial reference of the item.
   * 
   * @return the spatial reference of the item.
   */
  public SpatialReference getSpRef() {
    return spatialReference;
  }

  /**
   * Returns tags of item.
   * 
   * @return the tags of item.
   */
  public List<String> getTags() {
    return tags;
  }

  /**
   * Gets the thumbnail image of this Item. This is a synchronous operation to retrieve the thumbnail image of the object.
   * 
   * @return the thumnail image bytes
   */
  public byte[] getThumbnail() {
    try {
      if (thumbnailBytes == null) {
        // Example: catalog URL U, id "x" and thumbnail "t.png" give U/content/items/x/info/t.png.
        // Unlike Group, the request goes through the catalog's controller.
        String thumbnailUrl = catalog.getUrl() + "/content/items/"+ id + "/info/" + thumbnailName;        
        HashMap<String, String> qParams = new HashMap<String, String>();

        if (catalog.getUserToken() != null) {

          qParams = new HashMap<String, String>();
          qParams.put("token", catalog.getUserToken());
        }
        thumbnailBytes = PortalRequestHandler.fetchBytesWithAuth(thumbnailUrl, qParams, catalog.getController());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return this.thumbnailBytes;
  }

  /**
   * Gets the already fetched thumbnail image of this Item if it exists.
   * 
   * @return the already fetched thumbnail image of this Item if it exists. Return <code>null</code> if none exists
   */
  public byte[] getThumbnailIfExists() {
    // Never triggers a request.
    if (this.thumbnailBytes == null) {
      return null;
    } else {
      return this.thumbnailBytes;
    }
  }

  /**
   * Returns the title of item.
   * 
   * @return the title of item.
   */
  public String getTitle() {
    return title;
  }

  /**
   * This returns the type of item, either FeatureCollection or WebMap
   * 
   * @return the type of item, Return <code>null</code> if another type.
   */
  public ItemType getType() {
    return type;
  }

  public Date getUploaded() {
    return uploaded;
  }

  /**
   * Returns the URL of the item.
   * 
   * @return the URL of the item.
   */
  public URL getUrl() {
    // Returns null both when no URL was parsed and when the text is not a valid URL.
    try {
      if (this.url != null) {
        return new URL(url);
      }
    } catch (MalformedURLException ex) {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Not read from JSON; this setter is the only place the value is set.
   */
  public void setMCSAddress(String mcsAddress) {
    this.mcsAddress = mcsAddress;
  }

  /**
   * ResultCursor creates items through Class.newInstance, which needs this no-argument
   * constructor.
   */
  public Item() {
        
  }
}
