/*
 * Stand-in for the maker's core library (com.gv.core): the HashMap behind every Dto.
 */
package com.gv.core.datastructure.impl;

import com.gv.core.datastructure.Dto;

import java.util.HashMap;

public class BaseDto extends HashMap<String, Object> implements Dto {

	private static final long serialVersionUID = 3286312813263543517L;

	public String getAsString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public Integer getAsInteger(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String text = getAsString(key);
		return text == null || text.trim().equals("") ? null : Integer.valueOf(text.trim());
	}
}
