package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * A class for storing stretch parameters for {@link StretchRenderer}
 */
public abstract class StretchParameters {
	/**
	 * Subclass constructors overwrite this with their own type, so only the base default is NONE.
	 */
	protected StretchType mType = StretchType.NONE;

	/**
	 * The default -1 is still written to JSON, since gamma is emitted unconditionally.
	 */
	protected double mGamma = -1;

	/**
	 * Represents Stretch parameter types
	 */
	public enum StretchType {
		/**
		 * Represents no stretch
		 */
		NONE(0), MINIMUM_MAXIMUM(1), STANDARD_DEVIATION(2), HISTOGRAM_EQUALIZATION(
				3), PERCENT_CLIP(4);

		private StretchType(int intval) {
			val = intval;
		}

		private int val;

		void appendJson(JsonGenerator jsonGen) throws IOException {
			// Written as the integer code, for example PERCENT_CLIP becomes "stretchType": 4.
			GeometryJsonUtils.writeIntField(jsonGen, "stretchType", val);
		}
	}

	/**
	 * Represents stretch parameters specific to PERCENT_CLIP stretch
	 */
	public final static class ClipStretchParameters extends StretchParameters {

		private double minClip = -1;

		private double maxClip = -1;

		public ClipStretchParameters() {
			mType = StretchType.PERCENT_CLIP;
		}

		@Override
		void appendJson(JsonGenerator jsonGen) throws IOException {
			// Type and gamma come first, then the clip values.
			super.appendJson(jsonGen);
			// Only values strictly greater than 0 are written, so both the default -1 and an
			// explicit 0 are left out.
			if (minClip > 0) {
				GeometryJsonUtils.writeDoubleField(jsonGen, "minClip", minClip);
			}

			if (maxClip > 0) {
				GeometryJsonUtils.writeDoubleField(jsonGen, "maxClip", maxClip);
			}
		}

		public double getMaxClip() {
			return maxClip;
		}

		public double getMinClip() {
			return minClip;
		}

		/**
		 * Sets the maximum clip percentage. It is only written to JSON when
		 * greater than 0.
		 * 
		 * @param maxClip
		 *            the maximum clip percentage
		 */
		public void setMaxClip(double maxClip) {
			this.maxClip = maxClip;
		}

		/**
		 * Sets the minimum clip percentage. It is only written to JSON when
		 * greater than 0.
		 * 
		 * @param minClip
		 *            the minimum clip percentage
		 */
		public void setMinClip(double minClip) {
			this.minClip = minClip;
		}
	}

	/**
	 * Represents stretch parameters specific to HISTOGRAM_EQUALIZATION stretch
	 */
	public final static class HistogramStretchParamaeters extends
			StretchParameters {
		public HistogramStretchParamaeters() {
			mType = StretchType.HISTOGRAM_EQUALIZATION;
		}
	}

	/**
	 * Represents stretch parameters specific to STANDARD_DEVIATION
	 */
	public final static class StdDevStretchParameters extends StretchParameters {

		private double stdDev = 2;

		public StdDevStretchParameters() {
			mType = StretchType.STANDARD_DEVIATION;
		}

		@Override
		void appendJson(JsonGenerator jsonGen) throws IOException {
			super.appendJson(jsonGen);
			// Always written, with 2 used when it has not been set.
			GeometryJsonUtils.writeDoubleField(jsonGen, "stdDev", stdDev);
		}

		public double getStdDev() {
			return stdDev;
		}

		/**
		 * Sets the standard deviation
		 * 
		 * @param stdDev
		 *            the standard deviation
		 */
		public void setStdDev(double stdDev) {
			this.stdDev = stdDev;
		}
	}

	/**
	 * Represents stretch parameters specific to minimum maximum stretch
	 */
	public final static class MinMaxStretchParameters extends StretchParameters {

		public MinMaxStretchParameters() {
			mType = StretchType.MINIMUM_MAXIMUM;
		}
	}

	/**
	 * Subclasses call this first and then add their own fields, so every stretch writes
	 * "stretchType" and "gamma".
	 */
	void appendJson(JsonGenerator jsonGen) throws IOException {
		mType.appendJson(jsonGen);
		GeometryJsonUtils.writeDoubleField(jsonGen, "gamma", mGamma);
	}

	/**
	 * @return the gamma value. Default is -1.
	 */
	public double getGamma() {
		return mGamma;
	}

	/**
	 * @return the stretch type, default is {@link StretchType#NONE}
	 */
	public StretchType getType() {
		return mType;
	}

	/**
	 * Sets the gamma value.
	 * 
	 * @param gamma
	 *            the gamma value
	 */
	public void setGamma(double gamma) {
		this.mGamma = gamma;
	}

}
