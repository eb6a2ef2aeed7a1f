package com.cyvotia.app702455.ads;

/**
 * Base interface for getting the success/failure of updating an ad view (a particular ad has been loaded or failed).
 */
public interface IAdUpdateCallback {

	/**
	 * Triggered when the ad update was successful.
	 */
	public void onAdUpdateSucceeded();

	/**
	 * Triggered when the ad updated has failed.
	 */
	public void onAdUpdateFailed(int errorCode, String description);
}
