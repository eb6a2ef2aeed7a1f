package com.cyvotia.app702455.storage;

import android.content.Context;

import java.io.File;

/**
 * Callers should not assume the returned directory exists, because the internal implementation
 * returns it even when mkdirs fails.
 */
public interface IStorageManager {
    /**
     * Interface method for determining where to store persistent application files
     * @param ctx The application context
     * @return The path to the storage location for persistent application files
     */
    public File getAppStoragePath(Context ctx);
}
