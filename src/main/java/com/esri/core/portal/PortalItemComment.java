package com.esri.core.portal;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This is a container for a portal item's comment.
 */
public class PortalItemComment {
  /**
   * The id of this PortalItemComment.
   */
  private String commentId;
  /**
   * The owner of this PortalItemComment.
   */
  private String owner;
  /**
   * The creation of this PortalItemComment.
   */
  private long created;
  /**
   * The comment of this PortalItemComment.
   */
  private String comment;

  /**
   * Creates an empty PortalItemComment object.
   */
  PortalItemComment() {

  }

  /**
   * create PortalItemComment by parsing JSON object.
   *
   * @param parser
   *          JsonParser instance to use.
   * @return PortalItemComment parsed from JSON object.
   */
  public static PortalItemComment fromJson(JsonParser parser) throws IOException {
    // determine if starts with "{" or not
    if (!GeometryJsonUtils.isStartObject(parser)) {
      // Returns null when the parser is not on a "{"; callers must handle a null comment.
      return null;
    }

    // create an empty PortalItemComment object
    PortalItemComment pComment = new PortalItemComment();

    // Stays enabled on the caller's parser and lets comment text contain raw control characters.
    // Non-numeric numbers are not enabled here.
    parser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);

    // Each branch must end on the value's last token so the next call reads the next field name or
    // the closing "}".
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      if (name.equals("owner")) {
        pComment.owner = parser.getText();
      } else if (name.equals("id")) {
        pComment.commentId = parser.getText();
      } else if (name.equals("comment")) {
        pComment.comment = parser.getText();
      } else if (name.equals("created")) {
        // Read as a long; a value that is not numeric fails here instead of being skipped.
        pComment.created = parser.getLongValue();
      } else {
        // skip this field
        parser.skipChildren();
      }
    }
    return pComment;
  }

  /**
   * Compares this item with a given object to see whether they have the same
   * field values.
   *
   * @param obj
   *          Other object to compare to.
   * @return True if they have the same field values, false if not.
   */
  @Override
  public boolean equals(Object obj) {
    // Compares all four fields, the same set that hashCode uses.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof PortalItemComment)) {
      return false;
    }
    PortalItemComment other = (PortalItemComment) obj;
    if (comment == null) {
      if (other.comment != null) {
        return false;
      }
    } else if (!comment.equals(other.comment)) {
      return false;
    }
    if (commentId == null) {
      if (other.commentId != null) {
        return false;
      }
    } else if (!commentId.equals(other.commentId)) {
      return false;
    }
    if (created != other.created) {
      return false;
    }
    if (owner == null) {
      if (other.owner != null) {
        return false;
      }
    } else if (!owner.equals(other.owner)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the comment.
   *
   * @return The comment as a String.
   */
  public String getComment() {
    return comment;
  }

  /**
   * Gets the id.
   *
   * @return The comment's id.
   */
  public String getCommentId() {
    return commentId;
  }

  /**
   * Gets the time of when it's created.
   *
   * @return The creation time.
   */
  public long getCreated() {
    return created;
  }

  /**
   * Returns the owner.
   *
   * @return The user name of the owner.
   */
  public String getOwner() {
    return owner;
  }

  /**
   * Keep the field set in step with equals so equal comments hash alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((comment == null) ? 0 : comment.hashCode());
    result = prime * result + ((commentId == null) ? 0 : commentId.hashCode());
    // Folds the long's high and low halves together, as in PortalItem.
    result = prime * result + (int) (created ^ (created >>> 32));
    result = prime * result + ((owner == null) ? 0 : owner.hashCode());
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return "PortalItemComment [owner=" + owner + ", commentId=" + commentId + ", comment="
        + comment + ", created=" + created + "]";
  }
}
