/*
 * Stand-in for the maker's core library (com.gv.core): date formatting by pattern.
 */
package com.gv.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConvertUtils {

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static <T extends Date> T parse(String text, String pattern, Class<T> type) {
		if (ObjectUtils.isNullOrEmptyString(text)) {
			return null;
		}
		try {
			return type.cast(new SimpleDateFormat(pattern).parse(text));
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date of " + pattern + ": " + text, e);
		}
	}
}
