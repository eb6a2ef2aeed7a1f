/*
 * Returns the Context's internal cache directory and creates it when absent; a failed create is
 * only logged, and the same path is returned either way.
 */
package com.cyvotia.app702455.storage;

import android.content.Context;

import com.cyvotia.app702455.systems.LogSystem;

import java.io.File;

public class InternalCacheStorageManager implements IStorageManager {
    @Override
    public File getAppStoragePath(Context ctx) {
        File path = ctx.getCacheDir();
        if (!path.exists()){
            if (!path.mkdirs()){
                LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");
            }
        }
        return path;
    }
}
