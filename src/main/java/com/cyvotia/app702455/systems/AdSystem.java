package com.cyvotia.app702455.systems;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.ads.IAdViewFactory;
import com.cyvotia.app702455.ads.adupon.AdUponAdViewFactory;
import com.cyvotia.app702455.ads.custom.CustomAdViewFactory;
import com.cyvotia.app702455.ads.debug.DebugAdViewFactory;
import com.cyvotia.app702455.ads.millennial.MillennialAdViewFactory;
import com.cyvotia.app702455.util.ConnectionUtils;
import com.cyvotia.app702455.util.StringUtils;

import java.util.Map;
import java.util.TreeMap;

public class AdSystem extends BaseSystem {

    /**
     * Keys are exact, case-sensitive ad type strings; an unknown type yields no factory.
     */
    private final Map<String, IAdViewFactory<?, ?>> factories = new TreeMap<String, IAdViewFactory<?, ?>>();

    private boolean enabled = true;

    @Override
    protected synchronized boolean doOnCreate(Context ctx) throws Exception {
        factories.put("debug", new DebugAdViewFactory());
        factories.put("millennial", new MillennialAdViewFactory());
        factories.put("adupon", new AdUponAdViewFactory());
        factories.put("custom", new CustomAdViewFactory());

        boolean sysEnabled = SystemManager.getInstance().getConfigSystem().getSysConfig().getBooleanProperty("ads.enabled", true);
        boolean hasAdType = !StringUtils.isNull(SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType());
        boolean network = ConnectionUtils.isNetworkAvailable(ctx);
        // Ads are enabled only when all three checks pass. The network is checked once, at
        // creation, and is never re-evaluated.
        enabled = sysEnabled && hasAdType && network;

        if (!enabled && LogSystem.getLogger().isDebugEnabled()){
            if (!sysEnabled) {
                LogSystem.getLogger().debug("Ads disabled in system level config");
            }

            if (!hasAdType) {
                LogSystem.getLogger().debug("Ads disabled due to empty ad type");
            }

            if (!network) {
                LogSystem.getLogger().debug("Ads disabled due to network connection loss");
            }
        }

        // Returns true even when ads are disabled, so the system counts as created and this method
        // will not run again.
        return true;
    }

    /**
     * Gets the view factory implementation based on the specified ad type
     *
     * @param adType The ad factory type we are looking for (example: millennial)
     * @return the factory instance specified
     */
    private final <T,V extends View> IAdViewFactory<T,V> getFactory(String adType) {
        // Unchecked cast; the type arguments are whatever the caller asks for. Returns null for an
        // unregistered or absent type (the sorted map takes no null key).
        return adType == null ? null : (IAdViewFactory<T,V>) factories.get(adType);
    }

    /**
     * Does not consult isEnabled; callers decide whether an update should happen.
     */
    public void triggerAdUpdate(View adView, IAdUpdateCallback callback) {
        String adType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType();

        IAdViewFactory<Object,View> factory = getFactory(adType);

        if (factory != null){
            if (factory.isSupported()) {
                factory.triggerAdUpdate(adView, callback);
            } else {
                LogSystem.getLogger().warn("Ad factory for ad type [" + adType + "] not supported on this platform");
            }
        } else {
            LogSystem.getLogger().warn("No ad factory found for ad type [" + adType + "]");
        }
    }


    /**
     * Creates a view that supplies ads
     *
     * @return A new view that supplies your ads
     */
    public View createAdView(Activity parent, View predecessor) {
        String adType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType();

        View v;

        IAdViewFactory<Object,View> factory = getFactory(adType);

        // An unknown or unsupported type still yields a view, so callers get a placeholder rather
        // than null.
        if (factory != null && factory.isSupported()) {
            LogSystem.getLogger().info("Creating ad view for " + adType);
            v = factory.createAdView(parent, predecessor);
        } else {
            // fall back to an empty view
            v = new View(parent);
        }

        return v;
    }

    public boolean isEnabled(){
        return enabled;
    }

}
