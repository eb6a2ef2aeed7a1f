/*
 * Tests the generic cache classes using Item, a cacheable with a fixed size whose every load fails
 * and which records its loads, attempts and how it was removed. TTLCache is checked for reaper
 * expiry and for pausing, and for eviction by entry count and by byte total. AsyncTTLCache is
 * checked for its attempt limit on repeated gets. AndroidCacheStore writes a TTLCache of
 * ImageCacheRef to a file, reads it back, and deletes the file when its contents can't be read.
 * Each test ends with TestSupport.reset(), and the tests that start a cache's threads destroy it.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.cache.TTLCache;
import com.cyvotia.app702455.cache.async.AsyncTTLCache;
import com.cyvotia.app702455.cache.async.IAsyncCacheable;
import com.cyvotia.app702455.cache.store.AndroidCacheStore;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.image.cache.ImageCacheRef;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image cache's rules: expiry on the reaper (not while paused), entry and byte capacity, the
 * attempt limit on failed loads, and saving and restoring the cache file.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** A cache item of a given size whose every load fails; it records its loads and removals. */
    static class Item implements IAsyncCacheable<String> {
        final String key;
        final long size;
        /**
         * lastResult starts as RESULT_NEW, and the cache changes it through setLastResult.
         */
        int loads, attempts, lastResult = Result.RESULT_NEW;
        /**
         * This stays null until onRemove runs, so a test can tell "never removed" apart from
         * removal as expired (true) or not (false).
         */
        Boolean removedAsExpired;

        Item(String key, long size) {
            this.key = key;
            this.size = size;
        }
        public boolean onPut(Context c, String k) { return true; }
        public boolean onRemove(Context c, boolean expired) { removedAsExpired = expired; return true; }
        public boolean onGet(Context c) { return true; }
        public String getKey() { return key; }
        public long getSizeInBytes(Context c) { return size; }
        /**
         * Every call is counted and fails, so the cache never gets data for this item.
         */
        public <T> int loadData(Context c, ICallback<T> w) { loads++; return Result.RESULT_FAIL_IO_ERROR; }
        public boolean isDataLoaded(Context c) { return false; }
        public int getLastResult() { return lastResult; }
        public void setLastResult(int result) { lastResult = result; }
        public void incrementAttempts() { attempts++; }
        public int getAttempts() { return attempts; }
    }

    @Test
    public void reaperDropsExpiredItemsButNotWhilePaused() throws Exception {
        // The TTL and reap cycle are set before init. Items expire after 100 ms, and the reaper
        // looks every 20 ms.
        final TTLCache<String, Item> cache = new TTLCache<String, Item>(context);
        cache.setDefaultTTL(100);
        cache.setReapCycle(20);
        cache.init(context);
        Item expiring = new Item("a", 1);
        Item lasting = new Item("b", 1);
        cache.put("a", expiring);
        // Put with a TTL of -1, this item outlasts the reaper and is still there at the end.
        cache.put("b", lasting, -1);
        cache.pause();
        // 400 ms is four times the TTL, yet neither item is reaped while the cache is paused.
        Thread.sleep(400);
        // ketSet keeps insertion order, which is why the list comparison can be exact.
        assertEquals(Arrays.asList("a", "b"), new ArrayList<String>(cache.ketSet()));
        cache.resume();
        // Once the cache is resumed, the reaper removes the expired item within the wait.
        TestSupport.waitFor("the reaper", 10000, () -> !cache.ketSet().contains("a"));
        assertEquals(Boolean.TRUE, expiring.removedAsExpired);
        assertEquals(Arrays.asList("b"), new ArrayList<String>(cache.ketSet()));
        cache.destroy(context);
    }

    @Test
    public void oldestItemsAreEvictedPastEntryAndByteCapacity() {
        // With 2 as the third argument, the cache holds two entries, so a third put evicts the
        // oldest.
        TTLCache<String, Item> byCount = new TTLCache<String, Item>(context, 4, 2);
        Item first = new Item("a", 1);
        byCount.put("a", first);
        byCount.put("b", new Item("b", 1));
        byCount.put("c", new Item("c", 1));
        assertEquals(Arrays.asList("b", "c"), new ArrayList<String>(byCount.ketSet()));
        // The evicted item is told it was removed as expired.
        assertEquals(Boolean.TRUE, first.removedAsExpired);

        TTLCache<String, Item> byBytes = new TTLCache<String, Item>(context, 4, 200);
        // The byte cap is 100, while the entry limit of 200 never comes into play here.
        byBytes.setMaxCapacityBytes(100);
        byBytes.put("a", new Item("a", 60));
        byBytes.put("b", new Item("b", 40));
        // 60 + 40 = 100 bytes, which fits exactly.
        assertEquals(2, byBytes.ketSet().size());
        byBytes.put("c", new Item("c", 30));
        // Adding 30 makes 130 bytes. Evicting the oldest, "a" (60), brings the total down to 70,
        // leaving b and c.
        assertEquals(Arrays.asList("b", "c"), new ArrayList<String>(byBytes.ketSet()));
    }

    @Test
    public void failingItemGivesUpAfterMaxAttemptsLoads() throws Exception {
        AsyncTTLCache<String, Item> cache = new AsyncTTLCache<String, Item>(context);
        // The limit is set before init.
        cache.setMaxAttempts(5);
        cache.init(context);
        Item item = new Item("a", 1);
        cache.put("a", item);
        final List<Integer> results = new ArrayList<Integer>();
        ICallback<Item> callback = new ICallback<Item>() {
            // This is the only hook that records a result. The list is locked because the cache
            // may call it from its own thread while the test polls.
            public void onCompleteImmediate(Item obj, Integer result) { synchronized (results) { results.add(result); } }
            public void onCompleteUI(Item obj, Integer result) { }
            public void onError(Exception e, Integer result) { }
            public void onMessage(String message) { }
        };
        // Seven gets, one at a time; each waits for its own answer so the attempts never overlap.
        for (int i = 1; i <= 7; i++) {
            cache.get("a", callback);
            final int done = i;
            TestSupport.waitFor("answer " + i, 10000, () -> { synchronized (results) { return results.size() == done; } });
        }
        // Only the first five gets load, and the sixth and seventh are refused.
        assertEquals(5, item.loads);
        // the refused gets report the last failure again
        assertEquals(Integer.valueOf(Result.RESULT_FAIL_IO_ERROR), results.get(6));
        cache.destroy(context);
    }

    @Test
    public void storeSavesAndRestoresTheCacheAndPurgesACorruptFile() throws Exception {
        // The storage system is created before the store is used.
        SystemManager.getInstance().getStorageSystem().onCreate(context);
        AndroidCacheStore<String, ImageCacheRef, TTLCache<String, ImageCacheRef>> store =
                new AndroidCacheStore<String, ImageCacheRef, TTLCache<String, ImageCacheRef>>("image.cache");
        TTLCache<String, ImageCacheRef> cache = new TTLCache<String, ImageCacheRef>(context);
        cache.put("http://h/a.png", ref("http://h/a.png", Result.RESULT_SUCCESS));
        // One success and one failure are stored, so the restore can show that each entry keeps
        // its own last result.
        cache.put("http://h/b.jpg", ref("http://h/b.jpg", Result.RESULT_FAIL_NOT_FOUND));
        store.save(context, cache);

        TTLCache<String, ImageCacheRef> restored = new TTLCache<String, ImageCacheRef>(context);
        store.restore(context, restored);
        assertEquals(Arrays.asList("http://h/a.png", "http://h/b.jpg"), new ArrayList<String>(restored.ketSet()));
        assertEquals(Result.RESULT_SUCCESS, restored.get("http://h/a.png").getLastResult());
        assertEquals(Result.RESULT_FAIL_NOT_FOUND, restored.get("http://h/b.jpg").getLastResult());

        File file = store.getCacheFile(context);
        // The file is overwritten with bytes that are not a saved cache.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a cache".getBytes());
        }
        try {
            store.restore(context, restored);
            fail("a corrupt cache file restored");
        } catch (Exception expected) {
            // The unreadable file is deleted when restore fails.
            assertFalse(file.exists());
        }
        store.restore(context, restored);
        // The two keys restored earlier are gone, and a restore without a file raises nothing.
        assertTrue(restored.ketSet().isEmpty());
    }

    private static ImageCacheRef ref(String url, int lastResult) {
        ImageCacheRef ref = new ImageCacheRef();
        ref.setUrl(url);
        ref.setLastResult(lastResult);
        return ref;
    }
}
