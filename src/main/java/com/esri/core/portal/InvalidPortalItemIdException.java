/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.esri.core.portal;

public class InvalidPortalItemIdException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidPortalItemIdException(String message) {
		super(message);
	}

}
