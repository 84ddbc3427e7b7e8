/*
 * Parses and formats dates with fixed day and day-time patterns. Blank text parses to null, and
 * text that does not match the pattern throws IllegalArgumentException.
 */
package com.gv.epg.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 日期工具: 空文本得到null
 */
public class DateUtil {

	public static final String DATE = "yyyy-MM-dd";

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static Date getCurrentTime() {
		return new Date();
	}

	public static Date parseDate(String text) {
		return parse(text, DATE);
	}

	public static Date parseDateTime(String text) {
		return parse(text, DATE_TIME);
	}

	public static String parseDateTime(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_TIME).format(date);
	}

	private static Date parse(String text, String pattern) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		try {
			// A new formatter on each call means these static methods never share a
			// SimpleDateFormat, which is not thread-safe.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式不对(" + pattern + "): " + text, e);
		}
	}
}
