package com.esri.core.tasks.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

/**
 * One solved route. The totals start at 0.0 and stay there until updateConvenience converts the
 * graphic's cumulative attributes into minutes, miles and kilometers.
 */
public class Route {
	int routeID;
	String routeName;

	// costs
	double totalLength;
	double totalMiles;
	double totalKilometers;
	double totalTime;
	double totalDriveTime;
	double totalWaitTime;
	double totalViolationTime;
	double totalStopTime;

	// geometry envelope
	Envelope envelope;

	// graphic of the route geometry
	Graphic route;

	// all directions for this route
	List<RouteDirection> routingDirections;

	Route() {
		totalLength = 0.0;
		totalMiles = 0.0;
		totalKilometers = 0.0;
		totalTime = 0.0;
		totalDriveTime = 0.0;
		totalWaitTime = 0.0;
		totalViolationTime = 0.0;
		totalStopTime = 0.0;
		routingDirections = new ArrayList<RouteDirection>();
	}

	private static final String totalPrefix = "Total_";
	private static final String violationPrefix = "TotalViolation_";
	private static final String waitPrefix = "TotalWait_";

	/**
	 * Returns 0.0 when the name is null or empty, when there is no route graphic, or when the
	 * attribute is missing or not a Double (an Integer value also gives 0.0).
	 */
	private double getDoubleAttributeValue(String cumulativeAttributeName) {

		double v = 0.0;
		if ((cumulativeAttributeName != null)
				&& (!cumulativeAttributeName.isEmpty()) && (route != null)) {
			Object o = route.getAttributeValue(cumulativeAttributeName);
			if ((o instanceof Double)) {
				v = ((Double) (o)).doubleValue();
			}
		}

		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Only envelope, graphic, ID, name, directions, drive time, length and time are compared.
		// Miles, kilometers, wait, violation and stop times are ignored, and hashCode must use
		// exactly the same fields.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Route other = (Route) obj;
		if (envelope == null) {
			if (other.envelope != null) {
				return false;
			}
		} else if (!envelope.equals(other.envelope)) {
			return false;
		}
		if (route == null) {
			if (other.route != null) {
				return false;
			}
		} else if (!route.equals(other.route)) {
			return false;
		}
		if (routeID != other.routeID) {
			return false;
		}
		if (routeName == null) {
			if (other.routeName != null) {
				return false;
			}
		} else if (!routeName.equals(other.routeName)) {
			return false;
		}
		if (routingDirections == null) {
			if (other.routingDirections != null) {
				return false;
			}
		} else if (!routingDirections.equals(other.routingDirections)) {
			return false;
		}
		// doubleToLongBits treats NaN as equal to NaN and tells 0.0 apart from -0.0, which matches
		// the hash below.
		if (Double.doubleToLongBits(totalDriveTime) != Double
				.doubleToLongBits(other.totalDriveTime)) {
			return false;
		}
		if (Double.doubleToLongBits(totalLength) != Double
				.doubleToLongBits(other.totalLength)) {
			return false;
		}
		if (Double.doubleToLongBits(totalTime) != Double
				.doubleToLongBits(other.totalTime)) {
			return false;
		}
		return true;
	}

	/**
	 * Get the bounding box for the returned route
	 * 
	 * @return envelope
	 */
	public Envelope getEnvelope() {
		return envelope;
	}

	/**
	 * Get the graphic for the returned route
	 * 
	 * @return graphic
	 */
	public Graphic getRouteGraphic() {
		return route;
	}

	/**
	 * @return the name of the route
	 */
	public String getRouteName() {
		return routeName;
	}

	/**
	 * Get all directions for this route.
	 * 
	 * @return list containing direction objects
	 */
	public List<RouteDirection> getRoutingDirections() {
		// The list is new, but it holds the same RouteDirection objects, so changing one of them
		// changes this route.
		return new ArrayList<RouteDirection>(routingDirections);
	}

	/**
	 * Get the route cost.
	 * 
	 * @param costName
	 *            Attribute name to query the cost.
	 * @return scalar cost
	 */
	public double getTotalCost(String costName) {
		// Reads the attribute "Total_" plus costName, so "Time" reads "Total_Time". The prefixed
		// name is never empty, so 0.0 comes only from a missing graphic or a non-Double value.
		return getDoubleAttributeValue(totalPrefix + costName);
	}

	/**
	 * @return the total length of the route expressed in kilometers
	 */
	public double getTotalKilometers() {
		return totalKilometers;
	}

	/**
	 * @return the total length of the route expressed in miles
	 */
	public double getTotalMiles() {
		return totalMiles;
	}


	/**
	 * 
	 * @return the total time of the route expressed in minutes
	 */
	public double getTotalMinutes() {
		return totalTime;
	}


	/**
	 * 
	 * @return the total violation time of the route expressed in minutes
	 */
	public double getTotalViolationMinutes() {
		return totalViolationTime;
	}


	/**
	 * 
	 * @return the total wait time of the route expressed in minutes
	 */
	public double getTotalWaitMinutes() {
		return totalWaitTime;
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
		result = prime * result
				+ ((envelope == null) ? 0 : envelope.hashCode());
		result = prime * result + ((route == null) ? 0 : route.hashCode());
		result = prime * result + routeID;
		result = prime * result
				+ ((routeName == null) ? 0 : routeName.hashCode());
		result = prime
				* result
				+ ((routingDirections == null) ? 0 : routingDirections
						.hashCode());
		long temp;
		temp = Double.doubleToLongBits(totalDriveTime);
		// Folds the 64 bits into an int the same way Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(totalLength);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(totalTime);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String
				.format("Route [Name=%s, Miles=%f, Kilometers=%f, Minutes=%f]",
						routeName, totalMiles, totalKilometers, totalTime);
	}


	/**
	 * Postprocess the results into convenience variables.
	 */
	void updateConvenience(String timeAttribute, String distanceAttribute, double minutesPerUnit,
			double milesPerUnit, double kilometersPerUnit) {
		// time/minutes
		if ((timeAttribute != null) && (!timeAttribute.isEmpty())) {
			// Scales service units to minutes. For example, a Total_Time of 2 with minutesPerUnit
			// 60 gives 120.
			totalTime = getTotalCost(timeAttribute) * minutesPerUnit;
			totalViolationTime = getDoubleAttributeValue(violationPrefix + timeAttribute) * minutesPerUnit;
			totalWaitTime = getDoubleAttributeValue(waitPrefix + timeAttribute) * minutesPerUnit;

			totalDriveTime *= minutesPerUnit; // will be 0 unless set elsewhere

			// directions
			for (RouteDirection direction : routingDirections) {
				double time = direction.getMinutes();
				direction.setTime(time * minutesPerUnit);
			}
		}

		// miles, kilometers
		if ((distanceAttribute != null) && (!distanceAttribute.isEmpty())) {
			// Both figures come from one cumulative value. For example, 10 with milesPerUnit 1 and
			// kilometersPerUnit 1.609344 gives 10 miles and 16.09344 kilometers. If the attribute
			// is null or empty, both keep their previous values.
			totalMiles = getTotalCost(distanceAttribute) * milesPerUnit;
			totalKilometers = getTotalCost(distanceAttribute) * kilometersPerUnit;
		}
	}
}
