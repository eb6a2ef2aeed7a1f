/*
 * Holds ImageCacheRef entries keyed by string on top of AsyncTTLCache, with capacities, default
 * TTL, byte limit and reap cycle read from SystemConfig with fallback defaults. init picks the
 * byte-limit key by whether external storage is available. Both put overloads link each ref back
 * to this cache before storing it, so the ref can later reach the image provider held here.
 */
package com.cyvotia.app702455.image.cache;

import android.content.Context;

import com.cyvotia.app702455.cache.async.AsyncTTLCache;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.image.provider.ImageProvider;
import com.cyvotia.app702455.util.StorageUtils;

public class ImageCache extends AsyncTTLCache<String,ImageCacheRef>{


	/**
	 * Source that ImageCacheRef.loadFromProvider fetches bitmaps from; while it is null, loads
	 * report RESULT_FAIL_NO_PROVIDER.
	 */
	private ImageProvider imageProvider;
	
	/**
	 * Creates a cache with the configured initial and max capacity. This
	 * does not protect against an infinite amount of memory growth.
	 */
	public ImageCache(Context context){
		super(	context,
			SystemConfig.getInstance().getIntProperty("image.cache.initialCapacity",1), 
				SystemConfig.getInstance().getIntProperty("image.cache.maxCapacity",200));
	}
	
	@Override
	public final void init(Context context){
		super.init(context);
		// The fallback of 600000 ms is ten minutes.
		setDefaultTTL(SystemConfig.getInstance().getLongProperty("image.cache.defaultTTL",600000));
		// Both branches fall back to 5242880 bytes (5 MiB); only the config key differs.
		if(StorageUtils.isExternalStorageAvailable()){
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxSDCapacityBytes",5242880));
		}else{
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxCapacityBytes",5242880));
		}
		setReapCycle(SystemConfig.getInstance().getLongProperty("image.cache.reapCycle",60000));
	}
	public final ImageProvider getImageProvider(){
		return imageProvider;
	}
	public final void setImageProvider(ImageProvider imageProvider){
		this.imageProvider=imageProvider;
	}
	
	@Override
	public boolean put(String strKey, ImageCacheRef object) {
		// The ref dereferences this cache when it loads from the provider, so it must be set
		// before the entry can load.
		object.setCache(this);
		return super.put(strKey, object);
	}
	
	@Override
	public boolean put(String strKey, ImageCacheRef object, long ttl) {
		object.setCache(this);
		return super.put(strKey, object, ttl);
	}
	
}
