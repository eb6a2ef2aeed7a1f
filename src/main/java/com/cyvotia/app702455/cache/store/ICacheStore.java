/*
 * Fills a given TTLCache from persistent storage with restore, and writes the cache's entries out
 * with save.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

import com.cyvotia.app702455.cache.ICacheable;
import com.cyvotia.app702455.cache.TTLCache;

public interface ICacheStore<K extends Comparable<K>,E extends ICacheable<K>, C extends TTLCache<K,E>> {
	
	public void restore(Context context, C cache) throws Exception;
	
	public void save(Context context, C cache) throws Exception;
	
}
