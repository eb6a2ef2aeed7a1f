/*
 * Writes messages to Android's Log under one fixed tag, filtered by a numeric level. A message is
 * written only when the instance's level is at most its severity. At WARN (3), warn and error
 * pass, while debug and info are dropped.
 */
package com.cyvotia.app702455.log;

import android.util.Log;

public class AndroidLogger extends Logger {
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;

	private static final String defaultTag = "CyvoTia";

	/**
	 * Starts at DEBUG, so every message is written until setLogLevel raises it.
	 */
	private int logLevel = DEBUG;
	
	@Override
	public boolean isDebugEnabled() {
		return (logLevel <= DEBUG);
	}

	@Override
	public boolean isInfoEnabled() {
		return (logLevel <= INFO);
	}

	@Override
	public void debug(String msg) {
		if ( logLevel <= DEBUG ) {
			Log.d(defaultTag, msg);
		}
	}

	@Override
	public void error(String msg) {
		// With these constants, only a level above 4 suppresses errors.
		if ( logLevel <= ERROR ) {
			Log.e(defaultTag, msg);
		}
	}

	@Override
	public void error(String msg, Throwable e) {
		if ( logLevel <= ERROR ) {
			Log.e(defaultTag, msg, e);
		}
	}

	@Override
	public void info(String msg) {
		if ( logLevel <= INFO ) {
			Log.i(defaultTag, msg);
		}
	}

	@Override
	public void warn(String msg) {
		if ( logLevel <= WARN ) {
			Log.w(defaultTag, msg);
		}
	}

	@Override
	public void warn(String msg, Throwable e) {
		if ( logLevel <= WARN ) {
			Log.w(defaultTag, msg, e);
		}
	}

	/**
	 * Gets the log level of this instance.
	 */
	public final int getLogLevel(){
		return logLevel;
	}
	
	/**
	 * Sets the log level of this instance.
	 */
	public final void setLogLevel(int logLevel){
		this.logLevel = logLevel;
	}
}
