/*
 * Assembles the AdUpon ad request URL as slash-separated segments: a configured base, j/ or f/ by
 * display type, network and site IDs, a fixed 320 by 50 size, device ID, device name, a random
 * cache-buster, app ID and name, and optional latitude and longitude. Values come from the
 * SystemManager singleton and the passed context, and the result always ends in a slash.
 */
package com.cyvotia.app702455.ads.adupon;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.systems.LocationSystem;
import com.socialize.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdUponUrlBuilder {
	
	public String buildUrl(Context context) {
		SystemConfig sysConfig = SystemManager.getInstance().getConfigSystem().getSysConfig();
		AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
		
		StringBuilder url = new StringBuilder();
		
		// Adupon base URL
		url.append(sysConfig.getProperty("ads.adupon.url", "http://adproxy.mobi/mproxy/"));
		
		// iframe support
		String adType = appConfig.getAdUponDisplayType();
		// Must match the test in AdUponAdViewFactory, which loads the URL through a script tag or
		// directly by this same type.
		if (StringUtils.isEmpty(adType) || adType.equalsIgnoreCase("JS")) {
			url.append("j/");
		}
		else {
			url.append("f/");
		}
		
		// Adupon Network ID
		String network = sysConfig.getProperty("ads.adupon.network.id");
	    url.append(network);
	    
	    // Adupon Site ID
	    url.append("/");
	    String site = sysConfig.getProperty("ads.adupon.site.id");
	    url.append(site);
	    
	    // URL requires this
	    url.append("/0/");
	    
	    // Desired with and height
	    url.append("w.320/");
	    url.append("h.50/");
	    
	    // using Secure.ANDROID_ID as the device ID
	    url.append("d.");
	    // The ID is appended without encoding, e.g. an ID abc gives the segment d.abc.
	    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    url.append(deviceId);
	    
	    // mmn is model name
	    url.append("/");
	    url.append("mmn.");
	    String model = Build.DEVICE;
	   	url.append(model);
	   	
	   	// random number to avoid caching
	    url.append("/");
	    url.append("rn.");
	    // Math.random yields a value in [0, 1), so the segment reads like rn.0.4821...
	    String random = String.valueOf(Math.random());
	    url.append(random);
	    
	    // assign the app ID
	    int appId = appConfig.getAppID();
	    url.append("/");
	    url.append("aid.");
	    url.append(String.valueOf(appId));
	    
	    // encode app name if possible
	    String appName;
		try {
			// Encoding keeps the name in one path segment: spaces become plus signs and reserved
			// characters percent escapes, e.g. My App becomes My+App.
			appName = URLEncoder.encode(appConfig.getAppName(), "UTF-8");	
		} catch (UnsupportedEncodingException e) {
			// Default is non-encoded
			appName = appConfig.getAppName();	    	
		}
	    url.append("/");
	    url.append("app.");
	    url.append(appName);
	    
	    // geo parameters
        LocationSystem locationSystem = SystemManager.getInstance().getLocationSystem();
        // The lt. and lg. segments are added only when a location system exists and has a
        // location; otherwise the app name is followed straight by the closing slash.
        if (null != locationSystem) {
            Location location = locationSystem.getLocation();

            if (null != location) {
	    		// set longitude & latitude
    			url.append("/");
    			url.append("lt.");
    			url.append(location.getLatitude());
    			url.append("/");
    			url.append("lg.");
    			url.append(location.getLongitude());
            }
        }
	    
	    // requires an ending forward slash
	    url.append("/");
	    
	    // For JS type, network n and site s, the result is the base, then
	    // j/n/s/0/w.320/h.50/d.<id>/mmn.<device>/rn.<random>/aid.<appId>/app.<name>/ with lt. and
	    // lg. segments before the final slash when known.
	    return url.toString();
	}

}
