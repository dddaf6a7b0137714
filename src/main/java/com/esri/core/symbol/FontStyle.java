/*
 * Converts font style text to constants and back: toString lowercases the name, and fromString
 * matches it ignoring case, giving null for null or unknown text.
 */
package com.esri.core.symbol;

import java.util.Locale;

/**
 * Defines font style.
 */
public enum FontStyle {

	ITALIC, NORMAL;

	public static FontStyle fromString(String str) {
		if (str == null) {
			return null;
		}
		for (FontStyle value : FontStyle.values()) {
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
