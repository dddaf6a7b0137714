/*
 * Checked exception whose four package-private constructors mirror Exception's, so only this
 * package can create it.
 */
package com.esri.core.portal;

public class PortalException extends Exception {

	private static final long serialVersionUID = 1L;

	PortalException() {
		super();
	}

	PortalException(String message) {
		super(message);
	}

	PortalException(String message, Throwable cause) {
		super(message, cause);
	}

	PortalException(Throwable cause) {
		super(cause);
	}

}
