package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media ad SDK's MMAdView: a plain text banner that, on each
 * callForAd, shows the ad type and app id it was made with.
 */
public class MMAdView extends TextView {
    private final String appId;
    private final String adType;
    private final int refreshInterval;
    private final Hashtable<String, String> metaData;

    public MMAdView(Context context, String appId, String adType, int refreshInterval,
            Hashtable<String, String> metaData) {
        super(context);
        this.appId = appId;
        this.adType = adType;
        this.refreshInterval = refreshInterval;
        this.metaData = metaData;
    }

    /**
     * Fills the banner for this app id and ad type.
     */
    public void callForAd() {
        Log.i("MMAdView", "callForAd app [" + appId + "] type [" + adType + "] refresh ["
                + refreshInterval + "] " + metaData);
        setText(adType + " ad for " + appId);
    }
}
