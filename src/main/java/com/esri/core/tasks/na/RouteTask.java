package com.esri.core.tasks.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;

/**
 * RouteTask is a Network Analyst task that finds the optimal route
 * between two or more locations.
 */
public abstract class RouteTask {

	/**
	 * Package-private, so only classes in this package can subclass it. Callers use the two
	 * factory methods.
	 */
	RouteTask() {
	}

	/**
	 * Create a task to solve a route against local data.
	 */
	public static RouteTask createLocalRouteTask(String localServer,
			String networkPath) {
		return new LocalRouteTask(localServer, networkPath);
	}

	/**
	 * Create a task to solve a route against an online service.
	 * 
	 * @param url
	 *            The url of the service.
	 * @param credentials
	 *            Credentials to access the network service.
	 */
	public static RouteTask createOnlineRouteTask(String url,
			UserCredentials credentials) {
		return new OnlineRouteTask(url, credentials);
	}

	/**
	 * Gets a description of the network dataset used by the RouteTask.
	 * 
	 * @return the network description
	 * 
	 * @see NetworkDescription
	 */
	public abstract NetworkDescription getNetworkDescription();

	/**
	 * Retrieves default settings for RouteParameters to be used in a Route
	 * task. Use it as a starting point to provide other parameter settings,
	 * see {@link RouteParameters}
	 * 
	 * @return RouteParameters object
	 * @throws JsonParseException
	 * 
	 * @see RouteParameters
	 */
	public abstract RouteParameters retrieveDefaultRouteTaskParameters()
			throws JsonParseException;

	/**
	 * Solves the route problem synchronously and returns a {@link RouteResult}.
	 * 
	 * @param routeParameters
	 *            parameters of route task
	 * @return RouteResult
	 * @throws JsonParseException
	 */
	public abstract RouteResult solve(RouteParameters routeParameters)
			throws JsonParseException;

	/**
	 * Solves the route problem asynchronously.
	 * 
	 * @param routeParameters
	 *            parameters of route task
	 * @param callback
	 *            call back listener
	 * @return request handle
	 */
	public Future<RouteResult> solve(final RouteParameters routeParameters,
			final CallbackListener<RouteResult> callback) {

		// local tasks and online tasks run on different executors
		ExecutorService es = (this instanceof LocalRouteTask) ? SharedExecutors.singleExecutor
				: SharedExecutors.sizedExecutor;

		// Local tasks share a single executor and run one at a time. Online tasks use the sized
		// executor.
		return es.submit(new Callable<RouteResult>() {

			@Override
			public RouteResult call() throws JsonParseException {
				RouteResult result = null;
				try {
					result = solve(routeParameters);
					// If the thread was interrupted, for example by cancelling the Future, the
					// callback is skipped but the result is still returned.
					if (Thread.currentThread().isInterrupted()) {
						return result;
					}
					if (callback != null) {
						callback.onCallback(result);
					}
				} catch (Exception e) {
					// Exceptions reach onError if there is a callback, and the Future then yields
					// null. Without a callback they are rethrown, so the Future fails.
					if (callback != null) {
						callback.onError(e);
					} else {
						throw e;
					}
				}
				return result;
			}
		});
	}

	/**
	 * Find the best route through stops based on the default RouteParameters.
	 * 
	 * @exclude
	 * @param stops
	 *            the stops to route through
	 * @param t
	 *            spatial reference of the stops and of the output
	 */
	Route solve(List<Graphic> stops, SpatialReference t)
			throws JsonParseException {

		// Start from the default parameters and pass the stops as features
		RouteParameters rParameters = retrieveDefaultRouteTaskParameters();

		// The stops are passed to the solver as features.
		NAFeaturesAsFeature stopFeatures = new NAFeaturesAsFeature(stops);

		// If t is null, both the stops and the output keep their default spatial reference.
		if (t != null) {
			stopFeatures.setSpatialReference(t);
			rParameters.setOutSpatialReference(t);
		}

		rParameters.setStops(stopFeatures);
		// Only routes and directions are requested, so the result carries no stops or barriers.
		rParameters.setReturnStops(false);
		rParameters.setReturnPointBarriers(false);
		rParameters.setReturnPolygonBarriers(false);
		rParameters.setReturnPolylineBarriers(false);
		rParameters.setReturnRoutes(true);
		rParameters.setReturnDirections(true);

		RouteResult result = solve(rParameters);
		List<Route> routes = result.getRoutes();
		// Only the first route is returned, or null if none was produced.
		return routes.size() > 0 ? routes.get(0) : null;
	}

	/**
	 * Find the best route through stops based on the default RouteParameters.
	 * 
	 * @param stops
	 *            the stops to route through
	 * @param inOutSR
	 *            spatial reference of the stops and of the output
	 * @exclude
	 */
	Future<Route> solve(final List<Graphic> stops, final SpatialReference inOutSR,
			final CallbackListener<Route> callback) {
		// Uses the same executor choice as the RouteResult overload.
		ExecutorService es = (this instanceof LocalRouteTask) ? SharedExecutors.singleExecutor
				: SharedExecutors.sizedExecutor;

		return es.submit(new Callable<Route>() {
			@Override
			public Route call() throws JsonParseException {
				Route route = null;
				try {
					route = solve(stops, inOutSR);

					// Interruption skips the callback, as in the RouteResult overload.
					if (Thread.currentThread().isInterrupted()) {
						return route;
					}

					if (callback != null) {
						callback.onCallback(route);
					}

				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e);
					} else {
						throw e;
					}
				}
				return route;
			}
		});
	}

	/**
	 * Find the best route between two points based on the default
	 * RouteParameters.
	 * 
	 * @param p1
	 *            first stop
	 * @param p2
	 *            second stop
	 * @param inOutSR
	 *            spatial reference of the stops and of the output
	 * @exclude
	 */
	Route solve(Point p1, Point p2, SpatialReference inOutSR)
			throws JsonParseException {
		List<Graphic> stops = new ArrayList<Graphic>();
		// The order of adding sets the stop order: p1 first, then p2.
		stops.add(new StopGraphic(p1));
		stops.add(new StopGraphic(p2));
		return solve(stops, inOutSR);
	}

	/**
	 * Find the best route between two points based on the default
	 * RouteParameters.
	 * 
	 * @param p1
	 *            first stop
	 * @param p2
	 *            second stop
	 * @param inOutSR
	 *            spatial reference of the stops and of the output
	 * @exclude
	 */
	Future<Route> solve(Point p1, Point p2, SpatialReference inOutSR,
			final CallbackListener<Route> callback) {
		List<Graphic> stops = new ArrayList<Graphic>();
		stops.add(new StopGraphic(p1));
		stops.add(new StopGraphic(p2));
		return solve(stops, inOutSR, callback);
	}

	/**
	 * Find the best route between two WGS84 lat/lon points based on the
	 * default RouteParameters.
	 * 
	 * @param lat1
	 *            first stop latitude
	 * @param lon1
	 *            first stop longitude
	 * @param lat2
	 *            second stop latitude
	 * @param lon2
	 *            second stop longitude
	 * @exclude
	 */
	Route solve(double lat1, double lon1, double lat2, double lon2)
			throws JsonParseException {
		// Point takes x then y, so longitude comes first. For example, lat 34.05, lon -118.25
		// becomes Point(-118.25, 34.05).
		return solve(new Point(lon1, lat1), new Point(lon2, lat2),
				SpatialReference.create(SpatialReference.WKID_WGS84));
	}

	/**
	 * Find the best route between two WGS84 lat/lon points based on the
	 * default RouteParameters.
	 * 
	 * @param lat1
	 *            first stop latitude
	 * @param lon1
	 *            first stop longitude
	 * @param lat2
	 *            second stop latitude
	 * @param lon2
	 *            second stop longitude
	 * @exclude
	 */
	Future<Route> solve(double lat1, double lon1, double lat2, double lon2,
			CallbackListener<Route> callback) {
		// Same longitude-first order as the synchronous overload.
		return solve(new Point(lon1, lat1), new Point(lon2, lat2),
				SpatialReference.create(SpatialReference.WKID_WGS84), callback);
	}

	/**
	 * Clean up any resources being used. Does nothing by default.
	 */
	public void dispose() {

	}

}
