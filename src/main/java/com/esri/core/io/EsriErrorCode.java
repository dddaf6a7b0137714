package com.esri.core.io;

/**
 * Metadata for any error.
 */
public interface EsriErrorCode {

	/**
	 * Returns the error code.
	 * 
	 * @return An integer representing a unique error code.
	 */
	public int getCode();

	/**
	 * Returns the description of the error code.
	 * 
	 * @return A string describing the error.
	 */
	public String getDescription();
}
