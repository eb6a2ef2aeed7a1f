/*
 * Kinds of session; UrlSessionTransport picks its endpoint URL from this value.
 */
package com.cyvotia.app702455.session;

public enum SessionType {
	
	DOWNLOAD, 
	OPEN
}
