package com.socialize;

import com.socialize.config.SocializeConfig;

/**
 * Stand-in for the Socialize service's ConfigUtils: holds the one config that is set before the
 * service starts.
 */
public final class ConfigUtils {
    private static final SocializeConfig preInitConfig = new SocializeConfig();

    /**
     * Returns the same config on every call, so what is set on it is kept.
     */
    public static SocializeConfig getPreInitConfig() {
        return preInitConfig;
    }
}
