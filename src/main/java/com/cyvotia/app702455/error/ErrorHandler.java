/*
 * Sends errors and warnings to the logger from LogSystem. handleException reports to the analytics
 * system first, when one is present.
 */
package com.cyvotia.app702455.error;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.log.Logger;
import com.cyvotia.app702455.systems.LogSystem;

public final class ErrorHandler {
	public static final void logException(Throwable t) {
		Logger logger = LogSystem.getLogger();

		if (logger != null) {
			logger.error(t.getMessage(), t);
		} else {
			t.printStackTrace();
		}
	}
	
	public static final void logSimpleException(String message, Throwable t) {
		Logger logger = LogSystem.getLogger();

		// Writes only the given message and the throwable's message, with no stack trace. With no
		// logger, nothing is written.
		if (logger != null) {
			logger.error(message + ":" + t.getMessage());
		}
	}

	public static final void handleException(Throwable t) {
		// Reporting comes before logging.
		if (SystemManager.getInstance().getAnalyticsSystem() != null) {
			SystemManager.getInstance().getAnalyticsSystem().reportError(t);
		}
		logException(t);
	}
	
	/**
	 * Unlike the error methods, the warning methods call the logger without checking it for null.
	 */
	public static final void handleWarning(String message, Throwable t) {
		LogSystem.getLogger().warn(message, t);
	}
	
	public static final void handleSimpleWarning(String message, Throwable t) {
		if (t != null) {
			LogSystem.getLogger().warn(message + ":" + t.getMessage());
		} else {
			LogSystem.getLogger().warn(message);
		}
	}
}
