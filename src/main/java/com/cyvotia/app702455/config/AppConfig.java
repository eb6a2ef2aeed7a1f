package com.cyvotia.app702455.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application configuration of config.json. The fields are filled by
 * AssetJSONConfigLoader.parse; optional text settings are null when the file leaves them out.
 */
public class AppConfig {
	String appName;
	int appID;
	String buildID;
	String version;
	String user;
	String cyvotiaHost;
	String deviceID;
	String splashUrl;
	boolean login;
	String loginUrl;
	boolean allowUntrustedSslCertificates;
	String adType;
	String adTag;
	String adUponDisplayType;
	boolean socializeEnabled;
	String socializeConsumerKey;
	String socializeConsumerSecret;
	String facebookAppId;
	final Theme theme = new Theme();
	/**
	 * Keyed by section URL, in the order of the file; the first section is the home section.
	 */
	final Map<String, Section> sections = new LinkedHashMap<String, Section>();

	public final String getAppName() {
		return appName;
	}

	public final int getAppID() {
		return appID;
	}

	public final String getBuildID() {
		return buildID;
	}

	public final String getVersion() {
		return version;
	}

	public final String getUser() {
		return user;
	}

	public final String getCyvotiaHost() {
		return cyvotiaHost;
	}

	/**
	 * @return The device's ANDROID_ID
	 */
	public final String getDeviceID() {
		return deviceID;
	}

	public final String getSplashUrl() {
		return splashUrl;
	}

	public final boolean getLogin() {
		return login;
	}

	public final String getLoginUrl() {
		return loginUrl;
	}

	public final boolean getAllowUntrustedSslCertificates() {
		return allowUntrustedSslCertificates;
	}

	public final String getAdType() {
		return adType;
	}

	public final String getAdTag() {
		return adTag;
	}

	public final String getAdUponDisplayType() {
		return adUponDisplayType;
	}

	public final boolean isSocializeEnabled() {
		return socializeEnabled;
	}

	public final String getSocializeConsumerKey() {
		return socializeConsumerKey;
	}

	public final String getSocializeConsumerSecret() {
		return socializeConsumerSecret;
	}

	public final String getFacebookAppId() {
		return facebookAppId;
	}

	public final Theme getTheme() {
		return theme;
	}

	public final Map<String, Section> getSections() {
		return sections;
	}

	/**
	 * @return The first section of the file
	 */
	public final Section getHomeSection() {
		return sections.values().iterator().next();
	}
}
