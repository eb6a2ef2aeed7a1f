/*
 * Connects Flurry and Crittercism analytics to the app lifecycle. Creation reads the Flurry id and
 * starts Crittercism with ids from system config, attaching app metadata when the app id is
 * positive. onStart opens a Flurry session and logs a SESSION event, and onStop ends it. The
 * validSession flag is set in onStart and cleared in onStop, and it gates both error reports and
 * session ending, so errors before onStart or after onStop are not sent. The flurry.enabled
 * property, default true, is read again on each check.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.util.ErrorUtils;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsSystem extends BaseSystem {
    private static final AnalyticsSystem instance = new AnalyticsSystem(); 
    private String flurryId = null;
    /**
     * True only between a Flurry session start and its end; reportError and onStop check it so
     * Flurry is never called without an open session.
     */
    private boolean validSession = false;

    public static final AnalyticsSystem getInstance(){
        return instance;
    }
    
    @Override
    protected synchronized boolean doOnCreate(Context ctx) throws Exception {
        //initialize flurry id
        getFlurryId();
        
        initCrittercism(ctx);
        
        return true;
    }

	protected void initCrittercism(Context ctx) {
		String id = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.id");
        String key = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.key");
        String secret = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.secret");
        Crittercism.init(ctx.getApplicationContext(), id, key, secret);
        
        // Metadata failures, such as a JSONException from put, go to the error handler, so
        // creation still returns true.
        try {
        	AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
            int appId = appConfig.getAppID();
            // An app id of zero or below attaches no metadata.
            if (appId > 0){
                JSONObject data = new JSONObject();
                
                data.put("APP_ID", String.valueOf(appId));
                data.put("BUILD_ID", appConfig.getBuildID());
                data.put("USER_ID", appConfig.getUser());
                data.put("Display name", appConfig.getAppName());
                data.put("Revision", appConfig.getVersion());
                
                Crittercism.setMetadata(data);
            }
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}
    
    public final void reportError(Throwable t){
    	if (isEnabled() && validSession){
        	String message = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
        	String stack = ErrorUtils.stackTraceToString(t, 255);
        	String type = t.getClass().getSimpleName();
        	FlurryAgent.onError(message, stack, type);
    	}
    }
    
    public void recordAppSession() {
        AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();

        int appId = appConfig.getAppID();
        
        // Uses the same app id guard as the Crittercism metadata: no SESSION event is logged for
        // an id of zero or below.
        if (appId > 0){
        	Map<String,String> data = new HashMap<String,String>();
        	
        	data.put("APP_ID", String.valueOf(appId));
        	data.put("BUILD_ID", appConfig.getBuildID());
        	data.put("USER_ID", appConfig.getUser());
        	data.put("Display name", appConfig.getAppName());
        	data.put("Revision", appConfig.getVersion());
        	
        	FlurryAgent.logEvent("SESSION", data);
        }
    }
    
    @Override
    public void onStart(Context ctx) throws Exception {
    	super.onStart(ctx);
    	
    	if (isEnabled()){
    		LogSystem.getLogger().info("Flurry start session");
	        // A session restarted within 10000 ms (10 seconds) of ending continues the previous
	        // Flurry session instead of starting a new one.
	        FlurryAgent.setContinueSessionMillis(10000);
	        FlurryAgent.onStartSession(ctx, getFlurryId());
	        recordAppSession();
	        // Set only after the session has opened and the event has been logged.
	        validSession = true;
    	}
    }

    @Override
    public void onStop(Context ctx) throws Exception {
    	super.onStop(ctx);

    	if (isEnabled() && validSession){
	       LogSystem.getLogger().info("Flurry end session");
	       FlurryAgent.onEndSession(ctx);
	       validSession = false;
    	}
    }
    
    private final String getFlurryId(){
        // Read lazily and kept; a missing property leaves the field null, so it is read again on
        // the next call.
        if (flurryId == null){
            flurryId = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("flurry.id");
        }
        
        return flurryId;
    }
    
    private final boolean isEnabled(){
        SystemConfig config = SystemManager.getInstance().getConfigSystem().getSysConfig();
        // Without a loaded system config, for example after ConfigSystem's destroy has cleared it,
        // analytics count as disabled.
        return config == null ? false : config.getBooleanProperty("flurry.enabled", true);
    }
}
