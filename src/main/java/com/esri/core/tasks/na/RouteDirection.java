/*
 * Holds one step of a route's directions: its maneuver, arrival time, length, time, text,
 * geometry, direction strings and events. A step is filled either by fromJson from a JSON object
 * with "attributes", "compressedGeometry" and "strings" keys, or field by field through the
 * package-private setters. Geometry is decoded lazily from the compressed string on the first
 * getGeometry call and cached in a transient field, which setGeometry can also fill directly from
 * shape bytes. Route.updateConvenience reads getMinutes and writes setTime to rescale each step's
 * time.
 */
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.GeometryCompression;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RouteDirection {
	private transient Geometry geometry = null;
	private RouteManeuverType maneuver;
	private long eta;
	private double length;
	private double time;
	private String text;
	private String compressedGeometry;
	private List<DirectionsString> directionsStrings = new ArrayList<DirectionsString>();
	private List<DirectionsEvent> directionsEvents = new ArrayList<DirectionsEvent>();

	RouteDirection() {
	}

	/**
	 * Reads one direction object and returns null when the parser is not at the start of an
	 * object. Each pass of the loop reads a field name, then advances onto that field's value
	 * before branching on the name.
	 */
	public static RouteDirection fromJson(JsonParser jsonParser)
			throws JsonParseException, IOException {

		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			return null;
		}

		RouteDirection routeDir = new RouteDirection();
		JsonToken t = jsonParser.nextToken();
		for (; t != JsonToken.END_OBJECT; t = jsonParser.nextToken()) {
			String key = jsonParser.getCurrentName();
			jsonParser.nextToken();
			// Only these five attribute names are copied into the direction.
			if ("attributes".equals(key)) {
				// read all the attributes.
				JsonToken t2 = jsonParser.getCurrentToken();
				if (t2 == JsonToken.START_OBJECT) {
					for (; jsonParser.nextToken() != JsonToken.END_OBJECT;) {
						String attribute = jsonParser.getCurrentName();
						jsonParser.nextToken();
						if ("length".equals(attribute)) {
							routeDir.length = jsonParser.getDoubleValue();
						} else if ("time".equals(attribute)) {
							routeDir.time = jsonParser.getDoubleValue();
						} else if ("text".equals(attribute)) {
							routeDir.text = jsonParser.getText();
						} else if ("ETA".equals(attribute)) {
							routeDir.eta = jsonParser.getLongValue();
						} else if ("maneuverType".equals(attribute)) {
							// fromString returns null for an unrecognized code, so the maneuver
							// can end up null.
							routeDir.maneuver = RouteManeuverType
									.fromString(jsonParser.getText());
						}
					}
				}
			} else if ("compressedGeometry".equals(key)) {
				routeDir.compressedGeometry = jsonParser.getText();
			} else if ("strings".equals(key)) {
				// A new list is made each time the key appears, so a repeated "strings" key keeps
				// only its last array.
				routeDir.directionsStrings = new ArrayList<DirectionsString>();
				JsonToken t2 = jsonParser.getCurrentToken();
				if (t2 == JsonToken.START_ARRAY) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						t2 = jsonParser.getCurrentToken();
						if (t2 == JsonToken.START_OBJECT) {
							String type = null;
							String s = null;
							for (; jsonParser.nextToken() != JsonToken.END_OBJECT;) {
								String key2 = jsonParser.getCurrentName();
								jsonParser.nextToken();
								if ("string".equals(key2)) {
									s = jsonParser.getText();
								} else if ("stringType".equals(key2)) {
									type = jsonParser.getText();
								}
							}

							// Entries whose type or text is missing or blank are dropped, so
							// {"string":"Go","stringType":"  "} adds nothing.
							if ((type!=null) && (type.trim().length()!=0) && (s!=null) && (s.trim().length()!=0)) {
								DirectionsString ds = new DirectionsString(
										DirectionsStringType.fromString(type), s);
								routeDir.directionsStrings.add(ds);
							}
						}
					}
				}
			} else {
				// Skips any nested value of other keys so the loop resumes at the next field name.
				jsonParser.skipChildren();
			}
		}
		return routeDir;
	}

	void addDirectionsEvent(DirectionsEvent event) {
		directionsEvents.add(event);
	}

	/**
	 * Looks the type up by constant name through valueOf, while fromJson uses fromString on the
	 * service's type string.
	 */
	void addDirectionsString(String type, String s) {
		DirectionsString str = new DirectionsString(
				DirectionsStringType.valueOf(type), s);
		directionsStrings.add(str);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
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
		RouteDirection other = (RouteDirection) obj;
		// Compares the compressed string, strings, ETA, length, maneuver, text and time; the
		// decoded geometry and the events are not compared. Doubles are compared by bit pattern,
		// so NaN equals NaN but 0.0 and -0.0 differ.
		if (compressedGeometry == null) {
			if (other.compressedGeometry != null) {
				return false;
			}
		} else if (!compressedGeometry.equals(other.compressedGeometry)) {
			return false;
		}
		if (directionsStrings == null) {
			if (other.directionsStrings != null) {
				return false;
			}
		} else if (!directionsStrings.equals(other.directionsStrings)) {
			return false;
		}
		if (eta != other.eta) {
			return false;
		}
		if (Double.doubleToLongBits(length) != Double
				.doubleToLongBits(other.length)) {
			return false;
		}
		if (maneuver == null) {
			if (other.maneuver != null) {
				return false;
			}
		} else if (!maneuver.equals(other.maneuver)) {
			return false;
		}
		if (text == null) {
			if (other.text != null) {
				return false;
			}
		} else if (!text.equals(other.text)) {
			return false;
		}
		if (Double.doubleToLongBits(time) != Double
				.doubleToLongBits(other.time)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live list, so changes made by a caller show up in this direction.
	 */
	public List<DirectionsEvent> getDirectionsEvents() {
		return directionsEvents;
	}

	public List<DirectionsString> getDirectionsStrings() {
		return directionsStrings;
	}

	/**
	 * The ETA is kept as epoch milliseconds; when it was never set it is 0 and yields the epoch.
	 */
	public Date getEta() {
		return new Date(eta);
	}

	public Geometry getGeometry() {
		// After the first decode, or after setGeometry, the compressed string is no longer
		// consulted.
		if (geometry == null) {
			geometry = GeometryCompression.decompress(compressedGeometry);
		}
		return geometry;
	}

	public double getLength() {
		return length;
	}

	public RouteManeuverType getManeuver() {
		return maneuver;
	}


	/**
	 * 
	 * @return the time segment for the route direction expressed in minutes
	 */
	public double getMinutes() {
		return time;
	}

	public String getText() {
		return text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, keeping the two consistent.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((compressedGeometry == null) ? 0 : compressedGeometry
						.hashCode());
		result = prime
				* result
				+ ((directionsStrings == null) ? 0 : directionsStrings
						.hashCode());
		result = prime * result + (int) (eta ^ (eta >>> 32));
		long temp;
		temp = Double.doubleToLongBits(length);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((maneuver == null) ? 0 : maneuver.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		temp = Double.doubleToLongBits(time);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	void setEta(long eta) {
		this.eta = eta;
	}

	void setGeometry(byte[] geom) {
		// Passing Geometry.Type.Unknown lets the engine take the geometry type from the shape
		// bytes.
		geometry = GeometryEngine.geometryFromEsriShape(geom, Geometry.Type.Unknown);
	}

	void setLength(double length) {
		this.length = length;
	}

	void setRoutingManeuver(String maneuver) {
		// valueOf expects a constant name such as "TURN_LEFT", not a code such as
		// "esriDMTTurnLeft", and throws IllegalArgumentException for any other name.
		this.maneuver = RouteManeuverType.valueOf(maneuver);
	}

	void setText(String text) {
		this.text = text;
	}

	void setTime(double time) {
		this.time = time;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RoutingDirection [length=" + length + ", time=" + time
				+ ", text=" + text + ", eta=" + eta + ", maneuver=" + maneuver
				+ ", compressedGeometry=" + compressedGeometry
				+ ", directionsStrings=" + directionsStrings + "]";
	}
}
