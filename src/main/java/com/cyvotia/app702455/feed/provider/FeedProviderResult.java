/*
 * Holds the Feed that FeedProvider.loadFromStream parses and stores through setData. getData
 * returns null until setData is called.
 */
package com.cyvotia.app702455.feed.provider;

import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.provider.ProviderResult;

/**
 * Result object containing provided feed data
 */
public class FeedProviderResult extends ProviderResult<Feed>
{

	private Feed feed;
	
	@Override
	public Feed getData() {
		return feed;
	}

	public void setData(Feed feed) {
		this.feed = feed;
	}

	
	
}
