/*
 * Gives access to a loaded feed and lets callers read and set a section label on it.
 */
package com.cyvotia.app702455.feed;

import com.cyvotia.app702455.feed.components.Feed;

public interface IFeedRef
{
  Feed getFeed();

  String getSection();

  void setSection(String section);
}
