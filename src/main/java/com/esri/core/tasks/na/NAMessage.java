package com.esri.core.tasks.na;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A NAMessage describes the type and description of a condition encountered while solving a 
 * Route problem.
 */
public class NAMessage {
  /**
   * Constructor.
   * 
   * @param type
   *          Message type.
   * @param description
   *          Message text.
   */
  public NAMessage(int type, String description) {
    this.type = type;
    this.description = description;
  }

  /**
   * Default constructor.
   */
  public NAMessage() {
    description = null;
  }

  /**
   * Returns null unless the parser is at the start of an object. Fields missing from the JSON keep
   * their defaults: type 0 and description null.
   */
  public static NAMessage fromJson(JsonParser jParser) throws JsonParseException, IOException {
    if (!GeometryJsonUtils.isStartObject(jParser))
      return null;

    NAMessage msg = new NAMessage();

    // Each pass reads a field name, then moves onto its value.
    while (jParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldname = jParser.getCurrentName();

      // advance to value
      jParser.nextToken();

      if ("type".equals(fieldname)) {
        // Jackson throws here if the value is not numeric.
        msg.type = jParser.getIntValue();
      } else if ("description".equals(fieldname)) {
        msg.description = jParser.getText();
      } else {
        // Unknown fields are skipped, including nested objects or arrays, so the loop stays on
        // field names.
        jParser.skipChildren();
      }
    }

    return msg;
  }

  private int type;

  private String description;

  /**
   * Compares two <code>NAMessage</code> objects. The result is true if and only if the
   * argument is not null and is a <code>NAMessage</code> object that has the same
   * <code>Type</code> and <code>Description</code> values as this object.
   * 
   * @param obj
   *          the object to compare this <code>NAMessage</code> against.
   * @return true if the <code>NAMessage</code> are equal; false otherwise.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (NAMessage.class != obj.getClass())
      return false;
    NAMessage other = (NAMessage) obj;
    if (description == null) {
      if (other.description != null)
        return false;
    } else if (!description.equals(other.description))
      return false;
    if (type != other.type)
      return false;
    return true;
  }

  /**
   * Gets the Message description (text).
   * @return The Message description (text).
   */
  public String getDescription() {
    return description;
  }

  /**
   * Gets the Message type.
   * @return The Message type.
   */
  public int getType() {
    return type;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((description == null) ? 0 : description.hashCode());
    result = prime * result + type;
    return result;
  }

  @Override
  public String toString() {
    return "NAMessage [type=" + type + ", description=" + description + "]";
  }
}
