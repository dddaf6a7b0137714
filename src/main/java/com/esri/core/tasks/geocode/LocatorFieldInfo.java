/*
 * Builds a description of one locator field (name, alias, type, required flag) by reading a JSON
 * object, then exposes it read-only through public getters; package-private setters let code in
 * the same package fill or change it without JSON.
 */
package com.esri.core.tasks.geocode;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Defines the description of the fields in an input record or list of fields in
 * the output record.
 * 
 */
public class LocatorFieldInfo {

    private String name = null;
    private boolean required;
    private String type = null;
    private String alias = null;

    /**
     * Expects the parser to sit on the object's opening brace, or throws EsriServiceException;
     * keys absent from the object leave name, alias and type null and required false.
     */
    static LocatorFieldInfo fromJson(JsonParser jsonParser) throws IOException {
        if (!GeometryJsonUtils.isStartObject(jsonParser)) {
            throw new EsriServiceException("This response cannot be parsed.");
        }
        LocatorFieldInfo info = new LocatorFieldInfo();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = jsonParser.getCurrentName();
            // Moves from the key to its value so the getters below read the value, not the key
            // name.
            jsonParser.nextToken();
            if ("name".equals(currentName)) {
                info.name = jsonParser.getText();
            } else if ("alias".equals(currentName)) {
                info.alias = jsonParser.getText();
            } else if ("required".equals(currentName)) {
                info.required = jsonParser.getBooleanValue();
            } else if ("type".equals(currentName)) {
                info.type = jsonParser.getText();
            } else {
                // Skips a whole nested object or array under an unknown key, so its inner
                // END_OBJECT cannot end this loop early.
                jsonParser.skipChildren();
            }
        }
        return info;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    void setName(String name) {
        this.name = name;
    }

    void setRequired(boolean required) {
        this.required = required;
    }

    void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LocatorFieldInfo [alias=" + alias + ", name=" + name + ", required=" + required + ", type=" + type
                + "]";
    }

}
