package com.cyvotia.app702455.feed.provider;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.feed.FeedReader;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.net.IDownloader;
import com.cyvotia.app702455.provider.IProvidable;
import com.cyvotia.app702455.provider.UrlDataProvider;

import java.io.InputStream;

/**
 * Abstract general purpose feed provider.
 * It does not decide how to determine the file to get data from.
 * On loading use FeedReader to parse the data and create in-memory object
 * 
 * @providable P
 */
public abstract class FeedProvider<P extends IProvidable> 
	extends UrlDataProvider<Feed, P, FeedProviderResult> 
{

	private FeedReader reader;
	
	
	public FeedProvider(FeedReader reader, IDownloader downloader) {
		super(downloader);
		this.reader = reader;
	}


	/**
	 * Parses the stream with the reader, passing the providable's URL along. The result code is
	 * set only after parsing returns; a reader exception propagates and leaves the result without
	 * data or code.
	 */
	@Override
	public void loadFromStream(Context context, FeedProviderResult result,
			P p, InputStream is) throws Exception {
		Feed feed = reader.read(p.getUrl(), is);
		result.setData(feed);
		result.setResult(Result.RESULT_SUCCESS);
	}
	
	
	/**
	 * Each load gets a new result object.
	 */
	@Override
	public FeedProviderResult createResult() {
		return new FeedProviderResult();
	}
	
	
	public FeedReader getReader() {
		return reader;
	}
	

}
