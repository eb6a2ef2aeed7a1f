/*
 * Places the DiskCacheStore index file in the app storage directory from the storage system. This
 * is the same directory AndroidCachePersistable uses for item files.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.cache.ICacheable;
import com.cyvotia.app702455.cache.TTLCache;

import java.io.File;

public class AndroidCacheStore<K extends Comparable<K>, T extends IPersistable & ICacheable<K>,C extends TTLCache<K, T>>
		extends DiskCacheStore<K, T, C> {

	public AndroidCacheStore(String filename) {
		super(filename);
	}

	@Override
	public File getStorePath(Context context) {
		return SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context);
	}
}
