package com.esri.core.tasks.ags.geoprocessing;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One message of a geoprocessing job or execution: its type (for example
 * esriJobMessageTypeInformative or esriJobMessageTypeError) and its text.
 */
public class GPMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private String type;
  private String description;

  /** Reads the message object the parser is on, through its END_OBJECT. */
  public static GPMessage fromJson(JsonParser parser) throws IOException {
    GPMessage message = new GPMessage();
    if (parser.getCurrentToken() != JsonToken.START_OBJECT)
      return message;
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("type".equals(name))
        message.type = parser.getText();
      else if ("description".equals(name))
        message.description = parser.getText();
      else
        parser.skipChildren();
    }
    return message;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return type + ": " + description;
  }
}
