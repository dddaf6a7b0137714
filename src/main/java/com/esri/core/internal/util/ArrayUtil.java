/*
 * Null-safe array helpers: emptiness checks, joins with a delimiter, a blank-string test and a
 * copy from List to int[]. Each join method calls isEmpty first, so a null array and a zero-length
 * array both give "".
 */
package com.esri.core.internal.util;

import java.util.List;

public class ArrayUtil {

	public static final <T> boolean isEmpty(T[] arr) {
		return (arr == null || arr.length == 0);
	}

	public static final boolean isEmpty(int[] arr) {
		return (arr == null || arr.length == 0);
	}

	public static final boolean isEmpty(long[] arr) {
		return (arr == null || arr.length == 0);
	}

	public static final boolean isEmpty(double[] arr) {
		return (arr == null || arr.length == 0);
	}

	public static final <T> String join(T[] array, String delimeter) {
		if (isEmpty(array)) {
			return "";
		}

		int idx = 0;
		StringBuilder str = new StringBuilder();
		for (T val : array) {
			// The delimiter goes before every element except the first, so {a,b,c} with "," gives
			// "a,b,c". A null element prints as "null".
			str.append((idx++ == 0) ? "" : delimeter);
			str.append(String.valueOf(val));
		}
		return str.toString();
	}

	public static final String join(int[] array, String delimeter) {
		if (isEmpty(array)) {
			return "";
		}

		int size = array.length - 1;
		StringBuilder str = new StringBuilder();
		// The loop has no condition. It breaks after appending the last element (i == size), so no
		// delimiter trails: {1,2} gives "1" + delimiter + "2".
		for (int i = 0;; i++) {
			str.append(array[i]);
			if (i == size) {
				break;
			}
			str.append(delimeter);
		}
		return str.toString();
	}

	public static final String join(long[] array, String delimeter) {
		if (isEmpty(array)) {
			return "";
		}

		int size = array.length - 1;
		StringBuilder str = new StringBuilder();
		for (int i = 0;; i++) {
			str.append(array[i]);
			if (i == size) {
				break;
			}
			str.append(delimeter);
		}
		return str.toString();
	}

	public static final boolean isBlank(String str) {
		return (str == null || str.trim().length() < 1);
	}

	public static final int[] toIntArray(List<Integer> list) {
		int[] retval;
		// A null or empty list gives null, not an empty array. A null element in the list throws
		// when it is unboxed.
		if (list == null || list.size() == 0) {
			retval = null;
		} else {
			int size = list.size();
			retval = new int[size];
			for (int i = 0; i < size; i++) {
				retval[i] = list.get(i);
			}
		}
		return retval;
	}

}
