/*
 * Receives notice of cache item gets and puts, and of the start and end of a reap, with the number
 * of items removed.
 */
package com.cyvotia.app702455.cache.event;

import com.cyvotia.app702455.cache.ICacheable;

public interface ICacheEventListener<K extends Comparable<K>,E extends ICacheable<K>> {

	public void onGet(E item);
	
	public void onPut(E item);
	
	public void onReapStart(); 
	
	public void onReapEnd(int removedCount);
}
