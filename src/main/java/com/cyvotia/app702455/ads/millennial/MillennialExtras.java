/*
 * Holds the values MillennialAdViewFactory passes to the MMAdView constructor, as plain fields
 * with getters and setters and no checks.
 */
package com.cyvotia.app702455.ads.millennial;

import java.util.Hashtable;

/**
 * Extra configuration for creating a Millennial ad view.
 */
public class MillennialExtras {
	private String      appId;
	private String      adType;
	/**
	 * Starts at -1 and reaches MMAdView unchanged, since getExtras never sets it.
	 */
	private int 		refreshInterval = -1;
	/**
	 * Stays null until setMetaData; the factory fills it with width and height keys.
	 */
	private Hashtable<String, String>  metaData;
	/**
	 * Set to true by getExtras.
	 */
	private boolean testMode = false;
	
	public final String getAppId() {
		return appId;
	}
	public final void setAppId(String appId) {
		this.appId = appId;
	}
	public final String getAdType() {
		return adType;
	}
	public final void setAdType(String adType) {
		this.adType = adType;
	}
	public final int getRefreshInterval() {
		return refreshInterval;
	}
	public final void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	public final Hashtable<String, String> getMetaData() {
		return metaData;
	}
	public final void setMetaData(Hashtable<String, String> metaData) {
		this.metaData = metaData;
	}
	public final boolean isTestMode() {
		return testMode;
	}
	public final void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}	
	

}
