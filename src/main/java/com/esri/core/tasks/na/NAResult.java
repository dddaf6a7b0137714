package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for result of network analysis tasks.
 * 
 */
public abstract class NAResult {

	/**
	 * Cache the point barriers used by calculate route.
	 */
	protected FeatureSet pointBarriers = null;

	/**
	 * Cache the polyline barriers used by calculate route.
	 */
	protected FeatureSet polylineBarriers = null;

	/**
	 * Cache the polygon barriers used by calculate route.
	 */
	protected FeatureSet polygonBarriers = null;

	/**
	 * Cache messages produced during calcluate route
	 */
	protected List<NAMessage> messages = null;

	/**
	 * Equality covers the messages and all three barrier sets. The runtime classes must match
	 * exactly, and two null fields compare as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NAResult other = (NAResult) obj;
		if (messages == null) {
			if (other.messages != null) {
				return false;
			}
		} else if (!messages.equals(other.messages)) {
			return false;
		}
		if (pointBarriers == null) {
			if (other.pointBarriers != null) {
				return false;
			}
		} else if (!pointBarriers.equals(other.pointBarriers)) {
			return false;
		}
		if (polygonBarriers == null) {
			if (other.polygonBarriers != null) {
				return false;
			}
		} else if (!polygonBarriers.equals(other.polygonBarriers)) {
			return false;
		}
		if (polylineBarriers == null) {
			if (other.polylineBarriers != null) {
				return false;
			}
		} else if (!polylineBarriers.equals(other.polylineBarriers)) {
			return false;
		}
		return true;
	}

	/**
	 * Get the point, polyline and polygon barriers combined in one feature set.
	 * 
	 * @return all barriers, or null if there are none.
	 */
	public FeatureSet getBarriers() {
		// Graphics are appended in a fixed order: point barriers, then polyline barriers, then
		// polygon barriers.
		List<Graphic> graphics = new ArrayList<Graphic>();
		SpatialReference sref = null;
		if (pointBarriers != null) {
			// Each non-null set overwrites sref, so the result carries the spatial reference of
			// the last non-null set. For example, if point and polygon barriers are both present,
			// the polygon barriers' reference wins.
			sref = pointBarriers.getSpatialReference();
			Graphic[] gs = pointBarriers.getGraphics();
			for (Graphic g : gs) {
				graphics.add(g);
			}
		}

		if (polylineBarriers != null) {
			sref = polylineBarriers.getSpatialReference();
			Graphic[] gs = polylineBarriers.getGraphics();
			for (Graphic g : gs) {
				graphics.add(g);
			}
		}

		if (polygonBarriers != null) {
			sref = polygonBarriers.getSpatialReference();
			Graphic[] gs = polygonBarriers.getGraphics();
			for (Graphic g : gs) {
				graphics.add(g);
			}
		}

		// This returns null rather than an empty set both when all three sets are null and when
		// every set holds no graphics.
		if (graphics.isEmpty()) {
			return null;
		}

		FeatureSet fs = new FeatureSet();
		Graphic[] graphicsA = new Graphic[graphics.size()];
		graphics.toArray(graphicsA);
		fs.setGraphics(graphicsA);
		fs.setSpatialReference(sref);
		return fs;
	}

	/**
	 * Get the messages produced by the analysis.
	 * 
	 * @return list of messages.
	 */
	public List<NAMessage> getMessages() {
		// This is a new list, so changes to it do not affect this result. The NAMessage elements
		// themselves are shared, not copied.
		return messages == null ? null : new ArrayList<NAMessage>(messages);
	}

	/**
	 * Blocked point barriers, with a status field indicating which ones were
	 * used in the analysis.
	 * 
	 * @return a featureSet containing the point barriers.
	 */
	public FeatureSet getPointBarriers() {
		if (pointBarriers == null)
			return null;
		FeatureSet fs = new FeatureSet();
		// The wrapper is new, but it holds whatever array the cached set returns for its graphics.
		fs.setGraphics(pointBarriers.getGraphics());
		fs.setSpatialReference(pointBarriers.getSpatialReference());
		return fs;
	}

	/**
	 * Blocked poly-polygon barriers, with a status field indicating which ones
	 * were used in the analysis.
	 * 
	 * @return a featureSet containing the polygon barriers.
	 */
	public FeatureSet getPolygonBarriers() {
		if (polygonBarriers == null)
			return null;
		FeatureSet fs = new FeatureSet();
		fs.setGraphics(polygonBarriers.getGraphics());
		fs.setSpatialReference(polygonBarriers.getSpatialReference());
		return fs;
	}

	/**
	 * Blocked poly-line barriers, with a status field indicating which ones
	 * were used in the analysis.
	 * 
	 * @return a featureSet containing the polyline barriers.
	 */
	public FeatureSet getPolylineBarriers() {
		if (polylineBarriers == null)
			return null;
		FeatureSet fs = new FeatureSet();
		fs.setGraphics(polylineBarriers.getGraphics());
		fs.setSpatialReference(polylineBarriers.getSpatialReference());
		return fs;
	}

	@Override
	public int hashCode() {
		// This hashes the same four fields that equals compares, keeping the two consistent.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((messages == null) ? 0 : messages.hashCode());
		result = prime * result
				+ ((pointBarriers == null) ? 0 : pointBarriers.hashCode());
		result = prime * result
				+ ((polygonBarriers == null) ? 0 : polygonBarriers.hashCode());
		result = prime * result
				+ ((polylineBarriers == null) ? 0 : polylineBarriers.hashCode());
		return result;
	}
}
