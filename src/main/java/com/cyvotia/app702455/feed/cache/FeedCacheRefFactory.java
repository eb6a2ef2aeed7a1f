/*
 * Builds new cache entries for a given FeedCache, setting each one's URL and linking it to that
 * cache so it can load through the cache's provider.
 */
package com.cyvotia.app702455.feed.cache;

import com.cyvotia.app702455.cache.ICacheableFactory;

public class FeedCacheRefFactory implements ICacheableFactory<String, CacheFeedRef>
{
  private FeedCache feedCache;

  public FeedCacheRefFactory(FeedCache feedCache)
  {
    this.feedCache = feedCache;
  }

  public CacheFeedRef create(String url)
  {
    CacheFeedRef feedRef = new CacheFeedRef();
    feedRef.setUrl(url);
    feedRef.setCache(feedCache);
    return feedRef;
  }
}
