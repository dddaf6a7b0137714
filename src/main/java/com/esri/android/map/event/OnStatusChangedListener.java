package com.esri.android.map.event;

import com.esri.core.io.EsriErrorCode;
import com.esri.core.io.EsriSecurityException;

import java.io.Serializable;

/**
 * 
 * The call back interface definition for responding to status changes.
 * 
 */
public interface OnStatusChangedListener extends Serializable {

	/**
	 * Called by the MapView and its layers when their status changes; source is the MapView or
	 * the layer.
	 */
	void onStatusChanged(Object source, STATUS status);

	public static enum STATUS {
		INITIALIZED(0), LAYER_LOADED(1), LAYER_LOADING_FAILED(2), INITIALIZATION_FAILED(
				-1000);

		final int value;
		EsriErrorCode error = null;

		/**
		 * Only negative values get an error. Above -10000 it is a status exception, below -10000 a
		 * security exception, and exactly -10000 leaves it null. Of the constants, only
		 * INITIALIZATION_FAILED (-1000) gets one.
		 */
		STATUS(int v) {
			this.value = v;

			if (value < 0) {
				if (value > -10000) {
					// status error codes lie above -10000, security error codes below
					this.error = new EsriStatusException(value);
				} else if (value < -10000) {
					this.error = new EsriSecurityException(value);
				}
			}
		}

		public static STATUS fromInt(int v) {
			switch (v) {
			case 0:
				return INITIALIZED;
			case 1:
				return LAYER_LOADED;
			case 2:
				return LAYER_LOADING_FAILED;

			default:
				if (v < 0) {
					// Every negative code maps to this one shared enum constant, so both -1004 and
					// -20000 return it. Setting error here replaces the error that every holder of
					// INITIALIZATION_FAILED sees.
					STATUS s = INITIALIZATION_FAILED;
					if (v > -10000) {
						// status error codes lie above -10000, security error codes below
						s.error = new EsriStatusException(v);
					} else if (v < -10000) {
						s.error = new EsriSecurityException(v);
					} else {
						s.error = null;
					}
					return s;
				}
			}

			// Positive codes other than 1 and 2 map to null.
			return null;
		}

		/**
		 * Get the (optional) detailed error code if there is an exception. The
		 * exception may either be an {@link EsriStatusException
		 * EsriStatusException} or an
		 * {@link EsriSecurityException EsriSecurityException} that
		 * helps identifying the reason for exception/failure.
		 * 
		 * @return error
		 */
		public EsriErrorCode getError() {
			return error;
		}

		/**
		 * Get the set value for this status.
		 * 
		 * @return value
		 */
		public int getValue() {
			// For INITIALIZATION_FAILED the value comes from the attached error. After
			// fromInt(-1004) this returns -1004 rather than -1000.
			if (error != null && this == INITIALIZATION_FAILED) {
				if (error instanceof EsriStatusException) {
					return ((EsriStatusException) error).code;
				} else {
					// EsriSecurityException.getCode()
					return ((EsriSecurityException) error).getCode();
				}
			} else {
				return value;
			}
		}

		/**
		 * Construct a STATUS object from the given Status code with given error details.
		 * 
		 * @param v
		 *            the status code
		 * @param error
		 *            the error details
		 * @return the status with the given error attached
		 */
		public static STATUS fromInt(int v, EsriErrorCode error) {
			// The supplied error replaces whatever fromInt(v) attached, even when the supplied
			// error is null.
			STATUS statusCode = fromInt(v);
			if (statusCode != null) {
				statusCode.error = error;
			}
			return statusCode;
		}
	}

	/**
	 * This is the exception class for all status handling errors.
	 */
	public static class EsriStatusException extends Exception implements
			EsriErrorCode {

		private static final long serialVersionUID = 1L;

		/**
		 * Codes are grouped by thousands: -1000s for layers, -2000s for the MapView, -3000s for
		 * web maps and layer loading, and -4000s for URLs and spatial references.
		 */
		public static final int INIT_FAILED = -1000;
		public static final int INIT_FAILED_ARCGIS_TILE_LAYER = -1001;
		public static final int INIT_FAILED_ARCGIS_DYNAMIC_LAYER = -1002;
		public static final int INIT_FAILED_ARCGIS_IMAGE_LAYER = -1003;
		public static final int INIT_FAILED_ARCGIS_FEATURE_LAYER = -1004;
		public static final int INIT_FAILED_BING_LAYER = -1005;
		public static final int INIT_FAILED_GRAPHICS_LAYER = -1006;
		public static final int INIT_FAILED_OSM_LAYER = -1007;
		public static final int INIT_FAILED_KML_LAYER = -1008;
		public static final int INIT_FAILED_RASTER_LAYER = -1009;

		public static final int INIT_FAILED_MAPVIEW = -2000;
		public static final int INIT_FAILED_MAPVIEW_BASE_LAYER = -2001;

		public static final int INIT_FAILED_WEBMAP = -3000;
		public static final int INIT_FAILED_WEBMAP_UNSUPPORTED_LAYER = -3001;

		public static final int INIT_FAILED_UNSUPPORTED_LAYER = -3002;
		public static final int INIT_FAILED_LAYER_LOADING = -3010;

		public static final int INIT_FAILED_BAD_URL = -4000;
		public static final int SPATIAL_REFERENCE_INVALID = -4010;

		int code;

		public EsriStatusException(int code) {
			super(getMessageForCode(code));
			this.code = code;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.esri.core.io.EsriErrorCode#getCode()
		 */
		@Override
		public int getCode() {
			return code;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.esri.core.io.EsriErrorCode#getDescription()
		 */
		@Override
		public String getDescription() {

			return this.getMessage();
		}

		@Override
		public String toString() {
			return "EsriStatusException [code:" + code
					+ ", Message:" + this.getMessage() + "]";
		}

		/**
		 * INIT_FAILED_BAD_URL and codes without a case here, such as INIT_FAILED_OSM_LAYER, yield
		 * an empty message, never null.
		 */
		static final String getMessageForCode(int code) {
			String message = "";

			switch (code) {
			case INIT_FAILED_ARCGIS_TILE_LAYER:
				message = "The ArcGISTiledMapServiceLayer cannot be initialized.";
				break;
			case INIT_FAILED_ARCGIS_DYNAMIC_LAYER:
				message = "The ArcGISDynamicMapServicelayer cannot be initialized.";
				break;
			case INIT_FAILED_ARCGIS_IMAGE_LAYER:
				message = "The ArcGISImageServiceLayer cannot be initialized.";
				break;
			case INIT_FAILED_ARCGIS_FEATURE_LAYER:
				message = "The ArcGISFeaturelayer cannot be initialized.";
				break;
			case INIT_FAILED_BING_LAYER:
				message = "The BingMapslayer cannot be initialized.";
				break;
			case INIT_FAILED_GRAPHICS_LAYER:
				message = "The GraphicsLayer cannot be initialized.";
				break;
			case INIT_FAILED:
				message = "The layer or MapView cannot be initialized.";
				break;
			case INIT_FAILED_MAPVIEW:
				message = "The MapView cannot initialized.";
				break;
			case INIT_FAILED_MAPVIEW_BASE_LAYER:
				message = "The base layer of the MapView cannot be initialized.";
				break;
			case INIT_FAILED_WEBMAP:
				message = "The MapView cannot be initialized with given WebMap URL.";
				break;
			case INIT_FAILED_WEBMAP_UNSUPPORTED_LAYER:
				message = "The MapView cannot be initialized with given WebMap URL, one of the WebMap Layer is unsupported.";
				break;
			case INIT_FAILED_UNSUPPORTED_LAYER:
				message = "A layer cannot be loaded into the map due to being an unsupported type.";
				break;
			// This case falls through, so layer-loading failures report the spatial reference
			// message.
			case INIT_FAILED_LAYER_LOADING:
			case SPATIAL_REFERENCE_INVALID:
				message = "The layer cannot be loaded into the map as the spatial reference of the layer is not compatible with the spatial reference of the map.";
				break;
			case INIT_FAILED_BAD_URL:
				break;
			}

			return message;
		}
	}
}
