/*
 * Null-or-empty string checks. Unlike ArrayUtil.isBlank, a whitespace-only string counts as not
 * empty.
 */
package com.esri.core.internal.util;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String val)	{
		return (val == null || val.equals(""));
	}
	public static boolean isNotEmpty(String val)	{
		return !isNullOrEmpty(val);
	}
}
