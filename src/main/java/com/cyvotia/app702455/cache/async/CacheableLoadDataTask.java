/*
 * Bundles a cacheable, the callback to notify and the Context its load runs with, as the unit of
 * work passed through the load queue to the async task.
 */
package com.cyvotia.app702455.cache.async;

import android.content.Context;

import com.cyvotia.app702455.event.ICallback;

public class CacheableLoadDataTask <T extends IAsyncCacheable<K>,  C extends ICallback<T>, K extends Comparable<K>> {


	private  C callback = null;
	private  T cacheable = null;
	private Context context = null;
	
	public CacheableLoadDataTask (T cacheable, C  callback, Context context) {
		this();
		this.callback = callback;
		this.cacheable = cacheable;
		this.context = context;
	}

	/**
	 * Leaves all three fields null until the setters fill them; a null cacheable makes the async
	 * task fail with RESULT_FAIL_UNKNOWN.
	 */
	public CacheableLoadDataTask () { }

	

	public  C getCallback() {
		return callback;
	}

	public  void setCallback(C callback) {
		this.callback = callback;
	}

	public T getCacheable() {
		return cacheable;
	}

	public  void setCacheable(T cacheable) {
		this.cacheable = cacheable;
	}

	public Context getContext() {
		return context;
	}

	public  void setContext(Context context) {
		this.context = context;
	}

	

	

}
