/*
 * Builds JavaScript-enabled web views for AdUpon ads and fills them on each update, either by
 * wrapping the built ad URL in a script tag inside a small HTML page or by loading the URL
 * directly. The app's configured display type picks the way, and AdUponUrlBuilder tests the same
 * type so that the URL's j/ or f/ segment matches how it is loaded.
 */
package com.cyvotia.app702455.ads.adupon;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.ads.IAdViewFactory;
import com.cyvotia.app702455.ads.custom.CustomAdViewClient;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.WebViewFixer;
import com.socialize.util.StringUtils;

import java.security.InvalidParameterException;

public class AdUponAdViewFactory implements IAdViewFactory<Void, WebView> {
	private final AdUponUrlBuilder builder = new AdUponUrlBuilder();
	/**
	 * Holds the URL from the latest update; it is rebuilt on every call, so its random segment
	 * changes each time.
	 */
	String url = null;	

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
		url = builder.buildUrl(adView.getContext());
		
		if (adView != null && url != null) {
			if (LogSystem.getLogger().isDebugEnabled()) {
				LogSystem.getLogger().debug("Loading adupon url [" + url + "]");
			}
			
			if (null != callback) {
		    	// A new client per update starts with its first-page flag cleared, so the callback
		    	// hears once about this load; with a null callback the view keeps whatever client
		    	// it already had.
		    	WebViewClient adviewClient = new CustomAdViewClient(callback, adView.getContext());
		    	adView.setWebViewClient(adviewClient);
			}
			
			String adType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdUponDisplayType();
			// Empty or JS, in any case, wraps the URL in a script tag in a zero-margin centered
			// page; any other type loads the URL as the page itself.
			if (StringUtils.isEmpty(adType) || adType.equalsIgnoreCase("JS")) {
				String htmlString = "<html><body style=\"margin:0px;padding:0px\"><div align=\"center\" style=\"margin:0px;padding:0px\"><script src=\"" + 
						url + "\"></script></div></body></html>";
				adView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", null);
			}
			else {
				adView.loadUrl(url);
			}
		}
	}

	public boolean isSupported() {
		return true;
	}
}
