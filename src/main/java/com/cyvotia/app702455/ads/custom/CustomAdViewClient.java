package com.cyvotia.app702455.ads.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.error.ErrorHandler;

/**
 * Notifies the callback whether the first page loaded or failed and opens new webpages outside of app. 
 */
public class CustomAdViewClient extends WebViewClient {
	private final IAdUpdateCallback callback;
	private final Context activityContext;
	boolean isBasicDataLoaded = false; // true when first error, or page finishes
	
	public CustomAdViewClient(IAdUpdateCallback callback, Context activityContext) {
		this.callback = callback;
		this.activityContext = activityContext;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading (WebView view, String url) {
	    Intent intentToPass = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
	    intentToPass.addCategory(Intent.CATEGORY_BROWSABLE);
	    intentToPass.setComponent(null);
	    try {
	        activityContext.startActivity(intentToPass); 
	    } catch (ActivityNotFoundException e) {
	        // No installed app handles the link's scheme; the ad stays as it is.
	        ErrorHandler.handleException(e);
	    }
	    
	    return true;
    }
	
	@Override
	public void onPageFinished(WebView view, String url) {
        // Notify the system that a page has loaded and make sure this only happens on the first page
        if (!isBasicDataLoaded) {
            isBasicDataLoaded = true;
            callback.onAdUpdateSucceeded();
        }
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	// Make sure this happens for the first page
    	if (!isBasicDataLoaded) {
    		isBasicDataLoaded = true;
            callback.onAdUpdateFailed(errorCode, description);
    	}
    }
}
