/*
 * Sends geocoding operations to a remote locator service at a fixed URL, with optional user
 * credentials. Most public methods pack their arguments into a request parameter object, create a
 * fresh task with the URL and the stored credential, and return that task's result. getInfo
 * instead fetches the service JSON directly. The only state is the URL and the credential, both
 * set in a constructor and never changed, so calls can come in any order. Convenience overloads
 * pass null spatial references and funnel into the fuller overloads.
 */
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.tasks.geocode.BatchGeocodeParams;
import com.esri.core.internal.tasks.geocode.BatchGeocodeTask;
import com.esri.core.internal.tasks.geocode.FindAddressCandidatesTask;
import com.esri.core.internal.tasks.geocode.FindLocationsTask;
import com.esri.core.internal.tasks.geocode.FindParams;
import com.esri.core.internal.tasks.geocode.ReverseGeocodeParams;
import com.esri.core.internal.tasks.geocode.ReverseGeocodeTask;
import com.esri.core.internal.tasks.geocode.SuggestTask;
import com.esri.core.io.UserCredentials;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import java.io.IOException;

class OnlineLocator extends Locator
{
	/**
	 * Used only by the no-argument constructor.
	 */
	private static final String ESRI_WORLD_LOCATOR_URL = "http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer";
	private String url;
	/**
	 * Stays null unless the three-argument constructor gets non-null credentials. Every task and
	 * the info request receive this field as it is.
	 */
	private UserCredentials credential = null;

	public OnlineLocator()
	{
		url = ESRI_WORLD_LOCATOR_URL;
	}
	
	public OnlineLocator(String locatorUrl)
	{
		url = locatorUrl;
	}
	
	public OnlineLocator(String locatorUrl, UserCredentials credentials)
	{
		url = locatorUrl;
		// Keeps what getCopy returns rather than the caller's object. A null argument leaves the
		// locator without credentials.
		credential = credentials != null ? credentials.getCopy() : null;
	}
	
	private BatchGeocodeParams createBatchGeocodeParams(
			List<Map<String, String>> records, SpatialReference outSR)
	{
		BatchGeocodeParams params = new BatchGeocodeParams();

		params.records = records;
		params.outSR = outSR;

		return params;
	}

	private LocatorGeocodeParameters createGeocodeParams(
			Map<String, String> addressFields, List<String> outFields,
			SpatialReference outSR)
	{
		LocatorGeocodeParameters geocodeParams = new LocatorGeocodeParameters();

		geocodeParams.setAddressFields(addressFields);
		geocodeParams.setOutFields(outFields);
		geocodeParams.setOutSR(outSR);

		return geocodeParams;
	}

	private ReverseGeocodeParams generateReverseGeocodeParams(Point location,
			double distance, SpatialReference inSR, SpatialReference outSR)
	{
		ReverseGeocodeParams params = new ReverseGeocodeParams();

		params.location = location;
		params.distance = distance;
		params.inSR = inSR;
		params.outSR = outSR;

		return params;
	}

	@Override
	public BatchGeocodeResult batchGeocode(List<Map<String, String>> records,
			SpatialReference outSR) throws Exception
	{
		BatchGeocodeParams params = createBatchGeocodeParams(records, outSR);

		BatchGeocodeTask task = new BatchGeocodeTask(params, url, credential);

		return task.geocode();
	}

	@Override
	public List<LocatorGeocodeResult> find(LocatorFindParameters params)
			throws Exception
	{
		// The caller's parameter object supplies the internal find parameters unchanged; no
		// defaults are added here.
		FindParams findParams = params.getParams();

		FindLocationsTask task = new FindLocationsTask(findParams, getUrl(),
				credential);

		return task.findLocations();
	}

	@Override
	public List<LocatorGeocodeResult> geocode(Map<String, String> addressFields,
			List<String> outFields) throws Exception
	{
		// A null output spatial reference sends this call down the same path as the three-argument
		// overload.
		return geocode(addressFields, outFields, (SpatialReference) null);
	}

	@Override
	public LocatorServiceInfo getInfo() throws IOException
	{
		ServiceCredentials creds = ServiceCredentials.create(url, credential);

		// Passes no extra request parameters. The credential wrapper is built for this URL on each
		// call.
		return LocatorServiceInfo.fromJson(JsonRequestHandler.fetchJsonWithCredentials(url, null, creds));
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public LocatorReverseGeocodeResult reverseGeocode(Point location,
			double distance) throws Exception
	{
		// Both spatial references are left null.
		return reverseGeocode(location, distance, null, null);
	}

	@Override
	public List<LocatorSuggestionResult> suggest(LocatorSuggestionParameters params) throws Exception
	{
		FindParams findParams = params.getInternalParameters();
		SuggestTask task = new SuggestTask(findParams, url, credential);
		return task.suggest();
	}

	@Override
	public List<LocatorGeocodeResult> geocode(Map<String, String> addressFields,
			List<String> outFields, SpatialReference outSR)
			throws Exception
	{
		LocatorGeocodeParameters params = createGeocodeParams(addressFields,
				outFields, outSR);

		// Routes address-field geocoding into the parameter-object overload, so every geocode call
		// ends in FindAddressCandidatesTask.
		return geocode(params);
	}

	@Override
	public LocatorReverseGeocodeResult reverseGeocode(Point location,
			double distance, SpatialReference inSR, SpatialReference outSR) throws Exception
	{
		ReverseGeocodeParams params = generateReverseGeocodeParams(location,
				distance, inSR, outSR);

		ReverseGeocodeTask task = new ReverseGeocodeTask(params, url, credential);

		return task.reverseGeocode();
	}

	@Override
	public List<LocatorGeocodeResult> geocode(LocatorGeocodeParameters params)
			throws Exception
	{
		FindAddressCandidatesTask task = new FindAddressCandidatesTask(
				params.internalParams, url, credential);

		return task.findAddressCandidates();
	}

	@Override
	public List<LocatorGeocodeResult> find(
			LocatorSuggestionResult suggestionResult, int maxResults,
			List<String> outFields, SpatialReference outSR)
			throws Exception
	{
		// Rebuilds find parameters from a suggestion: its text becomes the query and its magic key
		// is carried along. maxResults, outFields and outSR are copied unchanged.
		LocatorFindParameters params = new LocatorFindParameters(
				suggestionResult.getText());
		params.setMagicKey(suggestionResult.getMagicKey());
		params.setOutFields(outFields);
		params.setMaxLocations(maxResults);
		params.setOutSR(outSR);

		FindParams findParams = params.getParams();

		FindLocationsTask task = new FindLocationsTask(findParams, url,
				credential);

		return task.findLocations();
	}
}
