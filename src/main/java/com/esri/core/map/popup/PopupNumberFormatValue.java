/*
 * Formats attribute values through a default-locale NumberFormat with configurable fraction digits
 * and grouping. Non-numbers pass through as String.valueOf text.
 */
package com.esri.core.map.popup;

import java.text.NumberFormat;

public class PopupNumberFormatValue extends PopupFormatValue {
	NumberFormat numberFormat = null;

	public PopupNumberFormatValue() {
		numberFormat = NumberFormat.getInstance();
	}

	@Override
	public String formattedValue(Object attVal) {
		if (!(attVal instanceof Number)) {
			return String.valueOf(attVal);
		}
		Number n = (Number) attVal;
		// Whole-valued non-Double numbers such as Integer 42 use the long overload; a Double, even
		// 42.0, always uses the double one.
		if (!(attVal instanceof Double) && n.doubleValue() == n.longValue()) {
			return numberFormat.format(n.longValue());
		}
		return numberFormat.format(n.doubleValue());
	}

	public boolean getDigitSeparator() {
		return numberFormat.isGroupingUsed();
	}

	public int getPlaces() {
		return numberFormat.getMaximumFractionDigits();
	}

	public void setDigitSeparator(boolean digitSeparator) {
		numberFormat.setGroupingUsed(digitSeparator);
	}

	public void setPlaces(int places) {
		// Setting both minimum and maximum pads as well as rounds, so with places 2 the Double 3.5
		// prints as "3.50".
		numberFormat.setMaximumFractionDigits(places);
		numberFormat.setMinimumFractionDigits(places);
	}

	public PopupNumberFormatValue(int places, boolean digitSeparator) {
		this();
		numberFormat.setGroupingUsed(digitSeparator);
		numberFormat.setMaximumFractionDigits(places);
		numberFormat.setMinimumFractionDigits(places);
	}
}
