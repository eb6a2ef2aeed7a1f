/*
 * Abstract logging contract with four severities, plus checks callers can use before building
 * debug or info messages.
 */
package com.cyvotia.app702455.log;

public abstract class Logger {

	public abstract boolean isDebugEnabled();
	public abstract boolean isInfoEnabled();

	public abstract void debug(String msg);
	public abstract void error(String msg);
	public abstract void error(String msg, Throwable e);
	public abstract void info(String msg);
	public abstract void warn(String msg);
	public abstract void warn(String msg, Throwable e);

}
