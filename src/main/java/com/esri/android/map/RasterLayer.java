package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.analysis.Viewshed;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.map.AnalysisLayerInternal;
import com.esri.core.internal.map.RasterLayerInternal;
import com.esri.core.io.UserCredentials;
import com.esri.core.raster.FileRasterSource;
import com.esri.core.raster.FunctionRasterSource;
import com.esri.core.raster.RasterSource;
import com.esri.core.renderer.ColormapRenderer;
import com.esri.core.renderer.RasterRenderer;

/**
 * The RasterLayer represents a layer that is drawn by some raster provider. A
 * Raster mean any source of grid-based data like aerial imagery, gridded or
 * imagery data from mobile geodatabases, etc.
 */
public class RasterLayer extends Layer {

	/**
	 * True only when initLayer bound a FunctionRasterSource. Brightness, contrast and gamma calls
	 * then log a warning and return NaN or do nothing, and setRenderer accepts only a
	 * ColormapRenderer.
	 */
	private boolean functionSource = false;
	private RasterRenderer renderer;
	private RasterSource rasterSource;

	/**
	 * rasterSource must be assigned before initLayer(), because initLayer picks how to create and
	 * bind the native handle from the source's type.
	 */
	public RasterLayer(RasterSource rasterSource) {
		super(false);
		this.rasterSource = rasterSource;
		initLayer();
	}

	@Override
	protected long create() {
		return RasterLayerInternal.createLayer(this);
	}

	/**
	 * Returns the brightness of the layer's imagery.
	 * 
	 * @return The brightness of the layer's imagery.
	 */
	public float getBrightness() {
		if (functionSource) {
			Log.w("ArcGIS",
					"Method getBrightness() is not yet supported for FunctionRasterSource.");
			return Float.NaN;
		}

		return RasterLayerInternal.getBrightness(nativeHandle);
	}

	/**
	 * Returns the contrast of the layer's imagery.
	 * 
	 * @return The contrast of the layer's imagery.
	 */
	public float getContrast() {
		if (functionSource) {
			Log.w("ArcGIS",
					"Method getContrast() is not yet supported for FunctionRasterSource.");
			return Float.NaN;
		}

		return RasterLayerInternal.getContrast(nativeHandle);
	}

	/**
	 * Returns the full extent in which the RasterLayer can provide data in its
	 * coordinate system.
	 */
	@Override
	public Envelope getFullExtent() {
		return super.getFullExtent();
	}

	/**
	 * Returns the gamma of the layer's imagery.
	 * 
	 * @return The gamma of the layer's imagery.
	 */
	public float getGamma() {
		if (functionSource) {
			Log.w("ArcGIS",
					"Method getGamma() is not yet supported for FunctionRasterSource.");
			return Float.NaN;
		}

		return RasterLayerInternal.getGamma(nativeHandle);
	}

	/**
	 * Returns the RasterSource that this layer is based on.
	 */
	public RasterSource getRasterSource() {
		return rasterSource;
	}

	/**
	 * Returns the renderer currently associated with this RasterLayer.
	 */
	public RasterRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void initLayer() {
		try {
			if (rasterSource instanceof FileRasterSource) {
				// A handle is created only when none exists yet, so a repeated initLayer binds the
				// file source to the same handle.
				if (nativeHandle == 0) {
					nativeHandle = create();
				}
				FileRasterSource fileSource = (FileRasterSource) rasterSource;
				RasterLayerInternal.bindFileSource(nativeHandle,
						fileSource.getId());

			} else if (rasterSource instanceof FunctionRasterSource) {
				functionSource = true;

				if (nativeHandle == 0) {
					nativeHandle = AnalysisLayerInternal.createLayer();
				}

				FunctionRasterSource funcSource = (FunctionRasterSource) rasterSource;
				AnalysisLayerInternal.setAnalysisFunction(nativeHandle,
						funcSource.getId());
			}

			// A source that is neither a FileRasterSource nor a FunctionRasterSource leaves a zero
			// handle here and falls into the error branch.
			if (nativeHandle != 0) {
				SpatialReference defaultSRWebMecator = null;

				if (!functionSource) {
					defaultSRWebMecator = SpatialReference.create(RasterLayerInternal
							.getSpatialReference(nativeHandle));
				} else {
					// Function sources get WGS84 as the default spatial reference only if the
					// native check accepts it; otherwise null is passed on.
					boolean b = AnalysisLayerInternal.checkSpatialReference(nativeHandle, SpatialReference.WKID_WGS84);
					if (b)
						defaultSRWebMecator = SpatialReference.create(SpatialReference.WKID_WGS84);
				}

				setDefaultSpatialReference(defaultSRWebMecator);
				// The extent is read only after the default spatial reference is set, then stored
				// as the layer's full extent.
				Envelope env = getFullExtent();
				setFullExtent(env);
				changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
			} else {
				Log.e("ArcGIS", "Could not access the raster source.");
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1009));
			}
		} catch (Exception e) {
			Log.e("ArcGIS", "Could not access the raster source.", e);
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1009));
		}
	}

	/**
	 * @param cred
	 *            The credentials to reset for the layer.
	 */
	@Override
	public void reinitializeLayer(UserCredentials cred) {
		super.reinitializeLayer(cred);
	}

	/**
	 * Sets the brightness of the layer's imagery.
	 * 
	 * @param brightness
	 *            The brightness value.
	 */
	public void setBrightness(float brightness) {
		if (functionSource) {
			Log.w("ArcGIS",
					"Method setBrightness(float) is not yet supported for FunctionRasterSource.");
			return;
		}

		RasterLayerInternal.setBrightness(nativeHandle, brightness);
	}

	/**
	 * Sets the contrast of the layer's imagery.
	 * 
	 * @param contrast
	 *            The contrast value.
	 */
	public void setContrast(float contrast) {
		if (functionSource) {
			Log.w("ArcGIS",
					"Method setContrast(float) is not yet supported for FunctionRasterSource.");
			return;
		}

		RasterLayerInternal.setContrast(nativeHandle, contrast);
	}

	/**
	 * Sets the gamma adjustment of the layer's imagery.
	 * 
	 * @param gamma
	 *            The gamma value.
	 */
	public void setGamma(float gamma) {
		if (functionSource) {
			Log.w("ArcGIS",
					"Method setGamma(float) is not yet supported for FunctionRasterSource.");
			return;
		}

		RasterLayerInternal.setGamma(nativeHandle, gamma);
	}

	/**
	 * Sets the renderer for the RasterLayer to use.
	 * 
	 * @param renderer
	 *            The RasterRenderer to use with this RasterLayer.
	 */
	public void setRenderer(RasterRenderer renderer) {
		if (functionSource) {
			// This assumes the last function in the source is a Viewshed; any other type throws
			// ClassCastException. Non-colormap renderers are ignored, and the stored renderer
			// stays unchanged.
			if (renderer instanceof ColormapRenderer) {
				FunctionRasterSource frs = (FunctionRasterSource) rasterSource;
				com.esri.core.analysis.ViewshedColormaps.applyColormap(
						(Viewshed) frs.getFunctions().getLast(),
						(ColormapRenderer) renderer);
				this.renderer = renderer;
			} else {
				Log.w("ArcGIS",
						"Method setRenderer(RasterRenderer) is not yet supported for FunctionRasterSource.");
			}
			return;
		}

		// The field is updated only after the native call, so getRenderer reflects what was
		// applied.
		RasterLayerInternal.setRenderer(nativeHandle, renderer);
		this.renderer = renderer;
	}
}
