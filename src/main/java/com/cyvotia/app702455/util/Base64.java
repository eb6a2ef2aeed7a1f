package com.cyvotia.app702455.util;

/**
 * Standard Base64 (RFC 4648, with padding and no line breaks).
 */
public final class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] encodeBytesToBytes(byte[] source) {
		return java.util.Base64.getEncoder().encode(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}

	/**
	 * Decodes to bytes and reads them as text in the default charset, as String.getBytes wrote them.
	 */
	public static String decodeAsString(String s) {
		return new String(decode(s));
	}
}
