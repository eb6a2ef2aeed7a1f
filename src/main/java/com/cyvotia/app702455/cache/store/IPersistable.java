/*
 * Converts an object to and from a string map. DiskCacheStore calls init on a fresh instance
 * before deserialize.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

import java.util.Map;

public interface IPersistable {

	public Map<String, String> serialize(Context context);

	public void deserialize(Context context, Map<String, String> data);
	
	public void init(Context context);
	
}
