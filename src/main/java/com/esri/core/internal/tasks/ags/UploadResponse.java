/*
 * Reads the JSON reply of the upload register, part and commit steps into one value object: a
 * top-level success flag plus the fields of a nested item object. parse walks the object with a
 * streaming parser, keeps the known fields and skips the rest, and the getters expose the result.
 * Fields that are absent keep their defaults: success and committed false, date zero, and the
 * strings null.
 */
package com.esri.core.internal.tasks.ags;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * This class represents the response from an uploading request
 */
public class UploadResponse {

    /**
     * Defaults to false, so a response built without parsing, or a reply that lacks this key,
     * reads as a failure.
     */
    private boolean success = false;
    private String itemId;
    private String itemName;
    private String description;
    private long date;
    private boolean committed = false;
    private String serviceName;


    /**
     * The parser must already be positioned on the opening brace. Otherwise nothing is consumed
     * and null is returned; on success the parser is left on the matching closing brace.
     */
    public static UploadResponse parse(JsonParser jp) throws IOException {

       JsonToken token = jp.getCurrentToken();
       if (token != JsonToken.START_OBJECT) {
           return null;
       }

      UploadResponse result = new UploadResponse();

      while (jp.nextToken() != JsonToken.END_OBJECT)
      {
        String fieldName = jp.getCurrentName();
        jp.nextToken(); // Let's move to value

        // getBooleanValue needs a JSON true or false token here, and Jackson throws for a value of
        // any other type.
        if ("success".equals(fieldName)) {
            result.success = jp.getBooleanValue();
        } else if ("item".equals(fieldName)) {
            // Keys inside "item" are matched case-sensitively, so the id must arrive as "itemID".
            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    fieldName = jp.getCurrentName();
                    jp.nextToken();
                    if ("itemID".equals(fieldName)) {
                        result.itemId = jp.getText();
                    } else if ("itemName".equals(fieldName)) {
                        // An explicit JSON null leaves the string field null instead of storing
                        // the null token's text.
                        if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                            result.itemName = jp.getText();
                        }
                    } else if ("description".equals(fieldName)) {
                        if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                            result.description = jp.getText();
                        }
                    } else if ("date".equals(fieldName)) {
                        // The date is read with getLongValue, so it must be a numeric token.
                        result.date = jp.getLongValue();
                    } else if ("committed".equals(fieldName)) {
                        result.committed = jp.getBooleanValue();
                    } else if ("serviceName".equals(fieldName)) {
                        if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                            result.serviceName = jp.getText();
                        }
                    } else {
                        jp.skipChildren();
                    }
                }
            }
        } else {
            jp.skipChildren();
        }
      } // end while

      return result;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getDescription() {
        return description;
    }

    public long getDate() {
        return date;
    }

    public boolean getCommitted() {
        return committed;
    }

    public String getServiceName() {
        return serviceName;
    }
    public boolean getSuccess(){
        return success;
    }

}
