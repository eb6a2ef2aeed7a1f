/*
 * Looks up feeds and their entries by URL, either directly or through a callback, and can cancel
 * the most recent request.
 */
package com.cyvotia.app702455.feed;

import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;

public interface IFeedStore
{
  Feed getFeed(final String url);

  Feed getFeedShallow(final String url);

  Entity getFeedEntry(String feedUrl, String entryUrl);

  void getFeed(String url, final ICallback<Feed> callback);

  void cancelLast();
}
