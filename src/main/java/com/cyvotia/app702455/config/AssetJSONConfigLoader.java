package com.cyvotia.app702455.config;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;

import com.cyvotia.app702455.util.JSONUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the application configuration from a JSON file in the app's assets.
 */
public class AssetJSONConfigLoader {
	/**
	 * The asset's file name, e.g. config.json.
	 */
	protected final String file;

	public AssetJSONConfigLoader(String file) {
		this.file = file;
	}

	public AppConfig loadConfig(Context ctx) throws Exception {
		InputStream in = ctx.getAssets().open(file);
		try {
			return parse(ctx, in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads a config in the format of config.json. The device id is the ANDROID_ID seen through
	 * ctx. Throws when a required field (appName, appID, buildID, cyvotiaHost, sections) is
	 * missing or the text is not JSON.
	 */
	protected final AppConfig parse(Context ctx, InputStream in) throws Exception {
		JSONObject json = JSONUtils.read(in);
		AppConfig config = new AppConfig();

		config.appName = json.getString("appName");
		config.appID = json.getInt("appID");
		config.buildID = json.getString("buildID");
		config.version = json.optString("version", null);
		config.user = json.optString("user", null);
		config.cyvotiaHost = json.getString("cyvotiaHost");
		config.deviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		config.splashUrl = json.optString("splashUrl", null);
		config.login = json.optBoolean("login", false);
		config.loginUrl = json.optString("loginUrl", null);
		config.allowUntrustedSslCertificates = json.optBoolean("allowUntrustedSslCertificates", false);
		config.adType = json.optString("adType", null);
		config.adTag = json.optString("adTag", null);
		config.adUponDisplayType = json.optString("adUponDisplayType", null);
		config.socializeEnabled = json.optBoolean("socializeEnabled", false);
		config.socializeConsumerKey = json.optString("socializeConsumerKey", null);
		config.socializeConsumerSecret = json.optString("socializeConsumerSecret", null);
		config.facebookAppId = json.optString("facebookAppId", null);

		// Colours are "#RRGGBB" strings; an absent one keeps the Theme's default.
		JSONObject theme = json.optJSONObject("theme");
		if (theme != null) {
			Theme t = config.theme;
			t.setHeaderBGColor(Color.parseColor(theme.optString("headerBGColor", "#FFFFFF")));
			t.setSectionHeaderBGColor(Color.parseColor(theme.optString("sectionHeaderBGColor", "#FFFFFF")));
			t.setHeaderTitleColor(Color.parseColor(theme.optString("headerTitleColor", "#000000")));
			t.setDescriptionColor(Color.parseColor(theme.optString("descriptionColor", "#000000")));
			// The same value serves the views and the entry page's markup.
			String titleColor = theme.optString("descriptionTitleColor", "#000000");
			t.setDescriptionTitleColor(Color.parseColor(titleColor));
			t.setDescriptionTitleColorHTMLRGB(titleColor);
			t.setHasHeader(theme.optBoolean("hasHeader", false));
			t.setHeaderImageUrl(theme.optString("headerImageUrl", null));
		}

		JSONArray sections = json.getJSONArray("sections");
		for (int i = 0; i < sections.length(); i++) {
			JSONObject s = sections.getJSONObject(i);
			String url = s.getString("url");
			config.sections.put(url, new Section(s.getString("name"), s.getString("type"), url, s.optString("icon", null)));
		}
		return config;
	}
}
