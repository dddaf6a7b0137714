/*
 * Parses a task response shaped like {"success":...,
 * "error":{"code":...,"message":...,"details":...}}. The getters expose the parts of the error,
 * and succeeded reports the success flag. Parts that are missing stay null, and success defaults
 * to false.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class GeodatabaseTaskResult {

  private String _code = null;

  private String _message = null;

  private String _details = null;

  private boolean _succeeded = false;

  public static GeodatabaseTaskResult fromJson(JsonParser jp) throws IOException {
    // Returns null for a null parser or when GeometryJsonUtils.isStartObject rejects it.
    if (jp == null || !GeometryJsonUtils.isStartObject(jp))
      return null;

    GeodatabaseTaskResult info = new GeodatabaseTaskResult();
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      if ("error".equals(fieldName)) {
        // Walks the nested error object field by field, and other keys inside it are skipped
        // whole.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
          fieldName = jp.getCurrentName();
          jp.nextToken();
          if ("message".equals(fieldName)) {
            info._message = jp.getText();
          } else if ("details".equals(fieldName)) {
            // An array of details is kept as its JSON text, so ["a","b"] becomes the string
            // ["a","b"]; any other value is kept as its token text.
            info._details = jp.getCurrentToken() == JsonToken.START_ARRAY ? GeometryJsonUtils.readTree(jp).toString() : jp.getText();
          } else if ("code".equals(fieldName)) {
            info._code = jp.getText();
          } else
            jp.skipChildren();
        }
      } else if ("success".equals(fieldName)) {
        // getValueAsBoolean converts leniently, so a non-boolean value is coerced rather than
        // causing an exception.
        info._succeeded = jp.getValueAsBoolean();
      } else
        jp.skipChildren();
    }
    return info;
  }

  public String getCode() {
    return _code;
  }

  public String getDetails() {
    return _details;
  }

  public String getMessage() {
    return _message;
  }

  public boolean succeeded() {
    return _succeeded;
  }

}
