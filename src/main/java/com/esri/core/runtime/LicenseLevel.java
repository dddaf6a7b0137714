/*
 * Maps native level codes 0, 1 and 2 to DEVELOPER, BASIC and STANDARD; any other code gives null.
 */
package com.esri.core.runtime;

/**
 * Enumeration of license levels.
 */
public enum LicenseLevel {
	DEVELOPER, BASIC, STANDARD;

	static LicenseLevel fromValue(int value) {
		LicenseLevel result = null;
		switch (value) {
		case 0:
			result = DEVELOPER;
			break;
		case 1:
			result = BASIC;
			break;
		case 2:
			result = STANDARD;
			break;
		}
		return result;
	}
}
