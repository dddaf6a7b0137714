package com.esri.core.map;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The ImageServiceParameters holds the rendering options for an image
 * service.
 */
public class ImageServiceParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defines the image formats supported by the image service: JPG_PNG, PNG,
	 * PNG8, PNG24, JPG, BMP, GIF, TIFF and PNG32.
	 * */
	public enum IMAGE_FORMAT {
		/**
		 * JPG or PNG format.
		 */
		JPG_PNG("jpgpng"),
		/**
		 * PNG format.
		 */
		PNG("png"),
		/**
		 * 8-bit PNG format.
		 */
		PNG8("png8"),
		/**
		 * 24-bit PNG format.
		 */
		PNG24("png24"),
		/**
		 * JPG format.
		 */
		JPG("jpg"),
		/**
		 * BMP format.
		 */
		BMP("bmp"),
		/**
		 * GIF format.
		 */
		GIF("gif"),
		/**
		 * TIFF format.
		 */
		TIFF("tiff"),
		/**
		 * 32-bit PNG format.
		 */
		PNG32("png32");

		/**
		 * Service value used for requests. It differs from the constant name (JPG_PNG is
		 * "jpgpng"), so toString and fromString use it instead of name().
		 */
		private final String value;

		IMAGE_FORMAT(String value) {
			this.value = value;
		}

		/**
		 * Returns the service value of this format.
		 * 
		 * @return The service value of the format.
		 */
		@Override
		public String toString() {
			return value;
		}

		/**
		 * Helper static function that parses string and converts it accordingly
		 * to the enum of type IMAGE_FORMAT.
		 * 
		 * @param value
		 *            the service value of the format.
		 * @return IMAGE_FORMAT, or null if none matches.
		 */
		public static IMAGE_FORMAT fromString(String value) {
			// Matching is exact and case-sensitive against the service value, not the constant
			// name. "png8" gives PNG8, but "PNG8" gives null. A null input also gives null.
			if (value == null) {
				return null;
			}
			for (IMAGE_FORMAT v : values()) {
				if (value.equals(v.value)) {
					return v;
				}
			}
			return null;
		}
	}

	/**
	 * Resample pixel size based on interpolation method.
	 * */
	public enum RSP {
		/**
		 * Assigns a cell that is an average of the four closest cell centers to
		 * the output cell if it overlaps. The value is a weighted average based
		 * on distance.
		 */
		RSP_BILINEAR_INTERPOLATION("RSP_BilinearInterpolation"),
		/**
		 * Determines the value of the output cell by fitting a smooth curve
		 * through the 16 closest cell centers. The value is based on distance
		 * weighting.
		 */
		RSP_CUBIC_CONVOLUTION("RSP_CubicConvolution"),
		/**
		 * Majority of the four closest cell centers is assigned to the output
		 * cell.
		 */
		RSP_MAJORITY("RSP_Majority"),
		/**
		 * Assigns the value of the single closest cell center to the output
		 * cell.
		 */
		RSP_Nearest_Neighbor("RSP_NearestNeighbor");

		private final String value;

		RSP(String value) {
			this.value = value;
		}

		/**
		 * Returns the service value of this method.
		 * 
		 * @return The service value of the method.
		 */
		@Override
		public String toString() {
			return value;
		}

		/**
		 * Helper static function that parses string and converts it accordingly
		 * to the enum of type RSP.
		 * 
		 * @param value
		 *            the service value of the method.
		 * @return RSP, or null if none matches.
		 */
		public static RSP fromString(String value) {
			if (value != null) {
				// Uses the same exact match as IMAGE_FORMAT.fromString. The service value has no
				// underscore, so "RSP_NearestNeighbor" maps to RSP_Nearest_Neighbor.
				for (RSP v : values()) {
					if (value.equals(v.value)) {
						return v;
					}
				}
			}
			return null;
		}
	}

	/**
	 * NO_DATA_MATCH_ANY means any one band in a pixel has a NoData value.
	 * NO_DATA_MATCH_ALL means all bands for a pixel have NoData values.
	 * */
	public enum NoDataInterpretation {
		/**
		 * Any one band in a pixel has a NoData value.
		 */
		NO_DATA_MATCH_ANY("esriNoDataMatchAny"),
		/**
		 * All bands for a pixel have NoData values.
		 */
		NO_DATA_MATCH_ALL("esriNoDataMatchAll");

		private final String value;

		NoDataInterpretation(String value) {
			this.value = value;
		}

		/**
		 * Parses the service value into a NoDataInterpretation.
		 * 
		 * @return The matching interpretation, or null if none matches.
		 */
		public static NoDataInterpretation fromString(String value) {
			// A null or unmatched value yields null rather than an exception, so callers must
			// handle a missing interpretation.
			if (value != null) {
				for (NoDataInterpretation v : values()) {
					if (value.equals(v.value)) {
						return v;
					}
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	/**
	 * Define the type of pixel.
	 * */
	public enum PIXEL_TYPE {
		/**
		 * Pixel type for complex number 128 bits.
		 */
		C128,
		/**
		 * 64-bit complex number.
		 */
		C64,
		/**
		 * Floating point 32 bit.
		 */
		F32,
		/**
		 * Floating point 64 bit.
		 */
		F64,
		/**
		 * Signed integer 16 bit.
		 */
		S16,
		/**
		 * Signed integer 32 bit.
		 */
		S32,
		/**
		 * Signed integer 8 bit.
		 */
		S8,
		/**
		 * Unsigned integer 1 bit.
		 */
		U1,
		/**
		 * Unsigned integer 16 bit.
		 */
		U16,
		/**
		 * Unsigned integer 2 bit.
		 */
		U2,
		/**
		 * Unsigned integer 32 bit.
		 */
		U32,
		/**
		 * Unsigned integer 4 bit.
		 */
		U4,
		/**
		 * Unsigned integer 8 bit.
		 */
		U8,
		/**
		 * Unknown pixel type.
		 */
		UNKNOWN;
	}

	/**
	 * Every field starts as null except compressionQuality, which starts at -1. Unset values take
	 * part in equals and hashCode like any other value.
	 */
	IMAGE_FORMAT format = null;
	PIXEL_TYPE pixelType;
	String noData;
	NoDataInterpretation noDataInterpretation;
	RSP interpolation;
	int compressionQuality = -1;
	int[] bandIds;
	MosaicRule mosaicRule;
	RasterFunction renderingRule;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class is compared rather than using instanceof, so an instance of a subclass
		// never equals an ImageServiceParameters, even with the same fields.
		if (ImageServiceParameters.class != obj.getClass()) {
			return false;
		}
		ImageServiceParameters other = (ImageServiceParameters) obj;
		// Band ids compare by content and order. Two distinct arrays holding the same ids in the
		// same order are equal.
		if (!Arrays.equals(bandIds, other.bandIds)) {
			return false;
		}
		if (compressionQuality != other.compressionQuality) {
			return false;
		}
		if (format != other.format) {
			return false;
		}
		if (interpolation != other.interpolation) {
			return false;
		}
		if (mosaicRule == null) {
			if (other.mosaicRule != null) {
				return false;
			}
		} else if (!mosaicRule.equals(other.mosaicRule)) {
			return false;
		}
		if (noData == null) {
			if (other.noData != null) {
				return false;
			}
		} else if (!noData.equals(other.noData)) {
			return false;
		}
		if (noDataInterpretation != other.noDataInterpretation) {
			return false;
		}
		if (pixelType != other.pixelType) {
			return false;
		}
		if (renderingRule == null) {
			if (other.renderingRule != null) {
				return false;
			}
		} else if (!renderingRule.equals(other.renderingRule)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the held array itself. Changing its elements changes this object's equals and
	 * hashCode.
	 */
	public int[] getBandIds() {
		return bandIds;
	}

	public int getCompressionQuality() {
		return compressionQuality;
	}

	public IMAGE_FORMAT getFormat() {
		return format;
	}

	public RSP getInterpolation() {
		return interpolation;
	}

	public MosaicRule getMosaicRule() {
		return mosaicRule;
	}

	public String getNoData() {
		return noData;
	}

	public NoDataInterpretation getNoDataInterpretation() {
		return noDataInterpretation;
	}

	public PIXEL_TYPE getPixelType() {
		return pixelType;
	}

	public RasterFunction getRenderingRule() {
		return renderingRule;
	}

	/**
	 * Covers exactly the fields compared in equals, so equal objects hash alike. Keep both in step
	 * when a field is added.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(bandIds);
		result = prime * result + compressionQuality;
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result
				+ ((interpolation == null) ? 0 : interpolation.hashCode());
		result = prime * result
				+ ((mosaicRule == null) ? 0 : mosaicRule.hashCode());
		result = prime * result + ((noData == null) ? 0 : noData.hashCode());
		result = prime * result
				+ ((pixelType == null) ? 0 : pixelType.hashCode());
		result = prime * result
				+ ((renderingRule == null) ? 0 : renderingRule.hashCode());
		result = prime
				* result
				+ ((noDataInterpretation == null) ? 0 : noDataInterpretation
						.hashCode());
		return result;
	}

	/**
	 * Select the band ids to be exported.
	 * */
	public void setBandIds(int[] bandIds) {
		// Stores the caller's array without copying it, so later changes the caller makes to it
		// show up here.
		this.bandIds = bandIds;
	}

	/**
	 * Quality of the image.
	 * */
	public void setCompressionQuality(int compressionQuality) {
		this.compressionQuality = compressionQuality;
	}

	/**
	 * The format to export the image.
	 * */
	public void setFormat(IMAGE_FORMAT format) {
		this.format = format;
	}

	/**
	 * Resample pixel size based on interpolation method.
	 * */
	public void setInterpolation(RSP interpolation) {
		this.interpolation = interpolation;
	}

	/**
	 * MosaicRule for combining the images into one.
	 * */
	public void setMosaicRule(MosaicRule mosaicRule) {
		this.mosaicRule = mosaicRule;
	}

	/**
	 * Value to represent NoData pixel.
	 * */
	public void setNoData(String noData) {
		this.noData = noData;
	}

	/**
	 * NO_DATA_MATCH_ANY means any one band in a pixel has a NoData value.
	 * NO_DATA_MATCH_ALL means all bands for a pixel have NoData values.
	 * */
	public void setNoDataInterpretation(
			NoDataInterpretation noDataInterpretation) {
		this.noDataInterpretation = noDataInterpretation;
	}

	/**
	 * Datatype for output pixels.
	 * */
	public void setPixelType(PIXEL_TYPE pixelType) {
		this.pixelType = pixelType;
	}

	/**
	 * Server side raster function.
	 * */
	public void setRenderingRule(RasterFunction renderingRule) {
		this.renderingRule = renderingRule;
	}

	@Override
	public String toString() {
		return "ImageServiceParameters [format=" + format + ", pixelType="
				+ pixelType + ", noData=" + noData
				+ ", noDataInterpretation=" + noDataInterpretation
				+ ", interpolation=" + interpolation
				+ ", compressionQuality=" + compressionQuality + ", bandIds="
				+ Arrays.toString(bandIds) + ", mosaicRule=" + mosaicRule
				+ ", renderingRule=" + renderingRule + "]";
	}

	public ImageServiceParameters() {

	}

	/**
	 * Copy constructor. A null argument leaves the same state as the no-argument constructor:
	 * compressionQuality -1 and everything else null.
	 */
	public ImageServiceParameters(ImageServiceParameters parameters) {
		if (parameters != null) {
			this.format = parameters.format;
			this.pixelType = parameters.pixelType;
			this.noData = parameters.noData;
			this.noDataInterpretation = parameters.noDataInterpretation;
			this.interpolation = parameters.interpolation;
			this.compressionQuality = parameters.compressionQuality;
			if (parameters.bandIds == null)
				this.bandIds = null;
			else {
				// The band array is copied so the two instances never share it. Enums and Strings
				// are immutable and are shared directly.
				this.bandIds = new int[parameters.bandIds.length];
				System.arraycopy(parameters.bandIds, 0, bandIds, 0,
						bandIds.length);
			}
			// The mosaic and rendering rules go through their own copy constructors instead of
			// sharing the reference.
			if (parameters.mosaicRule == null)
				this.mosaicRule = null;
			else
				this.mosaicRule = new MosaicRule(parameters.mosaicRule);
			if (parameters.renderingRule == null)
				this.renderingRule = null;
			else
				this.renderingRule = new RasterFunction(
						parameters.renderingRule);
		}
	}
}
