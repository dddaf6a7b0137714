/*
 * An exception with a numeric code. It is built either from a code alone, with the message looked
 * up by getMSG, or from a code plus a caller's message and optional cause. getDescription returns
 * that message.
 */
package com.esri.core.io;

/**
 * Metadata for unsupported SpatialReference.
 */
public class EsriUnsupportedException extends Exception implements EsriErrorCode {

	/**
	 * Default serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Error code.
	 */
	private int errorCode = -1;

	/**
	 * Thrown when spatial reference is not supported.
	 */
	public static final int SPATIAL_REFERENCE_NOT_SUPPORTED = -10001;


	public static String getMSG(int code) {
		// Any code other than SPATIAL_REFERENCE_NOT_SUPPORTED keeps this default text.
		String msg = "Undefined error";
		switch (code) {
		case SPATIAL_REFERENCE_NOT_SUPPORTED:
			msg = "The spatial reference is not supported.";
			break;
		default:
			break;
		}
		return msg;
	}

	public EsriUnsupportedException(int code) {
		super(getMSG(code));
		errorCode = code;
	}

	/**
	 * Takes only a cause, so errorCode stays -1.
	 */
	public EsriUnsupportedException(Throwable e) {
		super(e);
	}

	public EsriUnsupportedException(int code, String msg, Throwable e) {
		super(msg, e);
		errorCode = code;
	}

	public EsriUnsupportedException(int code, String msg) {
		super(msg);
		errorCode = code;
	}

	@Override
	public int getCode() {
		return errorCode;
	}
	
	@Override
	public String getDescription(){
		return getMessage();
	}

}
