package com.socialize.util;

/**
 * Stand-in for the Socialize service's StringUtils.
 */
public final class StringUtils {
    /**
     * True for null or a string of no characters.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
