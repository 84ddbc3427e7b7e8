/*
 * Stand-in for the maker's core library (com.gv.core), which cannot be had: written from its
 * callers in this project. A Dto is the map that the services take and answer in.
 */
package com.gv.core.datastructure;

import java.util.Map;

public interface Dto extends Map<String, Object> {

	/** The value as text, null when absent. */
	public String getAsString(String key);

	/** The value as a number, also parsed from text; null when absent or blank. */
	public Integer getAsInteger(String key);
}
