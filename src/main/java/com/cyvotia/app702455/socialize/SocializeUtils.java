/*
 * Sets up the Socialize library from the app config and wraps its lifecycle calls. init runs its
 * setup once, behind a static flag that is set only when Socialize is enabled. The first time, it
 * writes a private socialize.properties file. It then fills the pre-init config with the
 * credentials and CyvoTiaEntityLoader. Each lifecycle wrapper calls init before forwarding, so any
 * of them may be the first call. insertActionBar shows an action bar around a layout, or just
 * inflates the layout when Socialize is off or setup throws.
 */
package com.cyvotia.app702455.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.util.StringUtils;
import com.socialize.ActionBarUtils;
import com.socialize.ConfigUtils;
import com.socialize.Socialize;
import com.socialize.config.SocializeConfig;
import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SocializeUtils {

	/**
	 * Package-visible; stays false while Socialize is disabled, so init checks the config again on
	 * every call.
	 */
	static boolean initialized = false;
	
	public static void init(Activity context) {
		
		if(!initialized) {
			
			AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
			
			if(config != null && config.isSocializeEnabled()) {
				
				File file = context.getFileStreamPath("socialize.properties");
				
				// The credentials file is written once; the pre-init config below is set on each
				// run.
				if(!file.exists()) {
					
					Properties props = new Properties();
					props.put("socialize.consumer.key", config.getSocializeConsumerKey());
					props.put("socialize.consumer.secret", config.getSocializeConsumerSecret());
					
					if(!StringUtils.isEmpty(config.getFacebookAppId())) {
						props.put("facebook.app.id", config.getFacebookAppId());
					}
					
					FileOutputStream out = null;
					
					try {
						out = context.openFileOutput("socialize.properties", Context.MODE_PRIVATE);
						props.store(out, null);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						if(out != null) {
							try {
								out.close();
							} catch (IOException ignore) {
								ignore.printStackTrace();
							}
						}
					}
				}
				
				// These values come from the config rather than the file, so a changed config
				// takes effect even when the file already exists.
				String socializeConsumerKey = config.getSocializeConsumerKey();
				String socializeConsumerSecret = config.getSocializeConsumerSecret();
				String facebookAppId = config.getFacebookAppId();
				
				SocializeConfig pre = ConfigUtils.getPreInitConfig();
				// Routes entity loading to CyvoTiaEntityLoader.
				pre.setProperty("socialize.entity.loader", CyvoTiaEntityLoader.class.getName());
				pre.setSocializeCredentials(socializeConsumerKey,socializeConsumerSecret);
				pre.setFacebookAppId(facebookAppId);
				initialized = true;
				
			}
		}
	}
	
	public static void onCreate(Activity context, Bundle savedInstanceState) {
		init(context);
		Socialize.onCreate(context, savedInstanceState);
	}
	
	public static void onPause(Activity context) {
		init(context);
		Socialize.onPause(context);
	}
	
	public static void onResume(Activity context) {
		init(context);
		Socialize.onResume(context);
	}
	
	public static void onDestroy(Activity context) {
		init(context);
		Socialize.onDestroy(context);
	}
	
	
	/**
	 * Unlike the other methods this is an instance method; it returns the view to place in the
	 * activity.
	 */
	public View insertActionBar(Activity parent, int layoutId, String feedUrl, String entryUrl, String caption) {
		
		try {
		
			AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
			
			if(config.isSocializeEnabled()) {
	
				// The entry URL becomes the key and the feed URL the metadata, the layout
				// CyvoTiaEntityLoader expects.
				Entity entity = Entity.newInstance(entryUrl, caption);
				entity.setMetaData(feedUrl);
				
				ActionBarOptions options = new ActionBarOptions();
				options.setAddScrollView(false);
				
				return ActionBarUtils.showActionBar(parent, layoutId, entity, options, null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when Socialize is disabled or anything above threw, including a null config; the
		// layout is inflated with no parent.
		LayoutInflater layoutInflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater.inflate(layoutId, null);
	}
}
