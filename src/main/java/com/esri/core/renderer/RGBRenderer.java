package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;
import java.util.Arrays;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * Renders red, green, and blue bands of an image service to a 24-bit RGB color.
 */
public class RGBRenderer implements RasterRenderer {
    /**
     * A copy is returned so callers cannot change the renderer's band order through the array they
     * receive.
     */
    private static final long serialVersionId = -1034759416674605085L;

    private static final String TYPE = "rgb";

    private StretchParameters stretchParameters = null;

    private int[] bandIds = new int[0];

    /**
     * @return a copy of the band ids in the display order of R G B.
     */
    public int[] getBandIds() {
        return Arrays.copyOf(bandIds, bandIds.length);
    }

    /**
     * @return a {@link StretchParameters} describing the stretch properties for the renderer.
     */
    public StretchParameters getStretchParameters() {
        return stretchParameters;
    }

    /**
     * Sets the band ids in the RGB display order
     *
     * @param bandIds  a non-null number array
     */
    public void setBandIds(int[] bandIds)
    {
        if (bandIds == null)
        {
            throw new IllegalArgumentException("Input bandIds cannot be null.");
        }

        // The input is copied, so later changes to the caller's array do not affect this renderer.
        // An empty array is accepted.
        this.bandIds = Arrays.copyOf(bandIds, bandIds.length);
    }

    /**
     * Sets the stretch parameters
     *
     * @param stretchParameters  stretch parameters, can be null.
     */
    public void setStretchParameters(StretchParameters stretchParameters) {
        this.stretchParameters = stretchParameters;
    }

    /**
     * @return JSON representation of the renderer.
     */
    @Override
    public String toJson() throws IOException
    {
        StringWriter writer = new StringWriter();
        JsonGenerator jsonGen = GeometryJsonUtils.createGenerator(writer);

        jsonGen.writeStartObject();
        // Writes only the fields; the object braces are opened and closed around it here.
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
        GeometryJsonUtils.writeStringField(jsonGen, "type", TYPE);

        int bandIdLen = bandIds == null ? 0 : bandIds.length;
        // An empty band list leaves out "bandIds" entirely instead of writing an empty array.
        if (bandIdLen > 0)
        {
            GeometryJsonUtils.writeIntArrayField(jsonGen, "bandIds", bandIds);
        }

        if (stretchParameters != null)
        {
            // The stretch fields are written flat into this same object, not as a nested object.
            stretchParameters.appendJson(jsonGen);
        }
    }
}
