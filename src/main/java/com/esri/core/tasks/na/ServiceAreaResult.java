/*
 * Parses a service area solve response object into polygon, polyline and facility feature sets,
 * plus the inherited barrier sets and messages. Fields it does not recognise are skipped. The
 * three getters return a new FeatureSet built from the stored graphics and spatial reference, or
 * null when that field was absent from the response. equals and hashCode begin with NAResult's
 * versions and then add the three sets. toString shows only the facilities.
 */
package com.esri.core.tasks.na;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.FeatureSet;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The result of a Service Area Solve task.
 */
public class ServiceAreaResult extends NAResult {

	/**
	 * These remain null when the response lacks the matching field.
	 */
	private FeatureSet serviceAreaPolygons;
	private FeatureSet serviceAreaPolylines;
	private FeatureSet facilities;

	public static ServiceAreaResult fromJson(JsonParser parser)
			throws IOException {

		// Returns null when isStartObject reports that the parser is not at an object start.
		if (!GeometryJsonUtils.isStartObject(parser)) {
			return null;
		}

		ServiceAreaResult result = new ServiceAreaResult();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			// Steps from the field name onto its value, so each FeatureSet.fromJson call starts at
			// the value.
			parser.nextToken();

			if ("saPolygons".equals(field)) {
				result.serviceAreaPolygons = FeatureSet.fromJson(parser,
						false, -1);
			} else if ("saPolylines".equals(field)) {
				result.serviceAreaPolylines = FeatureSet.fromJson(parser,
						false, -1);
			} else if ("facilities".equals(field)) {
				result.facilities = FeatureSet.fromJson(parser, false, -1);
			} else if ("barriers".equals(field)) {
			    // The JSON key "barriers" fills the inherited pointBarriers field.
			    result.pointBarriers = FeatureSet.fromJson(parser, false, -1);			    
			} else if ("polylineBarriers".equals(field)) {
			    result.polylineBarriers = FeatureSet.fromJson(parser, false, -1);
			} else if ("polygonBarriers".equals(field)) {
			    result.polygonBarriers = FeatureSet.fromJson(parser, false, -1);
			} else if ("messages".equals(field)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					// Replaced only when an array is present. Otherwise messages keeps its
					// inherited value.
					result.messages = new ArrayList<NAMessage>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						result.messages.add(NAMessage.fromJson(parser));
					}
				}
			} else {
				// Skips unknown fields with their nested content, so the loop lands on the next
				// field name.
				parser.skipChildren();
			}

		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// NAResult.equals decides first. The exact class check and the comparison of the three
		// sets run only when it accepts.
		if (!super.equals(obj))
			return false;
		if (ServiceAreaResult.class != obj.getClass())
			return false;
		ServiceAreaResult other = (ServiceAreaResult) obj;
		if (serviceAreaPolygons == null) {
			if (other.serviceAreaPolygons != null)
				return false;
		} else if (!serviceAreaPolygons.equals(other.serviceAreaPolygons))
			return false;
		if (serviceAreaPolylines == null) {
			if (other.serviceAreaPolylines != null)
				return false;
		} else if (!serviceAreaPolylines.equals(other.serviceAreaPolylines))
			return false;
		if (facilities == null) {
			if (other.facilities != null)
				return false;
		} else if (!facilities.equals(other.facilities))
			return false;
		return true;
	}

	public FeatureSet getFacilities() {
		if (this.facilities == null) {
			return null;
		}

		// Builds a separate FeatureSet object, so replacing its graphics does not change this
		// result's set.
		FeatureSet ret = new FeatureSet();
		ret.setGraphics(this.facilities.getGraphics());
		ret.setSpatialReference(this.facilities.getSpatialReference());
		return ret;
	}

	public FeatureSet getServiceAreaPolygons() {
		if (this.serviceAreaPolygons == null) {
			return null;
		}

		FeatureSet ret = new FeatureSet();
		ret.setGraphics(this.serviceAreaPolygons.getGraphics());
		ret.setSpatialReference(this.serviceAreaPolygons.getSpatialReference());
		return ret;
	}

	public FeatureSet getServiceAreaPolylines() {
		if (this.serviceAreaPolylines == null) {
			return null;
		}

		FeatureSet ret = new FeatureSet();
		ret.setGraphics(this.serviceAreaPolylines.getGraphics());
		ret.setSpatialReference(this.serviceAreaPolylines
				.getSpatialReference());
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeded from NAResult.hashCode, matching equals, which starts from NAResult.equals.
		int result = super.hashCode();
		result = prime
				* result
				+ ((serviceAreaPolygons == null) ? 0 : serviceAreaPolygons
						.hashCode());
		result = prime
				* result
				+ ((serviceAreaPolylines == null) ? 0 : serviceAreaPolylines
						.hashCode());
		result = prime * result
				+ ((facilities == null) ? 0 : facilities.hashCode());
		return result;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the facilities are printed. The polygons, polylines, barriers and messages do not
		// appear.
		return "ServiceAreaResult [Facilities=" + this.facilities + "]";
	}
}
