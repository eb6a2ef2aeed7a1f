/*
 * Something a provider can fetch, identified only by the URL it returns.
 */
package com.cyvotia.app702455.provider;

public interface IProvidable {

	String getUrl();
	
}
