/*
 * Finds a cache directory on external storage at Android/data/<package>/cache and uses the
 * internal cache directory from the parent class when external storage is unavailable or the
 * directory can't be created. The first result is kept in a field so later calls skip the checks.
 */
package com.cyvotia.app702455.storage;

import android.content.Context;
import android.os.Environment;

import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.StorageUtils;

import java.io.File;

public class ExternalStorageManager extends InternalCacheStorageManager {

    /**
     * Cache path singleton so we don't always require access to the external storage
     */
    protected File path = null;

    @Override
    public File getAppStoragePath(Context ctx) {
        // Only the first call does any work; a fallback result is stored as well, so a failure is
        // not retried on later calls.
        if (path == null){
            if (StorageUtils.isExternalStorageAvailable()){
                path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/Android/data/" + ctx.getPackageName() + "/cache/");
                if (!path.exists()){
                    if (!path.mkdirs()){
                        LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");
                        path = super.getAppStoragePath(ctx);
                    }
                }
            } else {
                path = super.getAppStoragePath(ctx);
            }
        }

        return path;
    }
}
