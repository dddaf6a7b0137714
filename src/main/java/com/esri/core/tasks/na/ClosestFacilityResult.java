package com.esri.core.tasks.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class contains the results of a Closest Facility Task operation, which
 * includes routes, messages, directions, barriers, facilities and incidents. A
 * Closest Facility Result can be obtained after performing a solve operation on
 * a {@link ClosestFacilityTask}.
 * 
 */
public class ClosestFacilityResult extends NAResult {

	/**
	 * Starts empty and is filled only by fromJson. getRoutes hands out a new list, but the Route
	 * objects inside are shared.
	 */
	private List<Route> routes = new ArrayList<Route>();
	private FeatureSet facilities = null;
	private FeatureSet incidents = null;
	
	/**
	 * @exclude
	 * @param json
	 * @return
	 * @throws JsonParseException
	 * @throws IOException
	 */
	public static ClosestFacilityResult fromJson(JsonParser json)
			throws JsonParseException, IOException {
		if (!GeometryJsonUtils.isStartObject(json)) {
			return null;
		}

		ClosestFacilityResult result = new ClosestFacilityResult();
		
		// Routes are keyed by routeId, so a later direction group with the same id replaces an
		// earlier one. HashMap gives no ordering, so with directions present the result's route
		// order need not follow the response.
		Map<Integer, Route> sortMap = new HashMap<Integer, Route>();
		// Route graphics are held back because the "routes" key may come before or after
		// "directions". Matching waits until the whole object has been read.
		List<Graphic> unmatchedRoutes = new ArrayList<Graphic>();

		while (json.nextToken() != JsonToken.END_OBJECT) {
			String name = json.getCurrentName();
			json.nextToken();

			if ("directions".equals(name)) {
				// Any value other than an array is ignored for directions.
				if (json.getCurrentToken() != JsonToken.START_ARRAY)
					continue;

				// For each direction group
				while (json.nextToken() != JsonToken.END_ARRAY) {
					Route route = new Route();
					// For each one of various properties
					while (json.nextToken() != JsonToken.END_OBJECT) {
						name = json.getCurrentName();
						json.nextToken();

						if ("routeId".equals(name)) {
							route.routeID = json.getIntValue();
						} else if ("routeName".equals(name)) {
							route.routeName = json.getText();
						} else if ("summary".equals(name)) {
							if (json.getCurrentToken() != JsonToken.START_OBJECT)
								continue;

							// For each summary value
							while (json.nextToken() != JsonToken.END_OBJECT) {
								name = json.getCurrentName();
								json.nextToken();

								if ("totalLength".equals(name)) {
									route.totalLength = json.getDoubleValue();
								} else if ("totalTime".equals(name)) {
									route.totalTime = json.getDoubleValue();
								} else if ("totalDriveTime".equals(name)) {
									route.totalDriveTime = json
											.getDoubleValue();
								} else if ("envelope".equals(name)) {
									if (json.getCurrentToken() != JsonToken.START_OBJECT)
										continue;
									// jsonToGeometry consumes the envelope object. The cast
									// requires that the geometry decodes to an Envelope.
									Geometry geom = GeometryEngine
											.jsonToGeometry(json).getGeometry();
									route.envelope = (Envelope) geom;
								}
							}
						} else if ("features".equals(name)) {
							if (json.getCurrentToken() != JsonToken.START_ARRAY)
								continue;
							// For each routing direction
							while (json.nextToken() != JsonToken.END_ARRAY) {
								RouteDirection rd = RouteDirection
										.fromJson(json);
								route.routingDirections.add(rd);
							}
						}
					}// end of direction group parsing

					sortMap.put(route.routeID, route);
				}// parsing done on directions
			} // end of directions
			else if ("routes".equals(name)) {
				// The routes feature set itself is not kept. Only its graphics survive, attached
				// to Route objects below.
				FeatureSet routes = FeatureSet.fromJson(json, false, -1);

				// Collect route graphics to be matched with directions later
				for (Graphic g : routes.getGraphics()) {
					unmatchedRoutes.add(g);
				}

			} else if ("facilities".equals(name)) {
				result.facilities = FeatureSet.fromJson(json, false, -1);
			} else if ("incidents".equals(name)) {
				result.incidents = FeatureSet.fromJson(json, false, -1);
			} else if ("barriers".equals(name)) {
				result.pointBarriers = FeatureSet.fromJson(json, false, -1);
			} else if ("polylineBarriers".equals(name)) {
				result.polylineBarriers = FeatureSet.fromJson(json, false, -1);
			} else if ("polygonBarriers".equals(name)) {
				result.polygonBarriers = FeatureSet.fromJson(json, false, -1);
			} else if ("messages".equals(name)) {
				if (json.getCurrentToken() != JsonToken.START_ARRAY) {
					continue;
				}

				// A messages array replaces any earlier list. An empty array gives an empty list,
				// not null.
				result.messages = new ArrayList<NAMessage>();
				while (json.nextToken() != JsonToken.END_ARRAY) {
					NAMessage msg = NAMessage.fromJson(json);
					result.messages.add(msg);
				}

			} else {
				json.skipChildren();
			}
		}

		// Match route graphics to directions by their ObjectID
		if (!sortMap.isEmpty()) {
			for (Graphic g : unmatchedRoutes) {
				// Requires each route graphic to carry an integer ObjectID equal to some
				// directions routeId.
				int routeID = (Integer) g.getAttributeValue("ObjectID");
				Route r = sortMap.get(routeID);
				r.route = g;
			}
			// Routes from directions with no matching graphic keep a null route graphic.
			result.routes.addAll(sortMap.values());
		}
		else { // No directions, relying on positioning
			// Without directions, each graphic becomes its own Route in response order, with no
			// summary values or directions.
			for (Graphic g : unmatchedRoutes) {
				Route r = new Route();
				r.route = g;
				result.routes.add(r);
			}
		}

		return result;
	}

	/**
	 * @exclude
	 */
	public ClosestFacilityResult() {
		super();
	}

	/**
	 * Adds facilities, incidents and routes to the superclass comparison. Route order matters
	 * because List.equals is order-sensitive.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ClosestFacilityResult other = (ClosestFacilityResult) obj;
		if (facilities == null) {
			if (other.facilities != null) {
				return false;
			}
		} else if (!facilities.equals(other.facilities)) {
			return false;
		}
		if (incidents == null) {
			if (other.incidents != null) {
				return false;
			}
		} else if (!incidents.equals(other.incidents)) {
			return false;
		}
		if (routes == null) {
			if (other.routes != null) {
				return false;
			}
		} else if (!routes.equals(other.routes)) {
			return false;
		}
		return true;
	}

	/**
	 * Obtains the facilities resulting from the find closest facility
	 * operation.
	 * 
	 * @return a copy of the feature set containing the facilities, or null if
	 *         none were returned.
	 */
	public FeatureSet getFacilities() {
		if (facilities == null) {
			return null;
		}

		// Builds a new FeatureSet carrying only the graphics and the spatial reference. Other
		// properties of the stored set are not carried over.
		FeatureSet result = new FeatureSet();
		result.setGraphics(facilities.getGraphics());
		result.setSpatialReference(facilities.getSpatialReference());
		return result;
	}

	/**
	 * Obtains the incidents resulting from the find closest facility
	 * operation.
	 * 
	 * @return a copy of the feature set containing the incidents, or null if
	 *         none were returned.
	 */
	public FeatureSet getIncidents() {
		if (incidents == null) {
			return null;
		}

		FeatureSet result = new FeatureSet();
		result.setGraphics(incidents.getGraphics());
		result.setSpatialReference(incidents.getSpatialReference());
		return result;
	}

	/**
	 * Returns a list of routes returned from the solve operation
	 * 
	 * @return list of routes
	 */
	public List<Route> getRoutes() {
		return new ArrayList<Route>(this.routes);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((facilities == null) ? 0 : facilities.hashCode());
		result = prime * result
				+ ((incidents == null) ? 0 : incidents.hashCode());
		result = prime * result + ((routes == null) ? 0 : routes.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Only the facilities appear in the text.
		return "ClosestFacilityResult [Facilities=" + facilities + "]";
	}

}
