/*
 * Creates Millennial Media banner views configured from system and app config, and requests an ad
 * on each update. createAdView first gathers the settings through getExtras, then gives the view
 * the next free ID under the parent view. Updates report success straight after the ad request is
 * made, not when an ad arrives.
 */
package com.cyvotia.app702455.ads.millennial;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.ads.IAdViewFactory;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.util.DisplayUtils;
import com.cyvotia.app702455.util.UIUtils;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class MillennialAdViewFactory implements IAdViewFactory<MillennialExtras, MMAdView> {

	public MMAdView createAdView(Activity activityContext, View parentView) {
        MillennialExtras settings = getExtras();

        MMAdView adView = new MMAdView(activityContext, settings.getAppId(), settings.getAdType(), settings.getRefreshInterval(), settings.getMetaData());
        adView.setId(UIUtils.getNextViewId(parentView));
		return adView;
	}

	/**
	 * Reads the ad type (default MMBannerAdBottom) and raw height (default 53) from system config
	 * and uses the app's ad tag as app ID; width is the display width in pixels, and both sizes
	 * pass through DisplayUtils.getDIP and are stored as strings.
	 */
	private MillennialExtras getExtras() {
		MillennialExtras settings = new MillennialExtras();
		SystemConfig config = SystemManager.getInstance().getConfigSystem().getSysConfig();
		
		String adType = config.getStringProperty("ads.millennial.type", "MMBannerAdBottom");
		int rawHeight = config.getIntProperty("ads.raw.height", 53);
		String appId = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdTag();
		
		settings.setAppId(appId);
		settings.setAdType(adType);				
		settings.setTestMode(true);
		
		Hashtable<String, String> metaData = new Hashtable<String, String>();
		metaData.put("width", String.valueOf(DisplayUtils.getDIP(SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().widthPixels)));
        metaData.put("height", String.valueOf(DisplayUtils.getDIP(rawHeight)));
        
        settings.setMetaData(metaData);
        
		return settings;
	}

	public void triggerAdUpdate(MMAdView adView, IAdUpdateCallback callback) {
		adView.callForAd();
		if (null != callback) {
			callback.onAdUpdateSucceeded();			
		}
	}

    public boolean isSupported() {
        // Reports unsupported on Jelly Bean (API 16) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        } else {
            return true;
        }
    }

}
