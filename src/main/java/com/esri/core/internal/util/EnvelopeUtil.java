/*
 * Tests whether an x-range leaves a spatial reference's pannable extent. Also shifts an envelope's
 * center by whole periods back into a range, keeping its width and height.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

public class EnvelopeUtil {

	public static SpatialReference WGS84 = SpatialReference.create(SpatialReference.WKID_WGS84);
	public static double HALF_WORLD_WIDTH = 180.0;
	public static double WEB_MERCATOR_HALF_EXTENT = 20037508.34;

	/**
	 * Returns false when the reference or its pannable extent is null, and true if either end lies
	 * beyond the extent.
	 */
	public static boolean isOutOfPannableBounds(double xMin, double xMax, SpatialReference srs) {
		if (srs == null) {
			return false;
		}
		Envelope extent = srs.getPannableExtent();
		if (extent == null) {
			return false;
		} else if (xMin < extent.getXMin() || xMax > extent.getXMax()) {
			return true;
		}
		return false;
	}

	public static void wrapEnvelope(Envelope env, double xMin, double xMax, SpatialReference srs) {
		// The world width only gates this method: a zero width leaves env unchanged. The shift
		// period comes from xMax instead.
		final double worldWidth = getWorldWidth(srs);
		if (worldWidth == 0.0) {
			return;
		}

		// This period treats the range as symmetric about zero. With xMax 180 it is 360, so
		// centerX 200 moves by ceil(20/360)*360 = 360 and lands at -160.
		final double width = xMax * 2;

		double centerX = env.getCenterX();
		final double centerY = env.getCenterY();

		if (centerX > xMax) {
			final double tx = Math.abs(centerX - xMax);
			centerX -= Math.ceil(tx / width) * width;
		} else if (centerX < xMin) {
			final double tx = Math.abs(centerX - xMin);
			centerX += Math.ceil(tx / width) * width;
		}

		final double halfWidth = env.getWidth() / 2;
		final double halfHeight = env.getHeight() / 2;

		final double left = centerX - halfWidth;
		final double right = centerX + halfWidth;
		final double bottom = centerY - halfHeight;
		final double top = centerY + halfHeight;

		env.setCoords(left, bottom, right, top);
	}

	/**
	 * Web Mercator gives 2 * 20037508.34 and WGS84 gives 360. Otherwise it is the pannable
	 * extent's width, or 0 when there is none.
	 */
	static double getWorldWidth(SpatialReference srs) {
		double retval = 0.0;
		if (srs.isAnyWebMercator()) {
			retval = WEB_MERCATOR_HALF_EXTENT * 2;
		} else if (srs.isWGS84()) {
			retval = HALF_WORLD_WIDTH * 2;
		} else if (srs.getPannableExtent() != null) {
			retval = srs.getPannableExtent().getWidth();
		}
		return retval;
	}

}
