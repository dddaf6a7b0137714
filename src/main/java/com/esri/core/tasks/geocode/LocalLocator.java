package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.RuntimeInfo;
import com.esri.core.map.CallbackListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Geocoder backed by a native engine over a local locator file. The native handle lives in
 * mNativePtr until dispose. Batch geocoding and every suggestion call always throw
 * GeocodeException.
 */
class LocalLocator extends Locator {
	private static final String REVERSE_ERROR = "Unable to find address for the specified location.";
	private static final String BATCH_GEOCODING_NOT_SUPPORTED = "Batch geocoding not supported for offline locators.";
	private static final String SUGGESTIONS_NOT_SUPPORTED = "Suggestions are not supported for offline locators.";
	private static final String TRUE = "true";

	/**
	 * Result cap for geocode(LocatorGeocodeParameters). The find methods use the caller's
	 * maxLocations instead.
	 */
	private static final int MAX_LOCATIONS = 10;
	static {
		// Load native library
		RuntimeInfo.getNativeLoader().initialize();
	}
	private native long createNativeLocator(String filePath,
			boolean fromSettings, boolean cacheRelations,
			boolean excludeRedundantRelations, boolean preloadDictionaries,
			long memoryLimit);

	private native LocatorGeocodeResult[] geocode(long nativePtr,
			boolean singleLine, String[] addressPairs, boolean matchAll,
			boolean exactOnly, String[] outFields, byte[] rawGeom,
			String spatialRef, int maxLocations);

	private native LocatorReverseGeocodeResult reverseGeocode(long nativePtr,
			double x, double y, double distance, String spatialRef);

	private native String[] getAddressFields(long nativePtr);

	private native String[] getIntersectionCanditateFields(long nativePtr);

	private native String[] getCandidateFields(long nativePtr);

	private native String[] getSingleLineAddressField(long nativePtr);

	private native String getSpatialReference(long nativePtr);

	private native String getServiceDescription(long nativePtr);

	private native void dispose(long nativeHandle);

	/**
	 * Handle returned by createNativeLocator and passed to every native call. dispose resets it to
	 * 0.
	 */
	private long mNativePtr = 0;

	private String mFilePath = null;

	/**
	 * Returns the geometry unchanged when any argument is null, or when both references have the
	 * same text ignoring case. Otherwise it projects from inSR to outSR.
	 */
	private static Geometry checkAndProject(Geometry geometry, SpatialReference inSR, SpatialReference outSR) {
		if ((geometry != null) && (inSR != null) && (outSR != null)) {
			if (inSR.getText().equalsIgnoreCase(outSR.getText()))
				return geometry;
			else
				return GeometryEngine.project(geometry, inSR, outSR);
		}
		return geometry;
	}

	/**
	 * Bridges to the native geocode. addressPairs holds either one single-line text or alternating
	 * field names and values, and a length of exactly 1 selects single-line mode. A null outFields
	 * list becomes an empty array. A null native result becomes an empty list, so callers never
	 * get null.
	 */
	private List<LocatorGeocodeResult> nativeGeocode(String[] addressPairs, List<String> arrayOutFields, Geometry searchExtent,
			SpatialReference inSR, SpatialReference outSR, int maxLocations) {
		String[] outFields;
		if (arrayOutFields == null) {
			outFields = new String[0];
		} else {
			outFields = new String[arrayOutFields.size()];
		}

		if (arrayOutFields != null) {
			for (int i = 0; i < outFields.length; i++) {
				outFields[i] = arrayOutFields.get(i);
			}
		}
		// The search extent is projected into outSR before it is encoded as an Esri shape, so the
		// native engine receives it in the output reference.
		Geometry anExtent = checkAndProject(searchExtent, inSR, outSR);
		byte[] byteSearchExtent = (anExtent == null) ? null : GeometryEngine
				.geometryToEsriShape(anExtent);
		String outSRText = (outSR == null) ? null : outSR.getText();
		boolean isSingleLine = (addressPairs.length == 1);
		// Always asks for all matches (matchAll true), not only exact ones (exactOnly false).
		LocatorGeocodeResult[] listValue = geocode(mNativePtr, isSingleLine,
				addressPairs, true, false, outFields, byteSearchExtent,
				outSRText, maxLocations);
		return (listValue == null) ? new ArrayList<LocatorGeocodeResult>()
				: new ArrayList<LocatorGeocodeResult>(Arrays.asList(listValue));
	}

	/*
	 * Performs work related to an offline geocode.
	 * <p>An offline locator consists of the following files:</p>
	 * <br>
	 *  position.gdy <br>
	 *  position.loc <br>
	 *  position.ndx 
	 * <p>The user specifies the position, for instance, /mnt/storage/extSdcard/myoffline, as
	 * the path to the .gdy file when supplying the constructor.</p>
	 * @param path the local file path to the .gdy file describing the offline locator
	 */
	public LocalLocator(String path) {
		// Fixed defaults: not from settings, no relation cache, redundant relations excluded, no
		// preloaded dictionaries, memory limit 200.
		mNativePtr = createNativeLocator(path, false, false, true, false, 200);
		mFilePath = path;
	}

	/**
	 * Performs work related to an offline geocode, allowing the user to
	 * set properties so that geocoding performance can be fine-tuned on a local
	 * basis.
	 * <p>
	 * The user specifies the position, for instance, /mnt/storage/extSdcard/myoffline, as
	 * the path to the .gdy file when supplying the constructor.
	 * <p>
	 * 
	 * @param path the local file path to the .gdy file describing the offline locator
	 * @param settings the geocoding settings for this geolocator
	 */
	public LocalLocator(String path, LocatorSettings settings) {
		// settings must not be null, since its getters are called directly.
		mNativePtr = createNativeLocator(path, true, settings.getCacheRelations(),
				settings.getExcludeRedundantRelations(),
				settings.getPreloadDictionaries(), settings.getMemoryLimit());
		mFilePath = path;
	}

	/**
	 * Forward geocodes input parameters, returning geocoding results.
	 * 
	 * @return a list containing the results of the forward geocoding operation
	 * @param params parameter object collecting forward geocoding parameters
	 * 
	 * @see LocatorGeocodeParameters
	 */
	@Override
	public List<LocatorGeocodeResult> geocode(LocatorGeocodeParameters params) {
		List<LocatorGeocodeResult> result = null;
		Map<String, String> addressFields = params.getAddressFields();
		// A null or empty address map is rejected before any native call.
		if (addressFields != null && !addressFields.isEmpty()) {
			// Flattens the map into name/value pairs. For example, two entries give a four-element
			// array: key1, value1, key2, value2. The length is always even, so this path never
			// selects single-line mode.
			String[] array = new String[addressFields.size() * 2];

			int index = 0;
			for (Map.Entry<String, String> entry : addressFields.entrySet()) {
				array[index++] = entry.getKey();
				array[index++] = entry.getValue();
			}

			result = nativeGeocode(array, params.getOutFields(),
					params.getSearchExtent(), params.getInSR(),
					params.getOutSR(), MAX_LOCATIONS);
			return result;
		} else {
			throw new GeocodeException(Reason.REQUIRED_FIELD_MISSING);
		}
	}

	/*
	 * Holds address fields for processing.
	 * <p>Addresses are supplied in a map of field names to values.</p>
	 * 
	 * In supplying the address fields, use their "grid aliases." Be aware that an offline  
	 * geolocator allows only one address search at a time.<br>
	 */
	@Override
	public List<LocatorGeocodeResult> geocode(Map<String, String> addressFields, List<String> outFields) {
		return geocode(addressFields, outFields, (SpatialReference) null);
	}
	/*
	 * Holds address fields for processing.
	 * <p>Addresses are supplied in a map of field names to values.</p>
	 * 
	 * In supplying the address fields, use their "grid aliases." Be aware that an offline  
	 * geolocator allows only one address search at a time.<br>
	 */
	@Override
	public List<LocatorGeocodeResult> geocode(Map<String, String> addressFields, List<String> outFields, SpatialReference outSR) {
		LocatorGeocodeParameters params = new LocatorGeocodeParameters();
		params.setAddressFields(addressFields);
		params.setOutFields(outFields);
		params.setOutSR(outSR);
		return geocode(params);
	}
	/**
	 * Finds locations based on the information supplied as parameter.
	 * <p>The search text is geocoded as a single line address.</p>
	 * 
	 * @param params parameter object collecting forward geocoding parameters
	 * @see LocatorFindParameters
	 */
	@Override
	public List<LocatorGeocodeResult> find(LocatorFindParameters params) {
		String queryString = params.getText();
		// Null or empty text is rejected. Otherwise the text is sent as a one-element array, which
		// is what selects single-line mode.
		if (queryString != null && !queryString.isEmpty()) {
			return nativeGeocode(new String[] { queryString }, params.getOutFields(),
					params.getSearchExtent(), params.getExtentSR(),
					params.getOutSR(), params.getMaxLocations());
		} else {
			throw new GeocodeException(Reason.REQUIRED_FIELD_MISSING);
		}
	}

	/**
	 * Finds locations based on the information supplied as parameter.
	 * <p>Offline geocoding does not currently support search suggestions,
	 * and this method will result in a RuntimeException.
	 * 
	 * @param suggestResult the result to use in making the find call after a successfully returned
	 *                      suggestion call
	 * @param maxLocations the maximum number of locations to return from the find operation
	 * @param outFields the fields the user will receive as part of the geocode result
	 * @param outSpatialReference the spatial reference the user will receive as part of the geocode result                     
	 */
	@Override
	public List<LocatorGeocodeResult> find(LocatorSuggestionResult suggestResult,
			int maxLocations, List<String> outFields, SpatialReference outSpatialReference) {
		throw new GeocodeException(SUGGESTIONS_NOT_SUPPORTED);
	}
	/**
	 * Asynchronously finds locations based on the information supplied as parameter.
	 * <p>Offline geocoding does not currently support search suggestions,
	 * and therefore this method will result in a RuntimeException.</p>
	 * 
	 * @param suggestResult the result to use in making the find call after a successfully returned
	 *                      suggestion call
	 * @param maxLocations the maximum number of locations to return from the find operation
	 * @param outFields the fields the user will receive as part of the geocode result
	 * @param spatialReference the spatial reference the user will receive as part of the geocode result
	 * @param callback the callback to use when the operation completes                     
	 */
	@Override
	public Future<List<LocatorGeocodeResult>> find(
			LocatorSuggestionResult suggestResult, int maxLocations,
			List<String> outFields, SpatialReference spatialReference,
			CallbackListener<List<LocatorGeocodeResult>> callback) {
		throw new GeocodeException(SUGGESTIONS_NOT_SUPPORTED);
	}

	/*
	 * Reverse geocodes a location, returning the result that includes the
	 * address information for that point.
	 * <p>An offline .loc definition must include a command definition
	 * section for reverse geocoding to be supported, and this method should
	 * be used only if the user supplied one of these during the offline
	 * locator build.</p>.
	 * 
	 * @param location the location to reverse geocode
	 * @param distance the search distance around the point
	 * @param inSpatialReference the spatial reference of the location that was supplied
	 * @param outSpatialReference the spatial reference as part of the reverse geocode result
	 */
	@Override
	public LocatorReverseGeocodeResult reverseGeocode(Point location,
			double distance, SpatialReference inSpatialReference,
			SpatialReference outSpatialReference) {
		// Projects only when both references are given and their texts differ; this comparison is
		// case-sensitive, whereas checkAndProject ignores case.
		if ((inSpatialReference != null) && (outSpatialReference != null)
				&& !inSpatialReference.getText().equals(outSpatialReference.getText())) {
			location = (Point) GeometryEngine.project(location,
					inSpatialReference, outSpatialReference);
		}
		// Coordinates are passed as plain x and y, so after the projection above they are in
		// outSpatialReference when both references are set.
		String outSRText = (outSpatialReference == null) ? null : outSpatialReference.getText();
		LocatorReverseGeocodeResult result = reverseGeocode(mNativePtr,
				location.getX(), location.getY(), distance, outSRText);
		// A null native result means no address was found, and it is turned into a
		// GeocodeException instead of being returned.
		if (result != null) {
			return result;
		}
		throw new GeocodeException(REVERSE_ERROR);
	}

	/*
	 * Reverse geocodes a location, returning the result that includes the
	 * address information for that point.
	 * <p>An offline .loc definition must include a command definition
	 * section for reverse geocoding to be supported, and this method should
	 * be used only if the user supplied one of these during the offline
	 * locator build.</p>.
	 * 
	 * @param location the location to reverse geocode
	 * @param distance the search distance around the point
	 */
	@Override
	public LocatorReverseGeocodeResult reverseGeocode(Point location,
			double distance) {
		return reverseGeocode(location, distance, null, null);
	}

	/**
	 * Gets the service information for the geocoding service.
	 * <p>The service information includes the candidate, address,
	 * intersection and single line address fields, the spatial reference
	 * and the service description.</p>
	 * 
	 * @return the service information object.
	 * @see LocatorServiceInfo
	 * 
	 */
	@Override
	public LocatorServiceInfo getInfo() {
		LocatorServiceInfo serviceInfo = new LocatorServiceInfo();

		// Candidate Fields.
		String[] candidateFieldArray = getCandidateFields(mNativePtr);
		List<LocatorFieldInfo> candidateFields = new ArrayList<LocatorFieldInfo>();
		// Each field arrives as four consecutive strings: name, alias, type, and a required flag
		// that counts only when it is exactly "true". An array of 8 strings gives 2 fields. An
		// array whose length is not a multiple of 4 is ignored, which leaves the list empty.
		if ((candidateFieldArray != null) && ((candidateFieldArray.length % 4) == 0)) {
			for (int i = 0; i < candidateFieldArray.length; i += 4) {
				LocatorFieldInfo fieldInfo = new LocatorFieldInfo();
				fieldInfo.setName(candidateFieldArray[i]);
				fieldInfo.setAlias(candidateFieldArray[i + 1]);
				fieldInfo.setType(candidateFieldArray[i + 2]);
				fieldInfo.setRequired(candidateFieldArray[i + 3]
						.equals(TRUE));
				candidateFields.add(fieldInfo);
			}
		}
		serviceInfo.setCandidateFields(candidateFields);

		// Address Fields.
		String[] addressFieldArray = null;
		List<LocatorFieldInfo> addressFields = new ArrayList<LocatorFieldInfo>();
		addressFieldArray = getAddressFields(mNativePtr);

		// Same four-strings-per-field layout as the candidate fields.
		if ((addressFieldArray != null) && ((addressFieldArray.length % 4) == 0)) {
			for (int i = 0; i < addressFieldArray.length; i += 4) {
				LocatorFieldInfo fieldInfo = new LocatorFieldInfo();
				fieldInfo.setName(addressFieldArray[i]);
				fieldInfo.setAlias(addressFieldArray[i + 1]);
				fieldInfo.setType(addressFieldArray[i + 2]);
				fieldInfo.setRequired(addressFieldArray[i + 3].equals(TRUE));
				addressFields.add(fieldInfo);
			}
		}

		serviceInfo.setAddressFields(addressFields);

		// Intersection Fields.
		String[] intersectionCanditateFields = getIntersectionCanditateFields(mNativePtr);
		List<LocatorFieldInfo> intersectionFields = new ArrayList<LocatorFieldInfo>();
		// Same four-strings-per-field layout as the candidate fields.
		if ((intersectionCanditateFields != null) && ((intersectionCanditateFields.length % 4) == 0)) {
			for (int i = 0; i < intersectionCanditateFields.length; i += 4) {
				LocatorFieldInfo fieldInfo = new LocatorFieldInfo();
				fieldInfo.setName(intersectionCanditateFields[i]);
				fieldInfo.setAlias(intersectionCanditateFields[i + 1]);
				fieldInfo.setType(intersectionCanditateFields[i + 2]);
				fieldInfo.setRequired(intersectionCanditateFields[i + 3]
						.equals(TRUE));
				intersectionFields.add(fieldInfo);
			}

		}
		serviceInfo.setIntersectionCandidateFields(intersectionFields);

		// Single Line Address Fields.
		String[] singleLineAddressArray = getSingleLineAddressField(mNativePtr);
		// At most one field is built, from the first four strings only.
		if ((singleLineAddressArray != null) && ((singleLineAddressArray.length % 4) == 0)) {
			LocatorFieldInfo fieldInfo = new LocatorFieldInfo();
			fieldInfo.setName(singleLineAddressArray[0]);
			fieldInfo.setAlias(singleLineAddressArray[1]);
			fieldInfo.setType(singleLineAddressArray[2]);
			fieldInfo.setRequired(singleLineAddressArray[3].equals(TRUE));
			serviceInfo.setSingleLineAddressField(fieldInfo);

		}

		// SpatialReference.
		String spatialReferenceString = getSpatialReference(mNativePtr);
		SpatialReference spatialReference = SpatialReference.create(spatialReferenceString);
		serviceInfo.setSpatialReference(spatialReference);

		// Description
		String description = getServiceDescription(mNativePtr);
		serviceInfo.setServiceDescription(description);

		return serviceInfo;
	}

	/**
	 * Returns the path to the offline geolocator this object refers to.
	 * 
	 * @return the file path to the gdy
	 */
	@Override
	public String getUrl() {
		return mFilePath;
	}

	/**
	 * Batch geocoding is not supported for offline locators; this method
	 * always results in a RuntimeException.
	 * 
	 * @param addresses the list of addresses to geocode
	 * @param spatialReference the spatial reference to use in determining the locations
	 */
	@Override
	public BatchGeocodeResult batchGeocode(
			List<Map<String, String>> addresses, SpatialReference spatialReference) {
		throw new GeocodeException(BATCH_GEOCODING_NOT_SUPPORTED);
	}

	/**
	 * Returns a list of suggestions for geocoding, based on input text.
	 * <p>Offline geocoding does not currently support search suggestions,
	 * and therefore this method will result in a RuntimeException.</p>
	 * 
	 * @param params the suggestion parameters object collecting the parameters for this suggest call
	 * @see LocatorSuggestionParameters
	 * @see LocatorSuggestionResult
	 */
	@Override
	public List<LocatorSuggestionResult> suggest(LocatorSuggestionParameters params) {
		throw new GeocodeException(SUGGESTIONS_NOT_SUPPORTED);
	}

	/**
	 * Asynchronously suggests names for geocoding based on input text.
	 * <p>Offline geocoding does not currently support search suggestions,
	 * and therefore this method will result in a RuntimeException.</p>
	 * 
	 * @param params the suggestion parameters object collecting the parameters for this suggest call
	 * @param callback the listener on which the suggestion results would be asynchronously returned
	 * @see LocatorSuggestionParameters
	 * @see LocatorSuggestionResult
	 * @see CallbackListener
	 */
	@Override
	public Future<List<LocatorSuggestionResult>> suggest(
			LocatorSuggestionParameters params,
			CallbackListener<List<LocatorSuggestionResult>> callback) {
		throw new GeocodeException(SUGGESTIONS_NOT_SUPPORTED);
	}

	@Override
	public void dispose() {
		// After this the handle is 0. finalize calls dispose again, so the native dispose receives
		// 0 if the object was already disposed.
		dispose(mNativePtr);
		mNativePtr = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the native handle when the object is collected without an explicit dispose
		// call.
		dispose();
		super.finalize();
	}
}
