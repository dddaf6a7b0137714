package com.esri.core.renderer;

import java.io.IOException;

/**
 * The interface for renderers of raster image data.
 *
 */
public interface RasterRenderer {

    /**
     * Gets JSON representation of renderer object
     * @return JSON representation of renderer object
     */
    public String toJson() throws IOException;
}
