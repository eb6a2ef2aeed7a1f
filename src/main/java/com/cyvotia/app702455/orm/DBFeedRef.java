/*
 * Holds a feed and a section title for IFeedRef; the title given to setSection is what getSection
 * returns, and subclasses set the feed.
 */
package com.cyvotia.app702455.orm;

import com.cyvotia.app702455.feed.IFeedRef;
import com.cyvotia.app702455.feed.components.Feed;

public class DBFeedRef implements IFeedRef
{
    private Feed feed;
    private String title;

    @Override
    public Feed getFeed()
    {
        return feed;
    }

    @Override
    public String getSection()
    {
        return title;
    }

    @Override
    public final void setSection(String title)
    {
        this.title = title;
    }

    protected final void setFeed(Feed feed)
    {
        this.feed = feed;
    }
}
