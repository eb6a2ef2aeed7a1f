package com.cyvotia.app702455.util;

public final class CryptoUtils {

	/**
	 * The MD5 of the text in lower-case hex (see HashUtils.getMd5Hash).
	 */
	public static String md5Hash(String text) {
		return HashUtils.getMd5Hash(text);
	}
}
