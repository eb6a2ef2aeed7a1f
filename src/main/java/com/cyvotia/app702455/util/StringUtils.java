package com.cyvotia.app702455.util;

public final class StringUtils {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for null, "" and the text "null" (what a JSON null reads as).
	 */
	public static boolean isNull(String s) {
		return isEmpty(s) || "null".equals(s);
	}
}
