/*
 * Converts between font decoration text and constants, matching text against each constant's
 * string form ignoring case; null or unknown text yields null.
 */
package com.esri.core.symbol;

import java.util.Locale;

/**
 * Defines font decorations.
 */
public enum FontDecoration {
	LINE_THROUGH("line-through"), UNDERLINE, NONE;

	private String value = null;

	private FontDecoration() {
	}

	private FontDecoration(String str) {
		this.value = str;
	}

	public static FontDecoration fromString(String str) {
		if (str == null) {
			return null;
		}
		for (FontDecoration value : FontDecoration.values()) {
			if (str.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// UNDERLINE and NONE carry no string, so they print as their lowercase names, while
		// LINE_THROUGH prints "line-through".
		if (value == null) {
			return this.name().toLowerCase(Locale.ENGLISH);
		}
		return value;
	}
}
