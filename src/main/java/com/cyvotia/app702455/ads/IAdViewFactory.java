package com.cyvotia.app702455.ads;

import android.app.Activity;
import android.view.View;

/**
 * Base interface for creating/updating ad views.
 *
 * @param <S> the settings class required for this ad view.
 * @param <T> the specific type of the ad view. 
 */
public interface IAdViewFactory<S, T extends View> {

	/**
	 * Returns true if this ad will work. Dependent on device configuration.
	 */
	public boolean isSupported();

	/**
	 * Create a new view for an ad. If we call this function, we assume the new view will be used.
	 * @param activityContext activity used for creating the view
	 * @param parentView the view the ad view will be placed in
	 * @return the new ad view
	 */
	public T createAdView(Activity activityContext, View parentView);

	/**
	 * Update an existing view of an ad.
	 * @param adView the view to update
	 * @param callback used to get whether the ad loaded successfully or failed
	 */
	public void triggerAdUpdate(T adView, IAdUpdateCallback callback);
}
