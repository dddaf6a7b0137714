package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * The StretchRenderer performs continuous stretch with minimum/maximum,
 * statistics-based, or percent-clip algorithms, as described by its
 * {@link #getStretchParameters() StretchParameters}.
 */
public class StretchRenderer implements RasterRenderer {
    private static final long serialVersionId = 1L;

    private static final String TYPE = "stretch";

    private StretchParameters stretchParameters;

    /**
     * @return a {@link StretchParameters} describing the stretch properties for the renderer.
     */
    public StretchParameters getStretchParameters() {
        return stretchParameters;
    }

    /**
     * Sets the stretch parameters
     *
     * @param stretchParameters a {@link StretchParameters} describing the stretch properties for the renderer.
     */
    public void setStretchParameters(StretchParameters stretchParameters)
    {
        this.stretchParameters = stretchParameters;
    }

    /**
     * @return JSON representation of the renderer.
     */
    @Override
    public String toJson() throws IOException
    {
        // Writes only the fields; the object braces are opened and closed around it here.
        StringWriter writer = new StringWriter();
        JsonGenerator jsonGen = GeometryJsonUtils.createGenerator(writer);

        jsonGen.writeStartObject();
        toJson(jsonGen);
        jsonGen.writeEndObject();
        jsonGen.close();

        return writer.toString();
    }

    /**
     * The internal method to serialize to JSON
     *
     * @param jsonGen The JSON generator
     */
    protected void toJson(JsonGenerator jsonGen) throws IOException
    {
        // With no stretch parameters set, the output is just the type field.
        GeometryJsonUtils.writeStringField(jsonGen, "type", TYPE);

        if (stretchParameters != null)
        {
            // The stretch fields are written flat into this renderer's object, not nested.
            stretchParameters.appendJson(jsonGen);
        }
    }
}
