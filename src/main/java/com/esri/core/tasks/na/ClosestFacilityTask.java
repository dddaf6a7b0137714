package com.esri.core.tasks.na;

import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.servicearea.ClosestFacilityParams;
import com.esri.core.internal.tasks.servicearea.FileItemData;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;

/**
 * A ClosestFacilityTask is used for creating routes between point locations.
 * These locations are either Facilities or Incidents. Facilities are the
 * locations where resources can travel to. Facilities are specified as
 * {@link NAFeatures}. Incidents are the starting point of locations to be
 * examined. Incidents are specified as {@link NAFeatures}. A
 * ClosestFacilityTask uses {@link ClosestFacilityParameters} to solve a
 * Closest Facility Analysis Problem.
 * 
 */
public class ClosestFacilityTask{
	/**
	 * Handle from LocalRouteTask.createAttributeHelper. It stays 0 until the first solve runs
	 * initializeHelper.
	 */
	private long mAttributeHelper = 0;
	private NetworkDescription mDescription = null;
	
	String _url;
	
	/**
	 * Credentials to access the service.
	 */
	UserCredentials credentials;

	/**
	 * Constructs a ClosestFacilityTask with the URL to a closest facility service.
	 * 
	 * @param url String representing the URL to the service.
	 */
	public ClosestFacilityTask(String url) {
		super();
		this._url = url;
	}

	/**
	 * Constructs a ClosestFacilityTask with the URL to a closest facility service.
	 * 
	 * @param url 			String representing the URL to the service.
	 * @param credentials 	Used to set the user name and password when accessing a secured service.
	 */
	public ClosestFacilityTask(String url, UserCredentials credentials) {
		super();
		this._url = url;
		// A null credentials argument leaves the task without credentials.
		this.credentials = (credentials != null) ? credentials.getCopy() : null;
	}	

	/**
	 * Obtains a set of default parameters from the remote server. These
	 * parameters initialize a new {@link ClosestFacilityParameters} object.
	 * 
	 * @return Set of default parameters
	 * @throws JsonParseException
	 *             Problem encountered parsing response
	 */
	public ClosestFacilityParameters getDefaultParameters()
			throws JsonParseException{
		
		final FileItemData data = new FileItemData(null, _url, credentials);
		final ClosestFacilityParameters params = new ClosestFacilityParameters();
		// The server's default parameters replace the ones just created. Every accessor requires
		// this object to be a ClosestFacilityParams.
		params._params = data.getDefaultParams();

		return params;
	}

	/**
	 * Uses the specified parameters to determine the closest facility when
	 * traveling to or from an incident.
	 * 
	 * @param params
	 *            parameters describing the problem, such as facilities
	 * @return The Result that contains the results of the analysis
	 * @throws JsonParseException
	 *             Problem encountered parsing response
	 */
	public ClosestFacilityResult solve(ClosestFacilityParameters params) throws JsonParseException{
		ClosestFacilityParams server_params = params.getParams();
		final FileItemData data = new FileItemData(server_params, _url, credentials);
		//Perform client side processing
		synchronized (this) {
			if(mDescription == null){
				initializeHelper();
			}
		}
		// Output arrays filled by augmentAttributes. Slot 0 is the replacement impedance name.
		// Slots 1 and 2 and the three factors go to each Route's updateConvenience. The factors
		// stay 1.0 unless overwritten.
		String[] macroAttributes = new String[3];
		double[] factors = new double[] {1.0,1.0,1.0};
		String[] newAccumulates = LocalRouteTask.augmentAttributes(mAttributeHelper, params.getImpedanceAttributeName(), 
				params.getAccumulateAttributeNames(), macroAttributes, factors);		
		
		//Replace the impedance and accumulate attributes with the augmented ones
		if(macroAttributes[0] != null && newAccumulates != null){
			// Only when both a replacement impedance and an accumulate list come back are they
			// swapped in. The caller's params object keeps these new names after solve returns.
			params.setImpedanceAttributeName(macroAttributes[0]);
			params.setAccumulateAttributeNames(newAccumulates);
		}
		
		ClosestFacilityResult result = data.solve();
		
		//Update each route's convenience values
		for (Route route : result.getRoutes()) {
			// getRoutes copies the list but not the Route objects, so these updates stay in the
			// returned result.
			route.updateConvenience(macroAttributes[1],  macroAttributes[2],
					factors[0],  factors[1],
					factors[2]);
		}
		
		return result;
	}
	
	@Override
	protected void finalize() throws Throwable { 
		// Runs even when no helper was ever created, in which case 0 is passed.
		LocalRouteTask.releaseAttributeHelper(mAttributeHelper);
		mAttributeHelper = 0;
		super.finalize();
	}
	
	private void initializeHelper(){
		if(mDescription != null)
			return;
		
		FileItemData virtualFid = new FileItemData(null, _url, credentials);
		mDescription = virtualFid.getNetworkDescription();
		List<CostAttribute> attrs = mDescription.getCostAttributes();
		
		// Names and unit enum names form parallel arrays, where index i describes the same cost
		// attribute.
		String csAttr[] = new String[attrs.size()];
		String csAttrUnits[] = new String[attrs.size()];
		for (int i=0; i < attrs.size(); ++i)
		{
			csAttr[i] =  attrs.get(i).getName();
			csAttrUnits[i] =  attrs.get(i).getUnits().name();
		}
				
		mAttributeHelper = LocalRouteTask.createAttributeHelper(0, csAttr, csAttrUnits,
				mDescription.mDefaultImpedance,
				mDescription.mDefaultAccumulates.toArray(new String[mDescription.mDefaultAccumulates.size()]), 
				mDescription.mDefaultDirectionsTimeAttribute);
	}

	/**
	 * Performs a closest facility solve operation with the specified parameters
	 * asynchronously.
	 * 
	 * @param cfp parameters describing the solve operation, such as facilities to travel to or from.
	 * @param callback listener notified with the result or an error.
	 * @return a Future for the ClosestFacilityResult of the analysis
	 */
	public Future<ClosestFacilityResult> solve(
			final ClosestFacilityParameters cfp,
			final CallbackListener<ClosestFacilityResult> callback) {
		// Runs the blocking solve on a shared pool. If the thread is interrupted after the solve,
		// the callback is skipped but the Future still yields the result. Exceptions go to the
		// callback, and the Future then yields null; without a callback the Future fails.
		return SharedExecutors.sizedExecutor.submit(
				new Callable<ClosestFacilityResult>() {

					@Override
					public ClosestFacilityResult call() throws JsonParseException {
						ClosestFacilityResult result = null;
						try {
							result = solve(cfp);
							
							if (Thread.currentThread().isInterrupted())
								return result;

							if (callback != null)
								callback.onCallback(result);
						} catch (Exception e) {
							if (callback != null)
								callback.onError(e);
							else
								throw e;
						}
						return result;
					}
				});

	}

}
