/*
 * Reads loosely typed values as text or numbers, treating null, JSON null, blank text and the
 * literal "null" as no value.
 */
package com.gv.epg.common.util;

import net.sf.json.JSONNull;

import org.apache.commons.lang.StringUtils;

/**
 * 取值工具: null、JSON null、"null"和空白都当作没有值
 */
public class ValueUtil {

	public static String getString(Object value) {
		if (value == null || value instanceof JSONNull) {
			return null;
		}
		String text = value.toString();
		return StringUtils.isBlank(text) || text.equals("null") ? null : text;
	}

	public static Long getLong(Object value) {
		String text = getString(value);
		// Text such as " 12 " is trimmed to 12, and non-numeric text throws NumberFormatException.
		return text == null ? null : Long.valueOf(text.trim());
	}

	public static Integer getInt(Object value) {
		String text = getString(value);
		return text == null ? null : Integer.valueOf(text.trim());
	}

	public static Integer getInt(Object value, int defaultValue) {
		Integer number = getInt(value);
		return number == null ? defaultValue : number;
	}
}
