package com.cyvotia.app702455.cache;

import android.content.Context;

/**
 * Contract for items a cache holds, each identified by a comparable key.
 */
public interface ICacheable<K extends Comparable<K> > {
		
	/**
	 * called on writing a cache
	 */
	public boolean onPut(Context context, K key);
	/**
	 * called on removing a cache item
	 */
	public boolean onRemove(Context context, boolean force);
	/**
	 * called on reading a cache item
	 */
	public boolean onGet(Context context);
	
	public K getKey();
	
	/**
	 * Size the cache counts for this item.
	 */
	public long getSizeInBytes(Context context);
	
	
}
