package com.cyvotia.app702455.util;

import android.graphics.Color;
import android.webkit.WebView;

public final class WebViewFixer {

	/**
	 * Makes a web view fit for a small embedded banner: no scroll bars and a transparent
	 * background until the page draws.
	 */
	public static void fix(WebView webView) {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
	}
}
