/*
 * Shared logic for tasks that submit a geoprocessing job and may poll it. execInternal posts the
 * parameters to submitJob and records the returned job ID; if asked, waitForCompletion then
 * fetches the job's status until it reaches a final state. _jobID and _idxLastMessageReceived are
 * state kept between calls: cancel and getJobStatus use the job ID, so they need execInternal to
 * have run first. The index lets each status callback receive only messages it has not seen
 * before. Subclasses supply execute and decide what to return.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.util.Calendar;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import java.io.IOException;

abstract class GPSubmitJobAndPollTaskCore<T> extends GPTask<T> {
  	private static final boolean stretchyPollInterval = false ;
  	private static final long serialVersionUID = 1L;
	private String _jobID;
	/**
	 * Position in the job's message array of the first message not yet passed to the callback;
	 * execInternal resets it to 0 on each submit.
	 */
	private int _idxLastMessageReceived = -1;
	private GPJobStatusCallback _statusCallback;

	public GPSubmitJobAndPollTaskCore(GPTaskParameters params, String serviceURL, UserCredentials userCredentials) {
		super(params, serviceURL, userCredentials);
	}

	public GPSubmitJobAndPollTaskCore(GPTaskParameters params, String serviceURL, UserCredentials userCredentials,
			TaskListener<T> listener) {
		super(params, serviceURL, userCredentials, listener);
	}

	private GPJobResource checkJobStatus(String jobID) throws IOException {
		GPTaskParameters inputParams = (GPTaskParameters) this.getActionInput();
		// A job's status is read from the service URL plus /jobs/ and the job ID.
		String resultUrl = getServiceURL() + "/jobs/" + jobID;

		JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(resultUrl, null, getServiceCredentials());	
		return GPJobResource.fromJson(jp);
	}

	private void notifyUpdateStatus(GPJobResource jobResource) {
		if (_statusCallback != null) {
			/* if caller has registered a status callback, then provide job status and the
			 messages from _idxLastMessageReceived on */
			GPMessage[] msgs = null;
			GPMessage[] jobMessages = jobResource.getMessages();
			int numJobMessages = jobMessages != null ? jobMessages.length : 0;
			
			if (numJobMessages > 0) {
				// Only messages from the stored index onward are copied, e.g. with 5 messages and
				// index 3 the callback gets messages 3 and 4, and the index moves to 5.
				msgs = new GPMessage[numJobMessages - _idxLastMessageReceived];
				for (int i=_idxLastMessageReceived, c=0; i < numJobMessages; i++, c++) {
					msgs[c] = jobMessages[i];
				}
				_idxLastMessageReceived = numJobMessages;
			}
			// The callback runs even when the job has no messages, and then receives null for
			// them.
			_statusCallback.statusUpdated(jobResource, msgs);
		}
	}

	private GPJobResource submitJob() throws IOException {
		GPTaskParameters inputParams = (GPTaskParameters) this.getActionInput();

		// The input parameters become the request parameters of the submitJob call.
		Map<String, String> requestParams = inputParams.generateRequestParams();
		String resultUrl = getServiceURL() + "/submitJob";
		JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(resultUrl, requestParams, getServiceCredentials());	
		
		return GPJobResource.fromJson(jp);
	}

	public void cancel() {
		// Targets the job ID recorded by the latest execInternal call.
		String requestUrl = getServiceURL() + "/jobs/" + _jobID + "/cancel";
		JsonRequestHandler.fetchJsonWithCredentials(requestUrl, null, getServiceCredentials());
	}

	/**
	 * @return GPJobResource.JobStatus of the current job, or null if it could not be fetched
	 */
	public GPJobResource.JobStatus getJobStatus() {
		GPJobResource.JobStatus status = null;

		try {
			GPJobResource resource = checkJobStatus(_jobID);
			status = resource.getJobStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

    protected GPJobResource execInternal(boolean checkJobUntilComplete) throws IOException {
		GPJobResource resource = submitJob();
		// Reset before the first notification so that every message in the submit response is
		// delivered.
		_idxLastMessageReceived = 0;
		notifyUpdateStatus(resource);
		// Stored so that later status checks, cancel and getJobStatus refer to this job.
		_jobID = resource.getJobID();
		
		if (checkJobUntilComplete) {
			GPTaskParameters inputParams = (GPTaskParameters) this.getActionInput();
			// Interval between status checks in milliseconds, compared with the elapsed clock time
			// in waitForCompletion.
			float statusCheckIntervalMillis = inputParams.getStatusCallbackInterval();
			resource = waitForCompletion(resource, statusCheckIntervalMillis);
		}

		/* return last tracked job resource regardless of whether it is complete */
		return resource;
	}

    protected GPJobResource waitForCompletion(GPJobResource src, float clientPollInterval) {
		long hack_pollBeginTimestamp = Calendar.getInstance().getTimeInMillis();
		Calendar.getInstance().getTimeInMillis();
		Calendar.getInstance().getTimeInMillis();

		try {
			// One status check runs at once before the loop; if it fails, the error is only
			// printed and the submit response is kept.
			src = checkJobStatus(_jobID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GPJobResource.JobStatus jobStatus = src.getJobStatus();
		
		boolean isActive = true;
		while (isActive) {
			/* stop polling once the job has reached a final state */
			if (GPJobResource.JobStatus.CANCELLED.equals(jobStatus)
					|| GPJobResource.JobStatus.DELETED.equals(jobStatus)
					|| GPJobResource.JobStatus.FAILED.equals(jobStatus)
					|| GPJobResource.JobStatus.SUCCEEDED.equals(jobStatus)
					|| GPJobResource.JobStatus.TIMED_OUT.equals(jobStatus)) {
				isActive = false;
				continue;
			}

			/* poll again once the client's interval has elapsed */
			long msElapsedTime = Calendar.getInstance().getTimeInMillis() - hack_pollBeginTimestamp;
			// Each loop turn compares the elapsed time with the interval and fetches status only
			// once it has passed, e.g. with 1000 ms fetches happen at about 1 s, 2 s, 3 s.
			if (msElapsedTime >= clientPollInterval) {
				try {
					src = checkJobStatus(_jobID);
					jobStatus = src.getJobStatus();
					notifyUpdateStatus(src);
				} catch (Exception e) {
					// A failed check keeps the previous status, so the loop goes on polling.
					e.printStackTrace();
				}
				
				/* reset start time of interval */
				hack_pollBeginTimestamp = Calendar.getInstance().getTimeInMillis();
			}
		}

		// The last fetched job's messages are kept for getMessages.
		this._messages = src.getMessages();
    	
		return src;
	}

	/**
	 * Sets the callback that receives job status updates and messages while the job is polled.
	 */
	public void setStatusCallback (GPJobStatusCallback statusCallback) {
		this._statusCallback = statusCallback;
	}
}
