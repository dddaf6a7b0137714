/*
 * Builds a route solve result in one of two ways. The first is fromJson, which reads a response
 * object into routes, stops, barriers and messages. The second is the package-private constructor,
 * which reads the totals, geometry and directions of a single route from a native job handle and
 * then releases the handle. The JSON path collects direction entries (keyed by route id) and route
 * graphics separately, and joins them only after the whole object is read, so the two fields may
 * arrive in either order. The accessors return new list and FeatureSet objects, and
 * updateConvenience forwards its arguments to each route.
 */
package com.esri.core.tasks.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The solution of the Route Task.
 */
public class RouteResult extends NAResult {

	/**
	 * Filled once, by fromJson or by the native constructor. getRoutes hands out a copy, so
	 * callers can add to or remove from their list without touching this one.
	 */
	private List<Route> routes = new ArrayList<Route>();
	/**
	 * Stays null when the response has no "stops" field. In the native path it also stays null
	 * when stops were not requested or the cloned stops came back null.
	 */
	private FeatureSet stops = null;

	RouteResult() {
	}

	/**
	 * Returns null when isStartObject reports that the parser is not at the start of an object.
	 * Otherwise it consumes fields until the matching END_OBJECT.
	 */
	public static RouteResult fromJson(JsonParser parser)
			throws IOException {

		if (!GeometryJsonUtils.isStartObject(parser)) {
			return null;
		}

		RouteResult routeResult = new RouteResult();
		
		// Keyed by routeId so that the graphics from the separate "routes" field can be attached
		// after parsing. If a routeId repeats, the later Route replaces the earlier one.
		HashMap<Integer, Route> directionsMap = new HashMap<Integer, Route>();
		// Buffered rather than matched immediately, because "directions" may appear after "routes"
		// in the object.
		ArrayList<Graphic> routeGraphics = new ArrayList<Graphic>();
		
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			// Moves from the field name onto its value, so every branch below starts positioned at
			// the value token.
			parser.nextToken();

			if ("directions".equals(field)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					while(parser.nextToken() != JsonToken.END_ARRAY){
						// Each element of the directions array fills one fresh Route from its own
						// fields.
						Route route = new Route();

						while (parser.nextToken() != JsonToken.END_OBJECT) {
							String dirField = parser.getCurrentName();
							parser.nextToken();

							if ("routeId".equals(dirField)) {
								route.routeID = parser.getIntValue();
							} else if ("routeName".equals(dirField)) {
								route.routeName = parser.getText();
							} else if ("summary".equals(dirField)) {
								if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
									while (parser.nextToken() != JsonToken.END_OBJECT) {
										String sumField = parser.getCurrentName();
										parser.nextToken();

										if ("totalLength".equals(sumField)) {
											route.totalLength = parser
													.getDoubleValue();
										} else if ("totalTime".equals(sumField)) {
											route.totalTime = parser
													.getDoubleValue();
										} else if ("totalDriveTime"
												.equals(sumField)) {
											route.totalDriveTime = parser
													.getDoubleValue();
										} else if ("envelope".equals(sumField)) {
											// Only an object value is converted. The cast requires
											// the parsed geometry to be an Envelope.
											if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
												Geometry geometry = GeometryEngine
														.jsonToGeometry(parser)
														.getGeometry();
												route.envelope = (Envelope) geometry;
											}
										}
									}
								}
							} else if ("features".equals(dirField)) {
								if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
									while (parser.nextToken() != JsonToken.END_ARRAY) {
										// Each feature object becomes one RouteDirection, appended
										// in array order.
										route.routingDirections.add(RouteDirection.fromJson(parser));
									}
								}
							}
						}

						// For example, directions with routeId 1 and 2 produce two map entries,
						// ready to be joined with route graphics.
						directionsMap.put(route.routeID, route);
					}
				}

			} else if ("routes".equals(field)) {
				FeatureSet fsResult = FeatureSet.fromJson(parser, false, -1);
				for (Graphic g : fsResult.getGraphics()) {
					routeGraphics.add(g);
				}
			} else if ("stops".equals(field)) {
				routeResult.stops = FeatureSet.fromJson(parser, false, -1);
			} else if ("barriers".equals(field)) {
				// The JSON key "barriers" fills the inherited pointBarriers field.
				routeResult.pointBarriers = FeatureSet.fromJson(parser, false, -1);
			} else if ("polylineBarriers".equals(field)) {
				routeResult.polylineBarriers = FeatureSet.fromJson(parser, false, -1);
			} else if ("polygonBarriers".equals(field)) {
				routeResult.polygonBarriers = FeatureSet.fromJson(parser, false, -1);
			} else if ("messages".equals(field)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					// The list is created only when an array is present. Otherwise messages keeps
					// its inherited value.
					routeResult.messages = new ArrayList<NAMessage>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						routeResult.messages.add(NAMessage.fromJson(parser));
					}
				}
			} else{
				// Unrecognised fields are skipped together with any nested object or array. This
				// keeps the loop aligned on the next field name.
				parser.skipChildren();
			}

		}

		//Combine output routes with directions
		if (!directionsMap.isEmpty()) {
			// must have routeId
			for (Graphic g : routeGraphics) {
				// A route graphic is matched to its directions through the graphic's ObjectID
				// attribute. A graphic with ObjectID 2 attaches to the Route parsed with routeId
				// 2. The cast requires that attribute to be an Integer.
				int routeId = ((Integer) g
						.getAttributeValue("ObjectID"))
						.intValue();
				directionsMap.get(routeId).route = g;
			}

			// Routes come out in HashMap iteration order, not the order they had in the JSON.
			routeResult.routes.addAll(directionsMap.values());
		} else {
			// no direction fields, just use the routes
			for (Graphic g : routeGraphics) {
				// Without directions, each graphic becomes a Route that carries only the graphic.
				// Its totals keep the Route's initial values.
				Route route = new Route();
				route.route = g;
				routeResult.routes.add(route);
			}
		}

		return routeResult;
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
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a RouteResult.
		if (RouteResult.class != obj.getClass())
			return false;
		RouteResult other = (RouteResult) obj;
		// Only routes and stops are compared. The inherited barriers and messages do not affect
		// equality.
		if (routes == null) {
			if (other.routes != null)
				return false;
		} else if (!routes.equals(other.routes))
			return false;
		if (stops == null) {
			if (other.stops != null)
				return false;
		} else if (!stops.equals(other.stops))
			return false;
		return true;
	}

	/**
	 * A list of routes generated by the Route task.
	 */
	public List<Route> getRoutes() {
		// Only the list is new. The Route objects inside it are the same instances this result
		// holds.
		return new ArrayList<Route>(routes);
	}

	/**
	 * The stops generated from the stops input of the route task. Returns a
	 * clone.
	 */
	public FeatureSet getStops() {
		if (stops == null) {
			return null;
		}

		// Wraps the stored graphics and spatial reference in a new FeatureSet, so callers get
		// their own set object.
		FeatureSet ret = new FeatureSet();
		ret.setGraphics(stops.getGraphics());
		ret.setSpatialReference(stops.getSpatialReference());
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
		int result = 1;
		// Uses the same two fields as equals, which keeps hashCode consistent with it.
		result = prime * result + ((routes == null) ? 0 : routes.hashCode());
		result = prime * result + ((stops == null) ? 0 : stops.hashCode());
		return result;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// At most three routes are printed. With five routes, only the first three appear.
		final int NUM_SHOW = 3;
		return "RouteResult [routes="
				+ ((routes != null) ? routes.subList(0,
						Math.min(routes.size(), NUM_SHOW)) : null)
				+ ", stops=" + stops + "]";
	}

	/**
	 * Updates the convenience fields of every route.
	 * 
	 * @exclude
	 */
	void updateConvenience(String namedLoc1, String namedLoc2, double f, double g, double h) {
		// Does nothing when routes is empty.
		for (Route route : this.routes) {
			route.updateConvenience(namedLoc1, namedLoc2, f, g, h);
		}
	}

	// local
	RouteResult(long job, RouteParameters params) {

		// The native path always produces exactly one Route.
		Route route = new Route();
		Map<String, Object> attr = new LinkedHashMap<String, Object>();
		// The envelope and polyline arrive as byte arrays in Esri shape format and are converted
		// to geometries.
		Geometry resultEnvelope = GeometryEngine.geometryFromEsriShape(
				getEnvelope(job), com.esri.core.geometry.Geometry.Type.Envelope);
		Geometry resultRoute = GeometryEngine.geometryFromEsriShape(
				getRoute(job), com.esri.core.geometry.Geometry.Type.Polyline);
		RouteDirection[] dirs = getDirections(job);
		SolveCondition[] conditions = getConditions(job);

		// Every message string from every non-null condition becomes an NAMessage of type 50. When
		// there are no conditions, messages is left untouched.
		if (conditions != null && conditions.length > 0) {
			messages = new ArrayList<NAMessage>();
			for (SolveCondition condition : conditions) {
				if (condition != null) {
					String[] msgs = condition
							.getMessagesForCondition(params);
					if (msgs != null) {
						for (String msg : msgs) {
							messages.add(new NAMessage(50, msg));
						}
					}
				}
			}
		}

		// The impedance name is appended last, so totals are requested for it too. For accumulate
		// names {"Length"} and impedance "Minutes", attributes Total_Length and Total_Minutes are
		// produced from the parallel costs array.
		List<String> tAttrNames = new ArrayList<String>(Arrays.asList(params
				.getAccumulateAttributeNames()));
		tAttrNames.add(params.getImpedanceAttributeName());
		String[] attrNames = tAttrNames.toArray(new String[tAttrNames
				.size()]);

		double[] values = getTotalCosts(job, attrNames);
		for (int i = 0; i < values.length; i++) {
			attr.put("Total_" + attrNames[i], values[i]);
		}
		double totalTimeViolated = getTotalViolation(job);
		double totalWaitTime = getTotalWait(job);
		attr.put("TotalViolation_" + params.getImpedanceAttributeName(), totalTimeViolated);
		attr.put("TotalWait_" + params.getImpedanceAttributeName(), totalWaitTime);
		route.totalWaitTime = totalWaitTime;
		route.totalViolationTime = totalTimeViolated;
		attr.put("StartTime", getLocalStartTime(job));
		attr.put("EndTime", getLocalEndTime(job));

		// Drive time and length are sums over the direction entries. Directions of 3 and 4.5
		// minutes give a totalDriveTime of 7.5.
		double totalDriveTime = 0;
		double totalLength = 0;
		for (RouteDirection dir : dirs) {
			totalDriveTime += dir.getMinutes();
			totalLength += dir.getLength();
		}

		route.totalLength = totalLength;
		route.totalDriveTime = totalDriveTime;
		route.envelope = (Envelope) resultEnvelope;
		// totalStopTime is not assigned in this constructor, so it contributes whatever value the
		// Route already holds.
		route.totalTime = totalDriveTime + route.totalStopTime + route.totalWaitTime;
		// The LinkedHashMap keeps the attributes in insertion order on the result graphic.
		Graphic featureResult = new Graphic(resultRoute, null, attr);
		route.route = featureResult;
		route.routingDirections = Arrays.asList(dirs);

		if (params.isReturnStops()) {
			FeatureSet fs = new FeatureSet();
			// The cast means this constructor needs a LocalRouteParameters. A requested set stays
			// null if the clone returns null.
			Graphic[] graphics = ((LocalRouteParameters) params).cloneStops();
			if (graphics != null) {
				fs.setGraphics(graphics);
				fs.setSpatialReference(params.getOutSpatialReference());
				this.stops = fs;
			}
		}
		if (params.isReturnPointBarriers()) {
			FeatureSet fs = new FeatureSet();
			Graphic[] graphics = ((LocalRouteParameters) params).clonePointBarriers();
			if (graphics != null) {
				fs.setGraphics(graphics);
				fs.setSpatialReference(params.getOutSpatialReference());
				this.pointBarriers = fs;
			}
		}
		if (params.isReturnPolylineBarriers()) {
			FeatureSet fs = new FeatureSet();
			Graphic[] graphics = ((LocalRouteParameters) params).clonePolylineBarriers();
			if (graphics != null) {
				fs.setGraphics(graphics);
				fs.setSpatialReference(params.getOutSpatialReference());
				this.polylineBarriers = fs;
			}
		}
		if (params.isReturnPolygonBarriers()) {
			FeatureSet fs = new FeatureSet();
			Graphic[] graphics = ((LocalRouteParameters) params).clonePolygonBarriers();
			if (graphics != null) {
				fs.setGraphics(graphics);
				fs.setSpatialReference(params.getOutSpatialReference());
				this.polygonBarriers = fs;
			}
		}

		routes.add(route);

		// Runs last, after every native getter has read from the job, so the handle is not used
		// once it has been released.
		dispose(job);
	}

	private native double getTotalWait(long job);

	private native double getTotalViolation(long job);

	private native long getLocalEndTime(long job);

	private native long getLocalStartTime(long job);

	private native double[] getTotalCosts(long job, String[] attrNames);

	private native byte[] getRoute(long job);

	private native RouteDirection[] getDirections(long job);

	private native byte[] getEnvelope(long job);

	private native void dispose(long job);

	private native SolveCondition[] getConditions(long job);
}
