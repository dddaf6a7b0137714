package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.popup.PopupLayer;
import com.esri.core.map.Feature;

/**
 * Base class of tiled layers.
 */
abstract public class TiledLayer extends Layer implements PopupLayer {

	// for DPI > Max DPI, use maxDPI for drawing tiles
	static float maxRenderDpi = 192f;

	/**
	 * Kept within [1.0, 2.0] by setBufferExpansionFactor; 1.0 until it is set.
	 */
	protected float bufferExpansionFactor = 1.0f;

	public TiledLayer(boolean fullSpecification) {
		super(fullSpecification);
	}

	public TiledLayer(String url, boolean fullSpecification) {
		super(fullSpecification);
		setUrl(url);
	}

	/**
	 * Removes tiles and resets the tile counter. The tiles will be reloaded
	 * next.
	 */
	public void clearTiles() {
		if (nativeHandle != 0)
			clearTiles(nativeHandle);

	}

	/**
	 * Returns the canonical array index of the current scale level whose scale
	 * is closest to the scale that the map is currently at.
	 * 
	 * @return An integer that represents the current scale level.
	 */
	public int getCurrentLevel() {
		// -1 means there is no native handle or the layer is not attached to a map.
		int currentTileLevel = -1;
		if (nativeHandle != 0 && mapSurface != null) {
			currentTileLevel = nativeComputeLOD(nativeHandle, mapSurface.nativeMap);
		}
		return currentTileLevel;
	}

	/**
	 * Returns the brightness of the layer's imagery.
	 * 
	 * @return float The brightness of the layer's imagery.
	 */
	public float getBrightness() {
		// NaN is returned when there is no native handle; getContrast and getGamma do the same.
		float brightness = Float.NaN;
		if (nativeHandle != 0)
			brightness = nativeGetBrightness(nativeHandle);
		return brightness;
	}

	public float getBufferExpansionFactor() {
	    return bufferExpansionFactor;
	}

	/**
	 * Returns the contrast of the layer's imagery.
	 * 
	 * @return float The contrast of the layer's imagery.
	 */
	public float getContrast() {
		float contrast = Float.NaN;
		if (nativeHandle != 0)
			contrast = nativeGetContrast(nativeHandle);
		return contrast;
	}

	/**
	 * Returns the gamma of the layer's imagery.
	 * 
	 * @return float The gamma of the layer's imagery.
	 */
	public float getGamma() {
		float gamma = Float.NaN;
		if (nativeHandle != 0)
			gamma = nativeGetGamma(nativeHandle);
		return gamma;
	}


	/**
	 * There is no zero-handle check here, so the native handle must exist before calling.
	 */
	public boolean isBufferEnabled() {
        return nativeIsBufferEnabled(nativeHandle);
	}

	/**
	 * Features of tiled layers are never editable, deletable or movable through popups.
	 */
	@Override
	public boolean isPopupAllowGeometryUpdate(Feature feature) {
		return false;
	}

	@Override
	public boolean isPopupDeletable(Feature feature) {
		return false;
	}

	/**
	 * Always returns false.
	 * 
	 * @return false
	 */
	@Override
	public boolean isPopupEditable(Feature feature) {
		return false;
	}

	/**
	 * Removes tiles and resets the tile counter. The tiles will be reloaded
	 * next.
	 */
	native void clearTiles(long handle);

	/**
	 * @param handle
	 *            a c++ pointer which point to a entity in the c++ world.
	 * @param mapHandle
	 *            the native handle of the map.
	 */
	native int nativeComputeLOD(long handle, long mapHandle);

	/**
	 * Returns the brightness of the layer's imagery.
	 * 
	 * @return float The brightness of the layer's imagery.
	 */
	native float nativeGetBrightness(long ptr);

	native float nativeGetContrast(long ptr);

	/**
	 * Returns the gamma of the layer's imagery.
	 * 
	 * @return float The gamma of the layer's imagery.
	 */
	native float nativeGetGamma(long ptr);

	native boolean nativeIsBufferEnabled(long handle);

	/**
	 * Sets the brightness of the layer's imagery.
	 */
	native void nativeSetBrightness(long handle, float brightness);

	native void nativeSetBufferEnabled(long handle, boolean enabled);
	native void nativeSetBufferExpansionFactor(long handle, float factor);

	/**
	 * Sets the contrast of the layer's imagery.
	 */
	native void nativeSetContrast(long handle, float contrast);

	/**
	 * Sets the gamma adjustment of the layer's imagery.
	 */
	native void nativeSetGamma(long handle, float gamma);

	/**
	 * Sets the brightness of the layer's imagery.
	 * 
	 * @param brightness
	 *            The brightness value.
	 */
	public void setBrightness(float brightness) {
		if (nativeHandle != 0)
			nativeSetBrightness(nativeHandle, brightness);
	}

	public void setBufferEnabled(boolean enabled) {
	    nativeSetBufferEnabled(nativeHandle, enabled);
	}
	/**
	 * Out-of-range values are clamped to the nearest bound: 3.5 becomes 2.0 and 0.5 becomes 1.0.
	 * NaN fails both comparisons and becomes 1.0.
	 */
	public void setBufferExpansionFactor(float bufferFactor) {
	    if (!(bufferFactor >= 1.0f && bufferFactor <= 2.0f)) {
	        this.bufferExpansionFactor = (bufferFactor > 2.0f ? 2.0f : 1.0f);
	        Log.w("ArcGIS", "buffer factor is not valid, it is reset as " + this.bufferExpansionFactor);
	    } else {
	        this.bufferExpansionFactor = bufferFactor;
	    }
	    // The native side receives the clamped value, not the argument. There is no zero-handle
	    // check.
	    nativeSetBufferExpansionFactor(nativeHandle, this.bufferExpansionFactor);
    }

	/**
	 * Sets the contrast of the layer's imagery.
	 * 
	 * @param contrast
	 *            The contrast value.
	 */
	public void setContrast(float contrast) {
		if (nativeHandle != 0)
			nativeSetContrast(nativeHandle, contrast);
	}

	/**
	 * Sets the gamma adjustment of the layer's imagery.
	 * 
	 * @param gamma
	 *            The gamma value.
	 */
	public void setGamma(float gamma) {
		if (nativeHandle != 0)
			nativeSetGamma(nativeHandle, gamma);
	}

	/**
	 * Sets whether the Native Spatial Reference should be used when rendering
	 * the layer.
	 *
	 * @param useNative
	 *            boolean to indicate whether to use the Native Spatial
	 *            Reference.
	 */
	@Override
	public void setRenderNativeResolution(boolean useNative) {
	    super.setRenderNativeResolution(useNative);

	    // When getDpi() returns 0 the render DPI is left unchanged. Without native resolution, a
	    // 320 DPI screen renders at 192 and a 160 DPI screen at 160.
	    if (getDpi() != 0) {
            float nativeDPI = getDpi();

            if (useNative) {
                setRenderPixelsPerInch(nativeDPI);
            }
            else {
                // use maxRenderDpi as upper limit
                if (nativeDPI >= maxRenderDpi)
                    setRenderPixelsPerInch(maxRenderDpi);
                else
                    setRenderPixelsPerInch(nativeDPI);
            }
	    }
	}
}
