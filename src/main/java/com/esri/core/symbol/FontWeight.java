/*
 * Converts font weight text to constants and back; lowercasing uses the English locale so the text
 * does not vary with the device locale, and unmatched input gives null.
 */
package com.esri.core.symbol;

import java.util.Locale;

/**
 * Defines a font weight.
 */
public enum FontWeight {

	BOLD, NORMAL;

	public static FontWeight fromString(String str) {
		if (str == null) {
			return null;
		}
		for (FontWeight value : FontWeight.values()) {
			if (str.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.name().toLowerCase(Locale.ENGLISH);
	}
}
