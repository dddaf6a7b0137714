package com.esri.core.tasks.na;

/**
 * This class contains information about an attribute's parameters, specifically it
 * contains the parameter's name and default value.
 */
public class AttributeParameter {
	private String mParameterName = null;
	private Object mDefaultParameterValue = null;

	/**
	 * Package-private, so only this package creates instances. There are no setters, so the name
	 * and default value never change after construction.
	 */
	AttributeParameter(String parameterName, Object defaultParameterValue) {
		mParameterName = parameterName;
		mDefaultParameterValue = defaultParameterValue;
	}

	/**
	 * Returns the parameter's default value
	 * 
	 * @return Object containing the parameter's default value
	 */
	public Object getDefaultValue() {
		return mDefaultParameterValue;
	}

	/**
	 * Returns the parameter's name
	 * 
	 * @return String containing the parameter's name
	 */
	public String getName() {
		return mParameterName;
	}

}
