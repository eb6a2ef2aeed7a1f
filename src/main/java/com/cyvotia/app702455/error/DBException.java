package com.cyvotia.app702455.error;

/**
 * Thrown when a database script cannot be read or run.
 */
public class DBException extends CyvoTiaException {

	private static final long serialVersionUID = -2317465920185332911L;

	public DBException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DBException(String detailMessage) {
		super(detailMessage);
	}

	public DBException(Throwable throwable) {
		super(throwable);
	}
}
