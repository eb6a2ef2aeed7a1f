package com.cyvotia.app702455.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * System level settings, read from assets/system.properties. Every getter gives the caller's
 * default for a key the file does not hold, also before init has run.
 */
public class SystemConfig {
	private static final SystemConfig instance = new SystemConfig();

	private final Properties properties = new Properties();

	public static SystemConfig getInstance() {
		return instance;
	}

	/**
	 * Loads the properties asset; keys already loaded are replaced by the file's values.
	 */
	public void init(Context ctx) throws IOException {
		InputStream in = ctx.getAssets().open("system.properties");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * @return The value of the key, or null when it is absent
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}

	public String getStringProperty(String key, String def) {
		return getProperty(key, def);
	}

	public int getIntProperty(String key, int def) {
		String value = getProperty(key);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public long getLongProperty(String key, long def) {
		String value = getProperty(key);
		return value == null ? def : Long.parseLong(value.trim());
	}

	public float getFloatProperty(String key, float def) {
		String value = getProperty(key);
		return value == null ? def : Float.parseFloat(value.trim());
	}

	public boolean getBooleanProperty(String key, boolean def) {
		String value = getProperty(key);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}
}
