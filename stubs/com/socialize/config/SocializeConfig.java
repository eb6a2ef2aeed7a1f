package com.socialize.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Socialize service's SocializeConfig: a map of named settings. The credentials
 * and the Facebook app id are kept under the same names as in socialize.properties.
 */
public class SocializeConfig {
    private final Map<String, String> properties = new HashMap<String, String>();

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Returns the value last set for the key, or null.
     */
    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setSocializeCredentials(String consumerKey, String consumerSecret) {
        setProperty("socialize.consumer.key", consumerKey);
        setProperty("socialize.consumer.secret", consumerSecret);
    }

    public void setFacebookAppId(String appId) {
        setProperty("facebook.app.id", appId);
    }
}
