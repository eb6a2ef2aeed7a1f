package com.cyvotia.app702455.cache;

import android.content.Context;

import com.cyvotia.app702455.systems.LogSystem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Cache of cacheables by key, kept in the order they were put. Each item lives for its time to
 * live; a reaper drops the expired ones every reap cycle while the cache runs unpaused. Past the
 * entry or byte capacity the oldest items are evicted. A time to live, reap cycle or capacity of 0
 * or less means no expiry, no reaper or no limit. Expired and evicted items get
 * onRemove(context, true); clear and destroy let go of items with onRemove(context, false).
 */
public class TTLCache<K extends Comparable<K>, E extends ICacheable<K>> {

	protected Context context;
	private Map<K, CacheEntry> items;
	private int maxCapacity;
	private ICacheableFactory<K, E> objectFactory;
	private long defaultTTL = -1;
	private long maxCapacityBytes = -1;
	private long reapCycle = -1;
	private boolean running = false;
	private boolean paused = false;
	private Timer reaper;

	public TTLCache(Context context) {
		this(context, 16);
	}

	public TTLCache(Context context, int initialCapacity) {
		this(context, initialCapacity, -1);
	}

	public TTLCache(Context context, int initialCapacity, int maxCapacity) {
		this.context = context;
		this.maxCapacity = maxCapacity;
		items = new LinkedHashMap<K, CacheEntry>(initialCapacity);
	}

	/**
	 * Starts the reaper.
	 */
	public synchronized void init(Context context) {
		running = true;
		scheduleReaper();
	}

	/**
	 * Stops the reaper and lets go of every item; their files stay for a later restore.
	 */
	public synchronized void destroy(Context context) {
		running = false;
		scheduleReaper();
		clear();
	}

	public synchronized void clear() {
		for (CacheEntry entry : items.values()) {
			entry.object.onRemove(context, false);
		}
		items.clear();
	}

	/**
	 * Returns the item for key. An absent item is created by the object factory and put; without
	 * a factory the result is null.
	 */
	public synchronized E get(K key) {
		CacheEntry entry = items.get(key);
		if (entry != null) {
			entry.object.onGet(context);
			return entry.object;
		}
		if (objectFactory == null) {
			return null;
		}
		E object = objectFactory.create(key);
		put(key, object);
		return object;
	}

	/**
	 * Puts with the default time to live.
	 */
	public boolean put(K key, E object) {
		return put(key, object, defaultTTL);
	}

	/**
	 * Puts the item as the newest, in place of any other under key, then evicts past capacity.
	 * Returns the item's onPut result.
	 */
	public synchronized boolean put(K key, E object, long ttl) {
		boolean result = object.onPut(context, key);
		CacheEntry previous = items.remove(key);
		if (previous != null && previous.object != object) {
			previous.object.onRemove(context, false);
		}
		items.put(key, new CacheEntry(object, ttl));
		evict();
		return result;
	}

	/**
	 * A copy of the keys, oldest first, so callers may get or put while walking it.
	 */
	public synchronized Set<K> ketSet() {
		return new LinkedHashSet<K>(items.keySet());
	}

	public synchronized void setObjectFactory(ICacheableFactory<K, E> objectFactory) {
		this.objectFactory = objectFactory;
	}

	public synchronized void setDefaultTTL(long defaultTTL) {
		this.defaultTTL = defaultTTL;
	}

	public synchronized void setMaxCapacityBytes(long maxCapacityBytes) {
		this.maxCapacityBytes = maxCapacityBytes;
	}

	/**
	 * Takes effect at once on a running cache.
	 */
	public synchronized void setReapCycle(long reapCycle) {
		this.reapCycle = reapCycle;
		scheduleReaper();
	}

	public synchronized void pause() {
		paused = true;
		scheduleReaper();
	}

	public synchronized void resume() {
		paused = false;
		scheduleReaper();
	}

	/**
	 * Stops any reaper, then starts one when the cache runs unpaused with a reap cycle.
	 */
	private void scheduleReaper() {
		if (reaper != null) {
			reaper.cancel();
			reaper = null;
		}
		if (running && !paused && reapCycle > 0) {
			// Daemon, so it does not keep the process alive.
			reaper = new Timer("TTLCache reaper", true);
			reaper.schedule(new TimerTask() {
				@Override
				public void run() {
					reap();
				}
			}, reapCycle, reapCycle);
		}
	}

	private synchronized void reap() {
		long now = System.currentTimeMillis();
		int removed = 0;
		Iterator<CacheEntry> it = items.values().iterator();
		while (it.hasNext()) {
			CacheEntry entry = it.next();
			if (entry.ttl > 0 && now - entry.time > entry.ttl) {
				it.remove();
				entry.object.onRemove(context, true);
				removed++;
			}
		}
		LogSystem.getLogger().debug("Reaped [" + removed + "] expired items");
		// Items grow once loaded, so the byte capacity is checked again here.
		evict();
	}

	/**
	 * Removes the oldest items while the cache holds more entries or bytes than allowed.
	 */
	private void evict() {
		long bytes = 0;
		if (maxCapacityBytes > 0) {
			for (CacheEntry entry : items.values()) {
				bytes += entry.object.getSizeInBytes(context);
			}
		}
		Iterator<CacheEntry> it = items.values().iterator();
		while (it.hasNext() && ((maxCapacity > 0 && items.size() > maxCapacity)
				|| (maxCapacityBytes > 0 && bytes > maxCapacityBytes))) {
			CacheEntry entry = it.next();
			bytes -= entry.object.getSizeInBytes(context);
			it.remove();
			entry.object.onRemove(context, true);
		}
	}

	/**
	 * An item with the time it was put and its time to live.
	 */
	private final class CacheEntry {
		private final E object;
		private final long time = System.currentTimeMillis();
		private final long ttl;

		private CacheEntry(E object, long ttl) {
			this.object = object;
			this.ttl = ttl;
		}
	}
}
