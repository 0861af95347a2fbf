/*
 * Treats null and zero-length values as empty across strings, collections, maps, JSON arrays and
 * Java arrays of any element type.
 */
package com.tools;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

/**
 * 判空工具类
 */
public class EmptyUtils {

	/**
	 * null, "", an empty Collection, Map, array or JSONArray are empty. Any other object (0
	 * included) is not.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		// A string of spaces has a length above 0, so it counts as not empty.
		if (obj instanceof String) {
			return ((String) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// JSONArray is not a Collection, so it needs its own length check.
		if (obj instanceof JSONArray) {
			return ((JSONArray) obj).length() == 0;
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}
}
