package com.esri.core.io;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * EsriServiceException class. Retrieve error message and code.
 */
public class EsriServiceException extends RuntimeException {

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   *  Error message
   */
  String message;
  
  /**
   * Error code
   */
  int code;

  /**
   * Constructor. Not instantiated directly.
   */
  EsriServiceException() {
  }

  /**
   * Creates an exception from a Geotrigger JSON error response.
   * To find out more about an error, use the getCode() and getMessage() methods.
   * 
   * @param msg
   *        the error message to analyze.
   * @return EsriServiceException object. To get the message and error code, use the 
   *         getMessage() and getCode() methods. 
   */
  public static EsriServiceException fromGeotriggerJson(String msg) {
    // Sets code 498 if the text contains "code":498 with no spaces, and 400 otherwise. Every
    // "message": value is collected and joined with "; ". For example, "message":"Bad id" adds
    // "Bad id; ". With no such key the message is an empty string. msg must not be null.
    EsriServiceException ese = new EsriServiceException();

    if (msg.contains("\"code\":498")) {
      ese.code = 498;
    } else {
      ese.code = 400;
    }

    String value = "";
    String key = "\"message\":";
    String message = "";

    int n = msg.indexOf(key);
    while (n > 0) {
      // The value starts just after the key, at its opening quote, and runs to the next quote
      // after that. The quotes are then removed.
      value = msg.substring(n + key.length(), msg.indexOf("\"", n + key.length() + 1));
      value = value.replaceAll("\"", "");
      message += value + "; ";
      // Searching resumes past the current key so the same key is not found again.
      n = msg.indexOf(key, n + key.length() + 1);
    }

    ese.message = message;

    return ese;
  }

  /**
   * Creates an exception from an error object in a REST response.
   * To find out more about an error, use the getCode() and getMessage() methods.
   * 
   * @param parser
   *        A JSON parser object
   * @return EsriServiceException object, or null if the parser is not at the start of an object. To get the
   *         message and error code, use the getMessage() and getCode() methods. 
   */
  public static EsriServiceException fromJson(JsonParser parser) {
    try {
      // Returns null instead of throwing when the parser is not at the start of an object.
      if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
        return null;
      }

      EsriServiceException ese = new EsriServiceException();
      while (parser.nextToken() != JsonToken.END_OBJECT) {
        String name = parser.getCurrentName();
        // Moves from the field name to its value.
        parser.nextToken();
        if ("code".equals(name)) {
          ese.code = parser.getIntValue();
        } else if ("message".equals(name)) {
          ese.message = parser.getText();
        } else if ("details".equals(name)) {
          // Each details entry is appended on its own line to whatever message holds at this
          // point, so the order of the fields in the object affects the result.
          if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            ese.message += "\n";
            while (parser.nextToken() != JsonToken.END_ARRAY) {
              ese.message += parser.getText() + "\n";
            }
          }
        } else if (!"error".equals(name)) {
          // The "error" wrapper is entered, so its fields are read; other values are skipped whole.
          parser.skipChildren();
        }
      }
      return ese;
    } catch (Exception e) {
      // Parser failures are rethrown as unchecked exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the error code.
   * 
   * @return An integer representing the error code.
   */
  public int getCode() {
    return code;
  }

  @Override
  public String getMessage() {
    // Returns the field rather than the superclass message. Instances made by the factory methods
    // only have the field set.
    return message;
  }

  /**
   * Constructor. Creates an EsriServiceException object based on an error message.
   * To find out more about an error, use the getCode() and getMessage() methods.
   *
   * @param message
   *        the error message to use.
   */
  public EsriServiceException(String message) {
    super(message);
    this.message = message;
  }

  /**
   * Constructor. Creates an EsriServiceException object based on an error message and an error code.
   * 
   * @param code
   *        the error code to use
   * @param message
   *        the error message to use
   */
  public EsriServiceException(int code, String message) {
    super(message);
    this.message = message;
    this.code = code;
  }
  
  
}
