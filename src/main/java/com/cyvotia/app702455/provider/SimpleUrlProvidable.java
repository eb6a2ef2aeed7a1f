/*
 * An IProvidable with a fixed URL; getUrl returns whatever the constructor received, including
 * null.
 */
package com.cyvotia.app702455.provider;

public class SimpleUrlProvidable implements IProvidable {

	private String url;
	
	public SimpleUrlProvidable(String url) {
		super();
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

}
