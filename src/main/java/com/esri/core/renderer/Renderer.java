package com.esri.core.renderer;

import com.esri.core.map.Feature;
import com.esri.core.symbol.Symbol;

import java.io.Serializable;

/**
 * The interface that represents a renderer for visual properties of features.
 */
public interface Renderer extends Serializable
{
    /**
     * Returns the symbol used to draw the given feature.
     */
    public Symbol getSymbol(Feature feature);
    public String toJson() throws Exception;
}
