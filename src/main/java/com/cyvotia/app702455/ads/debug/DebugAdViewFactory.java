/*
 * Supplies a fixed banner image in place of a real ad and reports every update as successful at
 * once, without loading anything.
 */
package com.cyvotia.app702455.ads.debug;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.ads.IAdViewFactory;

public class DebugAdViewFactory implements IAdViewFactory<Object, ImageView> {

	public ImageView createAdView(Activity activityContext, View parentView) {
		ImageView adView = new ImageView(activityContext);
		adView.setImageResource(R.drawable.banner);
		return adView;
	}

	public void triggerAdUpdate(ImageView adView, IAdUpdateCallback callback) {
		// Success fires synchronously, before triggerAdUpdate returns.
		if (callback != null) {
			callback.onAdUpdateSucceeded();			
		}
	}

	public boolean isSupported() {
		return true;
	}

}
