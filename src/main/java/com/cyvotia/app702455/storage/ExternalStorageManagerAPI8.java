/*
 * Finds external cache storage by asking the Context for its external cache directory instead of
 * building the path by hand, and stores the result in the inherited path field.
 */
package com.cyvotia.app702455.storage;

import android.content.Context;

import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.StorageUtils;

import java.io.File;

public class ExternalStorageManagerAPI8 extends ExternalStorageManager {
    @Override
    public File getAppStoragePath(Context ctx) {
        if (path == null){
            if (StorageUtils.isExternalStorageAvailable()){
                path = ctx.getExternalCacheDir();
                // getExternalCacheDir can return null, for example when storage is not mounted, so
                // null goes to the branch below instead of being created.
                if (path != null && !path.exists()){
                    if (!path.mkdirs()){
                        LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");
                        path = super.getAppStoragePath(ctx);
                    }
                } else if (path == null) {
                    // Path is still null here, so the parent builds the external path by hand and
                    // falls back to the internal cache itself.
                    path = super.getAppStoragePath(ctx);
                }
            } else {
                // The parent checks availability again and, if storage is still unavailable, ends
                // at the internal cache directory.
                path = super.getAppStoragePath(ctx);
            }
        }

        return path;
    }
}
