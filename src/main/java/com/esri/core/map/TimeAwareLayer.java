package com.esri.core.map;

/**
 * Interface used by layers that are time aware.
 * 
 */
public interface TimeAwareLayer
{

	/**
	 * Return the full time extent for this layer.
	 * 
	 * @return full time extent defined for the layer.
	 */
	public TimeExtent getTimeExtent();

	/**
	 * Get the TimeInfo information for this layer
	 * 
	 * @return time specific information for the layer.
	 */
	public TimeInfo getTimeInfo();

	/**
	 * Returns the time interval of this layer.
	 * 
	 * @return interval applied on this layer.
	 */
	public TimeExtent getTimeInterval();

	/**
	 * Return whether this layer is time aware or not.
	 * 
	 * @return true if the layer is time aware, false otherwise.
	 */
	public boolean isTimeAware();

	/**
	 * Set the time interval of this layer.
	 * 
	 * @param interval
	 *            new time interval to be set to this layer.
	 */
	public void setTimeInterval(TimeExtent interval);
}
