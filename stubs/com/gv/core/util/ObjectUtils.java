/*
 * Stand-in for the maker's core library (com.gv.core): object helpers.
 */
package com.gv.core.util;

public class ObjectUtils {

	/** True for null and for text that is empty or blank. */
	public static boolean isNullOrEmptyString(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}
}
