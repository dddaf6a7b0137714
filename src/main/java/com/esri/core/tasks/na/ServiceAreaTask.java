package com.esri.core.tasks.na;

import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.servicearea.ServiceAreaService;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;

/**
 * Holds only the service URL and optional credentials. Each call builds a new ServiceAreaService
 * from them, so no service state carries over between calls.
 */
public class ServiceAreaTask {
	String _url;
	UserCredentials credentials;

	/** Creates a service area task connected to a specific service URL.
	 * @param gpService the service URL of the service area task. */
	public ServiceAreaTask(String gpService) {
		_url = gpService;
	}

	/** Gets the default parameters associated with the network analyst service.
	 * 
	 * @return the default parameters associated with the network analyst service.
	 * @throws JsonParseException */
	public ServiceAreaParameters getDefaultParameters() throws JsonParseException {
		// No solve parameters are passed here because this request only asks the service for its
		// defaults.
		ServiceAreaService service = new ServiceAreaService(null, _url, credentials);
		ServiceAreaParameters ndp = new ServiceAreaParameters();
		ndp._params = service.defaultParameters();
		return ndp;
	}

	/** Returns the service area solution for the input locations and parameters.
	 * 
	 * @param params the service area parameters.
	 * @return the service area travel polygons.
	 * @throws JsonParseException */
	public ServiceAreaResult solve(ServiceAreaParameters params) throws JsonParseException {
		com.esri.core.internal.tasks.servicearea.ServiceAreaParameters ds = params.getParams();
		ServiceAreaService service = new ServiceAreaService(ds, _url, credentials);
		return service.execute();
	}

	/** Creates a service area task connected to a specific service URL.
	 * 
	 * @param gpService the service URL of the service area task.
	 * @param credentials the credentials to use when accessing secured
	 *            services; a copy of them is kept. */
	public ServiceAreaTask(String gpService, UserCredentials credentials) {
		_url = gpService;
		// A copy is stored, so later changes to the caller's credentials object do not reach this
		// task. Null credentials stay null.
		this.credentials = credentials == null ? null : credentials.getCopy();
	}

	/** Solves the service area problem in the background using the specified
	 * parameters.
	 * 
	 * @param sap the parameters to solve for.
	 * @param callback receives the result or the error; may be null.
	 * @return a {@link Future} for the service area result.
	 * @see ServiceAreaResult
	 * @see ServiceAreaParameters */
	public Future<ServiceAreaResult> solve(final ServiceAreaParameters sap, final CallbackListener<ServiceAreaResult> callback) {
		return SharedExecutors.sizedExecutor.submit(new Callable<ServiceAreaResult>() {
			public ServiceAreaResult call() throws Exception {
				ServiceAreaResult result = null;
				try {
					result = solve(sap);
					// If the worker thread was interrupted, for example by cancelling the Future,
					// the callback is skipped, but the result is still returned.
					if (Thread.currentThread().isInterrupted())
						return result;
					if (callback != null)
						callback.onCallback(result);
				} catch (Exception e) {
					// This catches any exception from solve, and also one thrown by onCallback
					// itself. In that case onError runs after onCallback. If solve threw and a
					// callback is given, the Future yields null; without a callback it fails.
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
