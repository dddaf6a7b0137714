/*
 * Route parameters backed by a RouteTaskParameters object held in the inherited _params field:
 * each route-specific getter and setter casts _params and delegates to it, while the shared
 * network settings come from NAParameters. The constructor installs a fresh RouteTaskParameters,
 * and OnlineRouteTask may later swap in the server defaults, so whatever sits in _params must be a
 * RouteTaskParameters or these casts fail. getParams hands that object to the route client when
 * solving.
 */
package com.esri.core.tasks.na;

import com.esri.core.internal.tasks.servicearea.RouteTaskParameters;

import java.util.Date;

class OnlineRouteParameters extends NAParameters implements RouteParameters {

	public OnlineRouteParameters() {
		_params = new RouteTaskParameters();
	}

	/**
	 * Holds no resources of its own, so there is nothing to release.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public String getDirectionsLanguage() {
		return ((RouteTaskParameters) _params).getDirectionsLanguage();
	}

	@Override
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return ((RouteTaskParameters) _params).getDirectionsLengthUnit();
	}

	@Override
	public DirectionsOutputType getDirectionsOutputType() {
		return ((RouteTaskParameters) _params).getDirectionsOutputType();
	}

	@Override
	public String getDirectionsStyleName() {
		return ((RouteTaskParameters) _params).getDirectionsStyleName();
	}

	public String getDirectionsTimeAttributeName() {
		return ((RouteTaskParameters) _params).getDirectionsTimeAttributeName();
	}

	@Override
	public boolean getFindBestSequence() {
		return ((RouteTaskParameters) _params).getFindBestSequence();
	}

	@Override
	public boolean getIgnoreInvalidLocations() {
		return ((RouteTaskParameters) _params).getIgnoreInvalidLocations();
	}

	/**
	 * Package-private access to the underlying request object, which OnlineRouteTask passes to
	 * RouteTaskClient when solving.
	 */
	RouteTaskParameters getParams() {
		return (RouteTaskParameters) _params;
	}

	@Override
	public boolean getPreserveFirstStop() {
		return ((RouteTaskParameters) _params).getPreserveFirstStop();
	}

	@Override
	public boolean getPreserveLastStop() {
		return ((RouteTaskParameters) _params).getPreserveLastStop();
	}

	@Override
	public Date getStartTime() {
		long time = ((RouteTaskParameters) _params).getStartTime();
		// A stored value of 0 means no start time, so it maps to null; as a result a Date at the
		// epoch, whose getTime() is 0, also reads back as null.
		return time == 0 ? null : new Date(time);
	}

	@Override
	public NAFeatures getStops() {
		return ((RouteTaskParameters) _params).getStops();
	}

	@Override
	public boolean getUseTimeWindows() {
		return ((RouteTaskParameters) _params).getUseTimeWindows();
	}

	@Override
	public boolean isReturnDirections() {
		return ((RouteTaskParameters) _params).isReturnDirections();
	}

	@Override
	public boolean isReturnRoutes() {
		return ((RouteTaskParameters) _params).isReturnRoutes();
	}

	@Override
	public boolean isReturnStops() {
		return ((RouteTaskParameters) _params).isReturnStops();
	}

	@Override
	public void setDirectionsLanguage(String intValue) {
		((RouteTaskParameters) _params).setDirectionsLanguage(intValue);
	}

	@Override
	public void setDirectionsLengthUnit(DirectionsLengthUnit intValue) {
		((RouteTaskParameters) _params).setDirectionsLengthUnit(intValue);
	}

	@Override
	public void setDirectionsOutputType(DirectionsOutputType intValue) {
		((RouteTaskParameters) _params).setDirectionsOutputType(intValue);
	}

	@Override
	public void setDirectionsStyleName(String intValue) {
		((RouteTaskParameters) _params).setDirectionsStyleName(intValue);
	}

	/**
	 * OnlineRouteTask calls this during solve to apply the time attribute returned by the
	 * attribute helper.
	 */
	public void setDirectionsTimeAttributeName(String intValue) {
		((RouteTaskParameters) _params).setDirectionsTimeAttributeName(intValue);
	}

	/**
	 * Takes a Boolean while getFindBestSequence returns a boolean; how a null is stored is left to
	 * RouteTaskParameters.
	 */
	@Override
	public void setFindBestSequence(Boolean optimize) {
		((RouteTaskParameters) _params).setFindBestSequence(optimize);
	}

	@Override
	public void setIgnoreInvalidLocations(Boolean intValue) {
		((RouteTaskParameters) _params).setIgnoreInvalidLocations(intValue);
	}

	@Override
	public void setPreserveFirstStop(Boolean preserve) {
		((RouteTaskParameters) _params).setPreserveFirstStop(preserve);
	}

	@Override
	public void setPreserveLastStop(Boolean preserve) {
		((RouteTaskParameters) _params).setPreserveLastStop(preserve);
	}

	@Override
	public void setReturnDirections(boolean intValue) {
		((RouteTaskParameters) _params).setReturnDirections(intValue);
	}

	@Override
	public void setReturnRoutes(boolean intValue) {
		((RouteTaskParameters) _params).setReturnRoutes(intValue);
	}

	@Override
	public void setReturnStops(boolean intValue) {
		((RouteTaskParameters) _params).setReturnStops(intValue);
	}

	@Override
	public void setStartTime(Date intValue) {
		((RouteTaskParameters) _params)
				.setStartTime(Long.valueOf(intValue == null ? 0L : intValue.getTime()));
	}

	@Override
	public void setStops(NAFeatures stops) {
		((RouteTaskParameters) _params).setStops(stops);
	}

	@Override
	public void setUseTimeWindows(Boolean intValue) {
		((RouteTaskParameters) _params).setUseTimeWindows(intValue);
	}
}
