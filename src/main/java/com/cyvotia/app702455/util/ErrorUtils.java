package com.cyvotia.app702455.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorUtils {

	/**
	 * The throwable's printed stack trace, cut to at most max characters.
	 */
	public static String stackTraceToString(Throwable t, int max) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		String trace = writer.toString();
		return trace.length() > max ? trace.substring(0, max) : trace;
	}
}
