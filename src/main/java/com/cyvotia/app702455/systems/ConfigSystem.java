/*
 * Loads configuration on creation. System config is initialised first and the app config is read
 * from the bundled config.json asset. When config.live.enabled is true (the default), a live
 * loader keyed by that config's host and build id replaces it, using a fallback downloader. Other
 * systems read both configs through the getters, which return null before creation and after
 * destruction.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.config.AssetJSONConfigLoader;
import com.cyvotia.app702455.config.LiveJSONConfigLoader;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.net.FallbackDownloader;
import com.cyvotia.app702455.net.HttpClientDownloader;
import com.cyvotia.app702455.net.URLDownloader;

public class ConfigSystem extends BaseSystem {

    private FallbackDownloader downloader;
    private AppConfig appConfig;
    private SystemConfig sysConfig;

    @Override
    protected synchronized boolean doOnCreate(Context ctx) throws Exception {
        // If both configs are already held, nothing is reloaded.
        if (appConfig == null || sysConfig == null){

            sysConfig = SystemConfig.getInstance();
            sysConfig.init(ctx);

            AssetJSONConfigLoader localLoader = new AssetJSONConfigLoader("config.json");
            appConfig = localLoader.loadConfig(ctx);

            //see if we should try to load from the server
            if (sysConfig.getBooleanProperty("config.live.enabled", true)){
                // Host and build id come from the asset config, so the local file has to load
                // before the live one.
                String host = appConfig.getCyvotiaHost();
                String buildId = appConfig.getBuildID();

                LiveJSONConfigLoader loader = new LiveJSONConfigLoader("config.json", host, buildId);
                loader.init(ctx);

                this.downloader = new FallbackDownloader(new HttpClientDownloader(ctx), new URLDownloader(ctx));
                this.downloader.init(ctx);

                loader.setDownloader(this.downloader);

                // Defaults to -1 when config.max.life is unset.
                loader.setMaxLifeMinutes(sysConfig.getLongProperty("config.max.life", -1));

                //try to load the app config from the live resource
                appConfig = loader.loadConfig(ctx);
            }
        }

        return true;
    }

    @Override
    protected void doOnDestroy(Context ctx) throws Exception {
        sysConfig = null;
        appConfig = null;

        // The downloader exists only if live loading was enabled during creation.
        if (this.downloader != null){
            this.downloader.destroy(ctx);
        }
    }

    /**
     * Returns the application configuration data.
     *
     * @return The application configuration data
     */
    public final AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Returns the system configuration data.
     *
     * @return The system configuration data
     */
    public final SystemConfig getSysConfig(){
        return sysConfig;
    }
}
