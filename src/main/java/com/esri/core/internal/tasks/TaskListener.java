package com.esri.core.internal.tasks;

/**
 * Base task event listener. At completion the 'onCompletion' is called.
 * @param <V> The success callback param type.
 * 
 */
public interface TaskListener<V> {

	/**
	 * These codes are the task states and are passed as callResult to onCompletion.
	 */
	public static short ON_OK = 1;
	public static short ON_ERROR = -1;
	public static short ON_CANCEL = 0;
	
	/** Completion callback with the call result. */
	public void onCompletion(short callResult, V completionResultCallback);
	
	/** Error callback. */
	public void onError(Throwable throwable);
	
}
