/*
 * Adapts GeodatabaseStatusInfo to PollingHelper.StatusCallback. getStatusObject fetches the
 * current state from a job URL, getStatus extracts its Status, and isComplete decides from that
 * Status when polling ends. Failures are returned as status objects, through determineFailedStatus
 * or the null-URL branch, rather than thrown.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.geodatabase.GeodatabaseStatusTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo.Status;

final class GeodatabaseStatusPollHelper implements PollingHelper.StatusCallback<GeodatabaseStatusInfo, Status> {

	@Override
	public GeodatabaseStatusInfo determineFailedStatus(Exception e) {
		return new GeodatabaseStatusInfo(e);
	}

	@Override
	public Status getStatus(GeodatabaseStatusInfo statusObj) {
		return statusObj.getStatus();
	}

	@Override
	public GeodatabaseStatusInfo getStatusObject(String url, UserCredentials userCreds) {
		if (url != null) {
			GeodatabaseStatusTask task = new GeodatabaseStatusTask(url, userCreds);
			return task.fetchStatus();
		} else {
			// With a null URL the constructor yields a FAILED info, which isComplete accepts, so a
			// missing URL ends polling on the first check.
			return new GeodatabaseStatusInfo(url);
		}
	}

	@Override
	public boolean isComplete(Status status) {
		// These four are the terminal states. Every other value, including null and working states
		// such as EXPORTING_DATA, returns false and keeps polling.
		if (Status.COMPLETED.equals(status) ||
			Status.COMPLETED_WITH_ERRORS.equals(status) ||
			Status.FAILED.equals(status) ||
			Status.EXCEPTION.equals(status)) {
			return true;
		}

		return false;
	}
}
