/*
 * Solves routes against a remote route service at a URL, optionally with copied credentials.
 * getNetworkDescription fetches and caches the service's network description once and builds an
 * attribute helper handle from its cost attributes and defaults. solve passes that handle to
 * LocalRouteTask.augmentAttributes to adjust the impedance and accumulate names before sending the
 * request, then has the result update its convenience values. The handle is released in finalize.
 */
package com.esri.core.tasks.na;

import com.esri.core.internal.tasks.servicearea.RouteTaskClient;
import com.esri.core.io.UserCredentials;

import java.util.List;

import org.codehaus.jackson.JsonParseException;

/**
 * Routing task against an online route service.
 * 
 */
class OnlineRouteTask extends RouteTask {

	@Override
	protected void finalize() throws Throwable {
		// Releases the helper handle and resets the field to 0L before the superclass finalizer
		// runs.
		LocalRouteTask.releaseAttributeHelper(mAttributeHelper);
		mAttributeHelper = 0L;
		super.finalize();
	};

	private long mAttributeHelper = 0L;
	private NetworkDescription mDescription = null;

	String _url;
	UserCredentials credentials;

	/**
	 * Instantiates a new route task.
	 * 
	 * @param uri
	 *            the URL of the route service.
	 */
	public OnlineRouteTask(String uri) {
		_url = uri;
	}

	/**
	 * Instantiates a new route task, using the supplied credentials to get the routing service.
	 * @param uri - the URL of the route service.
	 * @param credentials - the user credentials to access the service.
	 */
	public OnlineRouteTask(String uri, UserCredentials credentials) {
		_url = uri;
		this.credentials = credentials != null ? credentials.getCopy() : null;
	}


	@Override
	public NetworkDescription getNetworkDescription() {
		NetworkDescription serverDescription = mDescription;

		// Only the first call contacts the service; later calls return the cached description, and
		// the helper is created once alongside it.
		if (serverDescription == null) {
			RouteTaskClient rtc = new RouteTaskClient(null, _url,
					credentials);
			serverDescription = rtc.getNetworkDescription();
			mDescription = serverDescription;
			List<CostAttribute> easyCosts = serverDescription
					.getCostAttributes();
			String[] nameAttr = new String[easyCosts.size()];
			String[] unitsAttr = new String[easyCosts.size()];
			for (int i = 0; i < easyCosts.size(); ++i) {
				nameAttr[i] = easyCosts.get(i).getName();
				unitsAttr[i] = easyCosts.get(i).getUnits().name();
			}
			mAttributeHelper = LocalRouteTask.createAttributeHelper(0L,
					nameAttr, unitsAttr, mDescription.mDefaultImpedance,
					mDescription.mDefaultAccumulates
							.toArray(new String[mDescription.mDefaultAccumulates
									.size()]),
					mDescription.mDefaultDirectionsTimeAttribute);

		}
		return serverDescription;
	}

	@Override
	public RouteParameters retrieveDefaultRouteTaskParameters()
			throws JsonParseException {
		RouteTaskClient routeClient = new RouteTaskClient(null, _url,
				credentials);
		OnlineRouteParameters params = new OnlineRouteParameters();
		params._params = routeClient.retrieveDefaultParameters();

		// Ensures the description and helper handle exist, since solve reads mAttributeHelper,
		// which stays 0L until getNetworkDescription has run.
		if (mDescription == null) {
			// updates both description and attribute helper.
			mDescription = getNetworkDescription();
		}

		return params;
	}

	@Override
	public RouteResult solve(RouteParameters routeParameters)
			throws JsonParseException {

		// augmentAttributes fills these outputs: index 0 becomes the impedance name, 1 the
		// directions time attribute, and 2 goes with the three multipliers to updateConvenience;
		// the multipliers start at 1.
		String[] newAttributes = new String[3];
		double[] multiplyAttributes = { 1, 1, 1 };
		String[] custAccums = routeParameters.getAccumulateAttributeNames();
		custAccums = LocalRouteTask
				.augmentAttributes(mAttributeHelper, routeParameters
						.getImpedanceAttributeName(),
						custAccums, newAttributes, multiplyAttributes);
		// The parameters are rewritten only when both a new impedance and an accumulate list come
		// back, which changes the caller's object; the casts here and below require an
		// OnlineRouteParameters, otherwise a ClassCastException is thrown.
		if (newAttributes[0] != null && custAccums != null) {
			routeParameters.setImpedanceAttributeName(newAttributes[0]);
			routeParameters.setAccumulateAttributeNames(custAccums);
			((OnlineRouteParameters) routeParameters)
					.setDirectionsTimeAttributeName(newAttributes[1]);
		}

		RouteResult result;
		RouteTaskClient routeTaskClient = new RouteTaskClient(((OnlineRouteParameters) routeParameters)
				.getParams(), _url, credentials);
		result = routeTaskClient.solve();
		result.updateConvenience(newAttributes[1], newAttributes[2],
				multiplyAttributes[0], multiplyAttributes[1],
				multiplyAttributes[2]);
		return result;
	}
}
