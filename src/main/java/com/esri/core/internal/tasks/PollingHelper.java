package com.esri.core.internal.tasks;

import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.io.IOException;

/**
 * Helper class to poll job execution status.
 *
 * @param <T>
 *            - The status callback type.
 * @param <U>
 *            - The type representing the job status
 */
public class PollingHelper<T, U> {

	// poll for a max duration of 10 min if service error occurs
	private static final int SERVICE_ERROR_TIMEOUT_MS = 10 * 60 * 1000;

	private PollingStatusCallback<T> statusCallback;
	private CallbackListener<?> completionListener;

	public void setCallbacks(PollingStatusCallback<T> statusCallback,
			CallbackListener<?> completionCallback) {
		this.statusCallback = statusCallback;
		this.completionListener = completionCallback;
	}

	/**
	 * Periodically polls the service for status updates. The status updates are
	 * reported via statusCallback.
	 * 
	 * @param pollingIntervalInitMS
	 *            - poll interval in mili seconds.
	 * @param pollingUrl
	 *            - The polling service endpoint url.
	 * @param credentials
	 *            - The secure service credentials.
	 * @param initStatus
	 *            - The first status returned from the execute call.
	 * @param helper
	 *            - The callback that will be used to poll for the status.
	 * @return The final job status.
	 */
	@SuppressWarnings("unchecked")
	public T poll(long pollingIntervalInitMS, final String pollingUrl,
			final UserCredentials credentials, U initStatus,
			final StatusCallback<T, U> helper) {
		long startTime = System.currentTimeMillis();// initial poll time
		long pollingInterval = pollingIntervalInitMS;
		long pollingIntervalStart = System.currentTimeMillis(); // reset poll timer
		U status = initStatus; // status used to determine whether job completed
		T statusObject = null; // return value
		long lastErrorTime = 0;
		boolean doPoll = true;

		// A failure here is only logged; status stays initStatus and the loop polls again after
		// the first interval.
		try {
			/*
			 * obtain the status here and fire the status update. If job is
			 * finished the while loop will not execute
			 */
			statusObject = helper.getStatusObject(pollingUrl, credentials);
			status = helper.getStatus(statusObject);
			notifyStatusUpdated(statusObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (doPoll) {
			// Interruption ends polling and returns the last status object, which is null if no
			// fetch succeeded.
			if (helper.isComplete(status)
					|| Thread.currentThread().isInterrupted()) {
				doPoll = false;
			} else {

				long currentTime = System.currentTimeMillis();

				// increase pollingInterval as the job takes more time
				long duration = currentTime - pollingIntervalStart;
				// The interval grows with time since polling began: the initial interval up to 15
				// s, then 5 s, 30 s after 2 min, and 1 min after 5 min.
				if (duration > 5 * 60 * 1000) {
					pollingInterval = 1 * 60 * 1000; // circa 1 min
				} else if (duration > 2 * 60 * 1000) {
					pollingInterval = 30 * 1000; // circa 30 sec
				} else if (duration > 15 * 1000) {
					pollingInterval = 5 * 1000; // from 5 sec
				}

				// poll the service
				if (currentTime - startTime >= pollingInterval) {
					try {
						statusObject = helper.getStatusObject(pollingUrl,
								credentials);
						status = helper.getStatus(statusObject);
						notifyStatusUpdated(statusObject);
						lastErrorTime = 0; // unset the flag to show no
											// previous error
					}
					/*
					 * if service error end polling on timeout, configured by
					 * PollingHelper.SERVICE_ERROR_TIMEOUT_MS
					 */
					catch (Exception e) {
						boolean doPollNextFrame = true;
						// Service errors are retried until SERVICE_ERROR_TIMEOUT_MS has passed
						// since the first error in an unbroken run; any other exception ends
						// polling at once.
						if (e instanceof EsriServiceException) {
							// don't invoke the callback on service error
							if (lastErrorTime == 0) {
								// remember when the service errors started
								lastErrorTime = currentTime;
							} else if (currentTime - lastErrorTime >= PollingHelper.SERVICE_ERROR_TIMEOUT_MS) {
								doPollNextFrame = false;
							}
						} else {
							doPollNextFrame = false;
						}
						if (!doPollNextFrame) {
							/*
							 * inform the controller that something went wrong
							 * with polling
							 */
							statusObject = helper.determineFailedStatus(e);
							CallbackListener listener = completionListener;
							if (listener != null)
								listener.onError(e);
							doPoll = false;
						}
					}
					startTime = System.currentTimeMillis();
				}
			}
		}
		return statusObject;
	}

	/** Informs the host controller on status changes. */
	void notifyStatusUpdated(T status) {
		if (statusCallback != null) {
			statusCallback.statusUpdated(status);
		}
	}

	public interface StatusCallback<T, U> {
		public boolean isComplete(U status);

		public T getStatusObject(String pollingServiceEndPointURL,
				UserCredentials credentials) throws IOException;

		public U getStatus(T statusObject);

		public T determineFailedStatus(Exception e);
	}

	public interface PollingStatusCallback<T> {
		public void statusUpdated(T statusObject);
	}
}
