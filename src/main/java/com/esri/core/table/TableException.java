package com.esri.core.table;

/**
 * An exception associated with a function / table exception.
 */
public class TableException extends Exception {
	/**
	 * constructs a new <code>TableException</code> with no detail message
	 */
	public TableException() {
		// Leaves the detail message null.
		super();
	}

	/**
	 * constructs a new <code>TableException</code> with the specified detail
	 * message.
	 * 
	 * @param message
	 *            - the detail message
	 */
	public TableException(String message) {
		// The message is what getMessage returns.
		super(message);
	}
}
