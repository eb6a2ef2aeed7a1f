package com.cyvotia.app702455.ads.custom;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.ads.IAdViewFactory;
import com.cyvotia.app702455.util.WebViewFixer;

import java.security.InvalidParameterException;

/**
 * Creates web views that show the custom ad tag bundled with the app's assets.
 */
public class CustomAdViewFactory implements IAdViewFactory<Object, WebView> {
	// The location of where the custom ad tag is located as a file.
	public static final String CUSTOM_AD_URL = "file:///android_asset/custom_ad_tag.html";
	
	public WebView createAdView(Activity activityContext, View parentView) {
		if (activityContext == null) {
			throw new InvalidParameterException();
		}
		
		WebView adView = new WebView(activityContext);
		WebViewFixer.fix(adView);
		adView.getSettings().setJavaScriptEnabled(true);
		
		return adView;
	}

	public void triggerAdUpdate(WebView adView, IAdUpdateCallback callback) {
		if (adView == null) {
			throw new InvalidParameterException();
		}
			
		if (null != callback) {
	    	WebViewClient adviewClient = new CustomAdViewClient(callback, adView.getContext());
	    	adView.setWebViewClient(adviewClient);
		}
		
	    adView.loadUrl(CUSTOM_AD_URL);
	}

	public boolean isSupported() {
		return true;
	}

}
