package com.esri.core.tasks.ags.find;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * A collection of information about the features returned by the <code>
 * FindTask</code>. Each <code>FindResult</code> contains a geometry feature and its attributes.
 */
public class FindResult {

    private int _layerId;

    private String _layerName;

    private String _displayFieldName;

    private String _foundFieldName;

    private String _value;

    private Map<String, Object> _attributes;

    private Geometry.Type _geometryType;

    private Geometry _geometry;

    /**
     * Expects the parser to sit on the start of the result object, otherwise it returns null. On
     * return, the parser sits on the matching end token.
     */
    public static FindResult fromJson(final JsonParser jp) throws IOException {

        if (!GeometryJsonUtils.isStartObject(jp)) {
            return null;
        }

        String fieldName;
        final FindResult asr = new FindResult();

        while (jp.nextToken() != JsonToken.END_OBJECT) {

            fieldName = jp.getCurrentName();

            // Moves from the field name to its value before the value is read.
            jp.nextToken();

            if ("layerId".equals(fieldName)) {

                // Stays 0 when the field is missing.
                asr._layerId = jp.getIntValue();

            } else if ("layerName".equals(fieldName)) {

                asr._layerName = jp.getText();

            } else if ("displayFieldName".equals(fieldName)) {

                asr._displayFieldName = jp.getText();

            } else if ("foundFieldName".equals(fieldName)) {

                asr._foundFieldName = jp.getText();

            } else if ("value".equals(fieldName)) {
                asr._value = jp.getText();
            }

            else if ("attributes".equals(fieldName)) {

                // A new map is made for each attributes entry, so a repeated key keeps only the
                // last one.
                asr._attributes = new HashMap<String, Object>();
                GeometryJsonUtils.readAttributes(jp, asr._attributes);

            } else if ("geometryType".equals(fieldName)) {

                asr._geometryType = GeometryJsonUtils.geometryTypeFromName(jp.getText());

            } else if ("geometry".equals(fieldName)) {

                // Reads the whole geometry value, so the loop goes on at the next field.
                asr._geometry = GeometryJsonUtils.readGeometry(jp);

            } else {

                // Unknown fields are skipped together with any nested objects or arrays, which
                // keeps the loop in step with the object's fields.
                jp.skipChildren();

            }

        }

        return asr;
    }

    /**
     * Get the attributes associated with the feature. Key-value pair where the
     * key is the attribute name and the value is the corresponding field value.
     * 
     * @return the attributes.
     */
    public Map<String, Object> getAttributes() {
        return this._attributes;
    }

    /**
     * Get the name of the field used to display this feature.
     * 
     * @return the displayFieldName.
     */
    public String getDisplayFieldName() {
        return this._displayFieldName;
    }

    /**
     * Get the name of the field that was searched to find this feature.
     * 
     * @return the foundFieldName.
     */
    public String getFoundFieldName() {
        return this._foundFieldName;
    }

    /**
     * Get the geometry of the found feature.
     * 
     * @return the geometry.
     */
    public Geometry getGeometry() {
        return this._geometry;
    }

    /**
     * Get the geometry type of the feature.
     * 
     * @return the geometryType.
     */
    public Geometry.Type getGeometryType() {
        return this._geometryType;
    }

    /**
     * Get the map service layer ID of the layer containing this feature.
     * 
     * @return the layerId.
     */
    public int getLayerId() {
        return this._layerId;
    }

    /**
     * Get the name of the layer containing this feature.
     * 
     * @return the layerName.
     */
    public String getLayerName() {
        return this._layerName;
    }

    /**
     * Get the attribute value.
     * 
     * @return the value.
     */
    public String getValue() {
        return this._value;
    }

    @Override
    public String toString() {
        return "FindResult [_layerId=" + this._layerId + ", _layerName=" + this._layerName + ", _displayFieldName="
                + this._displayFieldName + ", _foundFieldName=" + this._foundFieldName + ", _value=" + this._value
                + ", _attributes=" + this._attributes + ", _geometryType=" + this._geometryType + ", _geometry="
                + this._geometry + "]";
    }

}
