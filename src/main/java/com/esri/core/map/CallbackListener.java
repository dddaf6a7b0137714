package com.esri.core.map;

/**
 * 
 * A callback class for handling the exceptions and objects returned from a
 * function.
 * 
 * @param <T>
 *            The type of object returned.
 */

public interface CallbackListener<T> {

	/**
	 * A callback method that produces a result object. The type of the result
	 * object depends on the function that called this method.
	 * 
	 * @param obj
	 */

	void onCallback(T obj);

	/**
	 * A callback method handling exceptions. This method is called in the event
	 * of an error calling the method.
	 * 
	 * @param e
	 */
	void onError(Throwable e);

}
