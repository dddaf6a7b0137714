package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * A raster renderer that colors pixel values using a colormap.
 */
public class ColormapRenderer implements RasterRenderer {
    private static final String TYPE_NAME = "colormap";
    private Colormap colormap;

    public ColormapRenderer() {}

    /**
     * Returns the colormap assigned to the renderer
     */
    public Colormap getColormap() {
        return this.colormap;
    }


    /**
     * Sets the colormap for the renderer
     * @param colormap The colormap to apply
     */
    public void setColormap(Colormap colormap) {
        this.colormap = colormap;
    }

    /**
     * Returns a string representation of the ColormapRenderer in JSON format.
     *
     * @return The JSON string.
     */
    @Override
    public String toJson() throws IOException {
        StringWriter symbolWriter = new StringWriter();
        JsonGenerator gen = GeometryJsonUtils.createGenerator(symbolWriter);
        gen.writeStartObject();
        toJson(gen);
        gen.writeEndObject();
        gen.close();
        return symbolWriter.toString();
    }

    /**
     * ColormapRenderer constructor.
     *
     * @param colormap The colormap to apply
     */
    public ColormapRenderer(Colormap colormap) {
        this.colormap = colormap;
    }

    protected void toJson(JsonGenerator gen) throws IOException {
        // The type is written even without a colormap, so the output is always a typed object.
        GeometryJsonUtils.writeStringField(gen, "type", TYPE_NAME);
        // The colormap writes its arrays into this same object rather than into a nested one.
        if(this.colormap != null)
            this.colormap.toJson(gen);
    }
}
