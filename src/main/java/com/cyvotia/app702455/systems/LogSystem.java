/*
 * Keeps one AndroidLogger per LogSystem, raises it to debug level when the system is created, and
 * hands it out statically through the log system registered with SystemManager.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.log.AndroidLogger;
import com.cyvotia.app702455.log.Logger;

public class LogSystem extends BaseSystem {
    private AndroidLogger logger = new AndroidLogger();

    @Override
    protected boolean doOnCreate(Context context) throws Exception {
        if(logger != null) {
            logger.setLogLevel(AndroidLogger.DEBUG);
        }
        return true;
    }

    public static final Logger getLogger() {
        // The cast assumes SystemManager maps LOG_SYSTEM to a LogSystem; any other system there
        // throws ClassCastException.
        return ((LogSystem)SystemManager.getInstance().getSystem(SystemManager.LOG_SYSTEM)).logger;
    }
}
