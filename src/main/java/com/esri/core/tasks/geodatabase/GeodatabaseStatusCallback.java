package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.PollingHelper;

/**
 * Fixes the polling status type to GeodatabaseStatusInfo for geodatabase generation updates.
 */
public interface GeodatabaseStatusCallback extends
		PollingHelper.PollingStatusCallback<GeodatabaseStatusInfo>
{
	/**
	 * Reports the current status of the geodatabase generation.
	 * 
	 * @param statusInfo
	 *            <code>GeodatabaseStatusInfo</code> with details about the status of
	 *            the task.
	 */
	public void statusUpdated(GeodatabaseStatusInfo statusInfo);
}
