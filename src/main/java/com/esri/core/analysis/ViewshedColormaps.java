/*
 * Copies colors from a colormap renderer onto a Viewshed, matched by pixel value.
 */
package com.esri.core.analysis;

import com.esri.core.renderer.Colormap;
import com.esri.core.renderer.ColormapRenderer;

public class ViewshedColormaps {
	// Pixel value 1 is visible, 0 is not visible and -1 is no data.
	public static void applyColormap(Viewshed ivs, ColormapRenderer icr)
	{
		long handle = ivs.getId();
		// Nothing is set when the renderer or its colormap is null, or when the viewshed is
		// disposed.
		if ((icr != null) && (icr.getColormap() != null) && (handle != 0)) {
			for (Colormap.UniqueValue uv : icr.getColormap().getUniqueValues()) {
				if (uv != null) {
					int v = uv.getPixelValue();
					int c = uv.getColor();
					// Values other than 1, 0 and -1 are ignored; a repeated value sends its last
					// color last.
					if (v == 1) {
						ivs.nativeSetVisibleColor(handle, c);
					} else if (v == 0) {
						ivs.nativeSetNonVisibleColor(handle, c);
					} else if (v == -1) {
						ivs.nativeSetNoDataColor(handle, c);
					}
				}
			}
		}
	}
}
