/*
 * Builds log tags from the simple name of a class or an object's class.
 */
package com.ts365.logic;

public class TagUtil {

	public static String getTag(Object obj) {
		return obj.getClass().getSimpleName();
	}

	@SuppressWarnings("rawtypes")
	public static String getTag(Class className) {
		return className.getSimpleName();
	}

}
