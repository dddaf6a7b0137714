/*
 * Converts several date representations to epoch milliseconds, and formats dates with a pattern
 * that ends in a numeric zone offset.
 */
package com.esri.core.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
	public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	public static long toMillis(Object date) {
		// Long.MIN_VALUE is returned for null input and for any type other than Date, Calendar,
		// String or Long.
		long retval = Long.MIN_VALUE;

		if (date == null) {
			return retval;
		}

		if (date instanceof Date) {
			retval = ((Date) date).getTime();
		} else if (date instanceof Calendar) {
			retval = ((Calendar) date).getTimeInMillis();
		} else if (date instanceof String) {
			retval = new Date((String) date).getTime();
		} else if (date instanceof Long) {
			retval = (Long) date;
		}

		return retval;
	}

	public static String formatMillis(Long millis) {
		if (millis != null) {
			Date date = new Date(millis);
			return formatDate(date);
		}
		return null;
	}

	public static String formatDate(Date date) {
		if (date != null) {
			// A new SimpleDateFormat is built on each call, because instances are not thread-safe.
			// Locale.US keeps the output independent of the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
			return sdf.format(date);
		}
		return null;
	}

}
