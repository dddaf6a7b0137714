/*
 * Maps native check codes to results: 0 and 1 both mean INVALID, 2 to 4 give EXPIRED,
 * LOGIN_REQUIRED and VALID, others null.
 */
package com.esri.core.runtime;

/**
 * Enumeration of result states when checking license strings.
 */
public enum LicenseResult {
	INVALID, EXPIRED, LOGIN_REQUIRED, VALID;

	static LicenseResult fromValue(int value) {
		LicenseResult result = null;
		switch (value) {
		case 0:
		case 1:
			result = INVALID;
			break;
		case 2:
			result = EXPIRED;
			break;
		case 3:
			result = LOGIN_REQUIRED;
			break;
		case 4:
			result = VALID;
			break;
		}
		return result;
	}
}
