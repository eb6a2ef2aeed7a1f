/*
 * Caches CacheFeedRef entries by feed URL in an asynchronous cache bounded by count, bytes and
 * TTL, and offers them as Feeds through IFeedStore. Lookups go to the superclass and take the feed
 * out of the returned ref, and the callback form wraps the caller's feed callback in one that
 * works on refs. Capacity, TTL, byte limit and reap cycle come from SystemConfig, and the
 * byte-limit key depends on whether external storage is available. Both put overloads link the ref
 * back to this cache so its loaders can use the provider set through setFeedProvider.
 */
package com.cyvotia.app702455.feed.cache;

import android.content.Context;

import com.cyvotia.app702455.cache.async.AsyncTTLCache;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.IFeedStore;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.feed.provider.FeedCacheProvider;
import com.cyvotia.app702455.util.StorageUtils;

public class FeedCache extends AsyncTTLCache<String, CacheFeedRef> implements IFeedStore
{
  private FeedCacheProvider feedProvider;

  public FeedCache(Context context)
  {
    // Initial and maximum entry counts default to 1 and 200 when the properties are absent.
    super(context, SystemConfig.getInstance().getIntProperty("feed.cache.initialCapacity", 1), SystemConfig.getInstance().getIntProperty("feed.cache.maxCapacity", 200));
  }

  public final FeedCacheProvider getFeedProvider()
  {
    return feedProvider;
  }

  public final void setFeedProvider(FeedCacheProvider feedProvider)
  {
    this.feedProvider = feedProvider;
  }

  public Feed getFeed(final String url)
  {
    CacheFeedRef feedRef = super.get(url);
    // A missing entry and an entry whose feed is not loaded both give null.
    return feedRef != null ? feedRef.getFeed() : null;
  }

  public Feed getFeedShallow(final String url)
  {
    // Returns exactly what getFeed returns for the same URL.
    return getFeed(url);
  }

  public Entity getFeedEntry(String feedUrl, String entryUrl)
  {
    Feed feed = getFeed(feedUrl);
    return feed != null ? feed.findByUrl(entryUrl) : null;
  }

  public void getFeed(String url, final ICallback<Feed> callback)
  {
    super.get(url, new ICallback<CacheFeedRef>()
    {
      public void onMessage(String msg)
      {
        callback.onMessage(msg);
      }

      public void onError(Exception e, Integer errorCode)
      {
        callback.onError(e, errorCode);
      }

      public void onCompleteUI(CacheFeedRef data, Integer result)
      {
        // Each completion hands on the ref's feed, not the ref itself.
        callback.onCompleteUI(data.getFeed(), result);
      }

      public void onCompleteImmediate(CacheFeedRef data, Integer result)
      {
        callback.onCompleteImmediate(data.getFeed(), result);
      }
    });
  }

  @Override
  protected boolean ignoreLastResult()
  {
    return true;
  }

  //
  // Overridden methods
  //

  public void init(Context context)
  {
    super.init(context);
    setDefaultTTL(SystemConfig.getInstance().getLongProperty("feed.cache.defaultTTL", -1));
    if (StorageUtils.isExternalStorageAvailable())
    {
      // Both branches default to 5242880 bytes (5 × 1024 × 1024); only the property key differs.
      setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("feed.cache.maxSDCapacityBytes", 5242880L));
    }
    else
    {
      setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("feed.cache.maxCapacityBytes", 5242880L));
    }
    setReapCycle(SystemConfig.getInstance().getLongProperty("feed.cache.reapCycle", -1));
  }

  @Override
  public boolean put(String key, CacheFeedRef feedRef)
  {
    // Linking the ref before storing it lets its load methods reach this cache's provider.
    feedRef.setCache(this);
    return super.put(key, feedRef);
  }

  @Override
  public boolean put(String key, CacheFeedRef feedRef, long ttl)
  {
    feedRef.setCache(this);
    return super.put(key, feedRef, ttl);
  }
}
