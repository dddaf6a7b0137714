package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;

/**
 * Base class of the locators, which geocode addresses and reverse geocode
 * locations. Local and online locators are created with the static factory
 * methods. Every operation also has an asynchronous form that takes a
 * callback.
 * 
 */
public abstract class Locator {

	/**
	 * Package-private, so only classes in this package can extend Locator; the static factories
	 * are the public way to get one.
	 */
	Locator() {

	}

	/**
	 * Creates a locator that uses the local locator at the given path.
	 * 
	 * @param path
	 *            The path to the locator.
	 * @return The created locator task.
	 */

	public static Locator createLocalLocator(String path) {
		return new LocalLocator(path);
	}

	/**
	 * Creates an online locator with the default configuration.
	 * 
	 * @return The created locator task.
	 */

	public static Locator createOnlineLocator() {
		return new OnlineLocator();
	}

	/**
	 * Finds the address at a WGS84 point, using a tolerance of 100. Initiates
	 * an asynchronous call.
	 * 
	 * @param latitude
	 *            The y-coordinate of the input point.
	 * @param longitude
	 *            The x-coordinate of the input point.
	 * @param locator
	 *            The locator service used. An online locator is created if
	 *            this parameter is null
	 * @return The future for the asynchronous call.
	 */
	public static Future<LocatorReverseGeocodeResult> findAddress(
			final double latitude, final double longitude, final Locator locator,
			final CallbackListener<LocatorReverseGeocodeResult> callback) {

		// Unlike the instance methods, which use sizedExecutor, these static helpers run on
		// fixedExecutor.
		return SharedExecutors.fixedExecutor
				.submit(new Callable<LocatorReverseGeocodeResult>() {

					@Override
					public LocatorReverseGeocodeResult call() {

						Locator loc = locator;
						// A null locator gets a new online locator on every call; it is neither
						// reused nor disposed here.
						if (loc == null) {
							loc = Locator.createOnlineLocator();
						}
						LocatorReverseGeocodeResult result = null;

						try {
							// Input and output are both WGS84, so coordinates go in and come back
							// as longitude and latitude.
							SpatialReference sr = SpatialReference
									.create(SpatialReference.WKID_WGS84);
							// Point takes x before y, so longitude must come first; swapping them
							// searches a different place. TOLERANCE is passed as the search
							// distance.
							result = loc.reverseGeocode(new Point(longitude,
									latitude), TOLERANCE, sr, sr);
							// Future.cancel(true) interrupts this thread. A cancelled task skips
							// the callback, and get() on a cancelled Future throws
							// CancellationException whatever is returned.
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							// Every exception lands here, including one thrown from onCallback
							// itself. It goes only to the callback, so the Future completes
							// normally rather than exceptionally.
							if (callback != null) {
								callback.onError(e);
							}
						}
						// Null when the lookup threw; the non-null result if only the callback
						// threw.
						return result;
					}
				});
	}

	/**
	 * Finds the location of an address dynamically based on text input. Returns
	 * a list of candidate addresses for the location in WGS84. Initiates an
	 * asynchronous call.
	 * 
	 * @param address
	 *            The search text.
	 * @param locator
	 *            The locator service used. An online locator is created if
	 *            this parameter is null
	 * @return The future for the asynchronous call.
	 */
	public static Future<List<LocatorGeocodeResult>> findLocation(
			final String address, final Locator locator,
			final CallbackListener<List<LocatorGeocodeResult>> callback) {

		return SharedExecutors.fixedExecutor
				.submit(new Callable<List<LocatorGeocodeResult>>() {

					@Override
					public List<LocatorGeocodeResult> call() {

						// Same rule as findAddress: a null locator means a fresh online locator
						// for this one call.
						Locator loc = locator;
						if (loc == null) {
							loc = Locator.createOnlineLocator();
						}
						List<LocatorGeocodeResult> result = null;

						try {
							// The text is the only search input. maxLocations keeps its default of
							// 10, and no extent or proximity point is set.
							LocatorFindParameters params = new LocatorFindParameters(
									address);
							// Candidates come back in WGS84 longitude and latitude.
							params.setOutSR(SpatialReference
									.create(SpatialReference.WKID_WGS84));
							result = loc.find(params);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Used only by findAddress, as the reverse geocode distance.
	 */
	private static final int TOLERANCE = 100;

	/**
	 * Geocodes a list of addresses. For each address a list of candidate
	 * addresses in the output spatial reference will be returned.
	 * 
	 * @param addresses
	 *            - A list of address, represented as a Map between field name
	 *            and value.
	 * @param outSR
	 *            - The output spatial reference for the geocoded location.
	 * @return The geocoded result set
	 * @throws JsonParseException
	 *             If the response from the geocode services cannot be parsed.
	 */
	public abstract BatchGeocodeResult batchGeocode(
			List<Map<String, String>> addresses, SpatialReference outSR)
			throws Exception;

	/**
	 * Geocodes a list of addresses. For each address a list of candidate
	 * addresses in the output spatial reference will be returned.
	 * 
	 * @param addresses
	 *            - A list of address, represented as a Map between field name
	 *            and value.
	 * @param outSR
	 *            - The output spatial reference for the geocoded location.
	 * @param callback
	 *            - A callback handler that receives a notification as a
	 *            BatchGeocodeResult instance upon a successful completion of
	 *            batchGeocode or a Throwable instance upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<BatchGeocodeResult> batchGeocode(
			final List<Map<String, String>> addresses,
			final SpatialReference outSR,
			final CallbackListener<BatchGeocodeResult> callback) {

		// The asynchronous forms below all follow one pattern. The blocking overload runs on
		// sizedExecutor, and an interrupt skips the callback. Any exception goes only to onError,
		// so get() returns null rather than throwing.
		return SharedExecutors.sizedExecutor
				.submit(new Callable<BatchGeocodeResult>() {

					@Override
					public BatchGeocodeResult call() {

						BatchGeocodeResult result = null;

						try {
							// Resolves to the abstract two-argument overload, so the subclass does
							// the blocking work on the pool thread.
							result = batchGeocode(addresses, outSR);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Releases the resources of the locator. Does nothing by default.
	 */
	public void dispose() {

	}

	/**
	 * Finds the location of an address dynamically based on text input. Returns
	 * a list of candidate addresses for the location.
	 * 
	 * @param params
	 *            - Parameter which specifies the parameters of the find
	 *            operation.
	 * 
	 * @return result set - List LocatorGeocodeResult. returned.
	 * @throws JsonParseException
	 *             If the response from the geocode services cannot be parsed.
	 */
	public abstract List<LocatorGeocodeResult> find(LocatorFindParameters params)
			throws Exception;

	/**
	 * Finds the location of an address dynamically based on text input. Returns
	 * a list of candidate addresses for the location.
	 * 
	 * @param findParams
	 *            - Parameter which specifies the parameters of the find
	 *            operation.
	 * @param callback
	 *            - A callback handler that receives a notification as a List of
	 *            LocatorGeocodeResult instances upon a successful completion of
	 *            find or a Throwable instance upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<List<LocatorGeocodeResult>> find(
			final LocatorFindParameters findParams,
			final CallbackListener<List<LocatorGeocodeResult>> callback) {

		// What get() returns when find throws, since the task catches every exception.
		final List<LocatorGeocodeResult> emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<List<LocatorGeocodeResult>>() {

					@Override
					public List<LocatorGeocodeResult> call() {

						List<LocatorGeocodeResult> result = emptyResult;
						try {
							// The blocking find of the subclass, run on the pool thread.
							result = find(findParams);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Find the location of an address, passing its attributes as a Map instance.
	 * 
	 * @param addressFields
	 *            - The address, as a Map between field name and value
	 * @param outFields
	 *            - The list of output fields
	 * @return This method will return a list of LocatorGeocodeResult instances
	 *         based on the candidate address matches returned.
	 * @throws JsonParseException
	 *             If the response from the geocode services cannot be parsed.
	 */
	public abstract List<LocatorGeocodeResult> geocode(
			Map<String, String> addressFields, List<String> outFields)
			throws Exception;

	/**
	 * Find the location of an address, passing its attributes as a Map instance.
	 * 
	 * @param addressFields
	 *            - The address, as a Map between field name and value
	 * @param outFields
	 *            - The list of output fields
	 * @param callback
	 *            - A callback handler that receives a notification as a List of
	 *            LocatorGeocodeResult instances upon a successful completion of
	 *            geocode or a Throwable instance upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<List<LocatorGeocodeResult>> geocode(
			final Map<String, String> addressFields,
			final List<String> outFields,
			final CallbackListener<List<LocatorGeocodeResult>> callback) {

		// Returned by get() when geocode throws.
		final List<LocatorGeocodeResult> emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<List<LocatorGeocodeResult>>() {

					@Override
					public List<LocatorGeocodeResult> call() {

						List<LocatorGeocodeResult> result = emptyResult;
						try {
							// Resolves to the abstract geocode(Map, List) overload, not this
							// callback form.
							result = geocode(addressFields, outFields);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Find the location of an address, passing its attributes as a Map instance.
	 * 
	 * @param addressFields
	 *            - The address, as a Map between field name and value
	 * @param outFields
	 *            - The list of output fields
	 * @param outSR
	 *            - The output spatial reference for the geocoded location.
	 * @return This method will return a list of LocatorGeocodeResult instances
	 *         based on the candidate address matches returned.
	 * @throws JsonParseException
	 *             If the response from the geocode services cannot be parsed.
	 */
	public abstract List<LocatorGeocodeResult> geocode(
			Map<String, String> addressFields, List<String> outFields,
			SpatialReference outSR) throws Exception;

	/**
	 * Find the location of an address, passing its attributes as a Map instance.
	 * 
	 * @param addressFields
	 *            - The address, as a Map between field name and value
	 * @param outFields
	 *            - The list of output fields
	 * @param outSR
	 *            - The output spatial reference for the geocoded location.
	 * @param callback
	 *            - A callback handler that receives a notification as a List of
	 *            LocatorGeocodeResult instances upon a successful completion of
	 *            geocode or a Throwable instance upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<List<LocatorGeocodeResult>> geocode(
			final Map<String, String> addressFields,
			final List<String> outFields,
			final SpatialReference outSR,
			final CallbackListener<List<LocatorGeocodeResult>> callback) {

		// Returned by get() when geocode throws.
		final List<LocatorGeocodeResult> emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<List<LocatorGeocodeResult>>() {

					@Override
					public List<LocatorGeocodeResult> call() {

						List<LocatorGeocodeResult> result = emptyResult;
						try {
							// Resolves to the abstract three-argument geocode overload.
							result = geocode(addressFields, outFields, outSR);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Tries to match the address based on the geocode parameters.
	 * 
	 * @param findParams
	 *            - Parameter which specifies input parameters for the geocoding
	 *            operation.
	 * @return This method will return a list of LocatorGeocodeResult instances
	 *         based on the candidate address matches returned.
	 * @throws JsonParseException
	 *             If the response from the geocode services cannot be parsed.
	 */

	public abstract List<LocatorGeocodeResult> geocode(
			LocatorGeocodeParameters findParams) throws Exception;

	/**
	 * Tries to match the address based on the geocode parameters.
	 * 
	 * @param findParams
	 *            - Parameter which specifies input parameters for the geocoding
	 *            operation.
	 * @param callback
	 *            - A callback handler that receives a notification as a List of
	 *            LocatorGeocodeResult instances upon a successful completion of
	 *            geocode or a Throwable instance upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<List<LocatorGeocodeResult>> geocode(
			final LocatorGeocodeParameters findParams,
			final CallbackListener<List<LocatorGeocodeResult>> callback) {

		// Returned by get() when geocode throws.
		final List<LocatorGeocodeResult> emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<List<LocatorGeocodeResult>>() {

					@Override
					public List<LocatorGeocodeResult> call() {

						List<LocatorGeocodeResult> result = emptyResult;
						try {
							result = geocode(findParams);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Returns generic information about a locator service. Returns the locator
	 * service description, address fields, and resource URL.
	 * 
	 * @throws JsonParseException
	 *             If the response from the geocode services cannot be parsed.
	 */
	public abstract LocatorServiceInfo getInfo() throws Exception;

	/**
	 * The url of the locator associated with this.
	 * 
	 * @return The url.
	 */
	public abstract String getUrl();

	/**
	 * Sends a request to reverse geocode the address at a specified location.
	 * 
	 * @param location
	 *            The input point.
	 * @param distance
	 *            The distance around the point to look for a matching address.
	 * @return This method will return an instance of Address based on the
	 *         candidate address matches returned.
	 */
	public abstract LocatorReverseGeocodeResult reverseGeocode(Point location,
			double distance) throws Exception;

	/**
	 * Sends a request to reverse geocode the address at a specified location.
	 * 
	 * @param location
	 *            The input point.
	 * @param distance
	 *            The distance around the point to look for a matching address.
	 * @param callback
	 *            - A callback handler that receives the result upon a
	 *            successful completion of the request or a Throwable instance
	 *            upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<LocatorReverseGeocodeResult> reverseGeocode(
			final Point location, final double distance,
			final CallbackListener<LocatorReverseGeocodeResult> callback) {

		// Returned by get() when reverseGeocode throws.
		final LocatorReverseGeocodeResult emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<LocatorReverseGeocodeResult>() {

					@Override
					public LocatorReverseGeocodeResult call() {

						LocatorReverseGeocodeResult result = emptyResult;
						try {
							// Resolves to the abstract reverseGeocode(Point, double), which has no
							// spatial references.
							result = reverseGeocode(location, distance);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Sends a request to reverse geocode the address at a specified location.
	 * 
	 * @param location
	 *            The input point.
	 * @param distance
	 *            The distance around the point to look for a matching address.
	 * @param sourceSR
	 *            The spatial reference of the input point.
	 * @param outSR
	 *            The output spatial reference for the geocoded location.
	 * @return This method will return an instance of Address based on the
	 *         candidate address matches returned.
	 */
	public abstract LocatorReverseGeocodeResult reverseGeocode(Point location,
			double distance, SpatialReference sourceSR, SpatialReference outSR) throws Exception;

	/**
	 * Sends a request to reverse geocode the address at a specified location.
	 * 
	 * @param location
	 *            The input point.
	 * @param distance
	 *            The distance around the point to look for a matching address.
	 * @param inSR
	 *            The spatial reference of the input point.
	 * @param outSR
	 *            The output spatial reference for the geocoded location.
	 * @param callback
	 *            - A callback handler that receives the result upon a
	 *            successful completion of the request or a Throwable instance
	 *            upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<LocatorReverseGeocodeResult> reverseGeocode(
			final Point location,
			final double distance,
			final SpatialReference inSR,
			final SpatialReference outSR,
			final CallbackListener<LocatorReverseGeocodeResult> callback) {

		// Returned by get() when reverseGeocode throws.
		final LocatorReverseGeocodeResult emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<LocatorReverseGeocodeResult>() {

					@Override
					public LocatorReverseGeocodeResult call() {

						LocatorReverseGeocodeResult result = emptyResult;
						try {
							// The input point is read in inSR and the result is returned in outSR.
							result = reverseGeocode(location, distance, inSR,
									outSR);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Creates a locator that uses the local locator at the given path with the
	 * given settings.
	 * 
	 * @param path
	 *            The path to the locator.
	 * @param config
	 *            The locator settings.
	 * @return The created locator task.
	 */
	public static Locator createLocalLocator(String path, LocatorSettings config) {
		return new LocalLocator(path, config);
	}

	/**
	 * Creates an online locator for the given service url.
	 * 
	 * @param path
	 *            The path to the locator service.
	 * @return The created locator task.
	 */
	public static Locator createOnlineLocator(String path) {
		return new OnlineLocator(path);
	}

	/**
	 * Creates an online locator for the given service url and user
	 * credentials.
	 * 
	 * @param path
	 *            The path to the locator service.
	 * @param user
	 *            The user credentials
	 * @return The created locator task.
	 */
	public static Locator createOnlineLocator(String path, UserCredentials user) {
		return new OnlineLocator(path, user);
	}

	/**
	 * Finds the locations of a suggestion result.
	 * 
	 * @param suggestResult
	 *            - The suggestion to find the locations of.
	 * @param maxLocations
	 *            - The maximum number of locations returned.
	 * @param outFields
	 *            - The list of attribute field names that should be included in
	 *            the results
	 * @param outSR
	 *            - The output spatial reference for geocoded locations.
	 * 
	 * @return result set - The result set includes a list of
	 *         {@link LocatorGeocodeResult} objects.
	 * @throws JsonParseException
	 *             If the response from the geocode services cannot be parsed.
	 */
	public abstract List<LocatorGeocodeResult> find(
			LocatorSuggestionResult suggestResult, final int maxLocations,
			final List<String> outFields, SpatialReference outSR)
			throws Exception;

	/**
	 * Finds the locations of a suggestion result.
	 * 
	 * @param suggestResult
	 *            - The suggestion to find the locations of.
	 * @param maxLocations
	 *            - The maximum number of locations returned.
	 * @param outFields
	 *            - The list of attribute field names that should be included in
	 *            the results
	 * @param outSR
	 *            - The output spatial reference for geocoded locations.
	 * @param callback
	 *            - A callback handler that receives a notification containing
	 *            the result set upon a successful completion of request or a
	 *            Throwable instance upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<List<LocatorGeocodeResult>> find(
			final LocatorSuggestionResult suggestResult, final int maxLocations,
			final List<String> outFields, final SpatialReference outSR,
			final CallbackListener<List<LocatorGeocodeResult>> callback) {
		// Returned by get() when find throws.
		final List<LocatorGeocodeResult> emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<List<LocatorGeocodeResult>>() {

					@Override
					public List<LocatorGeocodeResult> call() {

						List<LocatorGeocodeResult> result = emptyResult;
						try {
							// Resolves to the abstract find for a suggestion result.
							result = find(suggestResult, maxLocations,
									outFields, outSR);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}

						return result;
					}
				});
	}

	/**
	 * Returns suggestions for a given LocatorSuggestionParameters.
	 * 
	 * @param findParams
	 *            - The suggestion parameters.
	 * @return result set - The result set includes a list of
	 *         LocatorSuggestionResult objects.
	 */
	public abstract List<LocatorSuggestionResult> suggest(
			LocatorSuggestionParameters findParams) throws Exception;

	/**
	 * Returns suggestions for a given LocatorSuggestionParameters.
	 * 
	 * 
	 * @param suggestParams
	 *            - The suggestion parameters.
	 * @param callback
	 *            - A callback handler that receives a notification containing
	 *            the result set upon a successful completion of request or a
	 *            Throwable instance upon a failure.
	 * @return A Future associated with the asynchronous request.
	 */
	public Future<List<LocatorSuggestionResult>> suggest(
			final LocatorSuggestionParameters suggestParams,
			final CallbackListener<List<LocatorSuggestionResult>> callback) {
		// Returned by get() when suggest throws.
		final List<LocatorSuggestionResult> emptyResult = null;
		return SharedExecutors.sizedExecutor
				.submit(new Callable<List<LocatorSuggestionResult>>() {

					@Override
					public List<LocatorSuggestionResult> call() {
						List<LocatorSuggestionResult> result = emptyResult;
						try {
							// The abstract suggest of the subclass; it declares no checked
							// exception, but runtime failures are still caught below.
							result = suggest(suggestParams);
							if (Thread.currentThread().isInterrupted()) {
								return result;
							}
							if (callback != null) {
								callback.onCallback(result);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
							}
						}
						return result;
					}
				});
	}
}
