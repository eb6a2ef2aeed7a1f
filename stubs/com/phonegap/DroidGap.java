package com.phonegap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the PhoneGap HTML host's DroidGap: an Activity whose whole content is a WebView that
 * loadUrl shows pages in.
 */
public class DroidGap extends Activity {
    protected WebView appView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the same web view.
        appView.setWebViewClient(new WebViewClient());
        setContentView(appView);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }
}
