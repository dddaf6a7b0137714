package com.esri.core.internal.tasks;

import java.io.Serializable;
import java.util.Map;

/**
 * Parent class of all ActionInput classes
 * 
 */
public abstract class ActionInput implements Serializable {

	/**
	 * Kept serializable because AbstractTask, which is Serializable, holds an instance.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Validate the state of the input
	 * @return true if the instance can be passed on to the service
	 */
	public abstract boolean validate();
	
	/**
	 *  Generate the parameters map to operate a service request using the parameters as input
	 *  @return a Map of parameters generated from the underlying object models.
	 */
	public abstract Map<String,String> generateRequestParams() throws Exception;
}
